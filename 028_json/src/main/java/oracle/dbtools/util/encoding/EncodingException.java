/*
 * A checked exception for data that cannot be encoded, carrying a message and optionally its
 * cause.
 */
package oracle.dbtools.util.encoding;

/**
 * Data cannot be encoded.
 */
public class EncodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncodingException(String message) {
		super(message);
	}

	public EncodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
