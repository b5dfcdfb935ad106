/*
 * A checked exception with only the standard constructors, holding no state of its own beyond
 * message and cause.
 */
package oracle.dbtools.extension.apex.exceptions;

/**
 * The output buffer of the session is not set up, so the export cannot be written.
 */
public class OutputBufferNotInitialized extends Exception {

	private static final long serialVersionUID = 1L;

	public OutputBufferNotInitialized() {
		super();
	}

	public OutputBufferNotInitialized(String message) {
		super(message);
	}

	public OutputBufferNotInitialized(String message, Throwable cause) {
		super(message, cause);
	}
}
