/*
 * Element set of synonym objects with an entry point for creating a synonym and a lookup taking
 * two strings. canSort answers false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The synonyms of an Oracle physical model.
 */
public class SynonymSetOracle extends StorageObjectSet implements ElementSet {

	public SynonymOracle createSynonym() {
		return null;
	}

	public Object getByUserAndName(String name, String value) {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
