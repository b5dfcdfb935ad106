/*
 * Produces a SQL script of a schema's objects from the database's metadata package, for a GET on
 * the schema's md_ddl path. Unlike the model-based services, it extends HttpServlet directly.
 * doGet binds the schema segment and gathers every statement in memory. Only then does it set the
 * SQL content type and write the whole script, so a failing query is reported before any output is
 * sent.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The DDL of a schema's objects as the database's metadata API gives it, one statement after the
 * other, each ended by a line holding a slash.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/md_ddl", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaMD_DDL extends HttpServlet {

	/**
	 * Only the listed types are exported, and GENERATED = 'N' drops objects with system-generated
	 * names. The type is passed to the package with spaces as underscores, as in PACKAGE_BODY.
	 * Ordering by OBJECT_ID gives the same order on every request while the objects stay
	 * unchanged.
	 */
	private static final String DDL = "SELECT DBMS_METADATA.GET_DDL(REPLACE(OBJECT_TYPE, ' ', '_'), OBJECT_NAME, OWNER) FROM ALL_OBJECTS"
			+ " WHERE OWNER = ? AND OBJECT_TYPE IN ('SEQUENCE', 'TABLE', 'VIEW', 'MATERIALIZED VIEW', 'INDEX', 'TYPE', 'SYNONYM',"
			+ " 'FUNCTION', 'PROCEDURE', 'PACKAGE', 'PACKAGE BODY', 'TRIGGER') AND GENERATED = 'N' ORDER BY OBJECT_ID";
	private static final long serialVersionUID = 31229094571172L;

	private final Connection conn;
	private final PathTemplates pathTemplates;

	@Inject
	MetadataSchemasSchemaMD_DDL(Connection conn, PathTemplates pathTemplates) {
		this.conn = conn;
		this.pathTemplates = pathTemplates;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		StringBuilder ddl = new StringBuilder();
		try (PreparedStatement stmt = conn.prepareStatement(DDL)) {
			stmt.setString(1, pathTemplates.matchedTemplate(req).parameters(true).get("schema"));
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each statement is trimmed so the slash always sits on its own line, followed
					// by one blank line. Example: two tables give "CREATE TABLE ...\n/\n\nCREATE
					// TABLE ...\n/\n\n".
					ddl.append(rs.getString(1).trim()).append("\n/\n\n");
				}
			}
		} catch (SQLException e) {
			// The SQLException is turned into the exception thrown. Since nothing has been written
			// yet, the error forms the whole response.
			throw JDBCServletResponseExceptions.handle(e);
		}
		resp.setContentType(ContentTypes.SQL.toString());
		// A schema with none of the listed objects yields an empty script with status 200, not the
		// 404 that ModelerServlet gives an empty answer.
		resp.getWriter().append(ddl);
		resp.flushBuffer();
	}
}
