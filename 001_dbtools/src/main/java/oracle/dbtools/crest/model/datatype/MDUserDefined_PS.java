/*
 * A precision-scale type whose text brackets the precision and, when the scale is allowed, the
 * scale.
 */
package oracle.dbtools.crest.model.datatype;

/**
 * A native type that takes a precision and, unless told otherwise, a scale, e.g. NUMBER(10,2).
 */
public class MDUserDefined_PS extends AbstractDataType {

	private boolean hasScale = true;

	public MDUserDefined_PS(String name) {
		super(name);
	}

	public void setHasScale(boolean hasScale) {
		this.hasScale = hasScale;
	}

	protected String getParameters() {
		if (precision <= 0) {
			return ""; //$NON-NLS-1$
		}
		// Example: precision 10, scale 2 gives "(10,2)". Scale 0 or hasScale false gives "(10)",
		// and precision 0 gives nothing.
		return "(" + precision + (hasScale && scale > 0 ? "," + scale : "") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
