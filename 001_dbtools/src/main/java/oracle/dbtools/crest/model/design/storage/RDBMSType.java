/*
 * Five final values are fixed by the constructors, and a parent type can be set later. The getters
 * do not follow the field names: getName returns the type field, getType returns the number field,
 * and getLongName joins name and version, which toString also returns.
 */
package oracle.dbtools.crest.model.design.storage;

/**
 * A kind and version of database a physical model is made for, e.g. ORACLE "Oracle Database"
 * 12c, with the class of the storage design that models it and its place among the versions.
 */
public class RDBMSType {

	private final String type;
	private final String name;
	private final String version;
	private final String className;
	/**
	 * Returned by getType, while the type string is what getName returns.
	 */
	private final int number;

	// the older version whose features this one extends (9i for 10g)
	private RDBMSType parentType;

	public RDBMSType(String type, String name, String version, String className, int number) {
		this.type = type;
		this.name = name;
		this.version = version;
		this.className = className;
		this.number = number;
	}

	/**
	 * The form with a flag at the end, as the 9i type is declared; the flag changes nothing here.
	 */
	public RDBMSType(String type, String name, String version, String className, int number, boolean flag) {
		this(type, name, version, className, number);
	}

	/**
	 * The database family, e.g. "ORACLE": the key under which native data types are mapped.
	 */
	public String getName() {
		return type;
	}

	/**
	 * The version's place among the versions of its family, e.g. 8 for 10g.
	 */
	public int getType() {
		return number;
	}

	/**
	 * The name shown for the type, e.g. "Oracle Database 12c".
	 */
	public String getLongName() {
		// Joined with one space and no trimming, so an empty version leaves a trailing space after
		// the name.
		return name + " " + version;
	}

	/**
	 * The class of the storage design that models databases of this type.
	 */
	public String getStorageDesignClassName() {
		return className;
	}

	/**
	 * The parent is linked after construction, so a type can be built before its parent exists.
	 */
	public void setParentType(RDBMSType parentType) {
		this.parentType = parentType;
	}

	@Override
	public String toString() {
		return getLongName();
	}
}
