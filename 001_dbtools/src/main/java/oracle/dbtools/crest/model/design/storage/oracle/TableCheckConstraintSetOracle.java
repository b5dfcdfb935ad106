/*
 * Storage object set of table check constraints that also exposes them through getElementsList.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Collection;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The table check constraints of an Oracle physical model.
 */
public class TableCheckConstraintSetOracle extends StorageObjectSet {

	public Collection<?> getElementsList() {
		return null;
	}
}
