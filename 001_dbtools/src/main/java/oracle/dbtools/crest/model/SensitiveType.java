/*
 * An object with an ID whose type name and ID prefix are both TYPE_NAME; it raises no change
 * events.
 */
package oracle.dbtools.crest.model;

/**
 * A sensitive type, which TSDP policies refer to.
 */
public class SensitiveType extends ModelIDObject {
	public static final String TYPE_NAME = "SensitiveType";//$NON-NLS-1$

	public SensitiveType() {
		createGlobalID();
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public String getIDPrefix() {
		return TYPE_NAME;
	}

	public void remove() {
		// Without a design there is no set to leave, so removal does nothing.
		if (getDesign() != null) {
			getDesign().getSensitiveTypeSet().remove(this);
		}
	}

	/**
	 * No change events are raised for this object.
	 */
	protected void fireChange(ObjectChangeEvent event) {
	}
}
