/*
 * Immutable CharSequence over a text that remembers whether it came from null; null is stored as
 * empty text, so length and toString never fail.
 */
package oracle.dbtools.raptor.datatypes.util;

/**
 * The text of a data value, kept as text so it can be written without conversion.
 */
public final class StringValue implements CharSequence {
	private final boolean isNull;
	private final String text;

	public StringValue(String text) {
		this.isNull = text == null;
		// isNull is the only way to tell a null value from an empty one, since both read as empty
		// text.
		this.text = text == null ? "" : text;
	}

	/**
	 * @return true for the text of a null value
	 */
	public boolean isNull() {
		return isNull;
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return text;
	}
}
