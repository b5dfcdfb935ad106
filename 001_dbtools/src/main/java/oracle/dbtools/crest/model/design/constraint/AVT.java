/*
 * An immutable triple of begin value, end value and description. The constructor keeps the values
 * as given, with no check of their types, of nulls or of order, and the getters hand them back
 * unchanged.
 */
package oracle.dbtools.crest.model.design.constraint;

/**
 * A range of allowed values of a column or attribute, from its begin value to its end value,
 * with a description.
 */
public class AVT {

	private final Object beginValue;

	private final Object endValue;

	private final Object description;

	public AVT(Object beginValue, Object endValue, Object description) {
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.description = description;
	}

	public Object getDescription() {
		return description;
	}

	public Object getEndValue() {
		return endValue;
	}

	public Object getBeginValue() {
		return beginValue;
	}
}
