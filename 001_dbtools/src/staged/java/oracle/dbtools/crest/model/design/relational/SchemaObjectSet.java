package oracle.dbtools.crest.model.design.relational;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The schema objects of a design part.
 */
public class SchemaObjectSet extends DesignObjectSet {

	public SchemaObjectSet(DesignPart designPart) {
		super(designPart);
	}

	public Object createSchemaObject(Object object) {
		return null;
	}

	public int size() {
		return 0;
	}

	public Iterator iterator() {
		return null;
	}

	public Object[] toArray() {
		return null;
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
