/*
 * Describes a load of rows from an input stream into one table, set up through a Builder. The
 * builder collects column aliases, request parameters and the reader to use, and build fixes them
 * into a BatchLoad. load then consumes the input and writes the report. Settings that are not
 * given fall back to delimited text and to the defaults in BatchLoadSettings.
 */
package oracle.dbtools.common.jdbc.batch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadService;

/**
 * A load of rows, read from delimited text or JSON, into a table. The outcome is written as text:
 * {@code #ERROR} lines for rows that failed, {@code #INFO} lines with the counts, and a final
 * {@code SUCCESS:} or {@code FAILURE:} line.
 */
public interface BatchLoad {

	/**
	 * Reads the rows from the input and inserts them, writing the report to the output.
	 */
	void load(InputStream input, OutputStream output) throws IOException;

	/**
	 * Builds {@link BatchLoad} instances.
	 */
	interface Builder {

		BatchLoad build();

		/**
		 * Maps the names the input uses for columns to the names of the columns.
		 */
		Builder columnAliases(Map<String, String> columnAliases);

		/**
		 * The request parameters tuning the load, see {@link BatchLoadSettings}.
		 */
		Builder parameters(ImmutableMap<String, String> parameters);

		/**
		 * The reader of the input; delimited text when not set.
		 */
		Builder readServiceBuilder(ReadService.Builder readServiceBuilder);

		/**
		 * The form of the input; delimited text when not set.
		 */
		Builder readServiceType(ReadParmsAPI.SERVICE_TYPE type);
	}
}
