package oracle.dbtools.crest.model.design.logical;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The attribute views of a design part.
 */
public class AttributeViewSet extends DesignObjectSet {

	private Design design;
	private LogicalDesign parent;

	public AttributeViewSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public boolean setName(String name) {
		return false;
	}

	public void setParent(LogicalDesign parent) {
		this.parent = parent;
	}

	public void addSetListener(LogicalDesign logicalDesign) {
	}

	public void removeAll() {
	}

	public void sort() {
	}

	public int size() {
		return 0;
	}

	public void add(ContainedObject containedObject) {
	}

	public void remove(ContainedObject containedObject) {
	}

	public Iterator iterator() {
		return null;
	}

	public String getDefaultNamePrefix() {
		return "ATTRIBUTE_VIEW";
	}

	public Object[] getProtoTypeArray() {
		return new AttributeView[0];
	}
}
