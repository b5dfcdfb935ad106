/*
 * Keeps model objects in insertion order without duplicates and tells registered listeners of each
 * add and remove through a ModelObjectSetEvent. Mutators and listener registration synchronize on
 * the set; reads do not. iterator and toArray hand out copies, so the set may change while a
 * caller walks them.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;

/**
 * An ordered set of model objects, each held once.
 */
public class ModelObjectSet implements ElementSet {

	/**
	 * Orders model objects by name (a missing name sorts first).
	 */
	public static final Comparator NAME_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			String n1 = ((ModelObject) o1).getName();
			String n2 = ((ModelObject) o2).getName();
			if (n1 == null) {
				return n2 == null ? 0 : -1;
			}
			return n2 == null ? 1 : n1.compareTo(n2);
		}
	};

	protected final List elements = new ArrayList();

	private final List listeners = new ArrayList();

	// the design the set's objects belong to
	private Design design;

	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	/**
	 * Adds the object unless it is already in the set; true if it was added. The listeners are
	 * told of an added object.
	 */
	public synchronized boolean add(ModelObject object) {
		// Duplicates are found by equals through a linear List.contains scan; null is refused
		// rather than stored.
		if (object == null || elements.contains(object)) {
			return false;
		}
		elements.add(object);
		// Listeners run inside the synchronized method after the element is already in the list,
		// so they see it added.
		fireChange(new ModelObjectSetEvent(1, object));
		return true;
	}

	/**
	 * Removes the object; true if it was in the set. The listeners are told of a removed object.
	 */
	public synchronized boolean remove(ModelObject object) {
		// List.remove drops the first equal element, and since add never stores duplicates that is
		// the only one. No event fires when nothing was removed.
		if (!elements.remove(object)) {
			return false;
		}
		fireChange(new ModelObjectSetEvent(0, object));
		return true;
	}

	public synchronized void addSetListener(ModelObjectSetListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeSetListener(ModelObjectSetListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of a change; a copy of the listener list is walked, so a listener may
	 * add or remove listeners.
	 */
	protected void fireChange(ModelObjectSetEvent event) {
		// The snapshot means a listener that registers or unregisters during the call changes only
		// later firings.
		Object[] array = listeners.toArray();
		for (int i = 0; i < array.length; i++) {
			((ModelObjectSetListener) array[i]).changed(this, event);
		}
	}

	public boolean contains(ModelObject object) {
		return elements.contains(object);
	}

	public Iterator iterator() {
		// Because it walks a copy, a remove during iteration throws no
		// ConcurrentModificationException, and Iterator.remove affects only the copy.
		return new ArrayList(elements).iterator();
	}

	public int size() {
		return elements.size();
	}

	public void addAllElementsTo(List list) {
		list.addAll(elements);
	}

	public boolean containsLongName(SnapshotOracle snapshotOracle, String name) {
		return false;
	}

	public void sort() {
	}

	public boolean canSort() {
		return false;
	}

	public ModelIDObject getObjectByID(String id) {
		return null;
	}

	public Object[] toArray() {
		return elements.toArray();
	}
}
