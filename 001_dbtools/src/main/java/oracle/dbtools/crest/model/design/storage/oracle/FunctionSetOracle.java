/*
 * Collects the function objects of the physical model as an element set whose canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The functions of an Oracle physical model.
 */
public class FunctionSetOracle extends StorageObjectSet implements ElementSet {

	public boolean canSort() {
		return false;
	}
}
