package oracle.dbtools.crest.model.design.datatypes;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The structured types of a design part.
 */
public class StructuredTypeSet extends DesignObjectSet {

	public StructuredTypeSet(DesignPart designPart) {
		super(designPart);
	}

	public void removeSetListener(ContainerObject containerObject) {
	}

	public void addSetListener(ContainerObject containerObject) {
	}

	public Iterator iterator() {
		return null;
	}

	public String getDefaultNamePrefix() {
		return "STRUCTURED_TYPE";
	}

	public Object[] getProtoTypeArray() {
		return new StructuredType[0];
	}
}
