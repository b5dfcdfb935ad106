/*
 * Holds the entities of a logical model and creates each new one through the design, cast to
 * Entity. It also owns one GlobalCandidateKeySet built over itself.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The entities of a logical model.
 */
public class EntitySet extends DesignObjectSet {

	public EntitySet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	/**
	 * Initialized after super returns, with this set passed in. It reads the entities anew on each
	 * walk, so keys of entities added later are included.
	 */
	private final GlobalCandidateKeySet globalCandidateKeySet = new GlobalCandidateKeySet(this);

	/** The candidate keys of all entities. */
	public GlobalCandidateKeySet getGlobalCandidateKeySet() {
		return globalCandidateKeySet;
	}

	/** A new entity with the ID (a new one when null). */
	public Entity createEntity(String id) {
		return (Entity) getDesign().addNewObject(this, new Entity(getDesignPart()), id);
	}

	protected String getDefaultNamePrefix() {
		return "ENTITY"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new Entity[0];
	}
}
