/*
 * Wraps a java.util.jar.Manifest parsed from a stream and answers lookups of its main attributes
 * by name.
 */
package oracle.dbtools.launcher.executable.jar;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Manifest;

/**
 * The main attributes of a jar manifest.
 */
final class JarManifest {

	private JarManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	static JarManifest read(InputStream in) throws IOException {
		return new JarManifest(new Manifest(in));
	}

	/**
	 * The value of a main attribute, or null when the manifest does not have it.
	 */
	String get(String name) {
		return manifest.getMainAttributes().getValue(name);
	}

	/**
	 * Set once in the constructor; only the main attributes are ever read.
	 */
	private final Manifest manifest;
}
