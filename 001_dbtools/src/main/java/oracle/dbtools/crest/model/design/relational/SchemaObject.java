/*
 * A design object of type "Schema" whose ID prefix is read from the "schema id prefix" preference.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A schema of the relational model, that tables and views are in.
 */
public class SchemaObject extends DesignObject {

	/**
	 * RelationalDesign.createObject has no branch for this type name.
	 */
	public static final String TYPE_NAME = "Schema"; //$NON-NLS-1$

	public SchemaObject(DesignPart designPart) {
		super(designPart);
	}

	public String getIDPrefix() {
		return getPreference("schema id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}
}
