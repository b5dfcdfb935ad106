/*
 * Inserts rows read from an input stream into one table over the injected connection and writes a
 * text report of the outcome. batchLoad hands out a LoadBuilder, whose settings become a Load, and
 * Parms turns the request parameters into reading options. Load.load reads the column names,
 * switches off auto-commit, applies session formats and an optional truncate, then feeds rows to
 * one INSERT in batches, committing as it goes. Failed batches are retried row by row under
 * savepoints, and the caller's auto-commit setting is restored at the end.
 */
package oracle.dbtools.common.jdbc.batch;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.data.readservice.ReadService;
import oracle.dbtools.data.readservice.ReadServiceDelimited;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Loads rows into tables of the database the request's connection is on. Rows are inserted in
 * batches of {@link BatchLoadSettings#BATCH_ROWS} rows, committed every
 * {@link BatchLoadSettings#BATCHES_PER_COMMIT} batches and at the end. A batch that fails is
 * retried row by row so the rows in error can be reported and the others kept.
 */
@Provides
public class BatchLoadingProvider implements BatchLoading {

	@Inject
	public BatchLoadingProvider(Connection conn) {
		this.conn = conn;
	}

	@Override
	public BatchLoad.Builder batchLoad(String objectName) {
		return new LoadBuilder(conn, objectName);
	}

	private final Connection conn;
	private static final Logger LOG = Logger.getLogger(BatchLoadingProvider.class.getName());

	private static final class LoadBuilder implements BatchLoad.Builder {

		LoadBuilder(Connection conn, String objectName) {
			this.conn = conn;
			this.objectName = objectName;
		}

		@Override
		public BatchLoad build() {
			return new Load(this);
		}

		@Override
		public BatchLoad.Builder columnAliases(Map<String, String> columnAliases) {
			// A null map becomes an empty one so Load can iterate it without a check; parameters
			// does the same.
			this.columnAliases = columnAliases == null ? Collections.emptyMap() : columnAliases;
			return this;
		}

		@Override
		public BatchLoad.Builder parameters(ImmutableMap<String, String> parameters) {
			this.parameters = parameters == null ? Collections.emptyMap() : parameters;
			return this;
		}

		@Override
		public BatchLoad.Builder readServiceBuilder(ReadService.Builder readServiceBuilder) {
			this.readServiceBuilder = readServiceBuilder;
			return this;
		}

		@Override
		public BatchLoad.Builder readServiceType(ReadParmsAPI.SERVICE_TYPE type) {
			this.type = type;
			return this;
		}

		private Map<String, String> columnAliases = Collections.emptyMap();
		private final Connection conn;
		private final String objectName;
		private Map<String, String> parameters = Collections.emptyMap();
		private ReadService.Builder readServiceBuilder;
		private ReadParmsAPI.SERVICE_TYPE type = ReadParmsAPI.SERVICE_TYPE.DELIMITED;
	}

	/**
	 * The reading parameters taken from the request parameters.
	 */
	private static final class Parms implements ReadParmsDelimitedAPI {

		Parms(ReadParmsAPI.SERVICE_TYPE type, Map<String, String> parameters) {
			this.type = type;
			String delimiter = parameters.get(BatchLoadSettings.DELIMITER);
			this.delimiter = delimiter == null ? BatchLoadSettings.DELIMITER_DEFAULT : delimiter;
			String enclosures = parameters.get(BatchLoadSettings.ENCLOSURES);
			// No enclosures, or an empty value, gives double quotes on both sides. One character
			// is used for both sides, and two give left and right, so "[]" gives "[" and "]".
			// Characters after the second are ignored.
			if (enclosures == null || enclosures.isEmpty()) {
				left = "\"";
				right = "\"";
			} else if (enclosures.length() == 1) {
				left = enclosures;
				right = enclosures;
			} else {
				left = enclosures.substring(0, 1);
				right = enclosures.substring(1, 2);
			}
			String encoding = parameters.get(BatchLoadSettings.ENCODING);
			this.encoding = encoding == null || encoding.isBlank() ? BatchLoadSettings.ENCODING_DEFAULT : encoding;
			String columns = parameters.get(BatchLoadSettings.COLUMNS);
			// A columns parameter supplies the names, so the input is read as having no header
			// line.
			this.header = columns == null || columns.isBlank();
		}

		@Override
		public String getDelimiter() {
			return delimiter;
		}

		@Override
		public String getEncoding() {
			return encoding;
		}

		@Override
		public String getLeftEnclosure() {
			return left;
		}

		@Override
		public String getRightEnclosure() {
			return right;
		}

		@Override
		public SERVICE_TYPE getServiceType() {
			return type;
		}

		@Override
		public boolean hasHeader() {
			return header;
		}

		private final String delimiter;
		private final String encoding;
		private final boolean header;
		private final String left;
		private final String right;
		private final SERVICE_TYPE type;
	}

	private static final class Load implements BatchLoad {

		Load(LoadBuilder builder) {
			this.conn = builder.conn;
			this.objectName = builder.objectName;
			this.aliases = new HashMap<>();
			for (Map.Entry<String, String> alias : builder.columnAliases.entrySet()) {
				// Keys are upper-cased here and looked up upper-cased in columns, so "name",
				// "Name" and "NAME" in the input all match; the alias values are kept as written.
				aliases.put(alias.getKey().toUpperCase(Locale.ROOT), alias.getValue());
			}
			this.parameters = builder.parameters;
			this.parms = new Parms(builder.type, parameters);
			this.readServiceBuilder = builder.readServiceBuilder != null ? builder.readServiceBuilder : ReadServiceDelimited.builder();
		}

		@Override
		public void load(InputStream input, OutputStream output) throws IOException {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
			long start = System.currentTimeMillis();
			// Both values are clamped to at least 1. A zero or negative parameter therefore cannot
			// make every row its own flush, and batchesPerCommit can never be a modulo divisor of
			// zero.
			int batchRows = Math.max(1, BatchLoadSettings.intValue(parameters, BatchLoadSettings.BATCH_ROWS, BatchLoadSettings.BATCH_ROWS_DEFAULT));
			int batchesPerCommit = Math.max(1, BatchLoadSettings.intValue(parameters, BatchLoadSettings.BATCHES_PER_COMMIT, BatchLoadSettings.BATCHES_PER_COMMIT_DEFAULT));
			int errorsReported = BatchLoadSettings.intValue(parameters, BatchLoadSettings.ERRORS, BatchLoadSettings.ERRORS_DEFAULT);
			// -1, the value when the parameter is absent, means errors never stop the load;
			// errorsReported limits only how many row error lines are written.
			int errorsMax = BatchLoadSettings.intValue(parameters, BatchLoadSettings.ERRORS_MAX, -1);

			ReadService reader = readServiceBuilder.inputStream(input).parms(parms).responseLocales(List.of(Locale.getDefault())).build();
			int processed = 0;
			int inError = 0;
			int lastCommitted = 0;
			boolean stopped = false;
			// Starts true, so the finally block restores auto-commit on if reading the setting
			// itself fails.
			boolean autoCommit = true;
			try {
				autoCommit = conn.getAutoCommit();
				reader.open();
				reader.start();
				// The INSERT cannot be built without columns; with none, the method returns before
				// the transaction is touched.
				List<String> columns = columns(reader);
				if (columns.isEmpty()) {
					out.println("#ERROR No columns found in the input");
					out.println("FAILURE: Processed with errors");
					return;
				}
				conn.setAutoCommit(false);
				sessionFormats();
				// Only "true", in any case, truncates the table; any other value leaves existing
				// rows.
				if (Boolean.parseBoolean(parameters.get(BatchLoadSettings.TRUNCATE))) {
					try (Statement stmt = conn.createStatement()) {
						stmt.executeUpdate("TRUNCATE TABLE " + identifier(objectName));
					}
				}
				String sql = insert(columns);
				try (PreparedStatement ps = conn.prepareStatement(sql)) {
					List<Object[]> batch = new ArrayList<>();
					int batches = 0;
					while (!stopped && reader.hasMoreRows()) {
						Object[] row;
						try {
							row = reader.readline();
						} catch (DataFormatException e) {
							processed++;
							inError++;
							if (inError <= errorsReported) {
								out.println("#ERROR Row " + processed + ": " + e.getMessage());
							}
							// With errorsMax 5, loading stops once the sixth error is counted;
							// with errorsMax 0, the first error stops it.
							stopped = errorsMax >= 0 && inError > errorsMax;
							continue;
						}
						processed++;
						batch.add(row);
						if (batch.size() >= batchRows) {
							// processed minus the batch size is the row count before this batch,
							// so for the second 50-row batch firstRow is 50 and its third row is
							// reported as Row 53. errorsReported minus inError is how many error
							// lines may still be written: 50 allowed with 48 counted leaves 2.
							int failed = execute(ps, batch, columns.size(), processed - batch.size(), out, errorsReported - inError);
							inError += failed;
							batch.clear();
							stopped = errorsMax >= 0 && inError > errorsMax;
							// Only full batches are counted. With 10 batches of 50 rows, commits
							// follow rows 500, 1000 and so on. No commit happens once the limit is
							// passed, so those rows can still be rolled back.
							if (++batches % batchesPerCommit == 0 && !stopped) {
								conn.commit();
								lastCommitted = processed;
							}
						}
					}
					if (!batch.isEmpty() && !stopped) {
						inError += execute(ps, batch, columns.size(), processed - batch.size(), out, errorsReported - inError);
						stopped = errorsMax >= 0 && inError > errorsMax;
					}
				}
				// Passing the limit rolls back everything since the last periodic commit.
				// Otherwise the rest is committed and lastCommitted becomes the total processed.
				if (stopped) {
					conn.rollback();
					out.println("#ERROR Maximum number of errors exceeded, rows since the last commit were rolled back");
				} else {
					conn.commit();
					lastCommitted = processed;
				}
			} catch (SQLException | DataFormatException | RuntimeException e) {
				LOG.log(Level.FINE, e.getMessage(), e);
				try {
					conn.rollback();
				} catch (SQLException ignored) {
					// the original error is the one reported
				}
				out.println("#ERROR " + e.getMessage());
				inError = Math.max(inError, 1);
				stopped = true;
			} finally {
				try {
					// A failure to restore the setting is only logged, so it cannot replace the
					// load's own outcome.
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					LOG.log(Level.FINE, e.getMessage(), e);
				}
				reader.close();
			}
			long elapsed = System.currentTimeMillis() - start;
			out.println("#INFO Number of rows processed: " + processed);
			out.println("#INFO Number of rows in error: " + inError);
			out.println("#INFO Last row processed in final committed batch: " + lastCommitted);
			out.println("#INFO Elapsed time: " + elapsed + " ms");
			out.println(inError == 0 && !stopped ? "SUCCESS: Processed without errors" : "FAILURE: Processed with errors");
			out.flush();
		}

		/**
		 * Runs one batch; when it fails every row is run on its own so only the failing rows are
		 * lost. Returns the number of failing rows.
		 */
		private int execute(PreparedStatement ps, List<Object[]> batch, int columnCount, int firstRow, PrintWriter out,
				int reportable) throws SQLException {
			for (Object[] row : batch) {
				bind(ps, row, columnCount);
				ps.addBatch();
			}
			// The savepoint lets a failed batch be undone without losing earlier uncommitted
			// batches; when it is null, the rollback is skipped.
			java.sql.Savepoint batchSavepoint = savepoint();
			try {
				ps.executeBatch();
				release(batchSavepoint);
				return 0;
			} catch (BatchUpdateException e) {
				// Dropping the queued rows frees the statement for the single executions below.
				ps.clearBatch();
				if (batchSavepoint != null) {
					conn.rollback(batchSavepoint);
				}
			}
			int failed = 0;
			// Each row is rebound and run under its own savepoint, so a failing row is undone
			// alone while the rows around it stay. Failures are counted for the caller, and only
			// the first reportable of them are written, numbered from firstRow plus one.
			for (int i = 0; i < batch.size(); i++) {
				bind(ps, batch.get(i), columnCount);
				java.sql.Savepoint savepoint = savepoint();
				try {
					ps.executeUpdate();
					release(savepoint);
				} catch (SQLException e) {
					if (savepoint != null) {
						conn.rollback(savepoint);
					}
					failed++;
					if (failed <= reportable) {
						out.println("#ERROR Row " + (firstRow + i + 1) + ": " + e.getMessage());
					}
				}
			}
			return failed;
		}

		private java.sql.Savepoint savepoint() {
			try {
				// A driver that refuses savepoints, with SQLException or
				// UnsupportedOperationException, gives null, and callers then skip the rollback or
				// release.
				return conn.setSavepoint();
			} catch (SQLException | UnsupportedOperationException e) {
				return null;
			}
		}

		private void release(java.sql.Savepoint savepoint) {
			if (savepoint != null) {
				try {
					conn.releaseSavepoint(savepoint);
				} catch (SQLException | UnsupportedOperationException e) {
					// not every driver releases savepoints
				}
			}
		}

		private static void bind(PreparedStatement ps, Object[] row, int columnCount) throws SQLException {
			// Exactly columnCount parameters are bound: missing trailing fields become NULL and
			// extra fields are ignored. Empty strings are bound as NULL, and values that are not
			// strings go through setObject. The row {"1", ""} for three columns binds "1", NULL,
			// NULL.
			for (int c = 0; c < columnCount; c++) {
				Object value = c < row.length ? row[c] : null;
				if (value == null || (value instanceof String && ((String) value).isEmpty())) {
					ps.setNull(c + 1, Types.VARCHAR);
				} else if (value instanceof String) {
					ps.setString(c + 1, (String) value);
				} else {
					ps.setObject(c + 1, value);
				}
			}
		}

		/**
		 * The names of the columns loaded: from the columns parameter, or else from the input.
		 */
		private List<String> columns(ReadService reader) throws DataFormatException {
			List<String> names = new ArrayList<>();
			String given = parameters.get(BatchLoadSettings.COLUMNS);
			if (given != null && !given.isBlank()) {
				// The names are split on commas and trimmed, so "id, Name" gives "id" and "Name".
				// Null header names from the reader become empty, and identifier then quotes them
				// as "".
				for (String name : given.split(",")) {
					names.add(name.trim());
				}
			} else {
				String[] read = reader.getColumnNames();
				if (read != null) {
					for (String name : read) {
						names.add(name == null ? "" : name.trim());
					}
				}
			}
			List<String> columns = new ArrayList<>();
			for (String name : names) {
				// An alias value is quoted exactly, keeping its case, while other names go through
				// identifier. With the alias NAME to full_name, "id, Name" gives id and
				// "full_name".
				String column = aliases.get(name.toUpperCase(Locale.ROOT));
				columns.add(column != null ? quote(column) : identifier(name));
			}
			return columns;
		}

		/**
		 * Puts one marker per column, matching bind: columns ID and "full_name" on emp give INSERT
		 * INTO emp (ID, "full_name") VALUES (?, ?).
		 */
		private String insert(List<String> columns) {
			StringBuilder sql = new StringBuilder("INSERT INTO ").append(identifier(objectName)).append(" (");
			StringBuilder values = new StringBuilder(" VALUES (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sql.append(", ");
					values.append(", ");
				}
				sql.append(columns.get(i));
				values.append('?');
			}
			return sql.append(')').append(values).append(')').toString();
		}

		/**
		 * Sets the session's date formats from the request parameters; only the Oracle database has them.
		 */
		private void sessionFormats() throws SQLException {
			// Each pair links a request parameter to the session setting it controls; only
			// parameters that are present and not blank lead to an ALTER SESSION.
			String[][] formats = { { BatchLoadSettings.DATE_FORMAT, "NLS_DATE_FORMAT" },
					{ BatchLoadSettings.TIMESTAMP_FORMAT, "NLS_TIMESTAMP_FORMAT" },
					{ BatchLoadSettings.TIMESTAMP_TZ_FORMAT, "NLS_TIMESTAMP_TZ_FORMAT" } };
			for (String[] format : formats) {
				String value = parameters.get(format[0]);
				if (value != null && !value.isBlank()) {
					try (Statement stmt = conn.createStatement()) {
						// Single quotes in the value are doubled so it stays one literal:
						// YYYY-MM-DD gives ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD'.
						stmt.execute("ALTER SESSION SET " + format[1] + " = '" + value.replace("'", "''") + "'");
					}
				}
			}
		}

		/**
		 * A name as written in SQL: simple names are left for the database to resolve, others quoted.
		 */
		private static String identifier(String name) {
			// A name already wrapped in double quotes is used as is; the length check stops a lone
			// quote character from counting as both ends.
			if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
				return name;
			}
			StringBuilder sql = new StringBuilder();
			// Each dot-separated part is handled alone, and the -1 limit keeps empty parts. So
			// hr.emp stays hr.emp, hr.my table becomes hr."my table", and a trailing dot yields an
			// empty quoted part.
			for (String part : name.split("\\.", -1)) {
				if (sql.length() > 0) {
					sql.append('.');
				}
				sql.append(part.matches("[A-Za-z][A-Za-z0-9_$#]*") ? part : quote(part));
			}
			return sql.toString();
		}

		private static String quote(String name) {
			// Embedded double quotes are doubled, so a"b becomes "a""b".
			return '"' + name.replace("\"", "\"\"") + '"';
		}

		private final Map<String, String> aliases;
		private final Connection conn;
		private final String objectName;
		private final Map<String, String> parameters;
		private final Parms parms;
		private final ReadService.Builder readServiceBuilder;
	}
}
