/*
 * Finds REST enabled schemas by querying the ords_schemas table in the pool's ords_metadata
 * schema. A lookup goes either by the alias a request used or by the schema a target already
 * names. Both lookups read only the first enabled row and pass it to schema, which rebuilds the
 * pool's target with that schema and type and sets the base path. A database error is logged at
 * fine level and returned as null, the same as no match.
 */
package oracle.dbtools.url.mapping.db.targets;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Looks up the REST enabled schemas of a pool in its metadata schema: the schema enabled under an
 * alias, and the type of a schema.
 */
@Provides
public class SchemaTargetsProvider implements SchemaTargets {

	/**
	 * Alias matching ignores case on both sides, so a request alias HR finds the row whose pattern
	 * is hr.
	 */
	private static final String BY_ALIAS = "select parsing_schema, type from ords_metadata.ords_schemas where lower(pattern) = lower(?) and status = 'ENABLED'";
	private static final String BY_SCHEMA = "select pattern, type from ords_metadata.ords_schemas where parsing_schema = ? and status = 'ENABLED'";

	private final Log log;

	@Inject
	public SchemaTargetsProvider(Log log) {
		this.log = log;
	}

	@Override
	public SchemaTarget schemaTarget(DataSourceTarget pool, String alias) {
		if (alias == null || !pool.isValid()) {
			return null;
		}
		try (Connection conn = pool.getConnection(); PreparedStatement stmt = conn.prepareStatement(BY_ALIAS)) {
			stmt.setString(1, alias);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				return schema(pool, rs.getString(1), rs.getString(2), alias);
			}
		} catch (SQLException e) {
			log.fine("Could not look up schema alias: " + alias + " of: " + pool.id() + " " + e);
			return null;
		}
	}

	@Override
	public SchemaTarget schemaTarget(DataSourceTarget target) {
		String schema = target.id().schema();
		if (schema == null || !target.isValid()) {
			return null;
		}
		// The lookup runs through the target with its schema cleared, so both the query and the
		// rebuilt target start from the pool alone.
		DataSourceTarget pool = target.modify().schema(null).build();
		try (Connection conn = pool.getConnection(); PreparedStatement stmt = conn.prepareStatement(BY_SCHEMA)) {
			// parsing_schema is compared exactly, so the name is upper-cased first: a target
			// naming hr matches a row stored as HR, but not one stored in mixed case.
			stmt.setString(1, schema.toUpperCase());
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// Here the stored pattern becomes the base path, while the alias lookup keeps the
				// request's own spelling of the alias.
				return schema(pool, schema, rs.getString(2), rs.getString(1));
			}
		} catch (SQLException e) {
			log.fine("Could not look up schema: " + schema + " of: " + pool.id() + " " + e);
			return null;
		}
	}

	private static SchemaTarget schema(DataSourceTarget pool, String schema, String type, String alias) {
		DataSourceTarget target = pool.modify().schema(schema).schemaType(schemaType(type)).build();
		// A builder that does not yield a SchemaTarget makes the lookup answer null, as if nothing
		// matched.
		if (!(target instanceof SchemaTarget)) {
			return null;
		}
		return ((SchemaTarget) target).modify().basePath(alias).build();
	}

	private static SchemaType schemaType(String type) {
		if (type != null) {
			for (SchemaType candidate : SchemaType.values()) {
				if (candidate.name().equalsIgnoreCase(type.trim())) {
					return candidate;
				}
			}
		}
		// A null or unknown type falls back to ORDS; the stored value is trimmed and compared
		// ignoring case, so " ords " also gives ORDS.
		return SchemaType.ORDS;
	}
}
