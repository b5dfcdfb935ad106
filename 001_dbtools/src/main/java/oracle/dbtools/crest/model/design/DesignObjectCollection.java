/*
 * Keeps an ordered list of design objects and of placeholders standing for them. add skips null
 * and anything already present, so the list never holds the same element twice. Placeholder
 * lookups compare each placeholder's held object by identity, not by equals. The parent, design,
 * name and element descriptor are only stored by their setters; no method here reads them.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of design objects, or of placeholders that stand for them, kept by a container
 * (an entity's keys and relations, a structured type's elements and methods).
 */
public class DesignObjectCollection {

	private final List elements = new ArrayList();

	private ContainerWithKeyObject parent;

	private Design design;

	private String name;

	private Object elementDescriptor;

	public void setParent(ContainerWithKeyObject parent) {
		this.parent = parent;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setElementDescriptor(Object elementDescriptor) {
		this.elementDescriptor = elementDescriptor;
	}

	public void add(Object object) {
		// contains uses equals, so an element equal to one already listed is dropped silently
		// rather than added a second time.
		if (object != null && !elements.contains(object)) {
			elements.add(object);
		}
	}

	public void remove(Object object) {
		elements.remove(object);
	}

	public void removeAll() {
		elements.clear();
	}

	public boolean contains(Object object) {
		return elements.contains(object);
	}

	/**
	 * Whether a placeholder in the list stands for the object.
	 */
	public boolean containsPlaceHolderFor(DesignObject object) {
		return placeHolderFor(object) != null;
	}

	/**
	 * Removes the placeholder that stands for the object, if there is one.
	 */
	public void removePlaceHolderFor(DesignObject object) {
		DesignObjectPlaceHolder holder = placeHolderFor(object);
		if (holder != null) {
			elements.remove(holder);
		}
	}

	/**
	 * Scans in list order and returns the first placeholder whose held object is the very same
	 * instance; an equal but distinct object does not match.
	 */
	private DesignObjectPlaceHolder placeHolderFor(DesignObject object) {
		for (Iterator it = elements.iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof DesignObjectPlaceHolder && ((DesignObjectPlaceHolder) element).getDesignObject() == object) {
				return (DesignObjectPlaceHolder) element;
			}
		}
		return null;
	}

	public int size() {
		return elements.size();
	}

	public int getNumberOfChildren() {
		return elements.size();
	}

	public Iterator iterator() {
		// Iterates over a copy, so callers may add or remove elements while looping without a
		// ConcurrentModificationException; changes made during the loop are not seen by that
		// iterator.
		return new ArrayList(elements).iterator();
	}

	public Collection getElementsList() {
		// Returns the live list itself, so changes made through it bypass add's null and duplicate
		// checks.
		return elements;
	}

	public void addAllElementsTo(List list) {
		list.addAll(elements);
	}

	public int getIndexOf(DesignObject object) {
		return elements.indexOf(object);
	}

	/**
	 * Moves the object to the index; false when it is not in the list or the index is out of it.
	 */
	public boolean moveElementToIndex(DesignObject object, int index) {
		// The index is checked against the size before removal, and removal runs only when the
		// index is valid. Example: for [A, B, C], moving A to 2 removes A to give [B, C], then
		// inserts to give [B, C, A]. Asking for index 3 returns false and leaves A where it was.
		if (index < 0 || index >= elements.size() || !elements.remove(object)) {
			return false;
		}
		elements.add(index, object);
		return true;
	}
}
