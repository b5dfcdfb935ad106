/*
 * An unchecked exception for failed JSON input or output, with constructors for a message, a
 * cause, or both.
 */
package oracle.dbtools.plugin.api.json;

/**
 * An unchecked failure to read or write JSON. The cause is usually an {@link java.io.IOException}.
 */
public class JSONIOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONIOException(String message) {
		super(message);
	}

	public JSONIOException(Throwable cause) {
		super(cause);
	}

	public JSONIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
