package oracle.dbtools.crest.model.design.relational;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The column views of a design part.
 */
public class ColumnViewSet extends DesignObjectSet {

	public ColumnViewSet(DesignPart designPart) {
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
