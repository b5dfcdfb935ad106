/*
 * Describes a hint whose two queries both return false for every instance.
 */
package oracle.dbtools.crest.imports;

public class OptimizerHint {

	public boolean isOrderedHint() {
		return false;
	}

	public boolean getHint() {
		return false;
	}
}
