package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

public class StorageObjectCollection extends ModelObject implements ElementSet {

	private StorageObject parent;
	private boolean forbiddenCreateElement;
	private Class classForParent;
	private String setMethod;
	private StorageObjectSet storageObjectSet;
	private PartitionListOracle logicalParent;

	public StorageObjectCollection(StorageObjectSet storageObjectSet) {
		this.storageObjectSet = storageObjectSet;
	}

	public StorageObjectCollection() {
	}

	public void justRemove(StorageObject storageObject) {
	}

	public void setParent(StorageObject parent) {
		this.parent = parent;
	}

	public boolean setName(String name) {
		return false;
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
	}

	public void remove(ModelObject modelObject) {
	}

	public void removeAll() {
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
		return false;
	}

	public Iterator iterator() {
		return null;
	}

	public int size() {
		return 0;
	}

	public StorageObject getElement(int index) {
		return null;
	}

	public Object[] toArray() {
		return null;
	}

	public void sort() {
	}

	public boolean canSort() {
		return false;
	}

	public ModelIDObject getObjectByID(String id) {
		return null;
	}
}
