/*
 * An immutable record of one set change: its kind, 1 for added or 0 for removed, and the object
 * concerned. Listeners test the kind with isType or getType.
 */
package oracle.dbtools.crest.model;

/**
 * A change of a model object set. Type 1 is an element added, type 0 an element removed.
 */
public class ModelObjectSetEvent {

	private final int type;

	private final ModelObject affected;

	public ModelObjectSetEvent(int type, ModelObject affected) {
		this.type = type;
		this.affected = affected;
	}

	public boolean isType(int type) {
		return this.type == type;
	}

	public int getType() {
		return type;
	}

	public ModelObject getAffected() {
		return affected;
	}
}
