/*
 * Turns a JDBC query into a JSON response. answer() prepares and binds the statement, runs it and
 * wraps items() in an outer object. items() walks the cursor and calls row() once per row, and
 * row() maps each column by its JDBC type. The writer is written to as it goes, so a caller of
 * items() must already have an object open and a caller of row() a place for a value.
 */
package oracle.dbtools.sdw.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes the rows of a query as JSON objects whose members are the columns, named by their lower
 * case labels: numbers as numbers, dates and timestamps in ISO 8601 (UTC), the rest as text.
 */
public final class ResultSetItems {

	private ResultSetItems() {
	}

	/**
	 * Answers the rows of a query, its parameters bound in order, as {@code {"items": [...]}}; a
	 * query that fails is answered as the database error.
	 */
	public static void answer(HttpServletResponse resp, JSONStreams json, Connection conn, String sql, String... parameters)
			throws IOException {
		// The statement and result set are closed by try-with-resources before the response is
		// flushed.
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				// Every parameter is bound as a string at positions 1, 2 and so on, in the order
				// given, so conversion to the column's type is left to the database.
				stmt.setString(i + 1, parameters[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				// The content type is set only after the query has run, so a query that fails
				// leaves the response untouched for the error path.
				resp.setContentType(ContentTypes.JSON.toString());
				JSONWriter jw = json.jsonWriter(resp.getWriter());
				jw.startObject();
				items(jw, rs);
				jw.endObject();
			}
		} catch (SQLException e) {
			// The database error is converted by handle() and rethrown, so it leaves this method
			// as an unchecked failure instead of an SQLException.
			throw JDBCServletResponseExceptions.handle(e);
		}
		resp.flushBuffer();
	}

	/**
	 * Writes {@code "items": [...]}, one object a row, into the object being written.
	 */
	public static void items(JSONWriter jw, ResultSet rs) throws SQLException {
		jw.propertyName("items");
		jw.startArray();
		while (rs.next()) {
			row(jw, rs);
		}
		jw.endArray();
	}

	/**
	 * Writes the current row as an object.
	 */
	public static void row(JSONWriter jw, ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		jw.startObject();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Labels are lower-cased with Locale.ROOT, so LAST_DDL_TIME becomes last_ddl_time
			// whatever the default locale is; two labels that differ only in case give the same
			// member name.
			jw.propertyName(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
			switch (md.getColumnType(i)) {
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.BIGINT:
			case Types.DOUBLE:
			case Types.FLOAT:
				// Every listed numeric type, floating ones included, is read as a BigDecimal, so
				// the writer always receives the same Number type.
				Number number = rs.getBigDecimal(i);
				if (number == null) {
					jw.nullValue();
				} else {
					jw.value(number);
				}
				break;
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				Timestamp time = rs.getTimestamp(i);
				if (time == null) {
					jw.nullValue();
				} else {
					// Instant.toString() prints ISO 8601 with a trailing Z. getTimestamp without a
					// Calendar reads a zoneless DATE in the JVM's default zone before it is
					// shifted to UTC.
					jw.value(time.toInstant().toString());
				}
				break;
			default:
				// Character types and every type not listed above fall back to the driver's string
				// form.
				String text = rs.getString(i);
				if (text == null) {
					jw.nullValue();
				} else {
					jw.value(text);
				}
			}
		}
		jw.endObject();
	}
}
