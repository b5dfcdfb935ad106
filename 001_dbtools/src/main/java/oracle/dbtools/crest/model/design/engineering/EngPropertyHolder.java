/*
 * Reports a property as unselected and unmodified, with no name and no left value.
 */
package oracle.dbtools.crest.model.design.engineering;

public class EngPropertyHolder {

	public boolean isSelected() {
		return false;
	}

	public String getName() {
		return null;
	}

	public boolean isModified() {
		return false;
	}

	public String getLeftValue() {
		return null;
	}
}
