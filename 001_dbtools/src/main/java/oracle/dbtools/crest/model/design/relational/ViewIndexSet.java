/*
 * A key object set for the indexes of a view; the view argument is accepted but not stored.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObjectSet;

public class ViewIndexSet extends KeyObjectSet {

	public ViewIndexSet(DesignPart designPart, TableView tableView) {
		super(designPart);
	}
}
