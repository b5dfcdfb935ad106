/*
 * Abstract proxy whose only constructor passes its design object and storage design straight to
 * RelationalObjectProxy.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The physical side of a table view of the relational model.
 */
public abstract class TableViewProxy extends RelationalObjectProxy {

	public TableViewProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public Object getSchemaImplementingObject() {
		return null;
	}
}
