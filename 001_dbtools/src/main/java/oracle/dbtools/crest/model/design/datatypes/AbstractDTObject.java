/*
 * Gives every data type its ID prefix from one design preference. The size answers below are
 * defaults that each kind can override.
 */
package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A user data type of the data types model (a structured type, a collection type): its size as
 * a type of columns, which each kind works out.
 */
public abstract class AbstractDTObject extends DesignObject {

	public AbstractDTObject(DesignPart designPart) {
		super(designPart);
	}

	/** The size in bytes a value of the type takes; not known here. */
	public int getByteSize() {
		return 0;
	}

	public String getIDPrefix() {
		return getPreference("datatype id prefix"); //$NON-NLS-1$
	}

	/** The size of the type as text; none here. */
	public String getSize() {
		return ""; //$NON-NLS-1$
	}
}
