/*
 * Each change kind is a singleton instance with a readable description, which toString returns;
 * isType compares by identity. The constants are shared, so setAffected on one replaces the
 * affected object for every holder of that constant. Read getAffected while handling the event,
 * before the same kind fires again.
 */
package oracle.dbtools.crest.model;

/**
 * Describes a change of a model object. The shared constants name the kinds of change; the
 * affected object is set by whoever fires the event.
 */
public class ObjectChangeEvent {

	/**
	 * An event built with the public constructor never counts as one of these types, even with the
	 * same description, because isType compares references.
	 */
	public static final ObjectChangeEvent OBJECT_REMOVED = new ObjectChangeEvent("Object removed");
	public static final ObjectChangeEvent NAME_CHANGED = new ObjectChangeEvent("Name changed");
	public static final ObjectChangeEvent HIERARCHICAL_PARENT_CHANGED = new ObjectChangeEvent("Hierarchical parent changed");
	public static final ObjectChangeEvent FKINDEX_ADDED = new ObjectChangeEvent("FK index added");
	public static final ObjectChangeEvent KEY_CHANGED_TO_UNIQUE = new ObjectChangeEvent("Key changed to unique");
	public static final ObjectChangeEvent KEY_CHANGED_TO_PK = new ObjectChangeEvent("Key changed to PK");
	public static final ObjectChangeEvent KEY_CHANGED_NO_PK = new ObjectChangeEvent("Key changed to no PK");
	public static final ObjectChangeEvent KEY_CHANGED_NO_UNIQUE = new ObjectChangeEvent("Key changed to no unique");
	public static final ObjectChangeEvent CONNECTION_REMOVED = new ObjectChangeEvent("Connection removed");
	public static final ObjectChangeEvent CONNECTION_ADDED = new ObjectChangeEvent("Connection added");
	public static final ObjectChangeEvent SCHEMA_CHANGED = new ObjectChangeEvent("Schema changed");
	public static final ObjectChangeEvent PK_REMOVED = new ObjectChangeEvent("PK removed");
	public static final ObjectChangeEvent ENTITY_IN_RELATION_REMOVED = new ObjectChangeEvent("Entity in relation removed");
	public static final ObjectChangeEvent ELEMENT_ADDED = new ObjectChangeEvent("Element added");
	public static final ObjectChangeEvent ELEMENT_REMOVED = new ObjectChangeEvent("Element removed");
	public static final ObjectChangeEvent ROOT_CHANGED = new ObjectChangeEvent("Root changed");
	public static final ObjectChangeEvent OBJECT_ID_CHANED = new ObjectChangeEvent("Object ID changed");

	private final String description;

	/**
	 * Not final: the one firing the event sets it after construction; it is null until then.
	 */
	private Object affected;

	public ObjectChangeEvent(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public Object getAffected() {
		return affected;
	}

	public void setAffected(Object affected) {
		this.affected = affected;
	}

	/** The events are shared constants, so an event is of a type when it is that constant. */
	public boolean isType(ObjectChangeEvent type) {
		// Reference equality: two distinct instances with equal descriptions do not match.
		return this == type;
	}

	@Override
	public String toString() {
		// The description doubles as the display text.
		return description;
	}
}
