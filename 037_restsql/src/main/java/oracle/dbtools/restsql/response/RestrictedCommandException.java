package oracle.dbtools.restsql.response;

/**
 * Throw this exception to prevent a command from running, when
 * its execution is outside what is allowed for a given user in a given 
 * context. 
 *
 */
public class RestrictedCommandException extends Exception {
	
	/**
	 * Code reported to the caller alongside the message, fixed at construction.
	 */
	private final int errorCode;
	/**
	 * Used by the constructors that take no explicit code, so every instance carries a code.
	 */
	private static final int DEFAULT_ERROR_CODE = 738;
    public RestrictedCommandException(String message) {
        super(message);
        errorCode = DEFAULT_ERROR_CODE;
    }

    public RestrictedCommandException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    } 
     
    public RestrictedCommandException(String message, Throwable cause) {
        super(message,cause);
        errorCode = DEFAULT_ERROR_CODE;
    }
    
    public RestrictedCommandException(String message, Throwable cause, int errorCode) {
        super(message,cause);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode(){
    	return errorCode;
	}
    
    @Override
    public String toString()
    {
    	// Includes both the code and the message so a single logged line identifies the
    	// restriction; the message may print as null when none was given.
    	return String.format("RestrictedCommandException [errorCode=%d, message=%s]", errorCode, getMessage());
    }
}
