/*
 * Holds the remote mapping service's JSON answer in plain fields that Jackson fills. The nested
 * classes mirror the nested JSON objects, and any of them is null when the answer omits it.
 */
package oracle.dbtools.jdbc.pools.remote;

import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.conf.remote.JSONConfiguration;

/**
 * The mapping of a request's host to a pool, as returned by the remote mapping service: the rule
 * that matched, the database (pool, container and schema) and the identity settings.
 */
class RemoteMapping {

	@JsonProperty
	MappingRule mappingRule;

	@JsonProperty
	Database database;

	/**
	 * Filled from the JSON property named security, because the naming strategy works from the
	 * field name and not from the type.
	 */
	@JsonProperty
	IdentityTenancy security;

	@Override
	public String toString() {
		// Checked for null at each level, so an answer without a database or pool prints pool=null
		// instead of throwing.
		return "RemoteMapping [pool=" + (database == null || database.pool == null ? null : database.pool.name) + "]";
	}

	static class MappingRule {
		@JsonProperty
		String type;

		@JsonProperty
		String value;
	}

	static class Database {
		@JsonProperty
		Pool pool;

		@JsonProperty
		String container;

		@JsonProperty
		String schema;
	}

	static class Pool {
		@JsonProperty
		String name;

		@JsonProperty
		String tenant;

		@JsonProperty
		JSONConfiguration settings;
	}

	static class IdentityTenancy {
		@JsonProperty
		String identityDomain;

		@JsonProperty
		String identityService;
	}
}
