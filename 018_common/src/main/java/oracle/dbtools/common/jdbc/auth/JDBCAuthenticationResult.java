/*
 * Immutable holder for the outcome of a JDBC credential check, pairing an AuthResult status with
 * the authenticated schema and any exception raised; unknown() supplies the outcome with neither.
 */
package oracle.dbtools.common.jdbc.auth;

public class JDBCAuthenticationResult {

	private final JDBCAuthenticatedSchema authenticatedSchema;
	private final Exception error;
	private final AuthResult result;

	public JDBCAuthenticationResult(JDBCAuthenticatedSchema authenticatedSchema, Exception error, AuthResult result) {
		this.authenticatedSchema = authenticatedSchema;
		this.error = error;
		this.result = result;
	}

	public static JDBCAuthenticationResult unknown()
	{
		return new JDBCAuthenticationResult(null, null, AuthResult.UNKNOWN);
	}
	
	public JDBCAuthenticatedSchema getAuthenticatedSchema(){ return authenticatedSchema;}
	public AuthResult getAuthResult(){return result;}
	public Exception getException(){return error;}

	/**
	 * UNKNOWN is the status unknown() uses when no decision was reached.
	 */
	public enum AuthResult {
		AUTHENTICATED,
		INVALID_CREDENTIALS,
		UNKNOWN
	}
}
