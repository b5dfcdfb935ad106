/*
 * Exception carrying status code 504 and the SERVER_ERROR log level, with a cause and any number
 * of reasons.
 */
package oracle.dbtools.http.errors;

public class GatewayTimeoutException extends ServletResponseException {
	private static final long serialVersionUID = -2354272235861556298L;

	public GatewayTimeoutException( Throwable cause, Reason... reasons ) {
		super(  504,
			    SERVER_ERROR, // logLevel
			    cause,
			    reasons );
	}
}
