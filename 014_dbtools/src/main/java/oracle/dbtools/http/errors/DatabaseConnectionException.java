/*
 * Exception that carries status code 571 and the SERVER_ERROR log level for one or several
 * reasons, and whose debug stack trace is always empty.
 */
package oracle.dbtools.http.errors;

public class DatabaseConnectionException extends ServletResponseException {
	private static final long serialVersionUID = -3719798909443933326L;

	public DatabaseConnectionException(Throwable cause, Reason reason ) {
		super(  571,
				SERVER_ERROR, // logLevel
				cause,
				reason
);
	}
	
	public DatabaseConnectionException(Throwable cause, Iterable<Reason> reasons ) {
		super(  571,
				SERVER_ERROR,
				cause,
				reasons 
);
	}
	
	@Override
	public String getDebugStackTrace() {
		return ( "" );
	}
}
