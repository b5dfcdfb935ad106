/*
 * Mutable, insertion-ordered registry of named configurations that is also its own built
 * Configurations, because build returns this. An entry can be added whole, built from key/value
 * pairs laid over any prior entry, or layered through update, which wraps the prior configuration
 * in a MergedConfiguration. The layered forms keep references and combine them with
 * AssociativeArrays.merge on every read rather than copying.
 */
package oracle.dbtools.common.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.conf.ConfigurationMap;

public class ConfigurationsBuilder extends AssociativeArrays.Base<String, SecureConfiguration> implements Configurations, CanBuild<Configurations> {

	private ConfigurationsBuilder() {
		super();
	}
	
	/**
	 * Copies every named entry of existing. This works although configs is declared last, because
	 * field initializers run before the constructor body.
	 */
	private ConfigurationsBuilder(Configurations existing) {
		for (String name : existing) {
			configuration(name, existing.get(name));
		}
	}
	
	/**
	 * Returns the builder itself, so later configuration, update or remove calls also change the
	 * built result.
	 */
	@Override
	public Configurations build() {
		return this;
	}

	public ConfigurationsBuilder configuration(String name, SecureConfiguration configuration) {
		configs.put(name, configuration);
		return this;
	}
	
	public ConfigurationsBuilder configuration(String name, final String... valuePairs) {
		// The prior entry, if any, is cast to an AssociativeArray and captured once here. Each
		// later values() call re-parses valuePairs with ConfigurationMap.from and combines them
		// with that entry through AssociativeArrays.merge, with the new pairs as the first
		// argument.
		AssociativeArray<String, TextOrTextSecret> existing = (AssociativeArray<String, TextOrTextSecret>) configs.get(name);
		SecureConfiguration modified = new ConfigurationBase() {
			@Override
			protected AssociativeArray<String, TextOrTextSecret> values() {
				ConfigurationMap configurationMap = ConfigurationMap.from(valuePairs);
				AssociativeArray<String, TextOrTextSecret> modified = AssociativeArrays.fromMap(configurationMap.toMap());
				if (existing == null) {
					return modified;
				}
				return AssociativeArrays.merge(modified, existing);
			}
		};
		configuration(name, modified);
		return this;
	}
	
	@Override
	public boolean exists(String name) {
		return configs.containsKey(name);
	}

	@Override
	public SecureConfiguration get(Object key) {
		return get(key.toString());
	}

	@Override
	public SecureConfiguration get(String name) {
		return configs.get(name);
	}

	@Override
	public Iterator<String> iterator() {
		return configs.keySet().iterator();
	}

	public ConfigurationsBuilder remove(String name) {
		configs.remove(name);
		return this;
	}
	
	@Override
	public int size() {
		return configs.size();
	}

	@Override
	public String toString() {
		return configs.toString();
	}

	/**
	 * With no prior entry the properties are wrapped as they are; otherwise MergedConfiguration
	 * combines them with the prior configuration, new properties first.
	 */
	public ConfigurationsBuilder update(String confName, AssociativeArray<String, TextOrTextSecret> properties) {
		SecureConfiguration existing = configs.get(confName);
		if (existing == null) {
			return configuration(confName, properties);
		} else {
			return configuration(confName, (SecureConfiguration)new MergedConfiguration(properties, existing));
		}
	}

	private ConfigurationsBuilder configuration(String name, final AssociativeArray<String, TextOrTextSecret> properties) {
		configuration(name, (SecureConfiguration) new ConfigurationBase() {
			@Override
			protected AssociativeArray<String, TextOrTextSecret> values() {
				return properties;
			}
		});
		return this;
	}
	
	private static final class MergedConfiguration extends ConfigurationBase {
		private final AssociativeArray<String, TextOrTextSecret> existing;
		private final AssociativeArray<String, TextOrTextSecret> properties;
		private MergedConfiguration(AssociativeArray<String, TextOrTextSecret> properties, SecureConfiguration existing) {
			this.properties = properties;
			// Converting here lets merge accept the prior configuration whether or not it already
			// implements AssociativeArray.
			this.existing = AsAssociativeArray.asAssociativeArray(existing);
		}
		@Override
		protected AssociativeArray<String, TextOrTextSecret> values() {
			return AssociativeArrays.merge(properties, existing);
		}
	}

	public static ConfigurationsBuilder builder() {
		return new ConfigurationsBuilder();
	}

	public static ConfigurationsBuilder builder(Configurations existing) {
		return new ConfigurationsBuilder(existing);
	}

	/**
	 * LinkedHashMap keeps names in insertion order, so iteration and toString list configurations
	 * in the order they were added. Putting a name that is already present replaces its value but
	 * keeps its position.
	 */
	private final Map<String, SecureConfiguration> configs = new LinkedHashMap<>();
	
}
