/*
 * A key object set for the indexes of a table; the table argument is accepted but not stored.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObjectSet;

public class IndexSet extends KeyObjectSet {

	public IndexSet(DesignPart designPart, Table table) {
		super(designPart);
	}
}
