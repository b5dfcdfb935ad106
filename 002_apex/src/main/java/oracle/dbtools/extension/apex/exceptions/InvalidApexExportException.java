package oracle.dbtools.extension.apex.exceptions;

/**
 * The options of an APEX export do not name what to export, or ask for what cannot be exported.
 */
public class InvalidApexExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidApexExportException() {
		super();
	}

	public InvalidApexExportException(String message) {
		super(message);
	}

	public InvalidApexExportException(String message, Throwable cause) {
		super(message, cause);
	}
}
