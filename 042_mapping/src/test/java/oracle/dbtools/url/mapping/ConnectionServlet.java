/*
 * Test servlet that reports, as plain text, the container name and session user of the connection
 * injected for the request, or none when there is no connection. It only reads through that
 * connection and never closes it itself. PoolMappingTest relies on its answer to check which pool
 * served a request and that connections are reused.
 */
package oracle.dbtools.url.mapping;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Answers with the container and the user of the connection injected into the request, or
 * "none" when the request was not mapped to a pool. Served only through a pool, under a built-in
 * path, for which no privilege is looked up.
 */
@Provides
@Dispatches(@PathTemplate("/_/test/connection"))
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
class ConnectionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final transient Connection conn;

	@Inject
	ConnectionServlet(@Optional Connection conn) {
		this.conn = conn;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("text/plain");
		if (conn == null) {
			resp.getWriter().print("none");
			return;
		}
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select sys_context('USERENV', 'CON_NAME'), sys_context('USERENV', 'SESSION_USER') from dual")) {
			// The result of next is not checked; selecting from dual yields one row.
			rs.next();
			resp.getWriter().print(rs.getString(1) + " " + rs.getString(2));
		} catch (SQLException e) {
			// SQL failures surface as a ServletException wrapping the cause.
			throw new ServletException(e);
		}
	}
}
