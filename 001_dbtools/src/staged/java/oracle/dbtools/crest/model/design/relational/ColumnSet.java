package oracle.dbtools.crest.model.design.relational;

import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The columns of a design part.
 */
public class ColumnSet extends DesignObjectSet {

	public ColumnSet(DesignPart designPart) {
		super(designPart);
	}

	public void add(ContainedObject containedObject) {
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
