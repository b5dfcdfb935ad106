/*
 * A view column holding the attribute it refers to and an entity. Both are null until set, and it
 * has no ID prefix.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.DesignPart;

public class AttributeView extends AbstractViewElement {

	private Attribute referencedAttribute;
	private Entity entity;

	public AttributeView(DesignPart designPart) {
		super(designPart);
	}

	public Attribute getReferencedAttribute() {
		return referencedAttribute;
	}

	public void setReferencedAttribute(Attribute referencedAttribute) {
		this.referencedAttribute = referencedAttribute;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return "AttributeView"; //$NON-NLS-1$
	}
}
