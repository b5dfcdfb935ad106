/*
 * Wraps a contained object of a view in the generic design object place holder.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignPart;

public class ViewAttributePlaceHolder extends DesignObjectPlaceHolder {

	public ViewAttributePlaceHolder(DesignPart designPart, ContainedObject containedObject) {
		// The design part argument is not passed on; only the contained object reaches the
		// superclass.
		super(containedObject);
	}
}
