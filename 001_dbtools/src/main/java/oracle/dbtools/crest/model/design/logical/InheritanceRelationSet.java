package oracle.dbtools.crest.model.design.logical;

public class InheritanceRelationSet extends RelationSet {

	public InheritanceRelationSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public Relation createRelation(Object object, Entity entity, Entity entity2) {
		return null;
	}

	public InheritanceRelation createInheritanceRelation() {
		return null;
	}
}
