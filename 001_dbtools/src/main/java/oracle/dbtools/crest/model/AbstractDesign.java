/*
 * A design part that holds its design, dirty and visible flags, an owner design name and a public
 * ID that getObjectID returns; getFileName, getName and translateIdToObject return null here.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPartListener;

public class AbstractDesign implements DesignPartListener {

	/**
	 * Public with no setter, so callers assign it directly.
	 */
	public String id;
	private Design design;
	private boolean dirty;
	private boolean visible;
	private String ownerDesignName;

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public Design getDesign() {
		return design;
	}

	public String getFileName() {
		return null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Object getName() {
		return null;
	}

	public void setOwnerDesignName(String ownerDesignName) {
		this.ownerDesignName = ownerDesignName;
	}

	public Object translateIdToObject(String name, String value) {
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public String getObjectID() {
		return id;
	}
}
