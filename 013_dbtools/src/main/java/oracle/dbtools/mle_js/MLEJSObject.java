/*
 * Looks up one MLE module or environment by owner and name, then answers its dictionary row and
 * its creation DDL as one JSON object. doGet maps the type segment through KINDS to a view, name
 * column and metadata type, and answers 404 for an unknown type. It reads the row and answers 404
 * if it is missing. While the row's result set is still open, it calls ddl on the same connection,
 * then writes {"object": row, "ddl": text}.
 */
package oracle.dbtools.mle_js;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * A JavaScript object of the database's multilingual engine, a module or an environment: its
 * dictionary row and, as {@code ddl}, the statement that creates it.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/mle/:type/:owner/:name", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class MLEJSObject extends HttpServlet {

	/** The dictionary view, name column and metadata object type of each kind of object. */
	private static final Map<String, String[]> KINDS = Map.of("module", new String[] { "ALL_MLE_MODULES", "MODULE_NAME", "MLE_MODULE" },
			"env", new String[] { "ALL_MLE_ENVS", "ENV_NAME", "MLE_ENV" });
	/**
	 * DUAL gives exactly one row. The placeholders take type, name and owner in that order, which
	 * is why ddl binds the name before the owner.
	 */
	private static final String DDL = "SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL";
	private static final long serialVersionUID = -6183626990640591305L;

	private final Connection conn;
	private final JSONStreams json;
	private final PathTemplates pathTemplates;

	@Inject
	MLEJSObject(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		this.conn = conn;
		this.json = json;
		this.pathTemplates = pathTemplates;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Map<String, String> path = pathTemplates.matchedTemplate(req).parameters(true);
		String type = path.get("type");
		// Lower-casing with Locale.ROOT lets MODULE or Env match their keys; a type outside the
		// map, or no type at all, leaves kind null.
		String[] kind = type == null ? null : KINDS.get(type.toLowerCase(Locale.ROOT));
		if (kind == null) {
			throw new NotFoundException(Reason.reason("type", new TranslatableMessage("The MLE object type must be module or env.")));
		}
		// Only the view and column names from KINDS are joined into the text, while owner and name
		// are bound as parameters. Example: module gives SELECT * FROM ALL_MLE_MODULES WHERE OWNER
		// = ? AND MODULE_NAME = ?.
		try (PreparedStatement row = conn.prepareStatement("SELECT * FROM " + kind[0] + " WHERE OWNER = ? AND " + kind[1] + " = ?")) {
			row.setString(1, path.get("owner"));
			row.setString(2, path.get("name"));
			try (ResultSet rs = row.executeQuery()) {
				// An object the connection cannot see counts as missing; if several rows came
				// back, only the first would be used.
				if (!rs.next()) {
					throw new NotFoundException();
				}
				// The DDL is fetched before any output is written, so a failing call still becomes
				// an error response instead of a half-written object.
				String ddl = ddl(kind[2], path.get("owner"), path.get("name"));
				resp.setContentType(ContentTypes.JSON.toString());
				JSONWriter jw = json.jsonWriter(resp.getWriter());
				jw.startObject();
				jw.propertyName("object");
				// Writes the current row of rs as the object's value; this needs rs still open,
				// which is why the DDL fetch and the writing stay inside its try block.
				ResultSetItems.row(jw, rs);
				jw.property("ddl", ddl);
				jw.endObject();
			}
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
		// Reached only when nothing was thrown, so it commits the complete object.
		resp.flushBuffer();
	}

	private String ddl(String objectType, String owner, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(DDL)) {
			stmt.setString(1, objectType);
			stmt.setString(2, name);
			stmt.setString(3, owner);
			try (ResultSet rs = stmt.executeQuery()) {
				// Returns null only when the query yields no row.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
