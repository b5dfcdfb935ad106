/*
 * Base for parameter validators. Callers set the parameter name and allowed values first; validate
 * then converts the text through the subclass's getParameter, stores it in parmValue and runs
 * advancedCheck. Subclasses supply the conversion, the text form used in messages and the list
 * parsing that setAllowedValues relies on. List-type validators are skipped by the allowed-value
 * test here.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * Checks the text value of one named parameter and turns it into a value of type T. Validators
 * are found through the service loader (see ValidatorServiceLoader) and registered by their simple
 * class name.
 *
 * @param <T> the type of the parameter value
 */
public abstract class AbstractValidatorService<T> {

	/** the name of the parameter, used in messages */
	protected String pName;

	/** the value of the last validated parameter */
	protected T parmValue;

	/** the values the parameter may take; empty for any */
	protected List<T> allowedValues = new ArrayList<T>();

	/**
	 * @param name the name of the parameter checked
	 */
	public void setParameterName(String name) {
		this.pName = name;
	}

	/**
	 * @param allowed the comma-separated values the parameter may take
	 */
	public void setAllowedValues(String allowed) {
		// A fresh list on each call means a second call replaces the earlier values rather than
		// adding to them.
		allowedValues = new ArrayList<T>();
		List<T> values = StringToTypeList(allowed);
		// A null result leaves the list empty, which advancedCheck treats as any value allowed.
		// The identity test skips addAll when the subclass returned this very list.
		if (values != null && values != allowedValues) {
			allowedValues.addAll(values);
		}
	}

	/**
	 * Turns the text into a value, then checks it (advancedCheck).
	 */
	public void validate(String param) throws ParameterFailedValidationException, ConnectionNotValidException {
		// parmValue is assigned before the check, so advancedCheck and parmToString see this
		// value. If getParameter throws, the previous value stays.
		parmValue = getParameter(param);
		advancedCheck();
	}

	/**
	 * A single value must be one of the allowed values, when there are any.
	 */
	public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {
		// contains compares with equals, so a value counts as allowed when it equals an entry. For
		// example, allowed "a,b" and value c fails, while an empty list lets c through.
		if (!isListType() && allowedValues != null && !allowedValues.isEmpty() && !allowedValues.contains(parmValue)) {
			// The message gets the value's text and the parameter name, in that order.
			throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", parmToString(), pName));
		}
	}

	/**
	 * @return true when the parameter takes a comma-separated list of values
	 */
	public boolean isListType() {
		return false;
	}

	/**
	 * @return the text as a value of the parameter's type
	 */
	public abstract T getParameter(String parm) throws ParameterFailedValidationException;

	/**
	 * @return the last validated value as text
	 */
	public abstract String parmToString();

	/**
	 * @return the comma-separated text as a list of values, or null when an entry is not valid
	 */
	public abstract List<T> StringToTypeList(String stringList);
}
