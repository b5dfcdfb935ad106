/*
 * A selection of a model object with its child selections and its counterpart selection; all three
 * getters return null.
 */
package oracle.dbtools.crest.model;

import java.util.List;

public class ModelIdObjectSelection {

	public List getChilds() {
		return null;
	}

	public Object getObject() {
		return null;
	}

	public ModelIdObjectSelection getCorrespondentObjectSelection() {
		return null;
	}
}
