/*
 * Callback receiving the changed design object set and the shared event kind.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * Told when a set changes.
 */
public interface SetListener {

	void changed(DesignObjectSet designObjectSet, SetEvent setEvent);
}
