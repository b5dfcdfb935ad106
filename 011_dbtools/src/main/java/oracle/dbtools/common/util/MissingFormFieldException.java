/*
 * Checked exception that keeps the missing field's name apart from its message, for example
 * "Missing required field: user" with missingField user.
 */
package oracle.dbtools.common.util;

/**
 * A required field of a form was not given.
 */
public class MissingFormFieldException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String missingField;

	public MissingFormFieldException(String missingField) {
		super("Missing required field: " + missingField);
		this.missingField = missingField;
	}

	/**
	 * @return the name of the field
	 */
	public String missingField() {
		return missingField;
	}
}
