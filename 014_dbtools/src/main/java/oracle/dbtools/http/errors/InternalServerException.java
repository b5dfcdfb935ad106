/*
 * Exception carrying status code 500 whose debug stack trace is always empty; the log level is
 * SERVER_ERROR by default when a cause is given and SEVERE when only reasons are.
 */
package oracle.dbtools.http.errors;

import java.util.logging.Level;

public class InternalServerException extends ServletResponseException {
	private static final long serialVersionUID = -3227169226665590423L;

	public InternalServerException( Throwable cause, Reason... reasons ) {
		this(  SERVER_ERROR, // logLevel
			    cause,
			    reasons );
	}

	public InternalServerException( Level logLevel, Throwable cause, Reason... reasons ) {
		super(  500,
			    logLevel,
			    cause,
			    reasons );
	}

	public InternalServerException( Reason... reasons ) {
		super(  500,
			    Level.SEVERE,
			    // logLevel
			    reasons );
	}
	
	@Override
	public String getDebugStackTrace() {
		return ( "" );
	}
}
