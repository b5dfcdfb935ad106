package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class SchemaObject extends DesignObject {

	public SchemaObject(DesignPart designPart) {
		super(designPart);
	}

	public String getFormatedName(StorageDesign storageDesign, boolean flag) {
		return null;
	}

	public String getName() {
		return null;
	}

	public boolean setName(String name) {
		return false;
	}

	public String getLongName() {
		return null;
	}

	public String getObjectID() {
		return null;
	}

	public boolean getNameHasQuotes() {
		return false;
	}

	public String getComment() {
		return null;
	}

	public String getCommentInRDBMS() {
		return null;
	}

	public String getNotes() {
		return null;
	}

	public boolean isORDSDropSchema() {
		return false;
	}

	public boolean isORDSEnable() {
		return false;
	}

	public boolean isORDSAuth() {
		return false;
	}

	public String getORDSAlias() {
		return null;
	}

	public void copyDynamicProperties(SchemaObject schemaObject) {
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}
}
