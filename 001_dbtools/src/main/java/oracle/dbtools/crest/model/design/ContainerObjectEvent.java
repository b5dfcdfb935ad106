package oracle.dbtools.crest.model.design;

/**
 * A change of a container object, handed to its listeners.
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

	public boolean isType(int index) {
		return false;
	}

	public Object getElement() {
		return element;
	}

	public Object getAffectedElement() {
		return null;
	}
}
