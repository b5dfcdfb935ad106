/*
 * Keeps a parent, a DesignPartView and an object ID that callers set and read back. Every other
 * method answers with a fixed value (null, false or the type name) and changes nothing.
 */
package oracle.dbtools.crest.model.placeholder;

import oracle.dbtools.crest.model.SubViewObjectSet;
import java.io.IOException;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.swingui.DesignPartView;

public class PlaceHolder {

	/**
	 * Public and assigned directly by other code; no method of this class reads or writes it.
	 */
	public SubViewObjectSet containerSet;
	private Object parent;
	private DesignPartView object;
	private String objectID;

	public PlaceHolder(DesignPart designPart) {
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public void setObject(DesignPartView object) {
		this.object = object;
	}

	public boolean isDesignLevelAccessibleObject() {
		return false;
	}

	public String getName() {
		return null;
	}

	/**
	 * Keeps no name: getName stays null, and this always answers false.
	 */
	public boolean setName(String name) {
		return false;
	}

	public void fireChange(ObjectChangeEvent objectChangeEvent) {
	}

	public String getObjectTypeName() {
		// The same type name for every instance.
		return "PlaceHolder"; //$NON-NLS-1$
	}

	public String getIDPrefix() {
		return null;
	}

	public String getPreference(String name) {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public Object getDesignObjectSet() {
		return null;
	}

	/**
	 * Null until setObjectID is called.
	 */
	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getStorageName() throws IOException {
		return null;
	}

	public StorageObject getProxyObject() {
		return null;
	}
}
