/*
 * A key keeps its current elements (from KeyObject) and newElements, a staging list.
 * updateElementsCollection copies the current elements into the staging list, and
 * updateContainedObjects copies staged ContainedObjects back into the key. Calling them in that
 * order leaves the key holding every staged ContainedObject.
 */
package oracle.dbtools.crest.model.design.logical;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.undo.relational.memento.Memento;

/**
 * A candidate key of an entity: the attributes whose values identify an instance, the primary
 * one or a unique one. Its attributes are in ascending order.
 */
public class CandidateKey extends KeyObject {

	private Object keyState;
	// the attributes and relations the key is to be made of when it is next brought up to date
	private final List newElements = new ArrayList();

	public CandidateKey(DesignPart designPart) {
		super(designPart);
	}

	public Object getKeyState() {
		return keyState;
	}

	public void setKeyState(Object keyState) {
		this.keyState = keyState;
	}

	public List getNewElementsCollection() {
		// Returns the live list, not a copy, so callers add to or clear it directly.
		return newElements;
	}

	/** Takes the attributes of the new elements that the entity holds. */
	public void updateContainedObjects() {
		for (Object o : newElements) {
			// Entries that are not ContainedObjects, and objects already in the key, are skipped,
			// so repeated calls add nothing twice. Nothing is removed.
			if (o instanceof ContainedObject && !getElementsCollection().contains(o)) {
				add((ContainedObject) o);
			}
		}
	}

	/** The new elements are the key's attributes (and relations) from now on. */
	public void updateElementsCollection() {
		for (ContainedObject co : getElements()) {
			// Only adds: staged objects that are no longer in the key stay staged.
			if (!newElements.contains(co)) {
				newElements.add(co);
			}
		}
	}

	public String getIndexState() {
		// Depends only on isPK. A primary key reports Primary Constraint and any other key reports
		// Unique Constraint.
		return isPK() ? "Primary Constraint" : "Unique Constraint"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getColumnSortOrder(Object object) {
		// Returns ascending for every attribute, whatever the argument. The setter below stores
		// nothing, so the answer never changes.
		return "ASC"; //$NON-NLS-1$
	}

	public void setColumnSortOrder(Object object, String sortOrder) {
	}

	public void synchronizeMarkedGenerate(boolean markedGenerate) {
		setMarkedGenerate(markedGenerate);
	}

	/** A key keeps no undo state. */
	public Memento getIndexMemento() {
		return null;
	}

	public ContainedObject[] getColumns() {
		return getElements();
	}

	public boolean isSurrogateKey() {
		return false;
	}

	public DesignObjectSet getContainedSet() {
		// Throws ClassCastException unless the key's design part is a LogicalDesign.
		return ((LogicalDesign) getDesignPart()).getAttributeSet();
	}

	/** A key's structure is its attributes: nothing to clear or update beside them. */
	protected void clearStructure() {
	}

	protected void updateStructure() {
	}

	public String getIDPrefix() {
		return getPreference("key id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return "CandidateKey"; //$NON-NLS-1$
	}
}
