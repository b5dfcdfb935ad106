/*
 * Replaces references to one named variable in statement text. substitute finds the references,
 * and subclasses override only replacement() to choose the text that goes in. The builder's fields
 * are protected so subclass builders can pass them to their own private constructors.
 */
package oracle.dbtools.rest.script.model.substitution;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A substitution variable replaced by its value as it is.
 */
public class SQLSubVariableImpl implements SQLSubVariable {

	protected SQLSubVariableImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The Java type a parameter type stands for: substitution types ({@link Identifier},
	 * {@link Password}) stand for text, others for themselves.
	 */
	public static Class<?> subTypetoJavaType(Class<?> type) {
		// Subtypes such as Identifier and Password also map to String; a null type is returned as
		// null.
		if (type != null && SQLSubVariable.class.isAssignableFrom(type)) {
			return String.class;
		}
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String substitute(String text) {
		if (text == null || name == null) {
			return text;
		}
		// Matches one or two ampersands, the name taken literally, a word boundary and an optional
		// period, which is consumed. For name emp, both &emp and &&EMP. are replaced, while
		// &employee is left alone because no boundary follows emp.
		Pattern reference = Pattern.compile("&&?" + Pattern.quote(name) + "\\b\\.?", Pattern.CASE_INSENSITIVE);
		// quoteReplacement stops a dollar sign or backslash in the value from being read as a
		// group reference.
		return reference.matcher(text).replaceAll(Matcher.quoteReplacement(replacement()));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [name=" + name + "]";
	}

	/**
	 * The text written in place of the variable.
	 */
	protected String replacement() {
		// A null value removes the reference instead of writing the word null.
		return value == null ? "" : value;
	}

	private final String name;
	private final String value;

	/**
	 * Builds {@link SQLSubVariableImpl} instances.
	 */
	public static class Builder implements SQLSubVariable.Builder {

		@Override
		public SQLSubVariable build() {
			return new SQLSubVariableImpl(name, value);
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder value(String value) {
			this.value = value;
			return this;
		}

		protected String name;
		protected String value;
	}
}
