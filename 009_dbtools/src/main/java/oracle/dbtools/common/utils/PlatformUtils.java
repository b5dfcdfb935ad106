/*
 * Tells whether the JVM runs on Windows from the os.name property, compared case-insensitively; a
 * missing property gives false.
 */
package oracle.dbtools.common.utils;

import java.util.Locale;

/**
 * What the process runs on.
 */
public final class PlatformUtils {
	private PlatformUtils() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}
}
