/*
 * Signals 412 with the USER_ERROR argument and the given reasons; no constructor takes a cause.
 */
package oracle.dbtools.http.errors;

/**
 * 412 Precondition Failed: the entity tag in If-Match does not match the resource.
 */
public class PreConditionFailedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public PreConditionFailedException(Reason... reasons) {
		super(412, USER_ERROR, reasons);
	}
}
