package oracle.dbtools.crest.model.design.relational;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The tables of a design part.
 */
public class TableSet extends DesignObjectSet {

	public TableSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public Table getBySchemaAndName(String name, String value) {
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
