package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.metadata.ID_ObjectPropertyTranslator;
import oracle.dbtools.crest.util.GUID;

/**
 * A model object identified by an object ID, under which it is stored and referenced.
 */
public abstract class ModelIDObject extends ModelObject implements ID_ObjectPropertyTranslator {

	private String objectID;

	private boolean readOnly;

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String id) {
		objectID = id;
	}

	/**
	 * Gives the object a new globally unique ID.
	 */
	public void createGlobalID() {
		setObjectID(new GUID().toString());
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * The type name under which objects of this kind are stored.
	 */
	public abstract String getObjectTypeName();

	/**
	 * The prefix of the IDs of objects of this kind.
	 */
	public abstract String getIDPrefix();

	/**
	 * Removes the object from its owners.
	 */
	public abstract void remove();

	/**
	 * No property of a plain model object refers to another object by ID; subclasses resolve the
	 * ones they have.
	 */
	public Object translateIdToObject(String propertyName, String id) {
		return null;
	}

	/**
	 * A referenced model object is written as its object ID, anything else as its text.
	 */
	public String translateObjectToID(String propertyName, Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof ModelIDObject) {
			return ((ModelIDObject) object).getObjectID();
		}
		return object.toString();
	}
}
