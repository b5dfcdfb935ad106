/*
 * Answers a GET for an operation on one diagram. It loads the schema's design and answers null
 * when no diagram has the ID. Otherwise it hands the design, the operation path segment and the
 * response to ModelerServlet's operation.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * An operation on a diagram of the design of the schema's tables: the DDL ({@code ddl}) or the report
 * ({@code report}) of the tables it shows.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/diagrams/:schema/:id/:operation", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class DiagramByIdAndOperation extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	DiagramByIdAndOperation(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		RelationalDesign model = model(conn, path.get("schema"));
		// The diagram lookup only gates the call: operation receives the whole design, not the
		// diagram, along with the response, which it can use directly.
		return diagram(model, path.get("id")) == null ? null : operation(model, path.get("operation"), resp);
	}
}
