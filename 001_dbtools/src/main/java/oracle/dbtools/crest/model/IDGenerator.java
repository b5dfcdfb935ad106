/*
 * Both methods are synchronized on the generator instance, and createNewID builds each ID from a
 * new GUID alone, reading no state.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.util.GUID;

/**
 * Hands out the IDs of new objects. The objects of a design are found by their IDs across the
 * whole design (a foreign key's column refers to the column of another table by ID), so each ID
 * is a new globally unique one; the range a generator is set up with does not narrow that.
 */
public class IDGenerator {

	public synchronized void initializeWith(long lower, long upper) {
	}

	public synchronized String createNewID() {
		return new GUID().toString();
	}
}
