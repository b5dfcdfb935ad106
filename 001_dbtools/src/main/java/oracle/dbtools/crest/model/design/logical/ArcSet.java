package oracle.dbtools.crest.model.design.logical;


import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The arcs of a design part.
 */
public class ArcSet extends DesignObjectSet {

	public ArcSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public Arc createArc(Object object) {
		return null;
	}

	public String getDefaultNamePrefix() {
		return "ARC";
	}

	public Object[] getProtoTypeArray() {
		return new Arc[0];
	}
}
