/*
 * A value object pairing a row limit with a pagination strategy. Equality is judged by those two
 * values against any PaginationMetadata implementation.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import java.util.Objects;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * An immutable {@link PaginationMetadata}; a null strategy means {@link PaginationStrategy#NONE}.
 */
public final class PaginationMetadataImpl implements PaginationMetadata {

	public PaginationMetadataImpl(long limit, PaginationStrategy type) {
		this.limit = limit;
		// A null strategy becomes NONE, so type() never returns null and equals can compare
		// strategies with ==.
		this.type = type == null ? PaginationStrategy.NONE : type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PaginationMetadata)) {
			return false;
		}
		PaginationMetadata other = (PaginationMetadata) obj;
		// Example: limit 25 built with a null strategy equals limit 25 built with NONE.
		return limit == other.limit() && type == other.type();
	}

	@Override
	public int hashCode() {
		return Objects.hash(limit, type);
	}

	@Override
	public long limit() {
		return limit;
	}

	@Override
	public String toString() {
		return "PaginationMetadata [limit=" + limit + ", type=" + type + "]";
	}

	@Override
	public PaginationStrategy type() {
		return type;
	}

	private final long limit;
	private final PaginationStrategy type;
}
