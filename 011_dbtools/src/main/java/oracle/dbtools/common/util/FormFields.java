/*
 * Reads request parameters by name and turns an absent or empty required one into a checked
 * exception.
 */
package oracle.dbtools.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields of a request: its query string and form parameters.
 */
public final class FormFields {
	private final HttpServletRequest request;

	public FormFields(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the value of the field, or null when it is not given
	 */
	public String getField(String name) {
		// For a parameter given more than once, getParameter returns the first value.
		return request.getParameter(name);
	}

	/**
	 * @return the value of the field
	 * @throws MissingFormFieldException if the field is not given or is empty
	 */
	public String getRequiredField(String name) throws MissingFormFieldException {
		String value = getField(name);
		// An empty value counts as missing, so "name=" fails just as an absent name does.
		if (value == null || value.isEmpty()) {
			throw new MissingFormFieldException(name);
		}
		return value;
	}
}
