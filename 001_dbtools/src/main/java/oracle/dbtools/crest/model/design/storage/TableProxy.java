/*
 * Abstract base proxy for a table, built either from a Table or from a design and two strings;
 * both forms are handed to RelationalObjectProxy, and getTable casts the wrapped object back to
 * Table.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Table;

/**
 * The physical side of a table of the relational model.
 */
public abstract class TableProxy extends RelationalObjectProxy {

	// the plain indexes of the table (the keys are kept apart by the versions)
	public List indexes = new ArrayList();

	public TableProxy(Table table, StorageDesign storageDesign) {
		super(table, storageDesign);
	}

	public TableProxy(Design design, String name, String value, StorageDesign storageDesign) {
		super(design, name, value, storageDesign);
	}

	public ModelIDObject getSchemaImplementingObject() {
		return null;
	}

	public void addObject(StorageObject storageObject) {
	}

	public void removeObject(StorageObject storageObject) {
	}

	public Table getTable() {
		// Unchecked cast: a wrapped object that is not a Table throws ClassCastException, and null
		// comes back as null.
		return (Table) getObject();
	}

	public ColumnProxy[] getColumnProxies() {
		// Returns the superclass result unchanged.
		return super.getColumnProxies();
	}

	public ElementSet getIndexes() {
		return null;
	}

	public ElementSet getBjIndexes() {
		return null;
	}
}
