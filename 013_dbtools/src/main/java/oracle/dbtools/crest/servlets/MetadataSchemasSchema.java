/*
 * Counts a schema's objects by type, one row per type, for a GET on the schema path.
 * QueryServlet's doGet passes the path parameters to answer, which binds the schema segment as the
 * query's only parameter.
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
 * The collections of a schema: one for each type of object it owns (its name is the type in lower case, spaces as underscores, such as {@code table} or {@code package_body}), with how many objects it holds.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchema extends QueryServlet {

	/**
	 * The collection name is derived from the grouped type, so PACKAGE BODY becomes package_body;
	 * MetadataSchemasSchemaCollection.objectType turns it back into the type, so the two mappings
	 * must stay each other's inverse. An owner that is unknown or not visible matches no rows.
	 */
	private static final String QUERY = "SELECT LOWER(REPLACE(OBJECT_TYPE, ' ', '_')) AS COLLECTION, COUNT(*) AS OBJECTS"
			+ " FROM ALL_OBJECTS WHERE OWNER = ? GROUP BY OBJECT_TYPE ORDER BY 1";
	private static final long serialVersionUID = 15979561915678L;

	@Inject
	MetadataSchemasSchema(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		// The schema segment is bound exactly as the path map holds it, and this code changes no
		// case, so it must equal OWNER as the dictionary stores it.
		items(resp, QUERY, path.get("schema"));
	}
}
