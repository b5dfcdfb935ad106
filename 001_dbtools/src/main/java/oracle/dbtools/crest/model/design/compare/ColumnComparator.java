package oracle.dbtools.crest.model.design.compare;

/**
 * copySelectedProperties has an empty body and changes nothing.
 */
public class ColumnComparator {

	public void copySelectedProperties() {
	}
}
