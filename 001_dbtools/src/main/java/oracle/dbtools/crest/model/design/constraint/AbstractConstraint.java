/*
 * Base of the constraint kinds: it keeps the design a constraint belongs to and can copy itself
 * onto another constraint.
 */
package oracle.dbtools.crest.model.design.constraint;

import oracle.dbtools.crest.model.design.Design;

public abstract class AbstractConstraint {

	private Design design;

	public void setDesign(Design design) {
		this.design = design;
	}

	public void copyTo(AbstractConstraint abstractConstraint) {
	}
}
