/*
 * A design object reported under the type name "Note", with a null ID prefix.
 */
package oracle.dbtools.crest.model.design;

public class Note extends DesignObject {

	public static final String TYPE_NAME = "Note"; //$NON-NLS-1$

	public Note(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Returns null, unlike Domain and LogicalDatatype, which read their prefix from a preference.
	 */
	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}
}
