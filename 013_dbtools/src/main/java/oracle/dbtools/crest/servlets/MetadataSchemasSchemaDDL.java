/*
 * Generates the creation DDL for a schema's tables from a freshly imported design model, for a GET
 * on the schema's ddl path. answer builds the model through ModelerServlet.model and asks
 * operation for its ddl, which switches the content type to SQL. ModelerServlet.doGet writes the
 * text, or answers 404 when it is empty.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The DDL of the schema's tables as the design model generates it: the tables with their keys, then the
 * foreign keys.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/ddl", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaDDL extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	MetadataSchemasSchemaDDL(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		// The model is rebuilt from the dictionary on every request, so the DDL follows the
		// current tables, at the cost of a full import each time.
		return operation(model(conn, path.get("schema")), "ddl", resp);
	}
}
