package oracle.dbtools.crest.exports.ddl;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class DDLFileMaker {

	public boolean normalIncrement;
	private StorageDesign storageDesign;

	public DDLFileMaker(Design design) {
	}

	public void setStorageDesign(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public void generateDDLContent() {
	}

	public DDLAdvancedGenerator getddlAdvancedGenenerator() {
		return null;
	}

	public void setddlAdvancedGenenerator(DDLAdvancedGenerator ddlAdvancedGenenerator) {
	}
}
