/*
 * Element set of sequence objects with an entry point for creating a sequence; canSort answers
 * false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The sequences of an Oracle physical model.
 */
public class SequenceSetOracle extends StorageObjectSet implements ElementSet {

	public SequenceOracle createSequence() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
