/*
 * Ways of splitting a collection; only ITEM_OFFSET, PAGE_OFFSET and RESULT_SET_PAGINATION count as
 * paginated.
 */
package oracle.dbtools.plugin.api.pagination;

/**
 * How a collection resource is split into pages.
 */
public enum PaginationStrategy {
	/**
	 * No strategy is set.
	 */
	NONE,
	/**
	 * The collection is returned whole.
	 */
	NOT_PAGINATED,
	/**
	 * Pages are addressed by the offset of their first item.
	 */
	ITEM_OFFSET,
	/**
	 * Pages are addressed by their page number.
	 */
	PAGE_OFFSET,
	/**
	 * The result set is paged by the code that produces it.
	 */
	RESULT_SET_PAGINATION;

	/**
	 * Whether the strategy splits a collection into pages: false for null, {@link #NONE} and
	 * {@link #NOT_PAGINATED}.
	 */
	public static boolean paginated(PaginationStrategy strategy) {
		// Null is treated like NONE, so callers can pass an unset strategy without a check:
		// paginated(PAGE_OFFSET) is true and paginated(null) is false.
		return strategy != null && strategy != NONE && strategy != NOT_PAGINATED;
	}
}
