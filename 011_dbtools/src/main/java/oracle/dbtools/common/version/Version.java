/*
 * Holds the product name, its short form and a build version that is looked up once, when the
 * class is initialized. If the properties resource gives no usable version, the package's manifest
 * implementation version is used, and after that "unknown".
 */
package oracle.dbtools.common.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The name and version of the product. The version is read from the resource
 * <code>oracle/dbtools/common/version/version.properties</code> (key <code>version</code>), which the
 * build fills in.
 */
public final class Version {

	/** The product's version, read once. */
	public static final Version INSTANCE = new Version(read());

	private static final String RESOURCE = "version.properties";
	private static final String VERSION = "version";
	private static final String UNKNOWN = "unknown";

	private static final String PRODUCT_NAME = "Back end";
	private static final String PRODUCT_ABBREVIATION = "backend";

	private final String version;

	private Version(String version) {
		this.version = version;
	}

	/**
	 * @return the product name, "Back end"
	 */
	public String getProductName() {
		return PRODUCT_NAME;
	}

	/**
	 * @return the short product name, also the name of its command, "backend"
	 */
	public String getProductAbbreviation() {
		return PRODUCT_ABBREVIATION;
	}

	/**
	 * @return the version of the build, "unknown" when the build did not record one
	 */
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Gives the product name, a space, then the version.
		return PRODUCT_NAME + " " + version;
	}

	private static String read() {
		// The relative resource name resolves against this class's package. A missing resource
		// yields null and leads to the fallback.
		try (InputStream in = Version.class.getResourceAsStream(RESOURCE)) {
			if (in != null) {
				Properties props = new Properties();
				props.load(in);
				String version = props.getProperty(VERSION);
				// an unfiltered resource still holds the placeholder
				if (version != null && !version.isBlank() && !version.contains("${")) {
					return version.trim();
				}
			}
		} catch (IOException e) {
			// no version recorded
		}
		// The package may be null, and its implementation version is null when the manifest
		// records none; either case ends in "unknown".
		String implementation = Version.class.getPackage() == null ? null : Version.class.getPackage().getImplementationVersion();
		return implementation == null ? UNKNOWN : implementation;
	}
}
