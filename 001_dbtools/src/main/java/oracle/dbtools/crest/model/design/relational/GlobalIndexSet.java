/*
 * Holds the key objects of a model in one design object set under the "INDEX" name prefix.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;

/**
 * The indexes and keys of all the tables of a relational model, in one set.
 */
public class GlobalIndexSet extends DesignObjectSet {

	public GlobalIndexSet(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Empty body, so a status change passed here reaches no listener.
	 */
	public void fireObjectStarusChanged(KeyObject key) {
	}

	public Object[] getProtoTypeArray() {
		return new KeyObject[0];
	}

	public String getDefaultNamePrefix() {
		return "INDEX";
	}
}
