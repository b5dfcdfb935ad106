package oracle.dbtools.crest.model.design.compare;

/**
 * A properties comparator whose isSnapshotDropped always returns false.
 */
public class TableComparator extends PropertiesComparator {

	public boolean isSnapshotDropped() {
		return false;
	}
}
