/*
 * Carries one change of a container to its listeners: the design object involved and a numeric
 * change type that isType compares against. getElement and getAffectedElement return the same
 * object.
 */
package oracle.dbtools.crest.model.design;

/**
 * A change of a container object, handed to its listeners: its type is 0 for an added element,
 * 1 for a removed one, 6 for a changed one and 7 for a moved one.
 */
public class ContainerObjectEvent {

	private DesignObject element;
	private int type;

	public void setElement(DesignObject element) {
		this.element = element;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isType(int type) {
		return this.type == type;
	}

	public Object getElement() {
		return element;
	}

	public Object getAffectedElement() {
		return element;
	}
}
