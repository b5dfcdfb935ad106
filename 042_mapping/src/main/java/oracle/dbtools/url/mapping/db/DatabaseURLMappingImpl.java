/*
 * Implements DatabaseURLMapping as a request mapper joined to a data source target and an optional
 * schema target. Its builder keeps the two targets consistent: the builder starts with a mapper
 * that matches any path, a schema carrying its own target replaces the current target, and
 * clearing the schema strips it from the current target. modify() turns an instance back into a
 * builder, and equals, hashCode and toString all include the schema and target.
 */
package oracle.dbtools.url.mapping.db;

import java.math.BigInteger;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.HasDataSourceTarget;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

class DatabaseURLMappingImpl extends DatabaseURLMappingBase implements DatabaseURLMapping {

	static class Builder extends DatabaseURLMappingBase.BuilderBase implements DatabaseURLMapping.Builder {

		Builder(DatabaseURLMappingDependencies deps) {
			this.deps = deps;
			// Any path matches until mapper() replaces this default.
			super.mapper(deps.requestMappers.anyPath());
		}

		@Override
		public DatabaseURLMappingBase build() {
			return new DatabaseURLMappingImpl(deps, mapper(), target, schema());
		}

		@Override
		public Builder mapper(RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		@Override
		public Builder schema(SchemaTarget schema) {
			// Clearing the schema also removes the schema from the current target, if one is set.
			if(schema == null && this.target != null) {
				this.target = this.target.modify().schema(null).build();
			} else if(schema instanceof HasDataSourceTarget) {
				HasDataSourceTarget target = (HasDataSourceTarget) schema;
				// A schema that carries its own target overrides whatever target was set before
				// it.
				target(target.target());
			}
			super.schema(schema);
			return this;
		}
		
		@Override
		public Builder target(DataSourceTarget target) {
			this.target = target;
			return this;
		}

		private DataSourceTarget target = null;
		private final DatabaseURLMappingDependencies deps;
		
	}

	DatabaseURLMappingImpl(DatabaseURLMappingDependencies deps, RequestMapper mapper, DataSourceTarget target, SchemaTarget schema) {
		super(deps, mapper, target, schema);
	}

	/* Standard Object methods */

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DatabaseURLMappingImpl))
			return false;
		DatabaseURLMappingBase other = (DatabaseURLMappingBase) obj;
		if (schema() == null) {
			if (other.schema() != null)
				return false;
		} else if (!schema().equals(other.schema()))
			return false;
		// The target compared here is the base-class field, read directly on both objects.
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((schema() == null) ? 0 : schema().hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	@Override
	public Builder modify() {
		// The target is set before the schema so that schema() can override it or strip it. With
		// no schema, the copy's target therefore has its schema cleared.
		return new Builder(deps).mapper(mapper()).target(target).schema(schema());
	}

	@Override
	public DataSourceTarget target() { return target; }

	@Override
	public String toString() {
		SchemaTarget schema = schema();
		StringBuilder b = new StringBuilder();
		b.append(mapper());
		b.append(" -> ");
		b.append(target);
		if(schema != null) {
			CryptoKeys keys = schema.cryptoKeys();
			if(keys != null) {
				// Crypto keys are only marked as present; their value never appears in the text.
				b.append(", cryptoKeys=*****");
			}
			BigInteger id = schema.apexWorkspaceIdentifier();
			if(id != null) {
				b.append(", id=");
				b.append(id);
			}
			IdentityDomain identityDomain = schema.identityDomain();
			if(identityDomain != null) {
				b.append(", identityDomain=");
				b.append(identityDomain);
			}
		}
		return b.toString();
	}

}
