/*
 * Lists the objects of one type owned by a schema, with their status and their creation and last
 * DDL times, for a GET on a collection path. answer maps the collection segment back to a
 * dictionary object type through objectType and binds it after the schema; the item and
 * dependencies services reuse the same mapping.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Locale;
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
 * The objects of one collection of a schema (see {@link MetadataSchemasSchema}).
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/:collection", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaCollection extends QueryServlet {

	private static final String QUERY = "SELECT OBJECT_NAME AS NAME, STATUS, CREATED, LAST_DDL_TIME"
			+ " FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = ? ORDER BY OBJECT_NAME";
	private static final long serialVersionUID = 13617157110589L;

	@Inject
	MetadataSchemasSchemaCollection(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		items(resp, QUERY, path.get("schema"), objectType(path.get("collection")));
	}

	/**
	 * The type of the objects a collection holds: {@code package_body} holds those of type
	 * PACKAGE BODY.
	 */
	static String objectType(String collection) {
		// Locale.ROOT keeps the upper-casing independent of the server's default locale, where
		// some locales turn the letter i into a dotted capital. Example: materialized_view gives
		// MATERIALIZED VIEW, and table gives TABLE. A null collection throws a
		// NullPointerException here.
		return collection.toUpperCase(Locale.ROOT).replace('_', ' ');
	}
}
