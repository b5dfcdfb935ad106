package oracle.dbtools.crest.model.design.logical;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The entity views of a design part.
 */
public class EntityViewSet extends DesignObjectSet {

	private Design design;
	private LogicalDesign parent;

	public EntityViewSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public void setParent(LogicalDesign parent) {
		this.parent = parent;
	}

	public void addSetListener(LogicalDesign logicalDesign) {
	}

	public boolean setName(String name) {
		return false;
	}

	public EntityView createEntityView(Object object) {
		return null;
	}

	public void removeAll() {
	}

	public void sort() {
	}

	public int size() {
		return 0;
	}

	public Iterator iterator() {
		return null;
	}

	public DesignObject getObjectByID(String id) {
		return null;
	}

	public String getDefaultNamePrefix() {
		return "ENTITY_VIEW";
	}

	public Object[] getProtoTypeArray() {
		return new EntityView[0];
	}
}
