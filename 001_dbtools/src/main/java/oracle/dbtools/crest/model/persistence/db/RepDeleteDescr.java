/*
 * Plain holder of an object type and its repOID and repOVID, with public fields and no behaviour.
 */
package oracle.dbtools.crest.model.persistence.db;

public class RepDeleteDescr {

	public String objectType;
	public String repOID;
	public String repOVID;
}
