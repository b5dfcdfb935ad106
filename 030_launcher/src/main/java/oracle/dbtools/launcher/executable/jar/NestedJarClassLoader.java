/*
 * Indexes every entry of the jars directly under lib/ in the executable jar by entry name, then
 * serves classes and resources from that index without unpacking anything. classLoader builds the
 * index from the mapped jar, creates the loader and returns an ExtensionLibraryClassLoader built
 * on it. Each loader registers itself in a static map by jar path. The shared URL handler uses
 * that map to turn an exejar URL back into bytes, even for URLs rebuilt from their text. setup is
 * meant to run before any loader is made, so logging is configured first.
 */
package oracle.dbtools.launcher.executable.jar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.launcher.zip.Bytes;
import oracle.dbtools.launcher.zip.ZipLocation;
import oracle.dbtools.launcher.zip.ZipLocations;

/**
 * Loads classes and resources from the jars nested under {@code lib/} in the executable jar, reading
 * them in place through the zip readers of this part. The jars in {@code lib/ext/} beside the
 * executable jar are loaded above it by {@link ExtensionLibraryClassLoader}.
 */
final class NestedJarClassLoader extends SecureClassLoader {

	static {
		// Lets classes of several names load at once; findClass tolerates a package that another
		// thread defines meanwhile.
		ClassLoader.registerAsParallelCapable();
	}

	/**
	 * Called once before any loader is made.
	 *
	 * @param debug whether --verbose or --debug was given
	 */
	static void setup(boolean debug) {
		// Static and volatile, so it applies to every loader made after this call.
		NestedJarClassLoader.debug = debug;
		Bytes.ScopedSegmentFactory.logClassInfo(debug);
	}

	/**
	 * The loader for the program in the given executable jar.
	 *
	 * @param parent             the loader of the launcher
	 * @param checkUseOracleHome whether the command may use the JDBC jars of ORACLE_HOME, which it does
	 *                           when the useOracleHome system property is true
	 * @param jar                the executable jar
	 */
	static ClassLoader classLoader(ClassLoader parent, boolean checkUseOracleHome, Path jar) throws IOException {
		String oracleHome = System.getenv("ORACLE_HOME");
		// The jars of ORACLE_HOME's jdbc/lib are added only when the caller allows it, the
		// property is true and the variable is set and non-empty. They become the parent, so they
		// are asked before the nested jars.
		if (checkUseOracleHome && Boolean.getBoolean("useOracleHome") && oracleHome != null && !oracleHome.isEmpty()) {
			parent = new URLClassLoader(ExtensionLibraryClassLoader.classpath(Path.of(oracleHome, "jdbc", "lib")), parent);
		}
		// The jar is mapped once and shared by every location read from it.
		Bytes zip = Bytes.map(jar);
		ZipLocations locations = new ZipLocations(zip, jar);
		Map<String, List<ZipLocation>> entries = new HashMap<>();
		for (ZipLocation nested : ZipLocation.entries(null, zip)) {
			// Only jars directly under lib/ are taken: lib/a.jar passes, while lib/ext/b.jar and
			// lib/a.txt are skipped.
			if (!nested.name().startsWith(LIB) || !nested.name().endsWith(".jar") || nested.name().indexOf('/', LIB.length()) >= 0) {
				continue;
			}
			for (ZipLocation entry : ZipLocation.entries(nested, locations.bytes(nested))) {
				// A name found in several nested jars keeps all its locations in the order the
				// jars appear; classes and single resources use the first.
				entries.computeIfAbsent(entry.name(), name -> new ArrayList<>(1)).add(entry);
			}
			log("Nested jar: " + nested);
		}
		NestedJarClassLoader loader = new NestedJarClassLoader(parent, jar, locations, entries);
		// Callers get the ExtensionLibraryClassLoader built on this loader, not this loader
		// itself.
		return new ExtensionLibraryClassLoader(jar, loader);
	}

