/*
 * Proxy of a relational structured type in a 9i model. Construction passes the relational object
 * and storage design to StructuredTypeProxyOracle, and the class adds an owner of its own.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;

/**
 * The physical side of a structured type of the relational model, in an Oracle Database 9i
 * physical model.
 */
public class StructuredTypeProxyOraclev9i extends StructuredTypeProxyOracle {

	/**
	 * The 9i user stored by setOwner; it stays null until that method is called.
	 */
	private UserOraclev9i owner;

	public StructuredTypeProxyOraclev9i(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public void setOwner(UserOraclev9i owner) {
		this.owner = owner;
	}
}
