package oracle.dbtools.common.util;

import java.io.Serializable;

/**
 * Base of value types that are a piece of text. The text is fixed on construction; two instances,
 * or an instance and any other {@link CharSequence}, are equal when their text is.
 */
public abstract class CharSequenceMixin implements CharSequence, Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;

	protected CharSequenceMixin(CharSequence text) {
		this.text = text.toString();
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
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return text.contentEquals((CharSequence) obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
