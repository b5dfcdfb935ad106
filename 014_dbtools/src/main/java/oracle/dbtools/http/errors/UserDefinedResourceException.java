/*
 * Signals status 555 with the USER_ERROR argument; when no reasons are given, they are built from
 * the cause under the key error.
 */
package oracle.dbtools.http.errors;

/**
 * A resource defined by the user failed while producing its response (555).
 */
public class UserDefinedResourceException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public UserDefinedResourceException(Throwable cause, Reason... reasons) {
		super(555, USER_ERROR, cause, reasons.length == 0 ? Reason.reasons("error", cause) : java.util.Arrays.asList(reasons));
	}
}
