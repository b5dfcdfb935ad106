package oracle.dbtools.crest.model;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.swingui.DesignPartView;

public class SubViewObjectSet {

	private DesignPart parent;
	private String elementDescriptor;

	public SubViewObjectSet(DesignPart designPart, String name) {
	}

	public void setParent(DesignPart parent) {
		this.parent = parent;
	}

	public void setElementDescriptor(String elementDescriptor) {
		this.elementDescriptor = elementDescriptor;
	}

	public Iterator iterator() {
		return null;
	}

	public DesignPartView getSubViewGeneratedByDPV(String name) {
		return null;
	}

	public DesignPartView getSubViewByID(String id) {
		return null;
	}

	public DesignPartView getSubViewByName(String name) {
		return null;
	}

	public DesignPartView[] getMainViewAndSubViews() {
		return null;
	}

	public void sort() {
	}

	public void add(DesignPartViewPlaceHolder designPartViewPlaceHolder) {
	}
}
