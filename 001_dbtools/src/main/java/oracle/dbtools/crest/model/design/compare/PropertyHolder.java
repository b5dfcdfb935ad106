package oracle.dbtools.crest.model.design.compare;

import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;

/**
 * Holds one compared property: the value on each side, its description, and whether it is
 * excluded, modified or selected. These are set only through setters; only the two values can be
 * read back.
 */
public class PropertyHolder {

	private String leftValue;
	private String rightValue;
	private boolean excluded;
	private boolean modified;
	private boolean selected;
	private PropertyDescription propertyDescription;

	/**
	 * The name argument is not stored.
	 */
	public PropertyHolder(String name) {
	}

	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}

	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public String getLeftValue() {
		return leftValue;
	}

	public String getRightValue() {
		return rightValue;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPropertyDescription(PropertyDescription propertyDescription) {
		this.propertyDescription = propertyDescription;
	}
}
