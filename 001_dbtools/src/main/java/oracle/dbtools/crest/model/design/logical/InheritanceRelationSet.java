/*
 * Makes relations as InheritanceRelation objects and links a parent entity as source and a child
 * entity as target.
 */
package oracle.dbtools.crest.model.design.logical;

/**
 * The inheritance relations (from a parent entity to a child) of a logical model.
 */
public class InheritanceRelationSet extends RelationSet {

	public InheritanceRelationSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	protected Relation newRelation() {
		return new InheritanceRelation(getDesignPart());
	}

	/** A new inheritance relation from the parent to the child, with the ID (a new one when null). */
	public Relation createRelation(String id, Entity parent, Entity child) {
		Relation relation = createRelation(id);
		relation.setSourceEntity(parent);
		relation.setTargetEntity(child);
		return relation;
	}

	public InheritanceRelation createInheritanceRelation() {
		// Throws ClassCastException if createRelation returns a relation that is not an
		// InheritanceRelation.
		return (InheritanceRelation) createRelation(null);
	}
}
