/*
 * Loads classes and resources from the .jar files found directly in a lib/ext directory resolved
 * as a sibling of a given path, on top of a parent loader. For /opt/app/x.jar the directory is
 * /opt/app/lib/ext. A null path, a missing directory or an I/O error while listing yields a loader
 * with no URLs, which hasJars reports as false.
 */
package oracle.dbtools.launcher.executable.jar;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Class loader that allows for dynamic loading of JAR(s) given a Path to a
 * directory.
 *
 * Any JARs found in this directory will be added to the classloaders
 * classpath.
 *
 */
public class ExtensionLibraryClassLoader extends URLClassLoader {

	ExtensionLibraryClassLoader(Path path, ClassLoader parent) {
		super(classpath(extensionPath(path)), parent);
		extensionPath = extensionPath(path);
	}

	/**
	 * Without a parent argument, URLClassLoader delegates to the system class loader.
	 */
	ExtensionLibraryClassLoader(Path path) {
		super(classpath(extensionPath(path)));
		extensionPath = extensionPath(path);
	}

	ExtensionLibraryClassLoader() {
		this(null);
	}

	public Path extensionPath() {
		return extensionPath;
	}

	public boolean hasJars() {
		return this.getURLs().length > 0;
	}

	/**
	 * Classes defined here are kept in a per-loader map, so a later lookup of the same name
	 * returns the cached class without asking URLClassLoader again.
	 */
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (classes.get(name) != null) {
			return classes.get(name);
		}
		Class foundClass = super.findClass(name);
		if( foundClass != null) {
			classes.put(name, foundClass);
		}

		return foundClass;
	}

	static URL[] classpath(Path extPath) {
		if (extPath != null && Files.isDirectory(extPath)) {
			try (Stream<Path> stream = Files.list(extPath)) {
				// Only regular files whose names end in .jar are taken, without descending into
				// subdirectories; their order follows the directory listing.
				List<File> jarFiles = stream.filter(candidate -> Files.isRegularFile(candidate))
						.filter(filePath -> filePath.toString().endsWith(JAR_FILE_EXTENSION)).map(Path::toFile)
						.collect(Collectors.toList());
				if (!jarFiles.isEmpty()) {
					URL[] jarURLs = new URL[jarFiles.size()];
					int index = 0;
					for (File f : jarFiles) {
						jarURLs[index++] = f.toURI().toURL();
					}
					return jarURLs;
				}
			} catch (IOException e) {
				// ignore and return no URLs
			}
		}
		return new URL[0];
	}

	/**
	 * The trailing slash in the relative part does not matter to resolveSibling, and a null path
	 * propagates as null to classpath, which then returns no URLs.
	 */
	static Path extensionPath(Path path) {
		if (path != null) {
			return path.resolveSibling(LIB_EXT);
		}
		return null;
	}

	private final Path extensionPath;
	private static final String JAR_FILE_EXTENSION = ".jar";
	private static final String LIB_EXT = "lib/ext/";
	private final Map<String, Class> classes = new HashMap<>();
}
