/*
 * A relation with its own stored type name and everything else from Relation.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignPart;

public class InheritanceRelation extends Relation {

	public InheritanceRelation(DesignPart designPart) {
		super(designPart);
	}

	/** The type name the logical model stores inheritance relations under. */
	public String getObjectTypeName() {
		return "Hierarchy relation"; //$NON-NLS-1$
	}
}
