package oracle.dbtools.crest.model;

/**
 * Hands out IDs as numbers in a range, one after the other; after the upper bound it starts at
 * the lower bound again. Callers that keep IDs of their own check a new ID against them.
 */
public class IDGenerator {

	private long lower = 1L;

	private long upper = Long.MAX_VALUE;

	private long next = 1L;

	/** Sets the range; the next ID is the lower bound. */
	public synchronized void initializeWith(long lower, long upper) {
		this.lower = lower;
		this.upper = upper;
		this.next = lower;
	}

	public synchronized String createNewID() {
		long id = next;
		next = id >= upper ? lower : id + 1;
		return String.valueOf(id);
	}
}
