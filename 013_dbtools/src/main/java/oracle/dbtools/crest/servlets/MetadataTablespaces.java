/*
 * Lists the tablespaces the current user may use, with their status and contents kind, for a GET
 * on the tablespaces path. QueryServlet's doGet calls answer, which passes the fixed query to
 * items with no parameters, since the path carries nothing to bind.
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
 * The tablespaces the user may use.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/tablespaces/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataTablespaces extends QueryServlet {

	/**
	 * USER_TABLESPACES holds only the tablespaces the connected user can access, so two users
	 * asking the same path may get different lists; rows come sorted by name.
	 */
	private static final String QUERY = "SELECT TABLESPACE_NAME AS NAME, STATUS, CONTENTS"
			+ " FROM USER_TABLESPACES ORDER BY TABLESPACE_NAME";
	private static final long serialVersionUID = 26997873356177L;

	@Inject
	MetadataTablespaces(Connection conn, JSONStreams json, PathTemplates pathTemplates) {
		super(conn, json, pathTemplates);
	}

	@Override
	void answer(Map<String, String> path, HttpServletResponse resp) throws IOException {
		items(resp, QUERY);
	}
}
