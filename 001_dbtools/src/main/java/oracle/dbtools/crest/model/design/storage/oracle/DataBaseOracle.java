/*
 * Oracle storage object for a database, adding only a property dialog hook.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A database of an Oracle physical model.
 */
public class DataBaseOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
