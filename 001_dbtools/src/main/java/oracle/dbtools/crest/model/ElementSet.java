/*
 * Lets model code iterate, count, copy out, look up by object ID and sort a group of elements;
 * canSort reports whether sort applies.
 */
package oracle.dbtools.crest.model;

import java.util.Iterator;
import java.util.List;

/**
 * A set of model elements that can be walked and copied.
 */
public interface ElementSet {

	Iterator iterator();

	int size();

	/**
	 * Appends every element of the set to the list.
	 */
	void addAllElementsTo(List list);

	Object[] toArray();

	ModelIDObject getObjectByID(String id);

	boolean canSort();

	void sort();
}
