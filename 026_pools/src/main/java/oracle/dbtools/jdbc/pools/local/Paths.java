/*
 * Reads a pool folder's paths file into a set of URL paths that all start with a slash. Two
 * instances are equal only when both the folder and the path set match.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The URL paths a pool is mapped to in addition to its folder name, listed in the file
 * {@code paths} of the pool folder, one path a line (for example {@code /hr}).
 */
final class Paths {
	static final String FILE_NAME = "paths";

	private final Path folder;
	/**
	 * An unmodifiable view of the set built by read, kept in file order.
	 */
	private final Set<String> paths;

	private Paths(Path folder, Set<String> paths) {
		this.folder = folder;
		this.paths = Collections.unmodifiableSet(paths);
	}

	Set<String> paths() {
		return paths;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Paths)) {
			return false;
		}
		Paths other = (Paths) obj;
		return folder.equals(other.folder) && paths.equals(other.paths);
	}

	@Override
	public int hashCode() {
		return Objects.hash(folder, paths);
	}

	@Override
	public String toString() {
		return paths.toString();
	}

	static boolean hasPaths(Path poolFolder) {
		// Checks only that the file exists as a regular file; its content is not read.
		return Files.isRegularFile(poolFolder.resolve(FILE_NAME));
	}

	/**
	 * Paths are given a leading slash when they lack one. A folder without the file has none.
	 */
	static Paths read(Path poolFolder, Log log) throws IOException {
		Path file = poolFolder.resolve(FILE_NAME);
		// A LinkedHashSet keeps the file's order and drops repeats, so the lines hr and /hr give
		// the single path /hr.
		Set<String> paths = new java.util.LinkedHashSet<>();
		if (Files.isRegularFile(file)) {
			for (String path : Entries.read(file)) {
				paths.add(path.startsWith("/") ? path : "/" + path);
			}
			// Logged only when the file exists, so folders without one produce no log line.
			log.fine("Paths of " + poolFolder.getFileName() + ": " + paths);
		}
		return new Paths(poolFolder, paths);
	}
}
