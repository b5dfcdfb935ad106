/*
 * Pairs an error text with its design object and a new name.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

public class ErrorDescriptor {

	public String error;
	public DesignObject object;
	public String newName;
}
