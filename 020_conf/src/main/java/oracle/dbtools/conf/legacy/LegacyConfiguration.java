/*
 * Maps setting names to file paths inside a legacy configuration folder, and tells whether a
 * folder holds such a configuration, judged only by a regular defaults.xml file in it.
 */
package oracle.dbtools.conf.legacy;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The layout of a legacy configuration folder: the global settings in {@code defaults.xml}, and
 * each pool's settings in {@code conf/<pool>.xml}.
 */
public final class LegacyConfiguration {

	private LegacyConfiguration() {
		// instantiation prohibited
	}

	/**
	 * @param folder a configuration folder
	 * @return true if the folder holds a legacy configuration, that is a {@code defaults.xml}
	 */
	public static boolean isConfigured(Path folder) {
		// A null folder counts as not configured instead of throwing, and a directory named
		// defaults.xml does not count, since only a regular file passes.
		return folder != null && Files.isRegularFile(folder.resolve(name(DEFAULTS)));
	}

	/**
	 * @param name "defaults" for the global settings, else the name of a pool
	 * @return the path of its settings file relative to the configuration folder, for example
	 *         "defaults.xml" or "conf/apex.xml"
	 */
	public static String name(String name) {
		// Only the exact name "defaults" maps to the top-level file; any other name, even
		// "Defaults", goes under conf/, so name("apex") gives "conf/apex.xml".
		if (DEFAULTS.equals(name)) {
			return DEFAULTS + XML;
		}
		return POOLS_FOLDER + name + XML;
	}

	private static final String DEFAULTS = "defaults";
	private static final String POOLS_FOLDER = "conf/";
	private static final String XML = ".xml";
}
