package oracle.dbtools.crest.model.design.compare;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * getCorrespondingObject returns null for any pair of arguments.
 */
public class CompareModelToModel {

	public static DesignObject getCorrespondingObject(Object object, Object object2) {
		return null;
	}
}
