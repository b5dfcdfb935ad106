/*
 * Reads a UTF-8 list file of a pool folder into an ordered set of trimmed, non-comment entries.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads list files of a pool folder: one entry a line, blank lines and lines starting with #
 * ignored, surrounding blanks trimmed.
 */
final class Entries {
	private Entries() {
	}

	static Set<String> read(Path file) throws IOException {
		// Keeps the first-seen order and drops repeated entries.
		Set<String> entries = new LinkedHashSet<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String entry = line.trim();
			// A line "# note" is skipped, but "db1 # note" is kept whole, because only a leading #
			// marks a comment.
			if (!entry.isEmpty() && !entry.startsWith("#")) {
				entries.add(entry);
			}
		}
		return entries;
	}
}