	private NestedJarClassLoader(ClassLoader parent, Path jar, ZipLocations locations,
			Map<String, List<ZipLocation>> entries) throws MalformedURLException {
		super(parent);
		this.jar = jar;
		this.locations = locations;
		this.entries = entries;
		// One code source without certificates, the outer jar, serves every class.
		this.codeSource = new CodeSource(jar.toUri().toURL(), (Certificate[]) null);
		// Keyed by the URI path, the same text url() puts before the first !/, so HANDLER can find
		// this loader.
		LOADERS.put(jar.toUri().getPath(), this);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// Class names map to entry names, so a.b.C becomes a/b/C.class.
		List<ZipLocation> found = entries.get(name.replace('.', '/') + ".class");
		if (found == null) {
			throw new ClassNotFoundException(name);
		}
		try {
			byte[] bytes = locations.bytes(found.get(0)).bytes();
			int dot = name.lastIndexOf('.');
			// Each package is defined without manifest attributes before its first class is
			// defined.
			if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
				try {
					definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
				} catch (IllegalArgumentException e) {
					// defined by another thread meanwhile
				}
			}
			// The bytes are read from the nested jar and inflated when the entry is deflated.
			return defineClass(name, bytes, 0, bytes.length, codeSource);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	@Override
	protected URL findResource(String name) {
		List<ZipLocation> found = entries.get(name);
		// Null means not found here; only the first location is used.
		return found == null ? null : url(found.get(0));
	}

	@Override
	protected Enumeration<URL> findResources(String name) {
		List<URL> urls = new ArrayList<>();
		// Every nested jar holding the name contributes a URL, in index order.
		for (ZipLocation location : entries.getOrDefault(name, Collections.emptyList())) {
			urls.add(url(location));
		}
		return Collections.enumeration(urls);
	}

	/**
	 * A URL such as {@code exejar:/opt/backend.jar!/lib/a.jar!/META-INF/x}, read through this loader.
	 */
	private URL url(ZipLocation location) {
		try {
			// The path joins the outer jar's URI path and the location's own !/-separated text, as
			// in /app/x.jar!/lib/a.jar!/a/B.class.
			return new URL(SCHEME, null, -1, jar.toUri().getPath() + "!/" + location, HANDLER);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens a URL made by {@link #url(ZipLocation)}, also when it was made again from its text: the
	 * {@link ExecutableJarURLs} provider hands the scheme to this handler.
	 */
	static final URLStreamHandler HANDLER = new URLStreamHandler() {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			String path = url.getPath();
			// With two separators, the text before the first is the outer jar and the text after
			// the last is the entry. A path with fewer separators, or an unknown jar, ends in the
			// IOException below.
			int inner = path.lastIndexOf("!/");
			int outer = path.indexOf("!/");
			NestedJarClassLoader loader = outer < inner ? LOADERS.get(path.substring(0, outer)) : null;
			if (loader != null) {
				// The middle part names the nested jar, such as lib/a.jar. It is matched against
				// each location's parent so the right copy of a duplicated name is opened.
				String nested = path.substring(outer + 2, inner);
				for (ZipLocation location : loader.entries.getOrDefault(path.substring(inner + 2), Collections.emptyList())) {
					if (location.parent().name().equals(nested)) {
						return new URLConnection(url) {
							@Override
							public void connect() {
								connected = true;
							}

							@Override
							public InputStream getInputStream() throws IOException {
								// The stream comes from the owning loader's locations, not from
								// the URL text.
								return loader.locations.bytes(location).stream();
							}
						};
					}
				}
			}
			throw new IOException("Not found: " + url);
		}
	};

	private static void log(String message) {
		if (debug) {
			LOG.log(Level.INFO, message);
		}
	}

	private static final String LIB = "lib/";
	/** The scheme of the URLs of nested resources, as the server registers it with Jetty. */
	static final String SCHEME = "exejar";
	/**
	 * Filled by the constructors and never cleared, so each loader stays reachable.
	 */
	private static final Map<String, NestedJarClassLoader> LOADERS = new ConcurrentHashMap<>();
	private static final Logger LOG = Logger.getLogger(NestedJarClassLoader.class.getName());
	private static volatile boolean debug;

	private final Path jar;
	private final ZipLocations locations;
	/**
	 * Entry name to its locations across all nested jars; built before construction and only read
	 * afterwards.
	 */
	private final Map<String, List<ZipLocation>> entries;
	private final CodeSource codeSource;
}
