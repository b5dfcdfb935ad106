package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignPart;

public class InheritanceRelation extends Relation {

	public InheritanceRelation(DesignPart designPart) {
		super(designPart);
	}
}
