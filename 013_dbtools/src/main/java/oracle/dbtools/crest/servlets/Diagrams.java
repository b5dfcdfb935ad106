/*
 * Answers a GET that lists every diagram in the schema's relational design as JSON: an items array
 * of objects, each with id, name and a single self link. An empty design gives an empty items
 * array. The object is built fully in memory and returned as one string.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The diagrams of the design of the schema's tables, each with its ID, its name and its link.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/diagrams/:schema/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class Diagrams extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	Diagrams(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		JsonArrayBuilder items = Json.createArrayBuilder();
		for (DesignPartView dpv : model(conn, path.get("schema")).getAllDiagrams()) {
			items.add(Json.createObjectBuilder().add("id", dpv.getDPVId()).add("name", dpv.getName()).add("links", Json.createArrayBuilder()
					.add(Json.createObjectBuilder().add("rel", "self").add("href", req.getRequestURL() + dpv.getDPVId()))));
		}
		return Json.createObjectBuilder().add("items", items).build().toString();
	}
}
