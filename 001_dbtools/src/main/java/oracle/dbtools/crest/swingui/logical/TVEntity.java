/*
 * A single operation, adding an arc, that every implementing view must provide.
 */
package oracle.dbtools.crest.swingui.logical;

import oracle.dbtools.crest.model.design.logical.Arc;

/**
 * The diagram's entity: only what the model calls of it; no drawing is done here.
 */
public interface TVEntity {

	void addArc(Arc arc);
}
