package oracle.dbtools.crest.model.design.compare;

import java.util.List;

import oracle.dbtools.crest.model.ModelIdObjectSelection;

/**
 * A table node of a compare tree. Every method returns null or false, so the node reads as
 * unselected, with no children and no correspondent.
 */
public class TableSelection {

	public Object getCorrespondentNode() {
		return null;
	}

	public PropertiesComparator getPropertiesComparator() {
		return null;
	}

	public boolean isSelected() {
		return false;
	}

	public List getChilds() {
		return null;
	}

	public ModelIdObjectSelection getChildByType(String name) {
		return null;
	}

	public Object getProxy() {
		return null;
	}
}
