/*
 * Links a source structured type to a target structured type. Both start null and are set one at a
 * time, and only the source can be read back.
 */
package oracle.dbtools.crest.model.design.datatypes;

public class DTInheritance {

	private StructuredType sourceDTObject;
	private StructuredType targetDTObject;

	public void remove() {
	}

	public StructuredType getSourceDTObject() {
		return sourceDTObject;
	}

	public void setSourceDTObject(StructuredType sourceDTObject) {
		this.sourceDTObject = sourceDTObject;
	}

	public void setTargetDTObject(StructuredType targetDTObject) {
		this.targetDTObject = targetDTObject;
	}
}
