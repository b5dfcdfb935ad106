/*
 * Stands for a relational structured type in a 10g physical model and records the 10g user that
 * owns it.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;

/**
 * The physical side of a structured type of the relational model, in an Oracle Database 10g
 * physical model.
 */
public class StructuredTypeProxyOraclev10g extends StructuredTypeProxyOracle {

	/**
	 * Null until setOwner is called; the constructor leaves it unset.
	 */
	private UserOraclev10g owner;

	public StructuredTypeProxyOraclev10g(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public void setOwner(UserOraclev10g owner) {
		this.owner = owner;
	}
}
