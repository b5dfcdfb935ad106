/*
 * Defines the comparable score that dispatchers give, and one shared constant for the case where
 * nothing can be dispatched.
 */
package oracle.dbtools.dispatch;

/**
 * How well a dispatcher fits a request. A score that compares greater than another is the better
 * fit; any matching score is better than a non-matching one.
 */
public interface DispatchScore extends Comparable<DispatchScore> {

	/**
	 * @return true if the dispatcher can handle the request
	 */
	boolean isMatch();

	/**
	 * The score of a dispatcher that cannot handle a request.
	 */
	DispatchScore CANNOT_DISPATCH = new DispatchScore() {
		@Override
		public boolean isMatch() {
			return false;
		}

		@Override
		public int compareTo(DispatchScore o) {
			// CANNOT_DISPATCH ties with null and with any other non-match, and loses to every
			// match, so it sorts below every score that can dispatch.
			if (o == null || !o.isMatch()) {
				return 0;
			}
			return -1;
		}

		@Override
		public String toString() {
			return "CANNOT_DISPATCH";
		}
	};
}
