package oracle.dbtools.crest.model.design.relational;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;

public class FKIndexAssociationSet {

	public static final Object[] PROTOTYPE_ARRAY = {};

	public List getFKeysEndingTo(FKContainer fkContainer) {
		return null;
	}

	public void add(FKIndexAssociation fkIndexAssociation) {
	}

	public DesignObject getObjectByRemoteObjectID(String id) {
		return null;
	}

	public Object getObjectByImportedID(String id) {
		return null;
	}

	public void sort() {
	}

	public Iterator iterator() {
		return null;
	}

	public Object getObjectByID(String id) {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
