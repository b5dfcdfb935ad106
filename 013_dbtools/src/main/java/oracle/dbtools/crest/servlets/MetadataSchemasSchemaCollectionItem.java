package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * One object of a schema: the columns of a table or view, or the source lines of any other
 * object.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/schemas/:schema/:collection/:item", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataSchemasSchemaCollectionItem extends HttpServlet {

	private static final Set<String> WITH_COLUMNS = Set.of("TABLE", "VIEW", "MATERIALIZED VIEW");
	private static final String COLUMNS = "SELECT COLUMN_NAME AS NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE"
			+ " FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";
	private static final String SOURCE = "SELECT LINE, TEXT FROM ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE";
	private static final long serialVersionUID = 27384113021965L;

	private final Connection conn;
	private final JSONStreams json;
	private final PathTemplates pathTemplates;

	@Inject
	MetadataSchemasSchemaCollectionItem(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		this.conn = conn;
		this.json = json;
		this.pathTemplates = pathTemplates;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Map<String, String> path = pathTemplates.matchedTemplate(req).parameters(true);
		String type = MetadataSchemasSchemaCollection.objectType(path.get("collection"));
		if (WITH_COLUMNS.contains(type)) {
			ResultSetItems.answer(resp, json, conn, COLUMNS, path.get("schema"), path.get("item"));
		} else {
			ResultSetItems.answer(resp, json, conn, SOURCE, path.get("schema"), path.get("item"), type);
		}
	}
}
