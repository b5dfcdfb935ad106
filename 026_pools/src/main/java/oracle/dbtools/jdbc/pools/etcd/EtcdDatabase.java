/*
 * JSON-bound database section of an etcd mapping: the pool, container and schema.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

class EtcdDatabase {
	
	@JsonProperty
	EtcdPool pool;
	
	@JsonProperty
	String container;
	
	@JsonProperty
	String schema;
}
