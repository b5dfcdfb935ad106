/*
 * Describes one schema object for a GET on an item path, choosing its query by type. answer
 * derives the type from the collection segment. A table, view or materialized view gets its
 * columns in column order, and any other type gets its source lines in line order.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * One object of a schema: the columns of a table or view, or the source lines of any other
 * object.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/:collection/:item", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaCollectionItem extends QueryServlet {

	/**
	 * Types whose answer is their column list; they are compared after objectType has upper-cased
	 * the collection, so table and Table both match.
	 */
	private static final Set<String> WITH_COLUMNS = Set.of("TABLE", "VIEW", "MATERIALIZED VIEW");
	private static final String COLUMNS = "SELECT COLUMN_NAME AS NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE"
			+ " FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";
	/**
	 * The type is bound as a third parameter because one owner may hold a package and its body
	 * under the same name, and ALL_SOURCE keeps their lines apart by TYPE. A type with no stored
	 * source, such as a sequence, gives no rows.
	 */
	private static final String SOURCE = "SELECT LINE, TEXT FROM ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE";
	private static final long serialVersionUID = 27384113021965L;

	@Inject
	MetadataSchemasSchemaCollectionItem(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		String type = MetadataSchemasSchemaCollection.objectType(path.get("collection"));
		if (WITH_COLUMNS.contains(type)) {
			// TABLE_NAME in ALL_TAB_COLUMNS also holds view names, so one query serves all three
			// types and the type itself need not be bound.
			items(resp, COLUMNS, path.get("schema"), path.get("item"));
		} else {
			items(resp, SOURCE, path.get("schema"), path.get("item"), type);
		}
	}
}
