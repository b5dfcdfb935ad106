/*
 * Names the request parameters a batch load reads and their default values, and parses the integer
 * ones. The class is abstract with a private constructor, so it is never instantiated. The names
 * are keys of the map given to BatchLoad.Builder.parameters, and a default applies when its key is
 * missing.
 */
package oracle.dbtools.common.jdbc.batch;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The request parameters a batch load understands, and their defaults.
 */
@Provides
public abstract class BatchLoadSettings {

	/** Number of batches loaded between commits. */
	public static final String BATCHES_PER_COMMIT = "batchesPerCommit";
	/**
	 * With the defaults of 10 batches of 50 rows, a commit happens every 500 rows.
	 */
	public static final int BATCHES_PER_COMMIT_DEFAULT = 10;
	/** Number of rows in each batch sent to the database. */
	public static final String BATCH_ROWS = "batchRows";
	public static final int BATCH_ROWS_DEFAULT = 50;
	/** Column names of the input, in order, separated by commas; when given the input has no header line. */
	public static final String COLUMNS = "columns";
	/** Format of DATE values in the input. */
	public static final String DATE_FORMAT = "dateFormat";
	/** Separator of fields in delimited input. */
	public static final String DELIMITER = "delimiter";
	public static final String DELIMITER_DEFAULT = ",";
	/** One or two characters: the opening and closing enclosure of fields. */
	public static final String ENCLOSURES = "enclosures";
	/** Number of erroneous rows reported in the response. */
	public static final String ERRORS = "errors";
	public static final int ERRORS_DEFAULT = 50;
	/** Number of erroneous rows after which loading stops; unlimited when absent. */
	public static final String ERRORS_MAX = "errorsMax";
	/** Character encoding of the input. */
	public static final String ENCODING = "encoding";
	public static final String ENCODING_DEFAULT = "UTF-8";
	/** Format of TIMESTAMP values in the input. */
	public static final String TIMESTAMP_FORMAT = "timestampFormat";
	/** Format of TIMESTAMP WITH TIME ZONE values in the input. */
	public static final String TIMESTAMP_TZ_FORMAT = "timestampTZFormat";
	/** When true every row of the table is removed before loading. */
	public static final String TRUNCATE = "truncate";

	private BatchLoadSettings() {
	}

	/**
	 * The integer value of a parameter, or the default when absent or not a number.
	 */
	static int intValue(java.util.Map<String, String> parameters, String name, int defaultValue) {
		// A blank value counts as absent, and surrounding spaces are trimmed. " 25 " gives 25,
		// while "25 rows" or "3000000000", which is too large for an int, gives the default. No
		// range is enforced here, so callers clamp where they need to.
		String value = parameters.get(name);
		if (value == null || value.isBlank()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
