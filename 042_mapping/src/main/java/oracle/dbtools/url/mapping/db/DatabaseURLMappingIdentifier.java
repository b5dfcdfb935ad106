/*
 * Wraps a data source identifier as a URL mapping target identifier. Equality, hash code and text
 * all come from the wrapped id.
 */
package oracle.dbtools.url.mapping.db;

import java.util.Objects;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Identifies the database target a request was mapped to.
 */
final class DatabaseURLMappingIdentifier implements URLMappingTargetIdentifier {

	private final DataSourceIdentifier id;

	DatabaseURLMappingIdentifier(DataSourceIdentifier id) {
		this.id = id;
	}

	@Override
	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		// Only another DatabaseURLMappingIdentifier can be equal, even when some other identifier
		// type has the same id; two null ids are equal.
		return obj instanceof DatabaseURLMappingIdentifier && Objects.equals(id, ((DatabaseURLMappingIdentifier) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		// A null id prints as "null" rather than failing.
		return String.valueOf(id);
	}
}
