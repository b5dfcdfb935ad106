/*
 * Checked exception for filter text that cannot be parsed; the two-argument constructor keeps the
 * underlying failure as the cause.
 */
package oracle.dbtools.query.filtering.impl;

/**
 * A filter object that cannot be read: not JSON, or not of the filter grammar.
 */
public class FilterSyntaxException extends Exception {

	public FilterSyntaxException(String message) {
		super(message);
	}

	public FilterSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
