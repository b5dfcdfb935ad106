/*
 * CharSequence base in which every method, equality and the hash go through toString, so a
 * subclass that computes its text by overriding toString gets all of them. The hash equals the
 * String hash of the same text, so an instance and an equal String hash alike.
 */
package oracle.dbtools.common.util;

import java.io.Serializable;

/**
 * Base of value types that are a piece of text. The text is either given on construction or, with
 * the constructor without arguments, is whatever the subclass's {@link #toString()} returns. Two
 * instances, or an instance and any other {@link CharSequence}, are equal when their text is.
 */
public abstract class CharSequenceMixin implements CharSequence, Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;

	/**
	 * For subclasses that compute their text in {@link #toString()}.
	 */
	protected CharSequenceMixin() {
		// With this constructor toString returns null unless a subclass overrides it, and then
		// length, charAt, equals and hashCode throw NullPointerException.
		this.text = null;
	}

	protected CharSequenceMixin(CharSequence text) {
		// Stored as a String, so later changes to a mutable argument such as a StringBuilder are
		// not seen.
		this.text = text.toString();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// contentEquals compares characters, so an instance equals a String or a StringBuilder
			// holding the same text.
			return toString().contentEquals((CharSequence) obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
