/*
 * Locates a tnsnames.ora file and splits it into TCPTNSEntry objects. getEntry calls
 * getTnsnamesFile to find the file, reads it as UTF-8 through parseTnsFile, and returns the first
 * entry whose alias matches. Nothing is cached, so each lookup finds and parses the file again.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Finds and reads tnsnames.ora files: in the folder named by TNS_ADMIN (the environment variable,
 * or the system property), else in network/admin of ORACLE_HOME.
 */
public final class TNSHelper {
	private static final Logger LOG = Logger.getLogger(TNSHelper.class.getName());
	private static final String TNSNAMES = "tnsnames.ora";

	private TNSHelper() {
	}

	/**
	 * @return the entry of the alias in the tnsnames.ora found, or null
	 */
	public static TCPTNSEntry getEntry(String alias) throws IOException {
		String file = getTnsnamesFile();
		if (file == null || alias == null) {
			return null;
		}
		try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			for (TCPTNSEntry entry : parseTnsFile(in)) {
				// Aliases are compared ignoring case; when an alias appears twice, the first in
				// the file wins.
				if (entry.getName().equalsIgnoreCase(alias)) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * @return the path of the tnsnames.ora file found, or null when there is none
	 */
	public static String getTnsnamesFile() {
		// The environment variable is tried before the system property, and both before
		// ORACLE_HOME; a folder without a regular tnsnames.ora file is skipped.
		for (String folder : new String[] { System.getenv("TNS_ADMIN"), System.getProperty("oracle.net.tns_admin"),
				System.getenv("ORACLE_HOME") == null ? null : Paths.get(System.getenv("ORACLE_HOME"), "network", "admin").toString() }) {
			if (folder != null) {
				Path file = Paths.get(folder, TNSNAMES);
				if (Files.isRegularFile(file)) {
					return file.toString();
				}
			}
		}
		LOG.info("No " + TNSNAMES + " file found");
		return null;
	}

	/**
	 * The entries of a tnsnames.ora file: each {@code alias = descriptor}, the descriptor running
	 * to its closing parenthesis over any number of lines. Comments (from #) are ignored. An
	 * entry with several aliases ({@code a, b = ...}) is listed under each.
	 */
	public static List<TCPTNSEntry> parseTnsFile(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(reader)) {
			String line;
			while ((line = in.readLine()) != null) {
				int comment = line.indexOf('#');
				// Everything from # to the end of the line is dropped, even a # inside a value;
				// the newline is kept so that adjacent lines don't run together.
				text.append(comment >= 0 ? line.substring(0, comment) : line).append('\n');
			}
		}
		List<TCPTNSEntry> entries = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			// Each round reads the text up to the next = as the alias list, then the balanced
			// parentheses from the next ( onward. Example: A, B = (DESCRIPTION=(ADDRESS=(HOST=h)))
			// gives the names A, B and the whole descriptor, which is then listed under A and
			// under B.
			int equals = text.indexOf("=", i);
			if (equals < 0) {
				break;
			}
			String names = text.substring(i, equals).trim();
			int open = text.indexOf("(", equals);
			if (open < 0) {
				break;
			}
			int depth = 0;
			int end = open;
			// depth counts the open parentheses; the loop stops at the ) that brings it back to
			// zero, or at the end of the text when the parentheses never balance.
			for (; end < n; end++) {
				char c = text.charAt(end);
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
					if (depth == 0) {
						break;
					}
				}
			}
			// When the parentheses don't balance, end is n and the descriptor runs to the end of
			// the text. Runs of whitespace, newlines included, collapse to single spaces.
			String descriptor = text.substring(open, Math.min(end + 1, n)).replaceAll("\\s+", " ").trim();
			for (String name : names.split(",")) {
				if (!name.trim().isEmpty()) {
					entries.add(new TCPTNSEntry(name.trim(), descriptor));
				}
			}
			// The next search starts after the descriptor, so = signs inside it are never read as
			// new aliases.
			i = end + 1;
		}
		return entries;
	}
}
