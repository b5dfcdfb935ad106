/*
 * An immutable record of one failed gateway request: the procedure, the error text and when it
 * happened.
 */
package oracle.dbtools.apex.statistics;

import java.util.Date;

/**
 * An error of a PL/SQL gateway request, kept for the statistics page.
 */
public final class ErrorMessage {

	private final String procedure;
	private final String message;
	private final Date time;

	public ErrorMessage(String procedure, String message, Date time) {
		this.procedure = procedure;
		this.message = message;
		this.time = time;
	}

	public String getProcedure() {
		return procedure;
	}

	public String getMessage() {
		return message;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public String toString() {
		// Renders the Date in its default form, followed by "procedure: message".
		return time + " " + procedure + ": " + message;
	}
}
