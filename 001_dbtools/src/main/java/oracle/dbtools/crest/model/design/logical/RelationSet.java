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
		return "RELATION";
	}

	public Object[] getProtoTypeArray() {
		return new Relation[0];
	}

	public List getRelationsTo(Entity entity) {
		return null;
	}
}
