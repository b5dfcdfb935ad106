/*
 * Presents data source pool configurations as named configurations, plus one extra entry named
 * "defaults". Names, lookups and updates for pools go through the DataSourceConfigurationUpdates
 * store. The "defaults" entry maps to a null identifier, and its existence is checked as a file
 * under the location folder. Building an instance writes the shipped defaults to disk when that
 * file is absent, so construction can touch the file system and throw. Update diffs the incoming
 * names against the stored ones inside one updater session, storing present entries and removing
 * missing ones.
 */
package oracle.dbtools.common.pools.legacy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.config.AsMap;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

class ConfigurationFilesBase implements MutableConfigurations {
	
	protected ConfigurationFilesBase(Log log, Path location, DataSourceConfigurationUpdates confs) {
		this.location = location;
		this.log = log;
		this.confs = confs;
		// Runs last so the fields it uses (location, log) are already set.
		ensureDefaultsExist();
	}

	@Override
	public boolean exists(String name) {
		// "defaults" is checked on disk as location/defaults.xml; every other name is checked by
		// looking it up in the store.
		if ("defaults".equals(name)) {
			return Files.exists(defaultsLocation(name));
		}
		return get(name) != null;
	}

	@Override
	public SecureConfiguration get(Object key) {
		// Relies on toString, so a null key throws NullPointerException here instead of reaching
		// the null check below.
		return get(key.toString());
	}

	@Override
	public SecureConfiguration get(String name) {
		if (name == null) {
			throw new NullPointerException("name is null");
		}
		return conf(name);
	}

	public boolean isEmpty() {
		return 0 == size();
	}

	@Override
	public Iterator<String> iterator() {
		List<String> confs = confNames();
		Iterator<String> defaults = Iterators.iterator("defaults");
		// Yields "defaults" first, then the stored names in sorted order, which keeps the count
		// one larger than the stored names, as size reports.
		return Iterators.sequence(Iterators.iterator(defaults, confs.iterator()));
	}

	public int size() {
		// The added one stands for the "defaults" entry, so the result is at least 1 even with no
		// stored pools.
		return confNames().size() + 1;
	}

	@Override
	public void update(Configurations newConfigurations) throws IOException {
		SecureConfiguration updatedDefaults = newConfigurations.get("defaults");
		// The incoming defaults are handed to the updater when it starts; try-with-resources
		// closes the updater after the synchronized block, even when a store or remove fails.
		try (DataSourceConfigurationUpdates.Updater updater = confs.start(updatedDefaults)) {
			synchronized (this) {
				// Starts from every stored name and strikes out each one that is stored again. For
				// example, stored {a, b} and incoming {defaults, b, c} store b and c, then remove
				// a.
				Set<String> removed = new TreeSet<>(confNames());
				for (String name : newConfigurations) {
					if (!"defaults".equals(name)) {
						SecureConfiguration conf = newConfigurations.get(name);
						// A name whose configuration is null is neither stored nor struck out, so
						// an existing pool with that name is removed.
						if (conf != null) {
							DataSourceIdentifier id = id(name);
							updater.store(id, conf);
							removed.remove(name);
						}
					}
				}
				for (String gone : removed) {
					DataSourceIdentifier id = id(gone);
					updater.remove(id);
				}
			}
		}
	}

	protected void teardown() {}

	/**
	 * For "defaults", id returns null, so the store is queried with a null identifier.
	 */
	private SecureConfiguration conf(String name) {
		DataSourceIdentifier id = id(name);
		return confs.confs().conf(id);
	}

	private List<String> confNames() {
		List<String> confs = new ArrayList<>();
		for (DataSourceIdentifier id : this.confs.confs().dataSourceIdentifiers()) {
			// The display name is rebuilt from the pool type and base pool name, the reverse of
			// what id splits apart.
			String name = id.poolType().poolName(id.pool());
			confs.add(name);
		}
		Collections.sort(confs);
		return confs;
	}

	private Path defaultsLocation(String name) {
		// For example, "defaults" resolves to location/defaults.xml.
		return this.location.resolve(name + FILE_SUFFIX );
	}

	private void ensureDefaultsExist() {
		Path defaults = defaultsLocation("defaults");
		if (!Files.exists(defaults)) {
			try {
				// Creates location/conf, while the defaults file itself is written directly under
				// location.
				Files.mkdirs(folder());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// The shipped defaults are parsed, then flattened to a string map for writing as
			// properties.
			write(defaults, AsMap.asMap(shippedDefaults()));
		}
	}

	private Path folder() {
		return this.location.resolve(CONF_FOLDER);
	}

	private DataSourceIdentifier id(String name) {
		if ("defaults".equals(name)) {
			return null;
		}
		// The name is split by PoolType into a base pool name and a pool type, which together form
		// the identifier.
		String poolName = PoolType.basePoolName(name);
		PoolType poolType = PoolType.poolType(name);
		return DataSourceIdentifier.builder(poolName).poolType(poolType).build();
	}


	private void write(Path file, Map<String, String> values) {
		try {
			Properties properties = Maps.asProperties(values);
			// When the password check rewrote values, it has already saved the file, so the second
			// save is skipped.
			if (!checkForPasswords(properties, file)) {
				ConfigFiles.save(properties, file);
			}
		} catch (IOException e) {
			log.severe("Error writing to: " + file.toAbsolutePath() + ", " + e.getMessage());
			throw UnrecoverableException.unrecoverable(e);
		}
	}

	/**
	 * Parses the bundled defaults resource; an IOException while reading or closing becomes an
	 * unrecoverable exception.
	 */
	static SecureConfiguration shippedDefaults() {
		try (InputStream shippedDefaults = shippedDefaultsContents()) {
			return ConfigurationMap.read(shippedDefaults);
		} catch (IOException e) {
			throw UnrecoverableException.unrecoverable(e);
		}
	}

	static InputStream shippedDefaultsContents() {
		// The resource name is resolved relative to the package of ConfigurationFiles.
		return ConfigurationFiles.class.getResourceAsStream("defaults.xml");
	}
	
	/**
	 * Rewrites values of keys ending in ".password" that start with "!": "db.password" = "!abc"
	 * becomes '@' followed by Passwords.goingOut("abc"). When any value changes, it saves the file
	 * itself and returns true.
	 */
	private static boolean checkForPasswords(Properties properties, Path file) throws IOException {
		boolean modified = false;
		for (String name : Iterables.transform(properties.keySet(), Iterators.AS_STRING)) {
			String value = properties.getProperty(name);
			if (isPassword(name)) {
				if (value.startsWith("!")) {
					value = value.substring(1);
					value = '@' + Passwords.goingOut(value);
					properties.put(name, value);
					modified = true;
				}
			}
		}
		if (modified) {
			ConfigFiles.save(properties, file);
		}
		return modified;
	}

	private static boolean isPassword(String name) {
		return name.endsWith(".password");
	}

	private final DataSourceConfigurationUpdates confs;
	private final Path location;
	private final Log log;

	static final String CONF_FOLDER = "conf";
	static final String FILE_SUFFIX = ".xml";
}
