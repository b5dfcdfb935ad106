/*
 * Collects error messages in a list. All methods synchronize on the Validator, so several threads
 * may report to one instance.
 */
package oracle.dbtools.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors found while validating and running a query, such as a GraphQL query run by
 * the script engine, which reports them here.
 */
public class Validator {

	/**
	 * Records an error.
	 */
	public synchronized void addError(String message) {
		errors.add(message);
	}

	/**
	 * The errors recorded, in order.
	 */
	public synchronized List<String> getErrors() {
		// Returns an unmodifiable snapshot copy. Errors added later do not appear in it, and
		// callers cannot change the list.
		return Collections.unmodifiableList(new ArrayList<>(errors));
	}

	public synchronized boolean hasErrors() {
		return !errors.isEmpty();
	}

	@Override
	public synchronized String toString() {
		return "Validator " + errors;
	}

	private final List<String> errors = new ArrayList<>();
}
