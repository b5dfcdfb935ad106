/*
 * Describes an export of a request's results as a read-only set of options. Instances are made
 * through the Builder, whose setters each return the builder so that calls can be chained before
 * build.
 */
package oracle.dbtools.rest.script.model;

/**
 * How the results of a request are exported: the format and its options.
 */
public interface ExportDetails {

	String dataName();

	String delimiter();

	String encoding();

	String format();

	/**
	 * Boxed, like the other flags, so that an option not given can be told apart from false.
	 */
	Boolean header();

	Boolean isCompressed();

	Boolean isDeployCloud();

	Boolean isInsertCommit();

	Boolean isQuerySaved();

	String leftEnclosure();

	String lineTerminator();

	String queryName();

	String rightEnclosure();

	/**
	 * A Number, so any numeric type can be supplied, and it may be null when not given.
	 */
	Number rowInterval();

	Boolean separateDataFile();

	String tableName();

	/**
	 * Builds {@link ExportDetails} instances.
	 */
	interface Builder {

		ExportDetails build();

		Builder dataName(String dataName);

		Builder delimiter(String delimiter);

		Builder encoding(String encoding);

		Builder format(String format);

		Builder header(Boolean header);

		Builder isCompressed(Boolean isCompressed);

		Builder isDeployCloud(Boolean isDeployCloud);

		Builder isInsertCommit(Boolean isInsertCommit);

		Builder isQuerySaved(Boolean isQuerySaved);

		Builder leftEnclosure(String leftEnclosure);

		Builder lineTerminator(String lineTerminator);

		Builder queryName(String queryName);

		Builder rightEnclosure(String rightEnclosure);

		Builder rowInterval(Number rowInterval);

		Builder separateDataFile(Boolean separateDataFile);

		Builder tableName(String tableName);
	}
}
