/*
 * Pairs a pagination strategy with a default page size. NOT_PAGINATED is a shared constant with
 * limit 0 and the NOT_PAGINATED strategy.
 */
package oracle.dbtools.plugin.api.pagination;

/**
 * How a collection resource is paginated: its strategy and its default page size.
 */
public interface PaginationMetadata {

	/**
	 * A collection returned whole.
	 */
	PaginationMetadata NOT_PAGINATED = new PaginationMetadata() {
		@Override
		public long limit() {
			// Zero means no limit, which matches a collection returned whole.
			return 0L;
		}

		@Override
		public PaginationStrategy type() {
			return PaginationStrategy.NOT_PAGINATED;
		}

		@Override
		public String toString() {
			return "PaginationMetadata.NOT_PAGINATED";
		}
	};

	/**
	 * The default number of items per page; zero or less means no limit.
	 */
	long limit();

	PaginationStrategy type();
}
