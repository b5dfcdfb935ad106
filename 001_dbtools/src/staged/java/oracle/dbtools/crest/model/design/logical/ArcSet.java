package oracle.dbtools.crest.model.design.logical;

import java.util.List;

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
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
