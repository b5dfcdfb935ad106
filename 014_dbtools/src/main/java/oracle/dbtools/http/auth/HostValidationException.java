package oracle.dbtools.http.auth;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

/**
 * Raised when a request's Host header does not pass the host header filter.
 */

public class HostValidationException extends ForbiddenException {

	
	private static final long serialVersionUID = -8904667861028931988L;

	/**
	 * A forbidden reason tied to "URL", using the HostHeaderFilterNotPassed message, which takes
	 * no arguments.
	 */
	public HostValidationException() {
		super(Reason.reason("URL",   new TranslatableMessage(HttpMessages.class, HttpMessages.HostHeaderFilterNotPassed, "", new Object[0])));
	}

}
