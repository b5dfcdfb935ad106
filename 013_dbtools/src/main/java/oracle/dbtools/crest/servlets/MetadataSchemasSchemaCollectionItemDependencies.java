/*
 * Lists what one schema object references, for a GET on an item's dependencies path. answer binds
 * the schema, the item name and the type derived from the collection segment through
 * MetadataSchemasSchemaCollection.objectType, in that order, to match the three placeholders.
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
 * The objects an object of a schema depends on.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/:collection/:item/dependencies", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaCollectionItemDependencies extends QueryServlet {

	/**
	 * Rows are sorted by referenced owner, name and type, the first three selected columns. The
	 * TYPE filter keeps a package and its body, which share a name, from mixing their
	 * dependencies.
	 */
	private static final String QUERY = "SELECT REFERENCED_OWNER, REFERENCED_NAME, REFERENCED_TYPE, DEPENDENCY_TYPE"
			+ " FROM ALL_DEPENDENCIES WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY 1, 2, 3";
	private static final long serialVersionUID = 18533568841482L;

	@Inject
	MetadataSchemasSchemaCollectionItemDependencies(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		items(resp, QUERY, path.get("schema"), path.get("item"), MetadataSchemasSchemaCollection.objectType(path.get("collection")));
	}
}
