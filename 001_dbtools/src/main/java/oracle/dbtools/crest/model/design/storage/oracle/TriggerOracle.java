/*
 * Trigger object that exposes its table proxy; its showPropertyDialog does nothing.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A trigger of an Oracle physical model.
 */
public class TriggerOracle extends AbstractStorageObjectOracle {

	public TableProxyOracle getTable() {
		return null;
	}

	public void showPropertyDialog() {
	}
}
