/*
 * Root of a decoded etcd mapping value, read with snake_case names such as "mapping_rule" for
 * mappingRule.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

class EtcdMapping {

	@JsonProperty
	EtcdMappingRule mappingRule;

	@JsonProperty
	EtcdDatabase database;

	@JsonProperty
	EtcdIdentityTenancy security;

}
