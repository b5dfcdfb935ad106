/*
 * Describes the tables a duality view uses, in JSON, for a GET on the view's report path. answer
 * asks a new MOHJDViewHandler over a DBMExtractionHandlerJDV for the used tables of the schema and
 * view named in the path. ModelerServlet.doGet then writes the returned text.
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
 * The tables the duality view uses, as the design model describes them.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata_cp/:schema/:name/report", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class Metadata_cpReport extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	Metadata_cpReport(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		// Unlike MetadataSchemasSchemaReport, this builds no design model of the whole schema; the
		// handler alone produces the JSON. A null, empty or {} result becomes a 404.
		return new MOHJDViewHandler(new DBMExtractionHandlerJDV()).getUsedTablesJSON(conn, path.get("schema"), path.get("name"));
	}
}
