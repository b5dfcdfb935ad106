/*
 * Jackson builds this request from the JSON body through Builder, which validates the snapshot
 * name and mode as they are set. A mode that fails validation is a bad request before any
 * statement exists. The HTTP method is then given by setOperation, and createQuery turns the three
 * values into one alter pluggable database statement. For example, PUT with mode every 2 hours
 * gives "alter pluggable database snapshot mode EVERY 2 HOURS". getGetScript tells the caller
 * whether to return that text rather than run it.
 */
package oracle.dbtools.dbapi.pdbsnapshot;

import java.util.Locale;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * A request about the snapshots of the current pluggable database: POST takes the snapshot named,
 * DELETE drops it, and PUT sets the snapshot mode (MANUAL, NONE, or EVERY n MINUTES or HOURS).
 */
@JsonDeserialize(builder = PdbSnapshotRequest.Builder.class)
public class PdbSnapshotRequest {

	/**
	 * Copies the builder's values once. Only operation can change afterwards, through
	 * setOperation.
	 */
	private PdbSnapshotRequest(Builder builder) {
		this.snapshotName = builder.snapshotName;
		this.snapshotMode = builder.snapshotMode;
		this.getScript = builder.getScript;
		this.operation = builder.operation;
	}

	/**
	 * The statement carrying out the request.
	 *
	 * @throws BadRequestException when the operation lacks what it needs
	 */
	public StringBuilder createQuery() {
		StringBuilder query = new StringBuilder("alter pluggable database ");
		// A null operation becomes the empty string so that the switch reaches the default case
		// and reports an invalid operation. Upper-casing with the root locale lets "post" select
		// POST under any default locale.
		String method = operation == null ? "" : operation.toUpperCase(Locale.ROOT);
		switch (method) {
		case "POST":
			query.append("snapshot");
			// POST needs no name: without one the statement is "alter pluggable database
			// snapshot". With the name snap1 it is "alter pluggable database snapshot snap1".
			if (snapshotName != null) {
				query.append(' ').append(snapshotName);
			}
			break;
		case "DELETE":
			// DELETE must name the snapshot to drop, so a missing name is reported as the required
			// parameter snapshot_name.
			if (snapshotName == null) {
				throw required(SNAPSHOT_NAME);
			}
			query.append("drop snapshot ").append(snapshotName);
			break;
		case "PUT":
			// PUT needs a mode. The builder leaves it null when the body gives none or gives null.
			if (snapshotMode == null) {
				throw required(SNAPSHOT_MODE);
			}
			query.append("snapshot mode ").append(snapshotMode);
			break;
		default:
			throw invalid("operation");
		}
		return query;
	}

	/**
	 * Whether the statement is to be returned rather than run; null when not said.
	 */
	public Boolean getGetScript() {
		return getScript;
	}

	public String getSnapshotMode() {
		return snapshotMode;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	/**
	 * The HTTP method of the request, which decides the statement.
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * Uses message InvalidParameter for a value that is present but wrong. required uses
	 * ParameterIsRequired for a missing one. Both name the parameter.
	 */
	private static BadRequestException invalid(String parameter) {
		return new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
				"InvalidParameter", "Invalid request parameters", new Object[] { parameter })));
	}

	private static BadRequestException required(String parameter) {
		return new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
				"ParameterIsRequired", "Invalid request parameters", new Object[] { parameter })));
	}

	public static final String SNAPSHOT_MODE = "snapshot_mode";
	public static final String SNAPSHOT_NAME = "snapshot_name";

	/**
	 * Matches the whole value, ignoring case and surrounding blanks, with 1 to 6 digits for the
	 * interval. " every 15 minutes " passes. "EVERY 1234567 HOURS" and "SOMETIMES" fail.
	 */
	private static final Pattern MODE = Pattern.compile("(?i)\\s*(MANUAL|NONE|EVERY\\s+[0-9]{1,6}\\s+(MINUTES|HOURS))\\s*");

	private final Boolean getScript;
	private String operation;
	private final String snapshotMode;
	private final String snapshotName;

	/**
	 * Builds {@link PdbSnapshotRequest} instances, from JSON bodies too.
	 */
	@JsonPOJOBuilder(withPrefix = "set")
	@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
	public static class Builder {

		public PdbSnapshotRequest build() {
			return new PdbSnapshotRequest(this);
		}

		/**
		 * With the set prefix and snake case naming, Jackson maps get_script, operation,
		 * snapshot_mode and snapshot_name in the body to these setters.
		 */
		public Builder setGetScript(Boolean getScript) {
			this.getScript = getScript;
			return this;
		}

		public Builder setOperation(String operation) {
			this.operation = operation;
			return this;
		}

		/**
		 * @throws BadRequestException when the mode is not MANUAL, NONE or EVERY n MINUTES or HOURS
		 */
		public Builder setSnapshotMode(String snapshotMode) {
			// Null skips validation and leaves the mode unset. The lack of a mode is reported by
			// createQuery only when the operation is PUT.
			if (snapshotMode != null) {
				if (!MODE.matcher(snapshotMode).matches()) {
					throw invalid(SNAPSHOT_MODE);
				}
				// The stored form is trimmed and upper case, so " every 2 hours" becomes "EVERY 2
				// HOURS". Inner blanks stay as given.
				this.snapshotMode = snapshotMode.trim().toUpperCase(Locale.ROOT);
			}
			return this;
		}

		/**
		 * @throws BadRequestException when the name is not a simple identifier
		 */
		public Builder setSnapshotName(String snapshotName) {
			if (snapshotName != null) {
				// The name must be a simple identifier, or a bad request is thrown. Once it
				// passes, it is stored unchanged and appended to the statement as is.
				ParameterValidateHelper.validateRestrictNames(snapshotName, SNAPSHOT_NAME);
				this.snapshotName = snapshotName;
			}
			return this;
		}

		private Boolean getScript;
		private String operation;
		private String snapshotMode;
		private String snapshotName;
	}
}
