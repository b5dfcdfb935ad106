/*
 * Holds the schemas of a relational model as a design object set with the "SCHEMA_OBJECT" name
 * prefix.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * The schemas of a relational model.
 */
public class SchemaObjectSet extends DesignObjectSet {

	public SchemaObjectSet(DesignPart designPart) {
		super(designPart);
	}

	/** A new schema with the ID (a new one when null). */
	public SchemaObject createSchemaObject(String id) {
		// Builds the schema in the set's own design part and lets the design register it;
		// RelationalDesign.createSchemaObject names it afterwards.
		return (SchemaObject) getDesign().addNewObject(this, new SchemaObject(getDesignPart()), id);
	}

	public String getDefaultNamePrefix() {
		return "SCHEMA_OBJECT"; //$NON-NLS-1$
	}

	public Object[] getProtoTypeArray() {
		return new SchemaObject[0];
	}
}
