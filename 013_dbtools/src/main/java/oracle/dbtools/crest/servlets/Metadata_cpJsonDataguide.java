/*
 * Returns the JSON schema of a duality view's documents, with fields in the order the view defines
 * them, for a GET on the view's jsondataguide path. answer passes the connection, schema and view
 * name to a new MOHJDViewHandler over a DBMExtractionHandlerJDV. ModelerServlet.doGet sends the
 * result as JSON.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.jdv.dbimport.DBMExtractionHandlerJDV;
import oracle.dbtools.jdv.dbimport.MOHJDViewHandler;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The JSON schema of the duality view's documents, with the order of their fields as the view's definition
 * gives it.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata_cp/:schema/:name/jsondataguide", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class Metadata_cpJsonDataguide extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	Metadata_cpJsonDataguide(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		// An unknown view reaches the client as a 404 only if the handler answers null, empty text
		// or exactly {}, because doGet tests nothing else.
		return new MOHJDViewHandler(new DBMExtractionHandlerJDV()).getJsonSchemaWithOrder(conn, path.get("schema"), path.get("name"));
	}
}
