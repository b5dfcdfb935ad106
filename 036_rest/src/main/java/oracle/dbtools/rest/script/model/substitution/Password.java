/*
 * Substitutes a password wrapped in double quotes, with the same checks as an identifier. The
 * exception message leaves the value out, and toString names only the variable, so the password
 * reaches neither through them.
 */
package oracle.dbtools.rest.script.model.substitution;

/**
 * A substitution variable whose value is a password, written as a quoted identifier, as passwords
 * are in statements such as {@code identified by}.
 *
 * @throws IllegalArgumentException when built with a value that holds a double quote or is empty
 */
public class Password extends SQLSubVariableImpl {

	private Password(String name, String value) {
		super(name, value);
		if (value == null || value.isEmpty() || value.indexOf('"') >= 0) {
			throw new IllegalArgumentException("Not a valid password");
		}
	}

	@Override
	protected String replacement() {
		return '"' + getValue() + '"';
	}

	@Override
	public String toString() {
		return "Password [name=" + getName() + "]";
	}

	/**
	 * Builds {@link Password} instances.
	 */
	public static class Builder extends SQLSubVariableImpl.Builder {

		@Override
		public SQLSubVariable build() {
			return new Password(name, value);
		}
	}
}
