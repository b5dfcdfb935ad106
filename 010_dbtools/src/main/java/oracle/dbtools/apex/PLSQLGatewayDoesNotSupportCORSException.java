/*
 * A 403 for a cross-origin PL/SQL gateway request that is refused. It keeps the original forbidden
 * error as its cause and takes that error's reasons under the name Origin.
 */
package oracle.dbtools.apex;

import javax.servlet.ServletRequest;

import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

/**
 * A cross origin request to the PL/SQL gateway that the allowed origins do not cover (403).
 */
public class PLSQLGatewayDoesNotSupportCORSException extends ForbiddenException {
	private static final long serialVersionUID = 1L;

	public PLSQLGatewayDoesNotSupportCORSException(ServletRequest request, ForbiddenException cause) {
		super(cause, reasons(cause));
	}

	/**
	 * Copies the reasons built from the cause into an array, because the superclass constructor
	 * takes them as varargs.
	 */
	private static Reason[] reasons(ForbiddenException cause) {
		java.util.List<Reason> reasons = new java.util.ArrayList<>();
		for (Reason reason : Reason.reasons("Origin", cause)) {
			reasons.add(reason);
		}
		return reasons.toArray(new Reason[0]);
	}
}
