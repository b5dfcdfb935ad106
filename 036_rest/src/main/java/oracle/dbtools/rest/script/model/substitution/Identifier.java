/*
 * Substitutes a name wrapped in double quotes and refuses values the quoting could not hold. The
 * constructor throws on a null or empty value or one containing a double quote, so the value can
 * never close the quoted name early.
 */
package oracle.dbtools.rest.script.model.substitution;

/**
 * A substitution variable whose value is a database identifier, written as a quoted identifier so
 * that it can only name an object.
 *
 * @throws IllegalArgumentException when built with a value that holds a double quote or is empty
 */
public class Identifier extends SQLSubVariableImpl {

	private Identifier(String name, String value) {
		super(name, value);
		if (value == null || value.isEmpty() || value.indexOf('"') >= 0) {
			throw new IllegalArgumentException("Not an identifier: " + value);
		}
	}

	@Override
	protected String replacement() {
		return '"' + getValue() + '"';
	}

	/**
	 * Builds {@link Identifier} instances.
	 */
	public static class Builder extends SQLSubVariableImpl.Builder {

		@Override
		public SQLSubVariable build() {
			return new Identifier(name, value);
		}
	}
}
