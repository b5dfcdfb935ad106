/*
 * A relation between a source and a target entity, which are end points 0 and 1. It keeps the arc,
 * whether it is identifying, each end's optionality and cardinality, and a source TV value, all
 * set one by one after construction. The index methods map 0 to the source and any other index,
 * such as 5, to the target.
 */
package oracle.dbtools.crest.model.design.logical;

import java.util.List;
import java.util.function.IntFunction;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;

public class Relation extends DesignObject {

	/**
	 * Makes a Connection array of the given length; for example, apply(3) gives three null slots
	 * typed as Connection.
	 */
	public static final IntFunction<Object[]> CONNECTION_PROTO_ARRAY = Connection[]::new;

	/** The cardinalities of a relation's end: many, one. */
	public static final Object[] CARDINALITY_CHOICES = { "*", "1" }; //$NON-NLS-1$ //$NON-NLS-2$

	private Arc arc;
	private Entity sourceEntity;
	private Entity targetEntity;
	private boolean identifying;
	private boolean optionalSource;
	private boolean optionalTarget;
	private Object sourceCardinality;
	private Object targetCardinality;
	private Object sourceTV;

	public Relation(DesignPart designPart) {
		super(designPart);
	}

	public void setArc(Arc arc) {
		this.arc = arc;
	}

	public void setSourceEntity(Entity sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	public Object getSourceTVEntity() {
		return null;
	}

	public boolean isIdentifying() {
		return identifying;
	}

	public int[] getPKProviderEndPoint() {
		return null;
	}

	/** The entity at the end point: 0 the source, 1 the target. */
	public Entity getEntity(int index) {
		return index == 0 ? sourceEntity : targetEntity;
	}

	public boolean isPKConsumer(Entity entity) {
		return false;
	}

	public String getIDPrefix() {
		return null;
	}

	public void setIdentifying(boolean identifying) {
		this.identifying = identifying;
	}

	/** The end point the entity is at: 0 the source, 1 the target, -1 neither. */
	public int getEndPointFor(Entity entity) {
		// Compares by identity. When both ends are the same entity the answer is 0, and an entity
		// at neither end gives -1.
		return entity == sourceEntity ? 0 : entity == targetEntity ? 1 : -1;
	}

	/** Whether the relation is optional at the end point. */
	public Boolean getOptional(int index) {
		// The boolean is boxed, and each end is false until its setter runs.
		return index == 0 ? optionalSource : optionalTarget;
	}

	public FKAttributeManager getFKAttributeManager() {
		return null;
	}

	public Entity getSourceEntity() {
		return sourceEntity;
	}

	public void setOptionalSource(boolean optionalSource) {
		this.optionalSource = optionalSource;
	}

	public Entity getTargetEntity() {
		return targetEntity;
	}

	public void setTargetEntity(Entity targetEntity) {
		this.targetEntity = targetEntity;
	}

	public List getAllTVRelations() {
		return null;
	}

	public void setOptionalTarget(boolean optionalTarget) {
		this.optionalTarget = optionalTarget;
	}

	public void setSourceCardinality(Object sourceCardinality) {
		this.sourceCardinality = sourceCardinality;
	}

	public void setTargetCardinality(Object targetCardinality) {
		this.targetCardinality = targetCardinality;
	}

	public Object getViewFor(DesignPartView designPartView) {
		return null;
	}

	public void setSourceTV(Object sourceTV) {
		this.sourceTV = sourceTV;
	}

	public String getObjectTypeName() {
		return "Relation"; //$NON-NLS-1$
	}

	/**
	 * A connection whose getters return null for both the other entity and the relation.
	 */
	public static class Connection {

		public Entity getOtherEntity() {
			return null;
		}

		public Relation getRelation() {
			return null;
		}
	}
}
