package oracle.dbtools.crest.model.design;

import java.util.List;

/**
 * The key objects of a design part.
 */
public class KeyObjectSet extends DesignObjectSet {

	public KeyObjectSet(DesignPart designPart) {
		super(designPart);
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public void applyOrderFromList(List list) {
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
