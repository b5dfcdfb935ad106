/*
 * Keeps the relations of a logical model as a design object set. createRelation builds a relation
 * through the overridable newRelation and registers it with the design. getRelationsTo scans the
 * whole set for the relations that touch one entity.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The relations between entities of a logical model.
 */
public class RelationSet extends DesignObjectSet {

	public RelationSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	/** A new relation with the ID (a new one when null). */
	public Relation createRelation(String id) {
		return (Relation) getDesign().addNewObject(this, newRelation(), id);
	}

	protected Relation newRelation() {
		return new Relation(getDesignPart());
	}

	/** The relations the entity is at one end of. */
	public List getRelationsTo(Entity entity) {
		List list = new ArrayList();
		for (Iterator it = iterator(); it.hasNext();) {
			Relation relation = (Relation) it.next();
			// Entities are compared by identity, so a relation whose source and target are both
			// the entity is still added only once.
			if (relation.getSourceEntity() == entity || relation.getTargetEntity() == entity) {
				list.add(relation);
			}
		}
		return list;
	}

	protected String getDefaultNamePrefix() {
		return "RELATION"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new Relation[0];
	}
}
