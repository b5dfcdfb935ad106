/*
 * JSON-bound rule of an etcd mapping, holding a type and a value.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

class EtcdMappingRule {
	
	@JsonProperty
	String type;
	
	@JsonProperty
	String value;
}
