/*
 * Links a source structured type to a target one, along with a type element and an object ID.
 * DataTypesDesign.createDTReference hands it out with every field null, so callers set the ends
 * and the ID afterwards. The source comes back typed as DesignObject.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;

public class DTReference {

	private Object typeElement;
	private String objectID;
	private StructuredType sourceDTObject;
	private StructuredType targetDTObject;

	public void setTypeElement(Object typeElement) {
		this.typeElement = typeElement;
	}

	public void remove() {
	}

	public DesignObject getSourceDTObject() {
		return sourceDTObject;
	}

	public void updatePresentation() {
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public void setSourceDTObject(StructuredType sourceDTObject) {
		this.sourceDTObject = sourceDTObject;
	}

	public void setTargetDTObject(StructuredType targetDTObject) {
		this.targetDTObject = targetDTObject;
	}

	public String getObjectID() {
		return objectID;
	}
}
