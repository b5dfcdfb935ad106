/*
 * Declares a substitution variable and its builder: name and value are set through the builder,
 * then substitute is applied to a statement's text.
 */
package oracle.dbtools.rest.script.model.substitution;

/**
 * A substitution variable: {@code &name} in a statement's text is replaced by its value before the
 * statement runs.
 */
public interface SQLSubVariable {

	String getName();

	String getValue();

	/**
	 * The text with every {@code &name} (or {@code &&name}) of this variable, ignoring case,
	 * replaced by its value.
	 */
	String substitute(String text);

	/**
	 * Builds substitution variables.
	 */
	interface Builder {

		SQLSubVariable build();

		Builder name(String name);

		Builder value(String value);
	}
}
