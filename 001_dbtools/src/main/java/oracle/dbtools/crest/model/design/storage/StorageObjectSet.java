package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * The storage objects of a physical model.
 */
public class StorageObjectSet extends ModelObjectSet {

	private String name;
	private StorageDesignOracle storageDesign;
	private StorageDesignOracle parent;

	public String getSegmentName(StorageObject storageObject) {
		return null;
	}

	public void removeAll() {
	}

	public StorageObject getBySchemaObjectName(String name) {
		return null;
	}

	public ModelIDObject getObjectByID(String id) {
		return null;
	}

	public StorageObject getByNameAndDatabase(String name, String value) {
		return null;
	}

	public Object[] toArray() {
		return null;
	}

	public void sort() {
	}

	public Object createElement(Object object) {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getByName(String name) {
		return null;
	}

	public Object createElement(String name) {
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

	public void setStorageDesign(StorageDesignOracle storageDesign) {
		this.storageDesign = storageDesign;
	}

	public StorageObject getBySchemaAndName(String name, String value) {
		return null;
	}

	public void setStorageDesign(StorageDesignOraclev9i storageDesign) {
	}

	public void setStorageDesign(StorageDesignOraclev10g storageDesign) {
	}

	public void setParent(StorageDesignOracle parent) {
		this.parent = parent;
	}

	public void refreshLongNameMap() {
	}
}
