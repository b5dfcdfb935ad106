/*
 * Extends URLMapping with a data source target and an optional schema. It adds child lookup by
 * path prefix, and variants of the mapping for PL/SQL gateway requests and for a looked-up schema
 * type. Its Builder narrows URLMapping.Builder so that chained calls keep the database type.
 */
package oracle.dbtools.url.mapping.db;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

/**
 * A URL mapping whose requests are served by a database: a pool, a container in it, or a schema.
 */
public interface DatabaseURLMapping extends URLMapping {

	interface Builder extends URLMapping.Builder {
		/**
		 * Overridden only to narrow the return type, so mapper() can be chained with schema() and
		 * target().
		 */
		@Override
		Builder mapper(RequestMapper mapper);

		Builder schema(SchemaTarget schema);

		Builder target(DataSourceTarget target);

		@Override
		DatabaseURLMapping build();
	}

	/**
	 * The mapping of the requests whose next path segment is the prefix (a container or a schema
	 * alias), or null when the prefix names neither.
	 */
	DatabaseURLMapping child(String prefix);

	/**
	 * The identifier of the target.
	 */
	default DataSourceIdentifier id() {
		// If target() is null, this throws a NullPointerException.
		return target().id();
	}

	/**
	 * Narrowed so that modify() yields a builder that accepts a schema and a target.
	 */
	@Override
	Builder modify();

	/**
	 * The mapping that serves the request, which may be the PL/SQL gateway variant of this one.
	 */
	DatabaseURLMapping normalize(ServletRequest request);

	/**
	 * This mapping with the type of its schema looked up, when its schema's type is not yet known.
	 */
	DatabaseURLMapping resolveSchemaType();

	DataSourceTarget target();
}
