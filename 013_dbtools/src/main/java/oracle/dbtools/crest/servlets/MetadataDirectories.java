/*
 * Lists, on GET, the directory objects visible to the connection, with their names and paths.
 * answer hands the fixed query and the response to QueryServlet's items; the constructor passes
 * the connection, the JSON streams and the templates on to QueryServlet.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;

import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The directory objects of the database.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/directories/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataDirectories extends QueryServlet {

	/**
	 * The aliases NAME and PATH name the result columns, and ordering by DIRECTORY_NAME gives the
	 * listing a fixed order.
	 */
	private static final String QUERY = "SELECT DIRECTORY_NAME AS NAME, DIRECTORY_PATH AS PATH"
			+ " FROM ALL_DIRECTORIES ORDER BY DIRECTORY_NAME";
	private static final long serialVersionUID = 25496032641206L;

	@Inject
	MetadataDirectories(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		items(resp, QUERY);
	}
}
