/*
 * JSON-bound pool section: name, an optional tenant, and settings that the locator adds on top of
 * the global settings.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.conf.remote.JSONConfiguration;

class EtcdPool {
	
	@JsonProperty
	String name;

	@JsonProperty
	String tenant;
	
	@JsonProperty
	JSONConfiguration settings;
	
}
