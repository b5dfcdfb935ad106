/*
 * Unique key proxy that adds two things to the inherited constraint state. One is the rely flag.
 * The other is the index that backs the constraint, named either as an existing index or through
 * the using-index setting.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a unique key of the relational model, in an Oracle physical model.
 */
public class UniqueOracle extends KeyProxyOracle {

	// not relied on, as the database has it by default
	private String rely = "NO";
	/**
	 * Starts as an empty string, not null, so it can be read before any index is named.
	 */
	private String existingIndexName = "";
	/**
	 * Null until setUsingIndex is called, unlike existingIndexName.
	 */
	private String usingIndex;

	public UniqueOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public String getRely() {
		return rely;
	}

	public void setRely(String rely) {
		this.rely = rely;
	}

	public String getExistingIndexName() {
		return existingIndexName;
	}

	public void setExistingIndexName(String existingIndexName) {
		this.existingIndexName = existingIndexName;
	}

	public void setUsingIndex(String usingIndex) {
		this.usingIndex = usingIndex;
	}
}
