/*
 * Holds storage objects in the inherited elements list and adds factory and lookup methods.
 * createElement gets a blank object from newElement, links it to the storage design, the design,
 * an ID and this set, then adds it. getObjectByID and getByName scan through iterator(), so a
 * subclass that overrides iterator decides what they see.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Collections;
import java.util.Iterator;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * The storage objects of one kind in a physical model. The lookups by schema, owner or database
 * find nothing: this model keeps no owners of its own.
 */
public class StorageObjectSet extends ModelObjectSet {

	private String name;
	private StorageDesign storageDesign;
	private StorageDesignOracle parent;

	/**
	 * The subfolder an object's file is stored in; none, the objects of a set are stored side by
	 * side.
	 */
	public String getSegmentName(StorageObject storageObject) {
		return "";
	}

	public void removeAll() {
		elements.clear();
	}

	public StorageObject getBySchemaObjectName(String name) {
		return null;
	}

	public ModelIDObject getObjectByID(String id) {
		// Calls equals on each member's ID, so a null argument matches nothing but a member with a
		// null ID throws; the first match wins.
		for (Iterator it = iterator(); it.hasNext();) {
			ModelIDObject object = (ModelIDObject) it.next();
			if (object.getObjectID().equals(id)) {
				return object;
			}
		}
		return null;
	}

	public StorageObject getByNameAndDatabase(String name, String value) {
		return null;
	}

	public Object[] toArray() {
		return elements.toArray(new StorageObject[0]);
	}

	public void sort() {
		Collections.sort(elements, NAME_COMPARATOR);
	}

	/**
	 * Makes an object of the set's kind under the ID (a new one for null) and adds it; null for a
	 * kind the model makes no objects of.
	 */
	public Object createElement(String id) {
		StorageObject object = newElement();
		if (object != null) {
			object.setStorageDesign(storageDesign);
			object.setDesign(getDesign());
			// Null asks the object for a fresh global ID; a given ID is used as it is, with no
			// check against the IDs already in the set.
			if (id == null) {
				object.createGlobalID();
			} else {
				object.setObjectID(id);
			}
			// The set link is made before add, so the object already knows its set when it is
			// listed.
			object.setObjectSet(this);
			add(object);
		}
		return object;
	}

	/**
	 * A new object of the set's kind; none by default, the kinds the model makes override it.
	 */
	protected StorageObject newElement() {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getByName(String name) {
		for (Iterator it = iterator(); it.hasNext();) {
			StorageObject object = (StorageObject) it.next();
			// Calls name.equals, so a null argument throws NullPointerException, while members
			// with a null name simply do not match; the first match wins.
			if (name.equals(object.getName())) {
				return object;
			}
		}
		return null;
	}

	public void addSegmentEntry(String name, String value, boolean flag) {
	}

	public StorageObject getByOwnerAndName(String name, String value) {
		return null;
	}

	public StorageObject getBySchemaObject(SchemaObject schemaObject) {
		return null;
	}

	public StorageObject getBySchemaAndName(String name, String value) {
		return null;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}

	public void setStorageDesign(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public void setParent(StorageDesignOracle parent) {
		this.parent = parent;
	}

	public void refreshLongNameMap() {
	}
}
