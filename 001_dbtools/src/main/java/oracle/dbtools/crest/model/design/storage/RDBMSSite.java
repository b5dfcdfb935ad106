package oracle.dbtools.crest.model.design.storage;

public class RDBMSSite {

	public RDBMSSite(String name, RDBMSType rdbmsType, boolean flag, String value, int index, boolean flag2) {
	}

	public RDBMSType getType() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getShortObjectID() {
		return null;
	}

	public String getObjectID() {
		return null;
	}
}
