/*
 * Lists the sub folders of one folder that hold a legacy configuration, keyed by folder name in
 * sorted order; a listing error is logged and never thrown.
 */
package oracle.dbtools.installer.migrate;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Finds legacy configurations, each a folder holding a {@code defaults.xml}.
 */
public final class LegacyConfigStructure {

	private LegacyConfigStructure() {
	}

	/**
	 * @param log    the log
	 * @param folder a folder
	 * @return the folders directly inside folder that hold a legacy configuration, by folder name;
	 *         empty if there are none or folder is not a folder
	 */
	public static Map<String, Path> getLegacyConfigs(Log log, Path folder) {
		// A TreeMap keeps the names sorted: folders b and a come out as a, b whatever the listing
		// order.
		final Map<String, Path> configs = new TreeMap<>();
		if (folder == null || !Files.isDirectory(folder)) {
			return configs;
		}
		// The filter skips plain files before the legacy check runs.
		try (DirectoryStream<Path> children = Files.newDirectoryStream(folder, Files::isDirectory)) {
			for (Path child : children) {
				if (LegacyConfiguration.isConfigured(child)) {
					configs.put(child.getFileName().toString(), child);
				}
			}
		} catch (IOException e) {
			// After an error, the folders found before it are still returned.
			log.fine("getLegacyConfigs, cannot list " + folder + ": " + e.getMessage());
		}
		return configs;
	}
}
