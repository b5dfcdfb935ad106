package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;

import oracle.dbtools.sdw.SDWPrivilegesProvider;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * The directory objects of the database.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/directories/", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataDirectories extends HttpServlet {

	private static final String QUERY = "SELECT DIRECTORY_NAME AS NAME, DIRECTORY_PATH AS PATH"
			+ " FROM ALL_DIRECTORIES ORDER BY DIRECTORY_NAME";
	private static final long serialVersionUID = 25496032641206L;

	private final Connection conn;
	private final JSONStreams json;

	@Inject
	MetadataDirectories(Connection conn, JSONStreams json) {
		this.conn = conn;
		this.json = json;

	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		ResultSetItems.answer(resp, json, conn, QUERY);
	}
}
