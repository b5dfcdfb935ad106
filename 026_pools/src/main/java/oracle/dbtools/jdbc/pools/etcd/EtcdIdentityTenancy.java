/*
 * JSON-bound security section of an etcd mapping, naming an identity domain and service.
 */
package oracle.dbtools.jdbc.pools.etcd;

import com.fasterxml.jackson.annotation.JsonProperty;

class EtcdIdentityTenancy {
	
	@JsonProperty
	String identityDomain;
	
	@JsonProperty
	String identityService;
}
