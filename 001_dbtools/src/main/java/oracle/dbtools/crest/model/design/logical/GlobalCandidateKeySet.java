/*
 * Walks every candidate key of the entity set it was built on.
 */
package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.ModelObject;

/**
 * The candidate keys of all entities of a logical model, gathered from the entities when walked.
 */
public class GlobalCandidateKeySet extends ModelObject {

	private final EntitySet entities;

	public GlobalCandidateKeySet(EntitySet entities) {
		this.entities = entities;
	}

	public Iterator iterator() {
		// Builds a fresh list per call, entity by entity in the set's order. The iterator never
		// sees later changes, and its remove alters only this list. An empty set gives an empty
		// iterator, and each element must be an Entity or the cast throws.
		List keys = new ArrayList();
		for (Iterator it = entities.iterator(); it.hasNext();) {
			((Entity) it.next()).getKeySet().addAllElementsTo(keys);
		}
		return keys.iterator();
	}

	/** The keys are gathered in the entities' order each time, so there is no order to keep. */
	public void sortByLongName() {
	}
}
