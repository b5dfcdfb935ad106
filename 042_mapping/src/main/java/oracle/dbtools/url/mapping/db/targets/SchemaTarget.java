/*
 * Describes a REST enabled schema reached under an alias. It carries the schema's APEX workspace
 * id, cookie keys, identity domain and the data source identifier that names it. New variants come
 * from modify: the Builder's build yields a target with the values set on it.
 * SchemaTargetsProvider uses this to put the alias on a target built from a pool.
 */
package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.SchemaType;

/**
 * A schema a request is mapped to by its alias, with what serving it needs.
 */
public interface SchemaTarget {

	interface Builder {
		Builder apexWorkspaceIdentifier(BigInteger apexWorkspaceIdentifier);

		/**
		 * The alias the schema is reached by in request paths.
		 */
		Builder basePath(String basePath);

		Builder cryptoKeys(CryptoKeys cryptoKeys);

		Builder identityDomain(IdentityDomain identityDomain);

		Builder schemaType(SchemaType schemaType);

		SchemaTarget build();
	}

	/**
	 * The id of the APEX workspace of the schema, or null.
	 */
	BigInteger apexWorkspaceIdentifier();

	/**
	 * The alias the schema is reached by in request paths.
	 */
	String basePath();

	/**
	 * The keys of the schema's protected cookies, or null.
	 */
	CryptoKeys cryptoKeys();

	IdentityDomain identityDomain();

	DataSourceIdentifier id();

	Builder modify();
}
