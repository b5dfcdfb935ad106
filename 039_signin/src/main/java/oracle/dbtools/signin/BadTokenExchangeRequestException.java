/*
 * A 400 error for a refused token exchange, carrying its numeric error code both in the message
 * text and as a field callers can read.
 */
package oracle.dbtools.signin;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * 400 Bad Request: the token offered for exchange is malformed or was refused.
 */
public class BadTokenExchangeRequestException extends BadRequestException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/**
	 * @param errorCode the product error number of the failure
	 */
	public BadTokenExchangeRequestException(int errorCode) {
		// The reason is tied to the "token" field, and the code goes into {0} as text, so code 17
		// reads "(error 17)".
		super(Reason.reason("token", new TranslatableMessage(SignInMessages.class, SignInMessages.BAD_TOKEN_EXCHANGE_REQUEST,
				"The token offered for exchange is not valid (error {0})", String.valueOf(errorCode))));
		this.errorCode = errorCode;
	}

	public int errorCode() {
		return errorCode;
	}
}
