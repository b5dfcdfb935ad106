/*
 * Lists every database user by name in answer to a GET on the schemas path, when the feature.sdw
 * flag is on and the caller holds the privilege the annotation names. The work is all in
 * QueryServlet: its doGet calls answer, which hands the fixed query to items with no parameters to
 * bind.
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
 * The schemas of the database, by name.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemas extends QueryServlet {

	/**
	 * Reads ALL_USERS, so the list holds the users the connection can see; each row carries one
	 * NAME column, and rows are sorted by it.
	 */
	private static final String QUERY = "SELECT USERNAME AS NAME FROM ALL_USERS ORDER BY USERNAME";
	private static final long serialVersionUID = 26177031513565L;

	@Inject
	MetadataSchemas(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		items(resp, QUERY);
	}
}
