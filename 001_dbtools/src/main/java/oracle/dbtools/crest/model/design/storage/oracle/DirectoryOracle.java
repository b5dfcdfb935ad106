/*
 * Directory object of the Oracle model, adding only showPropertyDialog.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A directory of an Oracle physical model.
 */
public class DirectoryOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
