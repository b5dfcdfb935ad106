/*
 * A set of key objects named with the prefix "KEY_OBJECT".
 */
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
		return "KEY_OBJECT";
	}

	/**
	 * The body is empty, so the set's order stays the same whatever list is passed.
	 */
	public void applyOrderFromList(List list) {
	}

	public Object[] getProtoTypeArray() {
		return new KeyObject[0];
	}
}
