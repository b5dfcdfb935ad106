/*
 * Stores an object ID through setObjectID; the design part given to the constructor is not kept.
 */
package oracle.dbtools.crest.model.design;

public class Label {

	private String objectID;

	public Label(DesignPart designPart) {
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
}
