package oracle.dbtools.crest.model.design.datatypes;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The type elements of a design part.
 */
public class TypeElementSet extends DesignObjectSet {

	public TypeElementSet(DesignPart designPart) {
		super(designPart);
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
