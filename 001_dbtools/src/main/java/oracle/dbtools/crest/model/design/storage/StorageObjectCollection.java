/*
 * Keeps its own list of storage objects, separate from the storage object set it refers to. Reads
 * either copy the list (iterator, toArray) or index it (getElement); sort orders it in place by
 * name, and getObjectByID scans for a matching object ID. The parent, the set, the method name and
 * the other links are filled in through setters after construction.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

/**
 * The storage objects that belong to one object (the keys, partitions, triggers, ... of a table),
 * shown under it; the objects themselves are kept in the physical model's sets. Making an object
 * through the collection makes none (createElement returns null).
 */
public class StorageObjectCollection extends ModelObject implements ElementSet {

	/**
	 * Raw list; add takes only a StorageObject, and getElement and toArray rely on every member
	 * being one.
	 */
	private final List elements = new ArrayList();

	private StorageObject parent;
	private boolean forbiddenCreateElement;
	private Class classForParent;
	private String setMethod;
	private StorageObjectSet storageObjectSet;
	private PartitionListOracle logicalParent;

	public StorageObjectCollection(StorageObjectSet storageObjectSet) {
		this.storageObjectSet = storageObjectSet;
	}

	/**
	 * Leaves the set null until setStorageObjectSet is called.
	 */
	public StorageObjectCollection() {
	}

	/**
	 * Takes the object out of the collection, leaving it in its set.
	 */
	public void justRemove(StorageObject storageObject) {
		elements.remove(storageObject);
	}

	public void setParent(StorageObject parent) {
		this.parent = parent;
	}

	public void setForbiddenCreateElement(boolean forbiddenCreateElement) {
		this.forbiddenCreateElement = forbiddenCreateElement;
	}

	public void setClassForParent(Class classForParent) {
		this.classForParent = classForParent;
	}

	public void setSetMethod(String setMethod) {
		this.setMethod = setMethod;
	}

	public void setStorageObjectSet(StorageObjectSet storageObjectSet) {
		this.storageObjectSet = storageObjectSet;
	}

	public void add(StorageObject storageObject) {
		// contains uses equals, so each object is listed at most once; every add costs a scan of
		// the list.
		if (!elements.contains(storageObject)) {
			elements.add(storageObject);
		}
	}

	public void remove(ModelObject modelObject) {
		elements.remove(modelObject);
	}

	public void removeAll() {
		elements.clear();
	}

	public void setLogicalParent(PartitionListOracle logicalParent) {
		this.logicalParent = logicalParent;
	}

	public StorageObjectSet getStorageObjectSet() {
		return storageObjectSet;
	}

	public Object createElement(Object object) {
		return null;
	}

	public boolean contains(IndexProxy indexProxy) {
		return elements.contains(indexProxy);
	}

	public Iterator iterator() {
		// Iterates a copy, so callers may add or remove members during the loop without a
		// ConcurrentModificationException.
		return new ArrayList(elements).iterator();
	}

	public int size() {
		return elements.size();
	}

	public StorageObject getElement(int index) {
		// The index must lie from 0 to size()-1; otherwise List.get throws
		// IndexOutOfBoundsException.
		return (StorageObject) elements.get(index);
	}

	public Object[] toArray() {
		return elements.toArray(new StorageObject[0]);
	}

	public void sort() {
		// Sorted in place; later adds append, so the order holds only until the next add.
		Collections.sort(elements, ModelObjectSet.NAME_COMPARATOR);
	}

	public boolean canSort() {
		return true;
	}

	public ModelIDObject getObjectByID(String id) {
		for (Object object : elements) {
			// Each member's ID must be non-null; the first match wins, and no match gives null.
			if (((ModelIDObject) object).getObjectID().equals(id)) {
				return (ModelIDObject) object;
			}
		}
		return null;
	}
}
