/*
 * Holds view columns, with ATTRIBUTE_VIEW as the default name prefix and an empty AttributeView
 * array as the prototype array.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The columns of all views of a logical model.
 */
public class AttributeViewSet extends DesignObjectSet {

	public AttributeViewSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	protected String getDefaultNamePrefix() {
		return "ATTRIBUTE_VIEW"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new AttributeView[0];
	}
}
