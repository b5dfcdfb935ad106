package oracle.dbtools.crest.model.design;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DesignObjectCollection {

	private ContainerWithKeyObject parent;
	private Design design;
	private String name;
	private Object elementDescriptor;

	public void setParent(ContainerWithKeyObject parent) {
		this.parent = parent;
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setElementDescriptor(Object elementDescriptor) {
		this.elementDescriptor = elementDescriptor;
	}

	public boolean containsPlaceHolderFor(DesignObject designObject) {
		return false;
	}

	public void removePlaceHolderFor(DesignObject designObject) {
	}

	public int size() {
		return 0;
	}

	public void addAllElementsTo(List list) {
	}

	public void removeAll() {
	}

	public void add(Object object) {
	}

	public boolean contains(Object object) {
		return false;
	}

	public Iterator iterator() {
		return null;
	}

	public Collection getElementsList() {
		return null;
	}

	public void remove(Object object) {
	}

	public int getIndexOf(DesignObject designObject) {
		return 0;
	}

	public boolean moveElementToIndex(DesignObject designObject, int index) {
		return false;
	}

	public int getNumberOfChildren() {
		return 0;
	}
}
