package oracle.dbtools.jdv.model;

public class JDVLink {

	public String getTo_column() {
		return null;
	}

	public String getJoin_type() {
		return null;
	}

	public String getKey_name() {
		return null;
	}

	public Object getParent_table_owner() {
		return null;
	}

	public Object getParent_table_name() {
		return null;
	}

	public Object getChild_table_owner() {
		return null;
	}

	public Object getChild_table_name() {
		return null;
	}

	public Object getFrom_column() {
		return null;
	}

	public void setProperty(String name, String value) {
	}

	public void validate() {
	}

	public void propsToVars() {
	}
}
