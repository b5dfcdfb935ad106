/*
 * Resolves a URI to a path in the file system chosen at construction: using falls back to the
 * default file system on null. The of method sorts the URI by its scheme and returns empty for
 * null, for an empty path and for other schemes.
 */
package oracle.dbtools.common.util;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Maps URIs to paths of a file system: a {@code file:} URI, or a URI without a scheme (a plain
 * path), names a path; any other URI, such as {@code https:}, names none.
 */
public final class PathURIs {

	private PathURIs(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	/**
	 * @param fileSystem the file system of the paths, null for the default one
	 */
	public static PathURIs using(FileSystem fileSystem) {
		return new PathURIs(fileSystem == null ? FileSystems.getDefault() : fileSystem);
	}

	/**
	 * @param uri the URI, may be null
	 * @return the path the URI names, empty if it names none
	 */
	public Optional<Path> of(URI uri) {
		if (uri == null) {
			return Optional.empty();
		}
		String scheme = uri.getScheme();
		// A URI without a scheme is a plain path, relative or absolute, such as conf/settings.xml;
		// an empty path, as in a URI holding only a query, names nothing.
		if (scheme == null) {
			String path = uri.getPath();
			return path == null || path.isEmpty() ? Optional.empty() : Optional.of(fileSystem.getPath(path));
		}
		if (FILE.equalsIgnoreCase(scheme)) {
			// Path.of resolves a file URI in the default file system, so any other file system is
			// given the URI's decoded path instead.
			if (fileSystem == FileSystems.getDefault()) {
				return Optional.of(Path.of(uri));
			}
			return Optional.of(fileSystem.getPath(uri.getPath()));
		}
		// A one letter scheme is a Windows drive, as in C:\conf or C:/conf.
		if (scheme.length() == 1) {
			// C:/conf parses with scheme C, and its whole text becomes the path.
			return Optional.of(fileSystem.getPath(uri.toString()));
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		return "PathURIs [fileSystem=" + fileSystem + "]";
	}

	/**
	 * Set once by using and never null, since null is replaced by the default file system.
	 */
	private final FileSystem fileSystem;

	private static final String FILE = "file";
}
