package oracle.dbtools.crest.model.design.logical;

import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The attributes of a design part.
 */
public class AttributeSet extends DesignObjectSet {

	private Design design;
	private LogicalDesign parent;

	public AttributeSet(LogicalDesign logicalDesign) {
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

	public void add(Attribute attribute) {
	}

	public String getDefaultNamePrefix() {
		return "ATTRIBUTE";
	}

	public Object[] getProtoTypeArray() {
		return new Attribute[0];
	}
}
