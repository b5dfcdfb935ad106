package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.datatypes.Datatype;

public class Domain extends DesignObject {

	private String objectID;
	private String ownerDesignName;
	private String fileName;
	private String remoteDesignID;
	private Design design;
	private Design ownerDesign;
	private LogicalDatatype logicalDatatype;
	private boolean dirty;

	public Domain(DesignPart designPart) {
		super(designPart);
	}

	public Datatype getDataType() {
		return null;
	}

	public Datatype getDataType(String name) {
		return null;
	}

	public String getSize() {
		return null;
	}

	public String getPrecision() {
		return null;
	}

	public String getScale() {
		return null;
	}

	public boolean isDefault() {
		return false;
	}

	public String getObjectID() {
		return objectID;
	}

	public boolean isRemoteObject() {
		return false;
	}

	public String getRemoteObjectID() {
		return null;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public void copyTo(Domain domain) {
	}

	public void setOwnerDesignName(String ownerDesignName) {
		this.ownerDesignName = ownerDesignName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRemoteDesignID(String remoteDesignID) {
		this.remoteDesignID = remoteDesignID;
	}

	public String getRelativeStorageName() {
		return null;
	}

	public LogicalDatatype getLogicalDatatype() {
		return logicalDatatype;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setOwnerDesign(Design ownerDesign) {
		this.ownerDesign = ownerDesign;
	}

	public void setLogicalDatatype(LogicalDatatype logicalDatatype) {
		this.logicalDatatype = logicalDatatype;
	}

	public String getFileName() {
		return fileName;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}
}
