/*
 * Oracle storage object whose getTable is typed TableProxyOracle, with a property dialog hook.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A bitmap join index of an Oracle physical model.
 */
public class BitmapJoinIndexOracle extends AbstractStorageObjectOracle {

	public TableProxyOracle getTable() {
		return null;
	}

	public void showPropertyDialog() {
	}
}
