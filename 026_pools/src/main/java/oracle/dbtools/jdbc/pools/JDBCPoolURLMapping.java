/*
 * Maps requests to the schema of a pool found through a JDBCPoolResolver. The public constructor
 * builds a JDBCSchemaTarget and uses that one object as both the data-source target and the schema
 * target. The Builder returned by modify copies the current parts. When given a schema that
 * carries a data-source target, the Builder takes that target as well, so the two stay consistent.
 */
package oracle.dbtools.jdbc.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.HasDataSourceTarget;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMappingDependencies;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

/**
 * Maps requests to the schema of a pool, the pool being found through its resolver.
 */
class JDBCPoolURLMapping extends DatabaseURLMappingBase {
	/**
	 * Kept so modify can build a Builder with the same dependencies.
	 */
	private final DatabaseURLMappingDependencies deps;

	JDBCPoolURLMapping(DatabaseURLMappingDependencies deps, RequestMapper mapper, DataSourceIdentifier id, JDBCPoolResolver pool) {
		// The schema target is built from the log, the resolver and the data source id.
		this(deps, mapper, JDBCSchemaTarget.schemaTarget(deps.log, pool, id));
	}

	private JDBCPoolURLMapping(DatabaseURLMappingDependencies deps, RequestMapper mapper, JDBCSchemaTarget target) {
		// The same object serves as both data-source target and schema target.
		this(deps, mapper, target, target);
	}

	private JDBCPoolURLMapping(DatabaseURLMappingDependencies deps, RequestMapper mapper, DataSourceTarget target, SchemaTarget schema) {
		super(deps, mapper, target, schema);
		this.deps = deps;
	}

	@Override
	public DataSourceTarget target() {
		return target;
	}

	@Override
	public Builder modify() {
		// target() is set before schema(), so a schema that carries its own data-source target
		// replaces the copied target.
		return (Builder) new Builder(deps).target(target).schema(schema()).mapper(mapper());
	}

	static class Builder extends DatabaseURLMappingBase.BuilderBase {
		private final DatabaseURLMappingDependencies deps;
		private DataSourceTarget target;

		Builder(DatabaseURLMappingDependencies deps) {
			this.deps = deps;
		}

		@Override
		public JDBCPoolURLMapping build() {
			return new JDBCPoolURLMapping(deps, mapper(), target, schema());
		}

		@Override
		public Builder schema(SchemaTarget schema) {
			// Keeps the data-source target in step with any schema that carries one; other schemas
			// leave the target as it was.
			if (schema instanceof HasDataSourceTarget) {
				target(((HasDataSourceTarget) schema).target());
			}
			super.schema(schema);
			return this;
		}

		@Override
		public Builder target(DataSourceTarget target) {
			this.target = target;
			return this;
		}
	}
}
