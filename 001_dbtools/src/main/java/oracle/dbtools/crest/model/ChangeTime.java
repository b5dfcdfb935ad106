/*
 * Holds one epoch-millisecond timestamp that only setTimeNow sets, overwriting any earlier value.
 */
package oracle.dbtools.crest.model;

/**
 * When a model object was last changed.
 */
public class ChangeTime {

	private long time;

	/** Records the current time as the time of the last change. */
	public void setTimeNow() {
		time = System.currentTimeMillis();
	}

	/** The time of the last change in milliseconds since the epoch; 0 if never changed. */
	public long getTime() {
		return time;
	}
}
