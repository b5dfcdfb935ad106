/*
 * Adds two things to the ordered set of model objects: lookup by object ID and an ordering by ID.
 * Both cast elements to ModelIDObject, so the set must hold only such objects.
 */
package oracle.dbtools.crest.model;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A set of model objects that are found by their object ID.
 */
public class ModelIDObjectSet extends ModelObjectSet {

	/**
	 * Orders model objects by object ID (a missing ID sorts first).
	 */
	public static final Comparator OBJECT_ID_COMPARATOR = new Comparator() {
		// A null ID sorts before any ID. Non-null IDs use String.compareTo, so the order is
		// case-sensitive, e.g. "B" comes before "a".
		public int compare(Object o1, Object o2) {
			String id1 = ((ModelIDObject) o1).getObjectID();
			String id2 = ((ModelIDObject) o2).getObjectID();
			if (id1 == null) {
				return id2 == null ? 0 : -1;
			}
			return id2 == null ? 1 : id1.compareTo(id2);
		}
	};

	/**
	 * The object of the set with the given ID, or null.
	 */
	public ModelIDObject getObjectByID(String id) {
		if (id == null) {
			return null;
		}
		// Walks a copy of the elements in insertion order and returns the first match. With
		// duplicate IDs, the object added earliest wins.
		for (Iterator it = iterator(); it.hasNext();) {
			ModelIDObject obj = (ModelIDObject) it.next();
			if (id.equals(obj.getObjectID())) {
				return obj;
			}
		}
		return null;
	}
}
