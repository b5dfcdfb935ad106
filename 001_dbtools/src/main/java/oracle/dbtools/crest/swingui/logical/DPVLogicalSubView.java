/*
 * A DesignPartView built from a logical design for a sub view, adding no state or behaviour of its
 * own.
 */
package oracle.dbtools.crest.swingui.logical;

import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The diagram's logical sub view: only what the model calls of it; no drawing is done here.
 */
public class DPVLogicalSubView extends DesignPartView {

	public DPVLogicalSubView(LogicalDesign logicalDesign) {
	}
}
