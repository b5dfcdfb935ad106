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
	private final int number;

	public RDBMSType(String type, String name, String version, String className, int number) {
		this.type = type;
		this.name = name;
		this.version = version;
		this.className = className;
		this.number = number;
	}

	/**
	 * The database family, e.g. "ORACLE".
	 */
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + " " + version;
	}

	private oracle.dbtools.crest.model.design.storage.RDBMSType parentType;

	public RDBMSType(String name, String value, String text, String label, int index, boolean flag) {
	}

	public String getStorageDesignClassName() {
		return null;
	}

	public Object getLongName() {
		return null;
	}

	public String getName() {
		return null;
	}

	public void setParentType(oracle.dbtools.crest.model.design.storage.RDBMSType parentType) {
		this.parentType = parentType;
	}
}
