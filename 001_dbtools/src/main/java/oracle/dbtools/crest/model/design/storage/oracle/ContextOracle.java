/*
 * Oracle storage object for a context, with a property dialog hook.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A context of an Oracle physical model.
 */
public class ContextOracle extends AbstractStorageObjectOracle {

	public void showPropertyDialog() {
	}
}
