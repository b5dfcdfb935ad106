/*
 * An HTTP bad request raised when input cannot be read as a script; its message is wrapped as a
 * translatable reason under the name request.
 */
package oracle.dbtools.rest.script;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * Input, such as a script module or a REST-enabled SQL request body, that cannot be recognized as a
 * script; the request is answered as a bad request.
 */
public class InputRecognitionException extends BadRequestException {

	public InputRecognitionException(String message) {
		super(Reason.reason("request", new TranslatableMessage(message)));
	}

	/**
	 * Keeps the underlying failure as the cause, alongside the same reason.
	 */
	public InputRecognitionException(String message, Throwable cause) {
		super(cause, Reason.reason("request", new TranslatableMessage(message)));
	}

	private static final long serialVersionUID = 1L;
}
