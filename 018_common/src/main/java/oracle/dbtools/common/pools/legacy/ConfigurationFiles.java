/*
 * A single shared configurations provider that passes every query and update to a
 * ConfigurationFilesBase, which it builds in setup from the injection scope. Setup must run first:
 * it needs a Path bound under the name "conf-folder", plus the logging Log and the
 * DataSourceConfigurationUpdates instances. Until setup succeeds, every delegating call throws
 * IllegalStateException with "Not yet initialised". Teardown is the exception and does nothing
 * before setup.
 */
package oracle.dbtools.common.pools.legacy;

import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Iterator;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;

public class ConfigurationFiles implements 	ConfigurationsProvider{

	@Override
	public boolean exists(String name) {
		return target().exists(name);
	}

	@Override
	public SecureConfiguration get(Object key) {
		return target().get(key);
	}

	@Override
	public SecureConfiguration get(String name) {
		return target().get(name);
	}

	public boolean isEmpty() {
		return target().isEmpty();
	}

	@Override
	public Iterator<String> iterator() {
		return target().iterator(); 
	}

	@Override
	public void setup(InstanceLocator scope) {
		// The Named qualifier is built as an annotation literal so the lookup matches only a Path
		// bound under the name "conf-folder".
		Annotations annotations = scope.select(Annotations.class).get();
		Named namedConfFolder = (Named) annotations.literal(Named.class, "conf-folder");
		InstanceProvider<Path> confFolder = scope.select(Path.class, namedConfFolder);
		// Failing here, before anything is built, leaves target as it was, so a failed first setup
		// keeps the provider uninitialised.
		if (confFolder.isUnsatisfied()) {
			throw notInitialized();
		}
		oracle.dbtools.plugin.api.logging.Log log = scope.select(oracle.dbtools.plugin.api.logging.Log.class).get();
		Path location = confFolder.get();
		DataSourceConfigurationUpdates confs = scope.select(DataSourceConfigurationUpdates.class).get();
		// A repeated setup replaces the current base without calling teardown on the previous one.
		target = new ConfigurationFilesBase(log, location, confs);
	}

	public int size() {
		return target().size();
	}

	@Override
	public void teardown() {
		// Reads the field directly because target() would throw when setup never ran.
		if (target != null) {
			target().teardown();
		}
	}

	@Override
	public void update(Configurations newConfiguration) throws IOException {
		target().update(newConfiguration);
	}

	/**
	 * Every delegating method goes through this guard, so each one fails the same way before
	 * setup.
	 */
	private ConfigurationFilesBase target() {
		if (target == null) {
			throw notInitialized();
		}
		return target;
	}
	
	private static IllegalStateException notInitialized() {
		return new IllegalStateException("Not yet initialised");
	}

	public static InputStream shippedDefaultsContents() {
		return ConfigurationFilesBase.shippedDefaultsContents();
	}

	public static ConfigurationsProvider instance() {
		return _INSTANCE;
	}
	
	/**
	 * Stays null until setup builds the base; only setup assigns it.
	 */
	private ConfigurationFilesBase target = null;

	/**
	 * The private constructor makes this the only instance, which instance() hands out.
	 */
	private static final ConfigurationFiles _INSTANCE = new ConfigurationFiles();

	private ConfigurationFiles() {}

	private static final Log LOG = Log.get(ConfigurationFiles.class);
}
