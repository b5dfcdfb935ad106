package oracle.dbtools.crest.model.design.compare;

import java.util.List;

/**
 * A node of a compare tree. Every method returns a fixed value: null for objects, nodes, lists and
 * text, false for flags, 0 for the status. Callers therefore see an unselected, unmodified node
 * with no children.
 */
public class CompareObjectSelection {

	public CompareObjectSelection getCorrespondentNode() {
		return null;
	}

	public Object getObject() {
		return null;
	}

	public CompareObjectSelection getTableNode() {
		return null;
	}

	public Object getChild(Object object) {
		return null;
	}

	public boolean isSelected() {
		return false;
	}

	public boolean canBeCreate() {
		return false;
	}

	public boolean isDDLModified() {
		return false;
	}

	public List getChilds() {
		return null;
	}

	public PropertiesComparator getPropertiesComparator() {
		return null;
	}

	public Object getProxy() {
		return null;
	}

	public boolean isModified() {
		return false;
	}

	public int getStatus() {
		return 0;
	}

	public String getChoosedPropertyValue(String name) {
		return null;
	}
}
