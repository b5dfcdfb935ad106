package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The JSONConfiguration is essentially a wrapper around a {@link ConfigurationMap} that provides methods for 
 * retrieving and overriding the configurations as well as a JsonDeserialize annotation that allows deserializing
 * configuration data.
 * 
 * Since JSONConfiguration delegates its work to an underlying ConfigurationMap, it's immutable.
 * 
 * override() returns a regular SecureConfiguration with the given overrides applied.
 *
 */
@JsonDeserialize(using = JSONConfigurationDeserializer.class)
public class JSONConfiguration implements SecureConfiguration {
	
	/**
	 * All reads, equality and hashing go through this map, so the wrapper holds no state of its
	 * own.
	 */
	private final ConfigurationMap delegate;

	public JSONConfiguration(ConfigurationMap settings) {
		delegate = settings;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is decided by the delegate, so whether this holds when compared against another
		// JSONConfiguration depends on ConfigurationMap.equals.
		return delegate.equals(obj);
	}

	@Override
	public String get(String name) {
		return delegate.get(name);
	}

	@Override
	public String get(String name, String defaultValue) {
		return delegate.get(name, defaultValue);
	}

	@Override
	@Deprecated
	public String getPassword(String name) {
		return delegate.getPassword(name);
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Creates a new configuration by applying the given SecureConfiguration overrides
	 * to the current configuration. The original configuration remains unchanged.
	 * 
	 * @param overrides the configuration properties to override
	 * @return a new SecureConfiguration with the overrides applied
	 */
	public SecureConfiguration override(SecureConfiguration overrides) {
		// modify() starts a builder from the current settings, so the overrides are layered onto a
		// copy and this instance is left unchanged.
		return delegate.modify().add(overrides).build();
	}

	@Override
	public Iterable<String> propertyNames() {
		return delegate.propertyNames();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	/** ================================================================================ *
	 *                              SecureConfiguration method overrides 	                *
	 * ================================================================================= */
	@Override
	public TextSecret getSecret(String name) {
		return delegate.getSecret(name);
	}

	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
		return delegate.getTextOrTextSecret(name);
	}

	/**
	 * Returns the underlying map of TextOrTextSecret values.
	 * This method delegates to the underlying ConfigurationMap.
	 * 
	 * @return map of configuration properties and their secure values
	 */
	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return delegate.toMap();
	}

}
