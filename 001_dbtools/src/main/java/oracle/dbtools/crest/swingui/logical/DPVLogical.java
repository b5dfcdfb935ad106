/*
 * A DesignPartView built from a logical design, adding no state or behaviour of its own.
 */
package oracle.dbtools.crest.swingui.logical;

import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The diagram's logical: only what the model calls of it; no drawing is done here.
 */
public class DPVLogical extends DesignPartView {

	public DPVLogical(LogicalDesign logicalDesign) {
	}
}
