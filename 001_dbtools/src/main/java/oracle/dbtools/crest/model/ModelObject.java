package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.Design;

/**
 * Base of every model object: it has a name, belongs to a design, knows whether it differs from
 * its stored form and tells of its changes.
 */
public abstract class ModelObject {

	protected String name;

	private Design design;

	private boolean dirty;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Design getDesign() {
		return design;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		dirty = value;
	}

	/**
	 * Tells the interested parties that this object changed.
	 */
	protected abstract void fireChange(ObjectChangeEvent event);
}
