/*
 * Holds the foreign keys of a model as a design object set, with the "FK" name prefix and one
 * shared typed prototype array.
 */
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The foreign keys of a relational model.
 */
public class FKIndexAssociationSet extends DesignObjectSet {

	/**
	 * Being empty, the array holds no elements, so one instance serves every set.
	 */
	public static final Object[] PROTOTYPE_ARRAY = new FKIndexAssociation[0];

	public FKIndexAssociationSet(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * The foreign keys that refer to the given table or view.
	 */
	public List getFKeysEndingTo(FKContainer container) {
		List list = new ArrayList();
		for (Iterator it = iterator(); it.hasNext();) {
			FKIndexAssociation fk = (FKIndexAssociation) it.next();
			// Identity comparison on the remote table; a null container matches the keys that have
			// no remote table.
			if (fk.getRemoteTable() == container) {
				list.add(fk);
			}
		}
		return list;
	}

	public Object[] getProtoTypeArray() {
		return PROTOTYPE_ARRAY;
	}

	public String getDefaultNamePrefix() {
		return "FK";
	}
}
