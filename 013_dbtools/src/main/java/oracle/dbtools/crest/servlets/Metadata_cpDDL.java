/*
 * Returns the creation DDL of one duality view, named by schema and name in the path, as SQL text.
 * answer loads the view through MOHJDViewHandler and gives its GraphQL definition by default. It
 * gives the SQL definition when the syntax query parameter equals sql in any case.
 * ModelerServlet.doGet writes the text.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.jdv.dbimport.DBMExtractionHandlerJDV;
import oracle.dbtools.jdv.dbimport.MOHJDViewHandler;
import oracle.dbtools.jdv.ddl.GqlGenerator;
import oracle.dbtools.jdv.ddl.SqlGenerator;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The DDL that creates the duality view: its GraphQL form, or its SQL form with {@code ?syntax=sql}.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata_cp/:schema/:name/ddl", methods = "GET",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class Metadata_cpDDL extends ModelerServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	Metadata_cpDDL(Connection conn, PathTemplates pathTemplates) {
		super(conn, pathTemplates);
	}

	@Override
	String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
		JDVView view = new MOHJDViewHandler(new DBMExtractionHandlerJDV()).getJDVView(conn, path.get("schema"), path.get("name"));
		// A missing view returns null before the content type changes, so doGet answers 404 while
		// the content type is still JSON.
		if (view == null) {
			return null;
		}
		// This is set before either generator runs, so both syntaxes go out as SQL; doGet had set
		// JSON first.
		resp.setContentType(ContentTypes.SQL.toString());
		// equalsIgnoreCase is called on the literal, so an absent parameter is null and falls
		// through to GraphQL. Example: ?syntax=SQL gives the SQL form, while ?syntax=gql or no
		// parameter gives GraphQL.
		return "sql".equalsIgnoreCase(req.getParameter("syntax")) ? SqlGenerator.getViewDefinition(view, false, true, false, true)
				: GqlGenerator.getViewDefinition(view, false, true);
	}
}
