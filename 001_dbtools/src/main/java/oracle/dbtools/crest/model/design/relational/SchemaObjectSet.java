package oracle.dbtools.crest.model.design.relational;

import java.util.Iterator;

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
		return "SCHEMA_OBJECT";
	}

	public Object[] getProtoTypeArray() {
		return new SchemaObject[0];
	}
}
