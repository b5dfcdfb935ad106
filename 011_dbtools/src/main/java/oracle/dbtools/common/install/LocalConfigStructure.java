/*
 * Reads the layout of a configuration folder from the file system without parsing any file. Global
 * settings count as present when their file exists, and pools are the subfolders of databases.
 * isPoolConfigured builds on getPools, so both follow the same rules.
 */
package oracle.dbtools.common.install;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

/**
 * The layout of a configuration folder: the global settings in <code>global/settings.xml</code>
 * and each pool in <code>databases/&lt;pool&gt;/pool.xml</code>.
 */
public final class LocalConfigStructure {
	private static final String GLOBAL = "global";
	private static final String SETTINGS_XML = "settings.xml";
	private static final String DATABASES = "databases";
	private static final String POOL_XML = "pool.xml";

	private LocalConfigStructure() {
	}

	/**
	 * @return whether the folder holds global settings
	 */
	public static boolean isGlobalConfigured(Path configPath) {
		// A directory named settings.xml does not count, because the path must be a regular file.
		return Files.isRegularFile(configPath.resolve(GLOBAL).resolve(SETTINGS_XML));
	}

	/**
	 * @return whether the folder holds the settings of at least one pool
	 */
	public static boolean isPoolConfigured(Path configPath) {
		return getPools(configPath).containsValue(Boolean.TRUE);
	}

	/**
	 * @return the pools of the folder, by name in order: each folder under <code>databases</code>,
	 *         and whether it holds pool settings
	 */
	public static Map<String, Boolean> getPools(Path configPath) {
		// A TreeMap, so pool names come back sorted: folders "b" and "a" give a, then b.
		Map<String, Boolean> pools = new TreeMap<>();
		Path databases = configPath.resolve(DATABASES);
		// With no databases folder there are no pools, so the result is an empty map rather than
		// an error.
		if (!Files.isDirectory(databases)) {
			return pools;
		}
		// Only subfolders are listed, so stray files under databases are ignored. A folder without
		// pool.xml maps to false.
		try (DirectoryStream<Path> folders = Files.newDirectoryStream(databases, Files::isDirectory)) {
			for (Path folder : folders) {
				pools.put(folder.getFileName().toString(), Files.isRegularFile(folder.resolve(POOL_XML)));
			}
		} catch (IOException e) {
			// A listing failure is rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
		return pools;
	}
}
