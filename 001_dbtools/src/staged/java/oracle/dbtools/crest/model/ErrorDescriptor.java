package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.relational.Index;

public class ErrorDescriptor {

	public String error;
	public Index object;
	public String newName;
}
