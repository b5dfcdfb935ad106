/*
 * Answers a GET for one scheduler job, program or schedule with a JSON object built from that
 * object's row in the matching dictionary view. doGet maps the type segment through kind to a view
 * and name column. It selects the row for the owner and name segments and writes each non-null
 * column as a text member. text writes date columns as UTC instants, which SchedulingDDLGen can
 * parse back. kind also serves as the type check of SchedulingDDLGen.
 */
package oracle.dbtools.scheduling;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * A scheduler object (a job, program or schedule) as the scheduler's dictionary describes it: one
 * JSON object whose members are the dictionary's columns in lower case, each value as text (dates
 * in ISO 8601, UTC), with {@code &} and {@code '} written as {@code &amp;} and {@code &apos;}.
 * {@link SchedulingDDLGen} reads this form back.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/scheduling/:type/:owner/:name", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SchedulingObject extends HttpServlet {

	/** The dictionary view and name column of each kind of object. */
	static final Map<String, String[]> KINDS = Map.of("job", new String[] { "ALL_SCHEDULER_JOBS", "JOB_NAME" },
			"program", new String[] { "ALL_SCHEDULER_PROGRAMS", "PROGRAM_NAME" },
			"schedule", new String[] { "ALL_SCHEDULER_SCHEDULES", "SCHEDULE_NAME" });
	private static final long serialVersionUID = 2839402185521796671L;

	private final Connection conn;
	private final JSONStreams json;
	private final PathTemplates pathTemplates;

	@Inject
	SchedulingObject(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		this.conn = conn;
		this.json = json;
		this.pathTemplates = pathTemplates;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Map<String, String> path = pathTemplates.matchedTemplate(req).parameters(true);
		// Throws NotFoundException before any SQL runs when the type is unknown.
		String[] kind = kind(path.get("type"));
		// The view and column names come only from KINDS, so only owner and name are bound; both
		// are compared exactly, case included.
		try (PreparedStatement stmt = conn.prepareStatement("SELECT * FROM " + kind[0] + " WHERE OWNER = ? AND " + kind[1] + " = ?")) {
			stmt.setString(1, path.get("owner"));
			stmt.setString(2, path.get("name"));
			try (ResultSet rs = stmt.executeQuery()) {
				// No row means no such object is visible to the session; beyond the first row,
				// nothing is read.
				if (!rs.next()) {
					throw new NotFoundException();
				}
				// Set only once the row exists, so a not-found answer never starts as JSON.
				resp.setContentType(ContentTypes.JSON.toString());
				JSONWriter jw = json.jsonWriter(resp.getWriter());
				jw.startObject();
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// A null column gives no member at all rather than a JSON null.
					String text = text(rs, i, md.getColumnType(i));
					if (text != null) {
						// REPEAT_INTERVAL becomes repeat_interval. & is replaced first so that the
						// &apos; added next is not escaped again: O'Neil & Co becomes O&apos;Neil
						// &amp; Co.
						jw.property(md.getColumnLabel(i).toLowerCase(Locale.ROOT), text.replace("&", "&amp;").replace("'", "&apos;"));
					}
				}
				jw.endObject();
			}
		} catch (SQLException e) {
			// Turns the SQLException into an HTTP error through JDBCServletResponseExceptions.
			throw JDBCServletResponseExceptions.handle(e);
		}
		resp.flushBuffer();
	}

	private static String text(ResultSet rs, int column, int type) throws SQLException {
		// DATE columns are read as timestamps too, so every date-like column is written the same
		// way.
		if (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
			Timestamp time = rs.getTimestamp(column);
			// A Timestamp carries no zone, and Instant.toString writes UTC with a Z, so 12:00 at
			// +02:00 comes out as 10:00 with Z.
			return time == null ? null : time.toInstant().toString();
		}
		return rs.getString(column);
	}

	/**
	 * @throws NotFoundException when the type is not job, program or schedule
	 */
	static String[] kind(String type) {
		// JOB, Job and job all reach the same entry; null counts as unknown.
		String[] kind = type == null ? null : KINDS.get(type.toLowerCase(Locale.ROOT));
		if (kind == null) {
			throw new NotFoundException(Reason.reason("type",
					new TranslatableMessage("The scheduler object type must be job, program or schedule.")));
		}
		return kind;
	}
}
