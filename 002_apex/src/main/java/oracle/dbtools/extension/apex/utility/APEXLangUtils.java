/*
 * Static checks and path helpers that decide what a path given to the APEX command refers to: an
 * APEXlang file, the application file, a folder or a zip, and whether a folder holds sources.
 * Names are compared without regard to case, using the root locale so that the result does not
 * depend on the default locale.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * File rules of APEXlang sources: APEXlang files end in {@code .apx}, the application itself is
 * {@code application.apx}, and a source folder holds a {@code config.json} manifest or APEXlang
 * files.
 */
public final class APEXLangUtils {

	/** Extension of APEXlang files */
	public static final String APEXLANG_EXTENSION = ".apx";
	/** The file describing the application itself */
	public static final String APPLICATION_FILE = "application" + APEXLANG_EXTENSION;
	/** The manifest of a source folder */
	public static final String MANIFEST_FILE = "config.json";

	private APEXLangUtils() {
	}

	/**
	 * @param path a path; only its name is looked at
	 * @return true if the path names an APEXlang file
	 */
	public static boolean isAPEXLangFile(Path path) {
		// A root path has no file name, so it is never an APEXlang file.
		if (path == null || path.getFileName() == null) {
			return false;
		}
		return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(APEXLANG_EXTENSION);
	}

	/**
	 * @param fileName a file name
	 * @return true if it is the application's own APEXlang file
	 */
	public static boolean isApplicationFile(String fileName) {
		// Only the last name of the path counts, so pages/Application.APX matches too.
		return fileName != null && APPLICATION_FILE.equalsIgnoreCase(Path.of(fileName).getFileName().toString());
	}

	/**
	 * @return true for an existing folder, or a path ending in .zip
	 */
	public static boolean isDirectoryOrZip(Path path) {
		// A folder must exist, while a zip is judged by its name alone and need not exist.
		return path != null && (Files.isDirectory(path)
				|| (path.getFileName() != null && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip")));
	}

	/**
	 * @return true if the folder holds a manifest or an APEXlang file, at any depth
	 */
	public static boolean directoryContainsManifestOrAPEXlang(Path directory) {
		if (directory == null || !Files.isDirectory(directory)) {
			return false;
		}
		// A manifest at the top level is found without walking the tree.
		if (Files.isRegularFile(directory.resolve(MANIFEST_FILE))) {
			return true;
		}
		// The try closes the walk's stream; a folder that cannot be read counts as holding no
		// sources.
		try (Stream<Path> files = Files.walk(directory)) {
			return files.anyMatch(p -> Files.isRegularFile(p) && isAPEXLangFile(p));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @param option the path given as an option, absolute or relative to the working directory
	 * @param cwd    the working directory
	 * @return the normalized path, or null if no option is given
	 */
	public static Path resolveRelativePathOption(String option, String cwd) {
		if (option == null || option.trim().isEmpty()) {
			return null;
		}
		// For example, option ../app with working directory /work/src resolves to /work/src/../app
		// and normalizes to /work/app. With no working directory, a relative path stays relative.
		Path path = Path.of(option.trim());
		if (!path.isAbsolute() && cwd != null) {
			path = Path.of(cwd).resolve(path);
		}
		return path.normalize();
	}
}
