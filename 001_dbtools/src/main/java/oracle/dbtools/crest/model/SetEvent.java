/*
 * Each change kind is one shared instance, and the crate factory methods return those same
 * instances. setAffected on one kind therefore replaces the affected object seen by every holder
 * of it.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A change of a set, handed to its listeners. The kinds are shared constants, as the listeners
 * compare them; the one that fires an event sets the affected object on it.
 */
public class SetEvent {

	public static final SetEvent SORT_COLLECTION = new SetEvent();

	public static final SetEvent NAME_CHANGED = new SetEvent();

	public static final SetEvent OBJECT_ADDED = new SetEvent();

	public static final SetEvent OBJECT_REMOVED = new SetEvent();

	private DesignObject affected;

	public static SetEvent crateAddEvent() {
		return OBJECT_ADDED;
	}

	public void setAffected(DesignObject affected) {
		this.affected = affected;
	}

	public static SetEvent crateRemoveEvent() {
		return OBJECT_REMOVED;
	}

	/**
	 * An identity test against the shared removal constant.
	 */
	public boolean isRemoved() {
		return this == OBJECT_REMOVED;
	}

	public DesignObject getAffected() {
		return affected;
	}
}
