/*
 * Wraps one design object for display in a list: toString gives the object's name, or empty text
 * when there is no object, and getDesignObject returns the wrapped object.
 */
package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.logical.Relation;

/**
 * Stands for a design object in a list (a key's or a relation's entry in an entity's lists): it
 * shows the object's name and gives the object back.
 */
public class DesignObjectPlaceHolder {

	private final DesignObject designObject;

	public DesignObjectPlaceHolder(DesignObject designObject) {
		this.designObject = designObject;
	}

	/**
	 * The design part is ignored; the relation alone becomes the held object.
	 */
	public DesignObjectPlaceHolder(DesignPart designPart, Relation relation) {
		this(relation);
	}

	public DesignObject getDesignObject() {
		return designObject;
	}

	public String toString() {
		return designObject == null ? "" : designObject.getName();
	}
}
