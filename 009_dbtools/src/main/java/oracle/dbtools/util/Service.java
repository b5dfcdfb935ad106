/*
 * Static helpers that read text as UTF-8 from a file path or a class resource, and map character
 * offsets in that text to line numbers: lineMap builds the table that charPos2LineNo0 then
 * searches.
 */
package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * File and text position helpers for the parser tools.
 */
public final class Service {
	private Service() {
	}

	/**
	 * The offsets of the line breaks of the text, in order; empty for text on one line.
	 */
	public static int[] lineMap(String text) {
		// Only '\n' counts as a break, so a "\r\n" pair is recorded at the offset of its '\n'.
		List<Integer> breaks = new ArrayList<>();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				breaks.add(i);
			}
		}
		int[] map = new int[breaks.size()];
		for (int i = 0; i < map.length; i++) {
			map[i] = breaks.get(i);
		}
		return map;
	}

	/**
	 * The 0-based line of a character offset, given the line map of the text.
	 */
	public static int charPos2LineNo0(int[] lineMap, int pos) {
		int line = 0;
		while (line < lineMap.length && lineMap[line] < pos) {
			line++;
		}
		return line;
	}

	/**
	 * The content of a file, in UTF-8.
	 */
	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * The content of a resource next to the class, in UTF-8.
	 */
	public static String readFile(Class<?> type, String resource) throws IOException {
		// Class.getResourceAsStream resolves a relative name against the class's package and
		// returns null when nothing is found, which becomes an IOException here.
		try (InputStream in = type.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("Resource not found: " + resource);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
