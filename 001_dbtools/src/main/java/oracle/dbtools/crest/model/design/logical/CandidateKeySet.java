/*
 * A key set for candidate keys, built on a design part.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObjectSet;

public class CandidateKeySet extends KeyObjectSet {

	public CandidateKeySet(DesignPart designPart) {
		super(designPart);
	}
}
