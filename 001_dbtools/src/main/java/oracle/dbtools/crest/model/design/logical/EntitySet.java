package oracle.dbtools.crest.model.design.logical;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The entities of a design part.
 */
public class EntitySet extends DesignObjectSet {

	private Design design;
	private LogicalDesign parent;

	public EntitySet(LogicalDesign logicalDesign) {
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

	public GlobalCandidateKeySet getGlobalCandidateKeySet() {
		return null;
	}

	public Entity createEntity(Object object) {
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

	public String getDefaultNamePrefix() {
		return "ENTITY";
	}

	public Object[] getProtoTypeArray() {
		return new Entity[0];
	}
}
