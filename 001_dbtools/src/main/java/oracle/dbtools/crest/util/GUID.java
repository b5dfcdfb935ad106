/*
 * Wraps a random UUID made when the object is constructed.
 */
package oracle.dbtools.crest.util;

import java.util.UUID;

/**
 * A new globally unique identifier; {@link #toString()} gives its text form used as object ID.
 */
public class GUID {

	private final UUID uuid;

	public GUID() {
		uuid = UUID.randomUUID();
	}

	@Override
	public String toString() {
		// Upper case, so hex digits a to f appear as A to F.
		return uuid.toString().toUpperCase();
	}
}
