/*
 * A sized type whose text brackets the size string as stored, e.g. "20 CHAR" gives "(20 CHAR)"; a
 * null or empty size adds nothing.
 */
package oracle.dbtools.crest.model.datatype;

/**
 * A native type that takes a size, e.g. VARCHAR2(20).
 */
public class MDUserDefined_Sized extends AbstractDataType {

	public MDUserDefined_Sized(String name) {
		super(name);
	}

	protected String getParameters() {
		return size == null || size.isEmpty() ? "" : "(" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
