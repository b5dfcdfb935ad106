/*
 * An attribute with a domain from its superclass and the text of the attribute it refers to.
 * getDelegate narrows the inherited delegate to Attribute. The foreign key, originating, delegate
 * element and structured type answers are fixed at false or null.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;

public class Attribute extends ContainedObjectWithDomain {

	private String referedAttribute;

	public Attribute(DesignPart designPart) {
		super(designPart);
	}

	public boolean isFKAttribute() {
		return false;
	}

	public String getReferedAttribute() {
		return referedAttribute;
	}

	public void setReferedAttribute(String referedAttribute) {
		this.referedAttribute = referedAttribute;
	}

	public Attribute getDelegateElement() {
		return null;
	}

	public boolean isExactRefToStructuredType(StructuredType structuredType) {
		return false;
	}

	public Attribute getOriginatingAttribute() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public void propagateNameToFKAttributes(String name) {
	}

	public String getObjectTypeName() {
		return "Attribute"; //$NON-NLS-1$
	}

	@Override
	public Attribute getDelegate() {
		// Throws ClassCastException if the inherited delegate is something other than an
		// Attribute.
		return (Attribute) super.getDelegate();
	}
}
