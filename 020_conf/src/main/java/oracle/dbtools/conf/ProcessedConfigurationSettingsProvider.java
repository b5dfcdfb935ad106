package oracle.dbtools.conf;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Provides processed configuration settings. These are name/value pairs in which the value has been cast to the data
 * type defined in {@linkplain ConfigurationSetting#type()}.
 * 
 * The Map of name/value pairs returned from {@linkplain #processedConfiguration(SecureConfiguration)} is the same Map injected 
 * when {@linkplain ConfigurationSettings#injectProcessed(oracle.dbtools.common.di.Services.Builder, Map)} is called. Once 
 * injected the name value pairs in the Map can be injected for example into constructors using: 
 * 
 * @Inject @Named(ConfigurationSetting#name) Type <value>
 * 
 */
@Provides
@ApplicationScoped
public class ProcessedConfigurationSettingsProvider {
	
	private TypeReflections types;
	private final Log log;

	@Inject
	public ProcessedConfigurationSettingsProvider(Log log, TypeReflections types) {
		this.types = types;
		this.log = log;
	}
	
	public Map<String,Object> processedConfiguration(SecureConfiguration rawConf) {
		final List<Instances.QualifiedInstance<ConfigurationSetting>> instances = types.singletons().qualifiedInstances(ConfigurationSetting.class);		
		// No discovered settings yields an immutable empty map.
		if (instances == null) {
			return Collections.emptyMap();
		}
		
		// Insertion order follows the order of discovered setting instances.
		final Map<String,Object> confSettings = new LinkedHashMap<String,Object>();
		for (Instances.QualifiedInstance<ConfigurationSetting> match : instances) {
			final String name = match.qualifier().name();
			if (name != null) {
				final ConfigurationSetting setting = match.get();				
				final TextOrTextSecret textOrTextSecret = rawConf.getTextOrTextSecret(name);
				// Same resolution as ConfigurationSettings: default on absence, nothing stored
				// when the result is null.
				Object value = textOrTextSecret == null ? setting.defaultValue() : 
					ConfigurationSettingsUtils.valueOf(log, name, setting, textOrTextSecret);
				if (value != null) {
					if (log != null) {
						log.fine("Injecting setting: " + name + " = " + (setting.isSecure() ? "********" : value));
					}
					confSettings.put(name, value);					
				}
			}
		}
		
		return confSettings;
	}
}
