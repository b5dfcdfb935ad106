/*
 * Element set of segment objects with entry points for making a unique name, finding an equal
 * segment and creating a segment. canSort answers false.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The segments of an Oracle physical model.
 */
public class SegmentSetOracle extends StorageObjectSet implements ElementSet {

	public String createUniqueName(String name) {
		return null;
	}

	public StorageObject getEqual(SegmentOracle segmentOracle) {
		return null;
	}

	public SegmentOracle createSegment() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
