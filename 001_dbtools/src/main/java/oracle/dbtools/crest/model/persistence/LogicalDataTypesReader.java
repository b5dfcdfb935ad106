package oracle.dbtools.crest.model.persistence;

import oracle.dbtools.crest.model.design.Design;

public class LogicalDataTypesReader {

	public void recreateLogicalTypes(Design design) {
	}
}
