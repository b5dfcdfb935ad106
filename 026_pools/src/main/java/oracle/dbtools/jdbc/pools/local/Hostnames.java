/*
 * Reads the host names a pool serves from the file hostnames in its folder, lower-cased, using
 * Entries for the line rules. A missing or unreadable file gives an empty set rather than an
 * error.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The host names a pool serves, listed in the file {@code hostnames} of the pool folder, one host
 * a line. A pool with host names is chosen by the request's host rather than by a path.
 */
final class Hostnames {
	static final String FILE_NAME = "hostnames";

	private Hostnames() {
	}

	static boolean hasHostnames(Path poolFolder) {
		// Only checks that the file exists; an empty file still counts as having host names.
		return Files.isRegularFile(poolFolder.resolve(FILE_NAME));
	}

	/**
	 * Host names are lower cased. A missing or unreadable file gives none.
	 */
	static Set<String> read(Path poolFolder, Log log) {
		Path file = poolFolder.resolve(FILE_NAME);
		if (!Files.isRegularFile(file)) {
			return Collections.emptySet();
		}
		try {
			Set<String> hosts = new java.util.LinkedHashSet<>();
			for (String host : Entries.read(file)) {
				// Lower-casing makes "DB.Example" and "db.example" a single entry.
				hosts.add(host.toLowerCase());
			}
			return hosts;
		} catch (IOException e) {
			// A read failure is logged as a warning, and the pool then serves no host names
			// instead of failing.
			log.warning(e);
			return Collections.emptySet();
		}
	}
}
