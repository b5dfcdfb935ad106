/*
 * Adds Oracle-side links to StorageObject: user, owner, table, position, partition list and the
 * storage table the object is part of, each written by its own setter. User and position are read
 * back from their fields through getters.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.Owner;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * The base of the objects of an Oracle physical model.
 */
public abstract class AbstractStorageObjectOracle extends StorageObject {

	private UserOracle user;
	/**
	 * Separate from user: setOwner writes this field, and setUser writes the other.
	 */
	private UserOracle owner;
	/**
	 * Typed Object, so setTable accepts a value of any type.
	 */
	private Object table;
	/**
	 * Stays 0 until setPosition is called.
	 */
	private int position;
	private Object partitionList;
	private Object partOfStorageTable;

	{
		// a new object is named later (StorageObject.setName compares with the name it has)
		name = "";
	}

	public UserOracle getUser() {
		return user;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}

	public void changed(StorageObject storageObject, ObjectChangeEvent objectChangeEvent) {
	}

	public StorageDesignOracle getStorageDesignOracle() {
		return null;
	}

	public int getPosition() {
		return position;
	}

	public void setOwner(UserOracle owner) {
		this.owner = owner;
	}

	public void setTable(Object table) {
		this.table = table;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public TableProxyOracle getPartOfStorageTable() {
		return null;
	}

	public PartitionListOracle getPartitionList() {
		return null;
	}

	public void setPartitionList(Object partitionList) {
		this.partitionList = partitionList;
	}

	public void setPartOfStorageTable(Object partOfStorageTable) {
		this.partOfStorageTable = partOfStorageTable;
	}

	public Owner getOwner() {
		return null;
	}
}
