/*
 * Gives a column of the relational model its physical side, reading the data type from the wrapped
 * object.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.Datatype;

/**
 * The physical side of a column of the relational model.
 */
public abstract class ColumnProxy extends RelationalObjectProxy {

	public ColumnProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public Datatype getDataType() {
		// The wrapped object must be a ContainedObjectWithDomain, or the cast throws
		// ClassCastException.
		return ((ContainedObjectWithDomain) getObject()).getDataType();
	}
}
