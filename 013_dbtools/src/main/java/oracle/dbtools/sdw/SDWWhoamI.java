/*
 * Answers who the current user is as one JSON object. It holds the signed-in principal's name and
 * that principal's roles when it carries any. A session member holds the database user and current
 * schema, both read from DUAL in one query. The response is started only after that query has run.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.HasRolesPrincipal;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * Who the SQL workshop's user is: the signed in user and its roles, and the database user and
 * schema its statements run as.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/whoami/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWWhoamI extends HttpServlet {

	/**
	 * DUAL has exactly one row, so one next() reaches both values.
	 */
	private static final String SESSION = "SELECT SYS_CONTEXT('USERENV', 'SESSION_USER') AS DATABASE_USER, "
			+ "SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') AS SCHEMA_NAME FROM DUAL";
	private static final long serialVersionUID = -2771650389424961208L;

	private final Connection conn;
	private final JSONStreams json;

	@Inject
	SDWWhoamI(Connection conn, JSONStreams json) {
		this.conn = conn;
		this.json = json;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Set before getWriter, so the writer follows this content type.
		resp.setContentType(ContentTypes.JSON.toString());
		JSONWriter jw = json.jsonWriter(resp.getWriter());
		Principal user = req.getUserPrincipal();
		try (PreparedStatement stmt = conn.prepareStatement(SESSION); ResultSet rs = stmt.executeQuery()) {
			// Its result is not checked, since the query on DUAL returns one row.
			rs.next();
			jw.startObject();
			// getUserPrincipal is null when nobody is signed in.
			jw.property("user", user == null ? null : user.getName());
			jw.propertyName("roles").startArray();
			// Any other principal type gives an empty roles array, never a missing member.
			if (user instanceof HasRolesPrincipal) {
				for (String role : ((HasRolesPrincipal) user).roles()) {
					jw.value(role);
				}
			}
			jw.endArray();
			jw.propertyName("session");
			// ResultSetItems.row writes the current row, DATABASE_USER and SCHEMA_NAME, as the
			// value of session.
			ResultSetItems.row(jw, rs);
			jw.endObject();
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
		resp.flushBuffer();
	}
}
