/*
 * Links one foreign key index of the relational model to its physical settings. The wrapped design
 * object is cast to Index, and every navigation starts from that index: to the table that holds
 * it, to the remote table of its foreign key association, and to the holding table's proxy. That
 * proxy is looked up by object ID in the storage design's table proxy set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * The physical side of a foreign key of the relational model (of its index in the table holding
 * it), in an Oracle physical model.
 */
public class FKProxyOracle extends KeyProxyOracle {

	public FKProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	/**
	 * The table (or view) the foreign key refers to.
	 */
	public ContainerWithKeyObject getFKTable() {
		return getIndex().getFKAssociation().getRemoteTable();
	}

	public Index getIndex() {
		// Throws ClassCastException if the proxy was built around a design object that is not an
		// Index.
		return (Index) getObject();
	}

	/**
	 * The table holding the foreign key.
	 */
	public Table getTable() {
		return getIndex().getTable();
	}

	public TableProxy getTableProxy() {
		return (TableProxy) getStorageDesign().getTableProxySet().getProxy(getTable().getObjectID());
	}
}
