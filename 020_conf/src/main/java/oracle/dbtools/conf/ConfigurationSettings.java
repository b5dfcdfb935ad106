/*
 * Registers a configuration in a Services.Builder scope and turns it into typed, named values for
 * each ConfigurationSetting singleton found there. inject does both steps in one pass. First the
 * raw configuration is registered under SecureConfiguration and under each concrete configuration
 * type it is an instance of, and this object under ConfigurationSettings. Then every named setting
 * is resolved from the configuration or its default, converted by
 * ConfigurationSettingsUtils.valueOf and registered by name. injectProcessed registers the raw
 * configuration the same way but takes already converted values from a map, and override merges
 * another configuration over this one into a new ConfigurationSettings.
 */
package oracle.dbtools.conf;

import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.oci.OCIConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Injects {@link ConfigurationSetting} instances for all settings that can be injected from the supplied configuration
 * store.
 * 
 */
public class ConfigurationSettings {
	
	
	private final SecureConfiguration conf;
	/**
	 * May be null; each logging call checks for it first.
	 */
	private final Log log;

	public ConfigurationSettings(SecureConfiguration conf) {
		this(null, conf);
	}

	public ConfigurationSettings(Log log, SecureConfiguration conf) {
		this.log = log;
		this.conf = conf;
	}

	public Services.Builder inject(Services.Builder scope) {
		injectRawConfig(scope);
		processAndInjectConfig(scope);
		return scope;
	}
	
	public Services.Builder injectProcessed(Services.Builder scope, Map<String,Object> processedConfigurationSettings) {
		injectRawConfig(scope);
		injectProcessedConfig(scope, processedConfigurationSettings);
		return scope;
	}

	private void injectRawConfig(Services.Builder scope) {
		scope.set(SecureConfiguration.class, conf);
		if (conf instanceof RemoteConfiguration) {
			scope.set(RemoteConfiguration.class, (RemoteConfiguration)conf);
		}
		if (conf instanceof EtcdConfiguration) {
			scope.set(EtcdConfiguration.class, (EtcdConfiguration)conf);
		}
		if (conf instanceof OCIConfiguration) {
			scope.set(OCIConfiguration.class, (OCIConfiguration)conf);
		}
		if (conf instanceof LocalConfiguration) {
			scope.set(LocalConfiguration.class, (LocalConfiguration)conf);
		}
		scope.set(ConfigurationSettings.class, this);
	}

	private void processAndInjectConfig(Services.Builder scope) {
		// Settings are looked up among the singletons of the scope's services, so only
		// ConfigurationSetting singletons known there are converted.
		Instances singletonsScope = scope.services().types().singletons();
		final InstanceProvider<ConfigurationSetting> settings = singletonsScope.select(TypeQualifier.any(ConfigurationSetting.class));		
		if (Iterables.size(settings) == 0) {
			if (log != null) {
				log.warning("No disoverable ConfigurationSettings found");
			}
		}
		else {
			final Iterable<Instances.QualifiedInstance<ConfigurationSetting>> configurationSettings = singletonsScope
					.qualifiedInstances(ConfigurationSetting.class);
			for (Instances.QualifiedInstance<ConfigurationSetting> match : configurationSettings) {
				final String name = match.qualifier().name();
				// Settings without a qualifier name are skipped, since the name is the
				// configuration key.
				if (name != null) {
					final ConfigurationSetting setting = match.get();
					final TextOrTextSecret textOrTextSecret = conf.getTextOrTextSecret(name);
					// A missing key falls back to the setting's default; a present key is
					// converted, e.g. the text "30" for an Integer setting. A null result, such as
					// no default or an unparsable duration, is not registered.
					Object value = textOrTextSecret == null ? setting.defaultValue() :
							ConfigurationSettingsUtils.valueOf(log, name, setting, textOrTextSecret);
					if (value != null) {
						logInjection(name, setting, value);
						// The value is registered by name under its runtime class, or under
						// TextSecret for secrets, so an Integer value is found as a named Integer.
						final TypeQualifier<?> service = TypeQualifier.named(getUpCastClass(value), name);
						scope.set(service, value);
					}
				}
			}
		}
	}

	private void injectProcessedConfig(Services.Builder scope, Map<String,Object> processedConfigurationSettings) {
		// Values are registered as given, without conversion. Each must be non-null because
		// getUpCastClass calls getClass on it; the map built by
		// ProcessedConfigurationSettingsProvider leaves out null values.
		for (Map.Entry<String,Object> attribute: processedConfigurationSettings.entrySet()) {
			final String name = attribute.getKey();
			final Object value = attribute.getValue();
			Class<?> upCastClass = getUpCastClass(value);
			final TypeQualifier<?> service = TypeQualifier.named(upCastClass, name);
			scope.set(service, value);
		}
	}
	
	private Class<?> getUpCastClass(Object value) {
		if (value instanceof TextSecret) {
			// secrets are injected under the TextSecret interface, not their implementation class
			return TextSecret.class;
		}
		return value.getClass();
	}

	private void logInjection(String name, ConfigurationSetting setting, Object value) {
		if (log != null) {
		  // Values of secure settings are masked in the log.
		  log.fine("Injecting setting: " + name + " = " + (setting.isSecure() ? "********" : value));
		}
	}

	public ConfigurationSettings override(SecureConfiguration overrides) {
	  // Later adds replace earlier ones by name, so with conf {a=1} and overrides {a=2, b=3} the
	  // result is {a=2, b=3}; a null overrides adds nothing.
	  final SecureConfiguration overidden = ConfigurationMap.builder().add(conf).add(overrides).build();
	  return new ConfigurationSettings(log, overidden);
	}

	public static Services.Builder inject(Services.Builder scope, SecureConfiguration conf) {
		// Uses FallbackLog's log so that warnings and injection messages are written even without
		// a caller log.
		final ConfigurationSettings settings = new ConfigurationSettings(FallbackLog.log(), conf);
		scope.set(SecureConfiguration.class, conf);
		final Services.Builder withConfigurationSettingValues = settings.inject(scope);
		return withConfigurationSettingValues;
	}
}
