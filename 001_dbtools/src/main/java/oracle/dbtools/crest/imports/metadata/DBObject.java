package oracle.dbtools.crest.imports.metadata;

public class DBObject {

	public DBObject(boolean flag, String name, String value, String text) {
	}

	public String getType() {
		return null;
	}

	public String getSchema() {
		return null;
	}

	public String getName() {
		return null;
	}
}
