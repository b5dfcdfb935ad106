/*
 * Holds the arcs of a logical model and creates each new one through the design, cast to Arc. ARC
 * is the default name prefix and an empty Arc array is the prototype array.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The arcs (groups of relations of which one holds at a time) of a logical model.
 */
public class ArcSet extends DesignObjectSet {

	public ArcSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	/** A new arc with the ID (a new one when null). */
	public Arc createArc(String id) {
		return (Arc) getDesign().addNewObject(this, new Arc(getDesignPart()), id);
	}

	protected String getDefaultNamePrefix() {
		return "ARC"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new Arc[0];
	}
}
