/*
 * Tracks one page while its items are written. A writer can ask showItem for each position and
 * stop once finished is true, and the link methods return null where no link applies.
 * NOT_PAGINATED is the shared state that shows every item and gives no links.
 */
package oracle.dbtools.plugin.api.pagination;

/**
 * The progress of writing one page of a collection: which items belong on it, and the links to
 * the neighbouring pages.
 */
public interface PaginationState {

	/**
	 * The state of a collection returned whole: every item is shown, and there are no links.
	 */
	PaginationState NOT_PAGINATED = new PaginationState() {
		@Override
		public boolean finished() {
			// It is never finished, so a writer keeps going until the collection runs out.
			return false;
		}

		@Override
		public String first() {
			return null;
		}

		@Override
		public long limit() {
			// Limit 0 and offset 0 mean no cap, starting from the first item.
			return 0L;
		}

		@Override
		public String next() {
			return null;
		}

		@Override
		public long offset() {
			return 0L;
		}

		@Override
		public String previous() {
			return null;
		}

		@Override
		public boolean showItem(long position) {
			return true;
		}

		@Override
		public String toString() {
			return "PaginationState.NOT_PAGINATED";
		}
	};

	/**
	 * True once the page holds all the items it may.
	 */
	boolean finished();

	/**
	 * The link to the first page, or null.
	 */
	String first();

	/**
	 * The number of items fetched for the page; zero or less means no limit.
	 */
	long limit();

	/**
	 * The link to the next page, or null.
	 */
	String next();

	/**
	 * The zero based position of the page's first item.
	 */
	long offset();

	/**
	 * The link to the previous page, or null.
	 */
	String previous();

	/**
	 * Whether the item at the given zero based position belongs on the page.
	 */
	boolean showItem(long position);
}
