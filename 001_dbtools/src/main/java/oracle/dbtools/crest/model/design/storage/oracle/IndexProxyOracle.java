/*
 * Carries the Oracle-specific physical settings of one relational index: whether it is a bitmap
 * index, its tablespace and its logging option. Each setting lives in a plain field with its own
 * getter and setter. The owning table's proxy is found by casting the wrapped design object to
 * Index and looking up its table's object ID in the storage design's table proxy set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * The physical side of an index of the relational model, in an Oracle physical model.
 */
public class IndexProxyOracle extends IndexProxy {

	/**
	 * False until set, so a new proxy describes a normal, non-bitmap index.
	 */
	private boolean bitmapIndex;
	private TableSpaceOracle tableSpace;
	/**
	 * Kept as text rather than a flag, and null until a value is set.
	 */
	private String logging;

	public IndexProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public Object getSchemaImplementingObject() {
		return null;
	}

	public String getIndexType() {
		return null;
	}

	public boolean getBitmapIndex() {
		return bitmapIndex;
	}

	public void setBitmapIndex(boolean bitmapIndex) {
		this.bitmapIndex = bitmapIndex;
	}

	public TableSpaceOracle getTableSpace() {
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	public String getLogging() {
		return logging;
	}

	public void setLogging(String logging) {
		this.logging = logging;
	}

	public UserOracle getUser() {
		return null;
	}

	public TableProxy getTableProxy() {
		// Throws ClassCastException if the wrapped design object is not an Index.
		return (TableProxy) getStorageDesign().getTableProxySet().getProxy(((Index) getObject()).getTable().getObjectID());
	}
}
