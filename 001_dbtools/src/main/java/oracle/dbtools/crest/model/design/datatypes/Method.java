package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

public class Method extends DesignObject {

	private Object parent;
	private StructuredType structuredType;

	public Method(DesignPart designPart, StructuredType structuredType) {
		super(designPart);
		this.structuredType = structuredType;
	}

	public boolean setName(String name) {
		return false;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public void setStructuredType(StructuredType structuredType) {
		this.structuredType = structuredType;
	}

	public void addObjectListener(StructuredType structuredType) {
	}

	public String getObjectID() {
		return null;
	}

	public void removeObjectListener(StructuredType structuredType) {
	}

	public String getName() {
		return null;
	}

	public int getNumber() {
		return 0;
	}

	public MethodParam getReturnValue() {
		return null;
	}

	public StructuredType getStructuredType() {
		return structuredType;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}
}
