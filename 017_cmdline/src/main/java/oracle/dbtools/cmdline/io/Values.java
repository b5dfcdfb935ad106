/*
 * Converts reply text to a prompt's type by comparing the class against a fixed set of types; any
 * other type is rejected.
 */
package oracle.dbtools.cmdline.io;

import java.net.URI;
import java.nio.file.Paths;

/**
 * Turns the text of a reply into the type a {@link CommandPrompt} asks for.
 */
public final class Values {

	private Values() {
		// instantiation prohibited
	}

	/**
	 * @param type the type wanted: String, char[], Boolean, Integer, Long, Path or URI
	 * @param text the text of the reply, may be null
	 * @return the value, null for a null text
	 * @throws IllegalArgumentException if the text is not a value of the type
	 */
	public static <T> T valueOf(Class<T> type, String text) {
		if (text == null) {
			return null;
		}
		Object value;
		// String and char[] keep the text exactly, spaces included; the other types trim it first,
		// so " 42 " as Integer gives 42.
		if (String.class == type || Object.class == type || CharSequence.class == type) {
			value = text;
		} else if (char[].class == type) {
			value = text.toCharArray();
		} else if (Boolean.class == type || boolean.class == type) {
			// Any text other than "true", ignoring case, gives false; "yes" gives false.
			value = Boolean.valueOf(text.trim());
		} else if (Integer.class == type || int.class == type) {
			value = Integer.valueOf(text.trim());
		} else if (Long.class == type || long.class == type) {
			value = Long.valueOf(text.trim());
		} else if (java.nio.file.Path.class == type) {
			value = Paths.get(text.trim());
		} else if (URI.class == type) {
			value = URI.create(text.trim());
		} else {
			// Parse failures from Integer.valueOf, Long.valueOf, Paths.get and URI.create are also
			// IllegalArgumentExceptions, so callers can catch one type for every failure.
			throw new IllegalArgumentException(type.getName());
		}
		@SuppressWarnings("unchecked")
		T typed = (T) value;
		return typed;
	}
}
