/*
 * Holds the name and settings decoded from the etcd value. conf(overrides) layers non-empty
 * overrides over the settings through JSONConfiguration.override; otherwise it returns the
 * settings unchanged.
 */
package oracle.dbtools.conf.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.remote.JSONConfiguration;

class EtcdConfigurationResponse {
	@JsonProperty
	String name;
	@JsonProperty
	JSONConfiguration settings;
	public SecureConfiguration conf(final SecureConfiguration overrides) {
		if (null != overrides && !overrides.toMap().isEmpty()) {
			return settings.override(overrides);
		}
		return settings;
	}
	public SecureConfiguration conf() {
		return settings;
	}
}
