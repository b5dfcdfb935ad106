/*
 * Keeps only a GUID made at construction; the table argument is not stored.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.Map;

import oracle.dbtools.crest.util.GUID;

/**
 * The spatial definition of a column of a table (its dimensions and reference system); only its
 * ID is kept here.
 */
public class SpatialColumnDefObject {

	private String objectID = new GUID().toString();

	public SpatialColumnDefObject(Table table) {
	}

	public String getObjectID() {
		return objectID;
	}

	/** Gives the other definition this one's ID. */
	public void copyTo(SpatialColumnDefObject other, Map map) {
		// Only the ID is copied and the map is ignored, so afterwards both objects share one ID.
		other.objectID = objectID;
	}
}
