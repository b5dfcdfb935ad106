/*
 * Describes one duality view and the tables it uses, in JSON, for a GET on the view's details
 * path. answer hands the connection, schema and view name to a MOHJDViewHandler built on a
 * DBMExtractionHandlerJDV and returns its text unchanged. ModelerServlet.doGet writes it as JSON,
 * or answers 404 when it is null, empty or an empty object.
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
 * The duality view of the path and the tables it uses, as the database's dictionary describes them.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata_cp/:schema/:name/details", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class Metadata_cpDetails extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	Metadata_cpDetails(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		// A new handler pair is built for each request, so nothing held by the handlers carries
		// over from one request to the next.
		return new MOHJDViewHandler(new DBMExtractionHandlerJDV()).getJDVViewAndUsedTablesDetails(conn, path.get("schema"), path.get("name"));
	}
}
