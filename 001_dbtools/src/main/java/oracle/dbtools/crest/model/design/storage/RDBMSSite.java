/*
 * Holds a site's name, database type and object ID, all final and set once by the constructor;
 * getShortObjectID cuts the ID at its first dash.
 */
package oracle.dbtools.crest.model.design.storage;

/**
 * A database a relational model is made physical for: its name, its type (kind and version), and
 * the object ID its physical model is stored under.
 */
public class RDBMSSite {

	private final String name;

	private final RDBMSType type;

	private final String objectID;

	/**
	 * The flags and the number after the ID (the site's place in lists) change nothing here.
	 */
	public RDBMSSite(String name, RDBMSType rdbmsType, boolean flag, String objectID, int index, boolean flag2) {
		this.name = name;
		this.type = rdbmsType;
		this.objectID = objectID;
	}

	public RDBMSType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * The first group of the object ID (e.g. "D9582E4E"): the name of the folder and file of the
	 * site's physical model, under the relational model's "phys" folder.
	 */
	public String getShortObjectID() {
		int dash = objectID.indexOf('-');
		// Cuts at the first dash only when it lies past position 0: "AB12-CD34" gives index 4 and
		// so "AB12"; with no dash (-1) or a leading dash (0) the whole ID is returned.
		return dash > 0 ? objectID.substring(0, dash) : objectID;
	}

	public String getObjectID() {
		return objectID;
	}
}
