/*
 * Holds attributes, with ATTRIBUTE as the default name prefix and an empty Attribute array as the
 * prototype array.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The attributes of all entities of a logical model.
 */
public class AttributeSet extends DesignObjectSet {

	public AttributeSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	protected String getDefaultNamePrefix() {
		return "ATTRIBUTE"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new Attribute[0];
	}
}
