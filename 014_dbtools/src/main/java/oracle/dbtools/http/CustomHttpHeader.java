/*
 * Carries a header name as a CharSequence, with every CharSequence method delegating to the stored
 * text, and matches() comparing names without regard to case.
 */
package oracle.dbtools.http;

/**
 * Header names this product adds to responses.
 */
public enum CustomHttpHeader implements CharSequence {
	/**
	 * Carries the error reasons of an error response.
	 */
	ERROR_REASON("Error-Reason");

	private final String text;

	CustomHttpHeader(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}

	public boolean matches(CharSequence name) {
		// A null name never matches, and case is ignored, so error-reason matches ERROR_REASON.
		return name != null && text.equalsIgnoreCase(name.toString());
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
