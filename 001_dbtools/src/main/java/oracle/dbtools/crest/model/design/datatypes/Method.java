/*
 * A method of a structured type. The owning type is passed at construction and can be replaced
 * with setStructuredType. Its number is always 0, and it has no return value object or ID prefix.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

public class Method extends DesignObject {

	private StructuredType structuredType;

	public Method(DesignPart designPart, StructuredType structuredType) {
		super(designPart);
		this.structuredType = structuredType;
	}

	public void setStructuredType(StructuredType structuredType) {
		this.structuredType = structuredType;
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
		return "Method"; //$NON-NLS-1$
	}
}
