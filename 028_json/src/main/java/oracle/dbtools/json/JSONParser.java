/*
 * Builds the exceptions that the JSON parser throws on malformed input. The messages quote both
 * the text found and the choices that would have been accepted.
 */
package oracle.dbtools.json;

/**
 * The errors of the JSON pull parser. Malformed JSON text is reported as an
 * {@link IllegalStateException} naming what was found and what was expected.
 */
final class JSONParser {
	private JSONParser() {
	}

	/**
	 * @param actual   the text found
	 * @param expected the texts that would have been accepted
	 * @return the error to throw
	 */
	static IllegalStateException error(CharSequence actual, String... expected) {
		return new IllegalStateException("Malformed JSON: found '" + actual + "' where " + expected(expected) + " was expected");
	}

	/**
	 * @param expected the texts that would have been accepted
	 * @return the error to throw when the text ends too soon
	 */
	static IllegalStateException eof(String... expected) {
		return new IllegalStateException("Malformed JSON: the text ended where " + expected(expected) + " was expected");
	}

	private static String expected(String... expected) {
		// Joins the choices in quotes, with commas and a final "or": the choices a, b and c give
		// 'a', 'b' or 'c', and a single choice gives just that one quoted.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < expected.length; i++) {
			if (i > 0) {
				b.append(i == expected.length - 1 ? " or " : ", ");
			}
			b.append('\'').append(expected[i]).append('\'');
		}
		return b.toString();
	}
}
