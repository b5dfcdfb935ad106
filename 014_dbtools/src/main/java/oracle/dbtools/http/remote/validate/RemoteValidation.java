/*
 * Holds one boolean answer, fixed at construction and read directly by code in the package.
 */
package oracle.dbtools.http.remote.validate;

/**
 * The answer of the remote validation service for one request.
 */
class RemoteValidation {

	/**
	 * Whether the service accepts the request.
	 */
	final boolean valid;

	RemoteValidation(boolean valid) {
		this.valid = valid;
	}
}
