/*
 * A type substitution with removal, container and ID accessors; its getters return null and remove
 * does nothing.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.ContainerObject;

public class TypeSubstitution {

	public void remove() {
	}

	public Object getChildContainerObject() {
		return null;
	}

	public ContainerObject getParentContainerObject() {
		return null;
	}

	public String getObjectID() {
		return null;
	}
}
