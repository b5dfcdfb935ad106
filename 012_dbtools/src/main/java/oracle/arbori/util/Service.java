/*
 * Static helpers: file and resource reads handed to the dbtools utility, UTF-8 reading of a
 * stream, packing two ints into a long, and finding a resource file below the working folder.
 */
package oracle.arbori.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the parser framework; reading hands on to {@link oracle.dbtools.util.Service}.
 */
public final class Service {
	private Service() {
	}

	public static String readFile(String path) throws IOException {
		return oracle.dbtools.util.Service.readFile(path);
	}

	/** The content of a resource next to the class. */
	public static String readFile(Class<?> type, String resource) throws IOException {
		return oracle.dbtools.util.Service.readFile(type, resource);
	}

	public static String readFile(InputStream in) throws IOException {
		// Reads the stream to its end but leaves closing it to the caller.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Two ints as one long key: the first in the high half. */
	public static long lPair(int a, int b) {
		// The mask stops b's sign from filling the high half: lPair(1, -1) is 0x1FFFFFFFF.
		return (long) a << 32 | b & 0xffffffffL;
	}

	/**
	 * The resource as it stands in the checkout, for a run from the checkout's folder: the
	 * {@code src/main/resources} of the part that holds it, or null.
	 */
	public static URL fileNameGitResource(Class<?> type, String path) throws MalformedURLException {
		File[] parts = new File(System.getProperty("user.dir")).listFiles();
		for (int i = 0; parts != null && i < parts.length; i++) {
			// Each direct child of the working folder is tried in listFiles order, and the first
			// file found wins; path must begin with a slash because it is appended directly.
			File file = new File(parts[i], "src/main/resources" + path);
			if (file.isFile()) {
				return file.toURI().toURL();
			}
		}
		return null;
	}
}
