/*
 * Explains a worksheet statement and answers its plan rows as JSON. doPost strips trailing
 * semicolons, then runs EXPLAIN PLAN under a fresh statement id and reads back the rows with that
 * id through PLAN. Only then does it roll back. Any SQLException from either step also rolls back
 * and becomes a bad request.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.sdw.util.JSONRequestParametersProvider;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * The execution plan of {@code statementText}: the statement is explained into the plan table
 * and its rows are answered, in plan order. The rows are rolled back afterwards, as is anything
 * else the request did. A statement the database cannot explain is a bad request.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/plantable/", methods = "POST", accepts = "application/json",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWPlanTable extends HttpServlet {

	/**
	 * Ordered by ID, the rows follow the plan tree; PARENT_ID and DEPTH give each row's place in
	 * it.
	 */
	private static final String PLAN = "SELECT ID, PARENT_ID, DEPTH, OPERATION, OPTIONS, OBJECT_OWNER, OBJECT_NAME, COST, CARDINALITY, BYTES"
			+ " FROM PLAN_TABLE WHERE STATEMENT_ID = ? ORDER BY ID";
	private static final long serialVersionUID = 4150231618874651187L;

	private final Connection conn;
	private final JSONStreams json;
	private final JSONRequestParametersProvider parameters;

	@Inject
	SDWPlanTable(Connection conn, JSONStreams json, JSONRequestParametersProvider parameters) {
		this.conn = conn;
		this.json = json;
		this.parameters = parameters;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String statement = JSONRequestParametersProvider.required(parameters.parameters(req), "statementText").trim();
		// Removes every trailing semicolon and the spaces between them, so select 1 from dual ; ;
		// becomes select 1 from dual, since FOR must be followed by a bare statement.
		while (statement.endsWith(";")) {
			statement = statement.substring(0, statement.length() - 1).trim();
		}
		// the statement id is made here, never taken from the request
		String id = UUID.randomUUID().toString();
		// A random id keeps this request's rows apart from other rows in the same plan table.
		try {
			try (Statement explain = conn.createStatement()) {
				// The id can sit between quotes because a UUID string holds only hex digits and
				// hyphens.
				explain.execute("EXPLAIN PLAN SET STATEMENT_ID = '" + id + "' FOR " + statement);
			}
			try (PreparedStatement plan = conn.prepareStatement(PLAN)) {
				plan.setString(1, id);
				try (ResultSet rs = plan.executeQuery()) {
					resp.setContentType(ContentTypes.JSON.toString());
					JSONWriter jw = json.jsonWriter(resp.getWriter());
					jw.startObject();
					ResultSetItems.items(jw, rs);
					jw.endObject();
				}
			}
			// Rolled back only after the read, since the plan rows must exist while PLAN queries
			// them.
			conn.rollback();
		} catch (SQLException e) {
			// Rolls back first so a failed request leaves no plan rows either; the original
			// SQLException becomes the cause.
			rollback();
			throw new BadRequestException(e);
		}
		resp.flushBuffer();
	}

	private void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			// the request already fails with the first error
		}
	}
}
