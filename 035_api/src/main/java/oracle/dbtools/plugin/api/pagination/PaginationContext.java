/*
 * Holds the client's requested item offset, limit and page offset, each -1 when absent. Instances
 * are made through Builder and changed by copying through modify().
 */
package oracle.dbtools.plugin.api.pagination;

/**
 * The pagination a client asked for in its request. A value of -1 means the client did not give
 * it.
 */
public interface PaginationContext {

	/**
	 * Builds {@link PaginationContext} instances.
	 */
	interface Builder {

		/**
		 * The setters return the builder so calls can be chained before build().
		 */
		Builder itemOffset(long itemOffset);

		Builder limit(long limit);

		Builder pageOffset(long pageOffset);

		PaginationContext build();
	}

	/**
	 * The zero based offset of the first item asked for, or -1.
	 */
	long itemOffset();

	/**
	 * The number of items asked for, or -1.
	 */
	long limit();

	/**
	 * A builder starting with this context's values.
	 */
	Builder modify();

	/**
	 * The zero based number of the page asked for, or -1.
	 */
	long pageOffset();
}
