/*
 * Copies the valid flag out of a RemoteValidation when built, then exposes it through isValid and
 * toString.
 */
package oracle.dbtools.http.remote.validate;

/**
 * Whether the remote validation service accepted a request.
 */
public class RemoteValidationConstraint {

	private final boolean valid;

	RemoteValidationConstraint(RemoteValidation validation) {
		this.valid = validation.valid;
	}

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		return "RemoteValidationConstraint [valid=" + valid + "]";
	}
}
