package oracle.dbtools.crest.model.design.logical;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The relations of a design part.
 */
public class RelationSet extends DesignObjectSet {

	public RelationSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public Relation createRelation(Object object) {
		return null;
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public List getRelationsTo(Entity entity) {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
