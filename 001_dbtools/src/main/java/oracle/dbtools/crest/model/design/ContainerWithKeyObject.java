/*
 * Manages the keys of a container. They live in a key set that the subclass creates through
 * createKeySet; it is built lazily and tied to the design and this container on first use. add
 * gives a key this container and an ID and registers it in the key set and, unless this is a
 * backup, in the design's object map. remove drops it and clears the primary key when it was that
 * key. The primary key is a separate reference set through setPK, and the search methods scan
 * getKeys in key-set order.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Table;

/**
 * A container with keys (a table's indexes and constraints, an entity's candidate keys): they
 * are held in the container's key set, made by the kind's {@link #createKeySet()}, and one of
 * them may be the primary key.
 */
public abstract class ContainerWithKeyObject extends ContainerObject {

	private KeyObject pk;
	private KeyObjectSet keySet;
	private String typeID;
	private final List additionalClassificationTypes = new ArrayList();

	public ContainerWithKeyObject(DesignPart designPart) {
		super(designPart);
	}

	/** The set the kind keeps its keys in. */
	protected abstract KeyObjectSet createKeySet();

	/** A new key of the kind, added to the container, with the ID (a new one when null). */
	public abstract KeyObject createKeyObject(String id);

	/** An empty array of the kind's keys. */
	public abstract KeyObject[] getKeyArrayPrototype();

	public KeyObject createKeyObject() {
		return createKeyObject(null);
	}

	public KeyObjectSet getKeySet() {
		// The set is created and wired to design and parent on first access, so all code must
		// reach it through this getter rather than the field, which may still be null.
		if (keySet == null) {
			keySet = createKeySet();
			keySet.setDesign(getDesign());
			keySet.setParent(this);
		}
		return keySet;
	}

	public KeyObject[] getKeys() {
		// toArray with the subclass's empty prototype returns a new array of the subclass's key
		// type, which the cast relies on.
		return (KeyObject[]) getKeySet().elements.toArray(getKeyArrayPrototype());
	}

	/**
	 * Takes the key: it gets this container, a local ID when it has none, a place in the key set
	 * and in the design's objects.
	 */
	public void add(KeyObject keyObject) {
		// Null and keys already in the set are ignored, so adding a key twice neither re-registers
		// it nor changes its ID.
		if (keyObject == null || hasKey(keyObject)) {
			return;
		}
		keyObject.setContainerObject(this);
		// A key with no ID gets a fresh one from the local generator. An ID the key already
		// carries is kept and only entered in the container's local ID map.
		if (keyObject.getObjectID() == null) {
			keyObject.setObjectID(getLocalIDGenerator().createNewID());
		} else {
			putInLocalIDMap(keyObject.getObjectID(), keyObject);
		}
		getKeySet().add(keyObject);
		// Backups stay out of the design-wide map, which is keyed by ID and would otherwise let a
		// backup key replace the entry already stored under the same ID.
		if (!isBackup()) {
			getDesign().addDesignObject(keyObject);
		}
	}

	/** Drops the key from the container; a primary key leaves the container without one. */
	public void remove(KeyObject keyObject) {
		if (hasKey(keyObject)) {
			getKeySet().remove(keyObject);
			// Only the container's own primary key reference is reset; the key keeps its container
			// and stays in the design's object map.
			if (pk == keyObject) {
				pk = null;
			}
		}
	}

	public void removeAllKeys() {
		// getKeys returns a new array, so removing keys during the loop does not disturb the
		// iteration.
		for (KeyObject key : getKeys()) {
			remove(key);
		}
	}

	public boolean hasKey(KeyObject keyObject) {
		return getKeySet().contains(keyObject);
	}

	/** The key with the object ID, or null. */
	public KeyObject getKeyObject(String id) {
		return (KeyObject) getKeySet().getObjectByID(id);
	}

	public void setPK(KeyObject pk) {
		// The key is neither checked against nor added to the key set; callers must add it
		// separately.
		this.pk = pk;
	}

	public KeyObject getPK() {
		return pk;
	}

	public boolean hasPK() {
		return pk != null;
	}

	public boolean hasUnique() {
		for (KeyObject key : getKeys()) {
			if (key.isUnique()) {
				return true;
			}
		}
		return false;
	}

	/** The first key that a foreign key made, or null. */
	public KeyObject getFirstFK() {
		for (KeyObject key : getKeys()) {
			if (key.isFK()) {
				return key;
			}
		}
		return null;
	}

	/** The key of the object identifier (of a table of a structured type), or null. */
	public KeyObject getOidKey() {
		for (KeyObject key : getKeys()) {
			if (key.isOidKey()) {
				return key;
			}
		}
		return null;
	}

	/** Whether the container goes with another one (as a dropped table's parts do); not by default. */
	public boolean shouldBeDroppedIndirectly() {
		return false;
	}

	public Object getExactRefToStructurtedType(StructuredType structuredType, ContainerObject containerObject) {
		return null;
	}

	public Object getRefToStructurtedType(StructuredType structuredType, ContainerObject containerObject) {
		return null;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public List getAdditionalClassificationTypes() {
		return additionalClassificationTypes;
	}

	public void copyAllRemoteObjectIDsAndPath(Table table) {
	}

	public void copyDynamicProperties(Table table) {
	}
}
