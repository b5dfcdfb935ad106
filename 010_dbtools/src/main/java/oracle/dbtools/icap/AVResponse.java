/*
 * Pairs a scan verdict with an optional error text; the error is set only when the scanner could
 * not give a verdict.
 */
package oracle.dbtools.icap;

/**
 * The answer of a virus scan: its verdict, and what went wrong when the scanner failed.
 */
public final class AVResponse {

	private final AVStatus status;
	private final String error;

	public AVResponse(AVStatus status, String error) {
		this.status = status;
		this.error = error;
	}

	public AVStatus getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		// Example: "UNAVAILABLE: no answer"; with no error it is just the status name.
		return status + (error == null ? "" : ": " + error);
	}
}
