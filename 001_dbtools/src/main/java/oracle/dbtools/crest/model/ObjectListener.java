/*
 * Callback receiving the changed design object and the shared kind of change.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * Told when an object changes.
 */
public interface ObjectListener {

	void changed(DesignObject designObject, ObjectChangeEvent objectChangeEvent);
}
