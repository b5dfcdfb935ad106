package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.logical.Relation;

public class DesignObjectPlaceHolder {

	public DesignObjectPlaceHolder(DesignObject designObject) {
	}

	public DesignObjectPlaceHolder(DesignPart designPart, Relation relation) {
	}
}
