/*
 * Lists one schema's tables and views for the navigator with a single ALL_OBJECTS query, which
 * ResultSetItems.answer runs and writes as JSON. The body's owner member is the only bind value.
 * CURRENT_SCHEMA is shared with SDWInsight.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.sdw.util.JSONRequestParametersProvider;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * The tables and views of a schema, for the worksheet's navigator: the body names the schema as
 * {@code owner}, by default the current schema.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/schema/", methods = "POST", accepts = "application/json",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWSchemaRequest extends HttpServlet {

	/**
	 * SQL text rather than a value: spliced into queries, it makes the database read the session's
	 * current schema each time one runs.
	 */
	static final String CURRENT_SCHEMA = "SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA')";
	/**
	 * COALESCE uses the current schema when the bound owner is null; otherwise the owner is
	 * compared exactly as given.
	 */
	private static final String OBJECTS = "SELECT OBJECT_NAME AS NAME, OBJECT_TYPE AS TYPE FROM ALL_OBJECTS"
			+ " WHERE OWNER = COALESCE(?, " + CURRENT_SCHEMA + ") AND OBJECT_TYPE IN ('TABLE', 'VIEW') ORDER BY OBJECT_NAME";
	private static final long serialVersionUID = 6310593386263185216L;

	private final Connection conn;
	private final JSONStreams json;
	private final JSONRequestParametersProvider parameters;

	@Inject
	SDWSchemaRequest(Connection conn, JSONStreams json, JSONRequestParametersProvider parameters) {
		this.conn = conn;
		this.json = json;
		this.parameters = parameters;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The owner value is passed on unchanged as the query's one bind value.
		ResultSetItems.answer(resp, json, conn, OBJECTS, JSONRequestParametersProvider.text(parameters.parameters(req), "owner"));
	}
}
