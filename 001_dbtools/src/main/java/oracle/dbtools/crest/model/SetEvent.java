package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * A change of a set, handed to its listeners.
 */
public class SetEvent {

	public static final SetEvent SORT_COLLECTION = new SetEvent();

	public static final SetEvent NAME_CHANGED = new SetEvent();

	public static final SetEvent OBJECT_ADDED = new SetEvent();

	public static final SetEvent OBJECT_REMOVED = new SetEvent();

	private DesignObject affected;

	public static SetEvent crateAddEvent() {
		return null;
	}

	public void setAffected(DesignObject affected) {
		this.affected = affected;
	}

	public static SetEvent crateRemoveEvent() {
		return null;
	}

	public boolean isRemoved() {
		return false;
	}

	public DesignObject getAffected() {
		return affected;
	}
}
