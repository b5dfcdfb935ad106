/*
 * Synonym object that stores the ID of the object it refers to as a string, which can be read
 * back. setPAC_Element stores a separate storage object. Further entry points fill the referred ID
 * and register the synonym with the referred object's synonym set.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * A synonym of an Oracle physical model.
 */
public class SynonymOracle extends AbstractStorageObjectOracle {

	private String referredObjectID;
	private StorageObject paC_Element;

	public void setReferredObjectID(String referredObjectID) {
		this.referredObjectID = referredObjectID;
	}

	public void setPAC_Element(StorageObject paC_Element) {
		this.paC_Element = paC_Element;
	}

	public String getReferredObjectID() {
		return referredObjectID;
	}

	public void showPropertyDialog() {
	}

	public String getObject() {
		return null;
	}

	public UserOracle getObjectUser() {
		return null;
	}

	public void fillReferedObjectID() {
	}

	public void addSynonymToReferredObjectsSynonymSet() {
	}
}
