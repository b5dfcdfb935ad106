package oracle.dbtools.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.UnrecoverableException;

/**
 * A static utility class; most File-based operations go through the replaceable fileSystem field.
 */
public abstract class Files {
	private Files() {
	}

	/**
	 * Copies the contents of the directory or file <var>src</var> to directory or
	 * file <var>dst</var>.
	 *
	 * <p>
	 * Hidden files will not be copied.
	 * </p>
	 *
	 * @param dst The destination directory or file into which <var>src</var> will
	 *            be copied. If <var>dst</var> is a file, then <var>src</var>
	 *            must also be a file.
	 * @param src The source directory or file to copy to <var>dst</var>.
	 * @throws IOException I/O error occurs during copying.
	 */
	public static void copy(File dst, File src) throws IOException {
		copy(dst, src, false);
	}

	/**
	 * Copies the contents of the directory or file <var>src</var> to directory or
	 * file <var>dst</var>.
	 *
	 * @param dst        The destination directory or file into which
	 *                   <var>src</var> will be copied. If <var>dst</var> is a
	 *                   file, then <var>src</var> must also be a file.
	 * @param src        The source directory or file to copy to <var>dst</var>.
	 * @param copyHidden Set to {@code true} to allow copying of hidden files,
	 *                   {@code false} to ignore hidden files.
	 * @throws IOException I/O error occurs during copying.
	 */
	public static void copy(File dst, File src, boolean copyHidden) throws IOException {
		// When dst is an existing file, src must also be a file; otherwise dst is treated as a
		// directory, even one that does not yet exist.
		if (dst.isFile()) {
			if (!src.isFile())
				throw new IllegalArgumentException(src.getAbsolutePath());

			copyFile(dst, src);
		} else {
			if (src.isFile()) {
				File dstFile;
				// file() applies ${VAR} substitution and a syntax check to the source file's name
				// as well.
				dstFile = file(dst, src.getName());
				copyFile(dstFile, src);
			} else {
				// listFiles returns null for an unreadable directory or a missing src, which is
				// reported as an IOException.
				File[] files = src.listFiles();
				if (files == null)
					throw new IOException("Cannot list " + src.getAbsolutePath());
				for (File file : files) {
					boolean hidden = file.isHidden();
					boolean copy = !hidden || copyHidden;

					if (copy) {
						String name = file.getName();
						File dstFile = file(dst, name);

						if (file.isFile()) {
							copyFile(dstFile, file);
						} else {
							// Subdirectories are copied recursively, passing the same hidden-file
							// rule down to each level.
							copy(dstFile, file, copyHidden);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the contents of the directory or file <var>src</var> to directory or
	 * file <var>dst</var>.
	 * <p>
	 * Hidden files will not be copied.
	 * </p>
	 *
	 * @param dst The destination directory or file into which <var>src</var> will
	 *            be copied. If <var>dst</var> is a file, then <var>src</var>
	 *            must also be a file.
	 * @param src The source directory or file to copy to <var>dst</var>.
	 * @throws IOException I/O error occurs during copying.
	 */
	public static void copy(Path dst, Path src) throws IOException {
		copy(dst, src, false);
	}

	/**
	 * Copies the contents of the directory or file <var>src</var> to directory or
	 * file <var>dst</var>.
	 *
	 * @param dst        The destination directory or file into which
	 *                   <var>src</var> will be copied. If <var>dst</var> is a
	 *                   file, then <var>src</var> must also be a file.
	 * @param src        The source directory or file to copy to <var>dst</var>.
	 * @param copyHidden Set to {@code true} to allow copying of hidden files,
	 *                   {@code false} to ignore hidden files.
	 * @throws IOException I/O error occurs during copying.
	 */
	public static void copy(Path dst, Path src, boolean copyHidden) throws IOException {
		// isFile means a regular file here, so a missing dst is treated as a directory.
		if (isFile(dst)) {
			if (!isFile(src))
				throw new IllegalArgumentException(src.toAbsolutePath().toString());

			copyFile(dst, src);
		} else {
			if (isFile(src)) {
				String fileName = src.getFileName().toString();
				Path dstFile = dst.resolve(fileName);
				copyFile(dstFile, src);
			} else {
				// The directory stream is closed by try-with-resources even if the copy of a child
				// fails.
				try (DirectoryStream<Path> children = java.nio.file.Files.newDirectoryStream(src)) {

					for (Path file : children) {
						boolean hidden = java.nio.file.Files.isHidden(file);
						boolean copy = !hidden || copyHidden;

						if (copy) {
							String fileName = file.getFileName().toString();
							Path dstFile = dst.resolve(fileName);

							if (isFile(file)) {
								copyFile(dstFile, file);
							} else {
								copy(dstFile, file, copyHidden);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copy the contents of <var>file</var> to the file <var>dstFile</var>.
	 *
	 * @param dstFile The destination file into which <var>file</var> will be copied.
	 * @param file    The source file to be copied.
	 * @throws IOException I/O error occurs during copying.
	 */
	public static void copyFile(File dstFile, File file) throws IOException {
		// Opening the output through outputStream creates missing parent folders of dstFile first.
		try (InputStream src = new BufferedInputStream(inputStream(file));
				OutputStream dst = new BufferedOutputStream(outputStream(dstFile));) {
			StreamCopy.drain(src, dst);
			// Flushes inside the try so that a write error is raised before the stream is closed.
			dst.flush();
		}
	}

	/**
	 * <p>
	 * Create an empty file.
	 * </p>
	 *
	 * @param file A {@link java.nio.file.Path} representing the file to be created.
	 * @throws IOException Thrown if an I/O error occurs.
	 * @see java.nio.file.Files#createFile(Path, FileAttribute[])
	 */
	public static void createFile(Path file) throws IOException {
		java.nio.file.Files.createFile(file);
	}

	/**
	 * Create the parent folder of <var>file</var>.
	 *
	 * @param file The file for which to create its parent folder.
	 */
	public static void createParentFolder(File file) {
		File parent = file.getParentFile();
		mkdirs(parent);
	}

	/**
	 * Create the given temporary file.
	 *
	 * @param prefix   The prefix string.
	 * @param suffix   The suffix string.
	 * @param tempDir  The directory to create the temp file in, or
	 *                 <code>null</code> to use the system default.
	 * @return The created temporary file.
	 * @throws IOException In the event the file could not be created.
	 */
	public static File createTempFile(String prefix, String suffix, File tempDir) throws IOException {
		// Both prefix and suffix are checked so that neither can add illegal path syntax to the
		// name.
		FilePathSyntax.check(prefix);
		FilePathSyntax.check(suffix);

		return fileSystem.createTempFile(prefix, suffix, tempDir);
	}

	/**
	 * Creates a temporary folder with a randomly generated name from the given
	 * <var>parent</var>.
	 *
	 * @param parent The parent folder that will contain the created folder.
	 * @param prefix The prefix for the temporary folder name.
	 * @return The created folder.
	 * @throws IOException Thrown if the folder failed to be created.
	 */
	public static File createTempFolder(File parent, String prefix) throws IOException {
		FilePathSyntax.check(prefix);

		StringBuilder name = new StringBuilder(prefix);
		// Trailing dots are trimmed from the random part, so the folder name never ends in '.'.
		StringBuilder randomIdentifier = new StringBuilder(SecureEntropy.getInstance().randomIdentifier());
		while (randomIdentifier.charAt(randomIdentifier.length() - 1) == '.') {
			randomIdentifier.deleteCharAt(randomIdentifier.length() - 1);
		}
		name.append(randomIdentifier);
		File folder = file(parent, name.toString());
		// A failure to create the folder is silent; the File is returned whether or not it exists.
		mkdirs(folder);
		return folder;
	}

	/**
	 * Deletes the given file, or recursively deletes the given folder.
	 *
	 * @param path The file or folder to delete.
	 * @return true if the whole file or folder was deleted successfully; false
	 *         otherwise
	 */
	public static boolean delete(File path) {
		boolean succeeded = true;
		if (path != null && path.exists()) {
			if (path.isDirectory()) {
				// listFiles can return null, for example when the directory cannot be read.
				File[] children = path.listFiles();
				if (children == null) {
					return false;
				}

				for (File child : children) {
					// Stops at the first child that cannot be deleted, leaving the rest in place.
					succeeded = delete(child);
					if (!succeeded) {
						break;
					}
				}
				if (succeeded) {
					// The result of deleting the directory itself is ignored, so true can be
					// returned even if the empty directory stays.
					path.delete();
				}
			} else {
				succeeded = path.delete();
			}

		}
		return succeeded;
	}

	/**
	 * Deletes the given file, or recursively deletes the given folder.
	 *
	 * @param path The file or folder to delete.
	 * @return true if the whole file or folder was deleted successfully; false
	 *         otherwise
	 */
	public static boolean delete(Path path) {
		boolean succeeded = true;

		try {
			if (path != null && java.nio.file.Files.exists(path)) {
				if (java.nio.file.Files.isDirectory(path)) {

					// Files are deleted as they are visited and each directory after its contents,
					// so every directory is empty when removed.
					java.nio.file.Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
							// Gives the owner full rights first, so that read-only entries can
							// still be deleted.
							ownerReadWriteExecute(dir);
							java.nio.file.Files.delete(dir);
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							ownerReadWriteExecute(file);
							java.nio.file.Files.delete(file);
							return FileVisitResult.CONTINUE;
						}
					});
				} else {
					java.nio.file.Files.delete(path);
				}
			}
		} catch (IOException e) {
			// Any I/O failure, including one in the middle of the walk, returns false and may
			// leave the tree partly deleted.
			succeeded = false;
		}
		return succeeded;
	}

	/**
	 * Checks for the existence of a file.
	 *
	 * @param file A {@link java.nio.file.Path} representing the file to be checked.
	 * @return <code>true</code> if <var>file</var> exists, <code>false</code>
	 *         otherwise.
	 * @see java.nio.file.Files#exists(Path, java.nio.file.LinkOption...)
	 */
	public static boolean exists(Path file) {
		return java.nio.file.Files.exists(file);
	}

	/**
	 * Determines if <var>path</var> is a directory.
	 *
	 * @param path The path to check.
	 * @return <code>true</code> if <var>path</var> is a directory,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isDirectory(Path path) {
		return java.nio.file.Files.isDirectory(path);
	}

	/**
	 * Tests whether a file is readable.
	 *
	 * @param path A {@link java.nio.file.Path} representing the file to be tested.
	 * @return <code>true</code> if the file is accessible and the <i>READ</i> bit
	 *         is set, <code>false</code> otherwise.
	 * @see java.nio.file.Files#isReadable(Path)
	 */
	public static boolean isReadable(Path path) {
		return java.nio.file.Files.isReadable(path);
	}

	/**
	 * Helper method that creates a File and normalizes the path.
	 *
	 * @param parent The parent directory to the new file.
	 * @param path   The path.
	 * @return The resulting File.
	 * @throws {@link NullPointerException} if {@code path} is {@code null}
	 *                                     returned.
	 */
	public static File file(File parent, String path) {
		path = replaceVariables(path);
		File tmp = new File(parent, path);
		// The combined path goes through file(String) again, so substitution and the syntax check
		// apply to the whole path.
		return file(tmp.getPath());
	}

	/**
	 * Helper method that creates a File and normalizes the path.
	 *
	 * @param path The path.
	 * @return The resulting File.
	 * @throws {@link NullPointerException} if {@code path} is {@code null}
	 *                                     returned.
	 */
	public static File file(String path) {
		if (path == null)
			throw new NullPointerException("Path is required");

		// Trailing separators are removed, but a path made of a single "/" is kept, so "/" stays
		// the root.
		while ((path.endsWith("/") || path.endsWith("\\")) && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}

		path = replaceVariables(path);
		checkLegal(path);
		return fileSystem.file(path);
	}

	/**
	 * Prepares a filename string for use within a URI. Prefer
	 * {@link #uri(java.io.File)}
	 *
	 * @param pathname The pathname to make URI safe.
	 * @return The URI safe pathname.
	 */
	static String uriSafe(String pathname) {
		// The leading and trailing slashes are recorded first because StringTokenizer drops empty
		// segments and both ends would be lost.
		boolean leadingSlash = pathname.startsWith("/");
		boolean trailingSlash = pathname.endsWith("/");
		StringBuilder b = new StringBuilder();

		if (leadingSlash) {
			b.append('/');
		}

		StringTokenizer st = new StringTokenizer(pathname, "/");
		int segmentCount = 0;
		while (st.hasMoreTokens()) {
			String segment = st.nextToken();
			String encoded = URLEncoding.encode(segment);
			// encode spaces as %20
			encoded = encoded.replace("+", "%20");
			encoded = encoded.replace("%7E", "~");

			// A first segment such as "c:" is written as "C:" rather than encoded, so "/c:/a b"
			// becomes "/C:/a%20b".
			if (segmentCount == 0 && segment.length() == 2 && segment.charAt(1) == ':') {
				char driveLetter = Character.toUpperCase(segment.charAt(0));
				if (driveLetter >= 'A' && driveLetter <= 'Z') {
					// have Windows drive letter
					encoded = driveLetter + ":";
				}
			}
			b.append(encoded);

			if (st.hasMoreTokens()) {
				b.append('/');
			}

			segmentCount++;
		}

		if (trailingSlash) {
			b.append('/');
		}

		return b.toString();
	}

	/**
	 * Creates a {@link java.io.File} from a {@link URI}.
	 *
	 * @param uri The URI
	 * @return The resulting {@link java.io.File}.
	 * @throws IllegalArgumentException if <var>uri</var> cannot be converted.
	 */
	public static File file(URI uri) {
		// These checks match the rules of new File(URI) and reject any URI that cannot name a
		// local file.
		if (!uri.isAbsolute())
			throw new IllegalArgumentException("URI is not absolute");
		if (uri.isOpaque())
			throw new IllegalArgumentException("URI is not hierarchical");
		String scheme = uri.getScheme();
		if ((scheme == null) || !scheme.equalsIgnoreCase("file"))
			throw new IllegalArgumentException("URI scheme is not \"file\"");
		if (uri.getAuthority() != null)
			throw new IllegalArgumentException("URI has an authority component");
		if (uri.getFragment() != null)
			throw new IllegalArgumentException("URI has a fragment component");
		if (uri.getQuery() != null)
			throw new IllegalArgumentException("URI has a query component");

		String p = URIs.path(uri);
		checkLegal(p);
		return file(p);
	}

	/**
	 * Returns the index within the pathname of the specified file that is the
	 * beginning of the first occurrence of the specified sub-pathname.
	 *
	 * @param f    The file to search for the given <var>path</var>.
	 * @param path The sub-pathname string.
	 * @return If the string argument occurs as a sub-pathname within the pathname
	 *         of <var>f</var>, then the index of the start of the first such
	 *         data sequence is returned. Otherwise, -1 is returned.
	 */
	public static int indexOfPath(File f, String path) {
		// The sub-path is matched on the platform separator, so "a/b" also matches "a\b" on
		// Windows.
		path = path.replace("/", java.io.File.separator);
		String absPath = f.getAbsolutePath();
		return absPath.indexOf(path);
	}

	/**
	 * Creates an input stream to read from <var>file</var>.
	 *
	 * @param file A File object representing the file to open.
	 * @return The InputStream to read from the file.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	public static InputStream inputStream(File file) throws IOException {
		return fileSystem.inputStream(file);
	}

	/**
	 * Creates an input stream to read from <var>file</var>.
	 *
	 * @param file A {@link java.nio.file.Path} representing the file to open.
	 * @return The {@link java.io.InputStream} to read from the file.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	public static InputStream inputStream(Path file) throws IOException {
		return java.nio.file.Files.newInputStream(file);
	}

	/**
	 * Retrieves the time when the file was last modified, measured in milliseconds
	 * since midnight, January 1, 1970 UTC.
	 * <p>
	 * If the {@code file} does not exist then return {@code -1L}
	 * </p>
	 *
	 * @param file The file.
	 * @return The time when the file was last modified, measured in milliseconds
	 *         since midnight, January 1, 1970 UTC, or {@code -1L} if the file
	 *         does not exist.
	 * @throws IOException If an I/O error occurs.
	 * @throws NullPointerException If the {@code file} parameter is {@code null}
	 */
	public static long lastModified(Path file) throws IOException {
		// Checks for existence first, so a missing file returns -1 instead of throwing.
		return exists(file) ? java.nio.file.Files.getLastModifiedTime(file).toMillis() : -1;
	}

	/**
	 * Creates the directory named by pathname, including any necessary but
	 * nonexistent parent directories. Note that if this operation fails it may have
	 * succeeded in creating some of the necessary parent directories.
	 *
	 * @param file File to create directories (including any missing parent
	 *             directories)
	 */
	public static void mkdirs(File file) {
		if (file != null && !file.exists()) {
			// The result of mkdirs is ignored; the caller learns of a failure only when the
			// directory is first used.
			file.mkdirs();
		}
	}

	/**
	 * Creates the directory named by pathname, including any necessary but
	 * nonexistent parent directories. Note that if this operation fails it may have
	 * succeeded in creating some of the necessary parent directories.
	 *
	 * @param file A {@link java.nio.file.Path} representing the directories to create.
	 * @throws IOException Thrown if an I/O error occurs.
	 * @see java.io.File#mkdirs()
	 */
	public static void mkdirs(Path file) throws IOException {
		if (file != null && !java.nio.file.Files.exists(file)) {
			java.nio.file.Files.createDirectories(file);
		}
	}

	/**
	 * Creates an output stream to write to <var>file</var>.
	 *
	 * @param file A File object representing the file to open.
	 * @return The OutputStream to write to the file.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	public static OutputStream outputStream(File file) throws IOException {
		// Parent folders are created only when the file itself is missing; the stream truncates
		// any existing content.
		if (!file.exists()) {
			mkdirs(file.getParentFile());
		}

		return fileSystem.outputStream(file);
	}

	/**
	 * Creates an output stream to write to <var>file</var>.
	 *
	 * @param file A {@link java.nio.file.Path} representing the file to open.
	 * @return The {@link java.io.OutputStream} to write to the file.
	 * @throws IOException Thrown if an I/O error occurs.
	 */
	public static OutputStream outputStream(Path file) throws IOException {
		if (!java.nio.file.Files.exists(file)) {
			mkdirs(file.getParent());
		}

		return java.nio.file.Files.newOutputStream(file);
	}

	/**
	 * Changes the permissions on the <code>path</code> to be read-able and
	 * write-able for the owner only and no other group, user or other.
	 *
	 * @param path The path to change permissions.
	 * @throws IOException
	 */
	public static void ownerReadWrite(Path path) throws IOException {
		// Only file systems with POSIX views support an exact permission set; elsewhere the
		// java.io.File flags are used.
		boolean supportsPosix = path.getFileSystem().supportedFileAttributeViews().contains("posix");
		if (supportsPosix) {
			Set<PosixFilePermission> permission = Arrays.asSet(PosixFilePermission.OWNER_READ,
					PosixFilePermission.OWNER_WRITE);
			java.nio.file.Files.setPosixFilePermissions(path, permission);
		} else {
			File file = path.toFile();
			// Takes every permission away from everyone first, then gives read and write back to
			// the owner only.
			file.setReadable(false, false);
			file.setWritable(false, false);
			file.setExecutable(false, false);

			file.setReadable(true, true);
			file.setWritable(true, true);
		}
	}

	/**
	 * Changes the permissions on the <code>path</code> to be read-able and
	 * write-able for the owner only but no other group, user or other and allow the
	 * directory to be traversed.
	 *
	 * @param path The path to change permissions.
	 * @throws IOException
	 */
	public static void ownerReadWriteExecute(Path path) throws IOException {
		boolean supportsPosix = path.getFileSystem().supportedFileAttributeViews().contains("posix");
		if (supportsPosix) {
			Set<PosixFilePermission> permission = Arrays.asSet(PosixFilePermission.OWNER_READ,
					PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);
			java.nio.file.Files.setPosixFilePermissions(path, permission);
		} else {
			File file = path.toFile();
			// Clears everyone's permissions, then restores read, write and execute for the owner,
			// so a directory stays traversable.
			file.setReadable(false, false);
			file.setWritable(false, false);
			file.setExecutable(false, false);

			file.setReadable(true, true);
			file.setWritable(true, true);
			file.setExecutable(true, true);
		}
	}

	/**
	 * Creates {@link java.io.Reader} from the <var>file</var>s path using the
	 * {@link java.nio.charset.Charset#defaultCharset() default character encoding}.
	 *
	 * @param file The file.
	 * @return The {@link java.io.Reader}
	 * @throws IOException If an I/O error occured.
	 */
	public static Reader reader(File file) throws IOException {
		return fileSystem.reader(file);
	}

	/**
	 * Creates {@link java.io.Reader} from the <var>file</var>s path.
	 *
	 * @param file The file.
	 * @return The {@link java.io.Reader}
	 * @throws IOException If an I/O error occured.
	 */
	public static Reader reader(Path file) throws IOException {
		return java.nio.file.Files.newBufferedReader(file);
	}

	/**
	 * Converts a {@link java.io.File}'s path to a URI (URI-safe encoded).
	 *
	 * @param file The file to convert to URI.
	 * @return The resulting {@link URI}
	 */
	public static URI uri(File file) {
		try {
			// Makes the path canonical first, so ".." segments and symbolic links are resolved
			// before it becomes a URI.
			File f = file.getCanonicalFile();
			return f.toURI();
		} catch (IOException e) {
			// An I/O failure is rethrown unchecked so the method can be used without a try block.
			throw UnrecoverableException.unrecoverable(e);
		}
	}

	/**
	 * Adds or removes write permission for the owner of the <code>path</code>.
	 *
	 * @param path     The path to change permissions.
	 * @param writable When <code>true</code> allows write-able permissions.
	 * @throws IOException If an IO error has occurred trying to change the
	 *                     permissions.
	 */
	public static void writable(Path path, boolean writable) throws IOException {
		boolean supportsPosix = path.getFileSystem().supportedFileAttributeViews().contains("posix");
		if (supportsPosix) {
			PosixFileAttributeView posixView = java.nio.file.Files.getFileAttributeView(path,
					PosixFileAttributeView.class);
			PosixFileAttributes attrs = posixView.readAttributes();
			// Changes only the owner-write bit and leaves the other permission bits as they were.
			Set<PosixFilePermission> permissions = attrs.permissions();
			if (writable) {
				permissions.add(PosixFilePermission.OWNER_WRITE);
			} else {
				permissions.remove(PosixFilePermission.OWNER_WRITE);
			}
			posixView.setPermissions(permissions);
		} else {
			File file = path.toFile();
			// The fallback affects only the owner, matching the POSIX branch.
			file.setWritable(writable);
		}
	}

	/**
	 * Creates a {@link java.io.Writer} to <var>file</var> using the
	 * {@link java.nio.charset.Charset#defaultCharset() default character encoding}.
	 * Parent folders will be created if <var>file</var> does not exist.
	 *
	 * @param file The file to write.
	 * @return The {@link java.io.Writer}.
	 * @throws IOException If an I/O error occured.
	 */
	public static Writer writer(File file) throws IOException {
		return writer(file, false);
	}

	/**
	 * Creates a {@link java.io.Writer} to <var>file</var> using the
	 * {@link java.nio.charset.Charset#defaultCharset() default character encoding}.
	 * Parent folders will be created if <var>file</var> does not exist.
	 *
	 * @param file   The file to write-to.
	 * @param append Set to {@code true} to write to the end of <var>file</var>,
	 *               {@code false} to write at the beginning.
	 * @return The {@link java.io.Writer}.
	 * @throws IOException If an I/O error occured.
	 */
	public static Writer writer(File file, boolean append) throws IOException {
		if (!file.exists()) {
			mkdirs(file.getParentFile());
		}

		return fileSystem.writer(file, append);
	}

	/**
	 * Creates a {@link java.io.Writer} to <var>file</var>.
	 * Parent folders will be created if <var>file</var> does not exist.
	 *
	 * @param file The file to write to.
	 * @return The {@link java.io.Writer}.
	 * @throws IOException If an I/O error occured.
	 */
	public static Writer writer(Path file) throws IOException {
		if (!java.nio.file.Files.exists(file)) {
			mkdirs(file.getParent());
		}

		return java.nio.file.Files.newBufferedWriter(file);
	}

	/**
	 * Replace the file system IO implementation with the given
	 * <var>fileSystem</var>
	 *
	 * @param fileSystem The replacement file system.
	 */
	static void setFileSystem(FileSystem fileSystem) {
		// Passing null restores the default operating-system implementation.
		if (fileSystem == null)
			fileSystem = new OSFileSystem();

		Files.fileSystem = fileSystem;
	}

	private static void checkLegal(String path) {
		try {
			FilePathSyntax.check(path);
		} catch (IOException e) {
			// Logs the details when a syntax error is present, then rethrows every failure as an
			// unchecked exception.
			if (e instanceof FilePathSyntaxException) {
				FilePathSyntaxException fpse = (FilePathSyntaxException) e;

				LOG.warning("File path syntax error: " + fpse.error() + ", path: " + fpse.path());
			}

			throw new IllegalArgumentException(e);
		}
	}

	private static void copyFile(Path dst, Path src) throws IOException {
		// Both streams are closed even if the copy fails.
		try (InputStream in = inputStream(src); OutputStream out = outputStream(dst)) {
			StreamCopy.drain(in, out);
		}
	}

	private static final boolean isFile(Path path) {
		return java.nio.file.Files.isRegularFile(path);
	}

	/**
	 * Replaces <code>${VAR}</code> with the system property of the same
	 * name. Will ignore variables that do not resolve to another value.
	 *
	 * @param text the text containing the variables to replace.
	 * @return the text with all occurrences of a variable in {@code text} replaced
	 *         with the system property.
	 */
	private static String replaceVariables(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();

		int start = 0;
		// Scans for each "${", copies the text before it, then looks for the closing brace.
		int end = text.indexOf("${");

		while (end != -1) {
			b.append(text.substring(start, end));
			start = end;
			end = text.indexOf('}', end + 2);

			// An unclosed "${" ends the loop, and the rest of the text is appended unchanged.
			if (end != -1) {
				String variable = text.substring(start + 2, end);
				String value = System.getProperty(variable);

				// An unknown variable is kept literally, so "${none}/a" remains "${none}/a".
				if (value == null) {
					b.append(text.substring(start, end + 1));
				} else {
					b.append(value);
				}

				start = end + 1;
				end = text.indexOf("${", start);
			}
		}

		b.append(text.substring(start));
		// Backslashes become '/' and runs of slashes collapse to one, so "a\\\\b//c" becomes
		// "a/b/c"; this also changes a UNC "\\\\host" prefix into "/host".
		String literal = b.toString().replace('\\', '/').replaceAll("//*", "/");

		return literal;
	}

	/**
	 * Non-final so that setFileSystem can swap the implementation; replacing it affects every
	 * caller of Files.
	 */
	private static FileSystem fileSystem = new OSFileSystem();
	private static Log LOG = Log.get(Files.class);

	/**
	 * File system operations used by {@link Files}.
	 */
	public static interface FileSystem {
		File createTempFile(String prefix, String suffix, File tempDir) throws IOException;

		File file(String path);

		InputStream inputStream(File file) throws IOException;

		OutputStream outputStream(File file) throws IOException;

		Reader reader(File file) throws IOException;

		Writer writer(File file, boolean append) throws IOException;
	}

	private static class OSFileSystem implements FileSystem {
		@Override
		public File createTempFile(String prefix, String suffix, File tempDir) throws IOException {
			return File.createTempFile(prefix, suffix, tempDir);
		}

		@Override
		public File file(String path) {
			return new File(path);
		}

		@Override
		public InputStream inputStream(File file) throws IOException {
			return new FileInputStream(file);
		}

		@Override
		public OutputStream outputStream(File file) throws IOException {
			// FileOutputStream opens the file without append, so existing content is replaced.
			return new FileOutputStream(file);
		}

		@Override
		public Reader reader(File file) throws IOException {
			return new FileReader(file);
		}

		@Override
		public Writer writer(File file, boolean append) throws IOException {
			return new FileWriter(file, append);
		}
	}
}
