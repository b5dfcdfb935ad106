/*
 * Kinds of database environment with display labels; the UNKNOWN label is lower case.
 */
package oracle.dbtools.common.config.db;

public enum EnvironmentType {
	CDB("CDB"),
	PDB("PDB"),
	UNKNOWN("unknown");
	private final String label;

	private EnvironmentType(String label){
		this.label = label;
	}

	public String getLabel(){
		return label;
	}
}
