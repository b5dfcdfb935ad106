/*
 * Parses a duality view's DDL, sent by POST, into the JSON form of the view. The body becomes the
 * definition text, and the owner and name parameters become the view's properties. The text then
 * goes to the SQL or the GraphQL processor. A null definition from either ends in a bad-request
 * error; otherwise the view is written as JSON.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.jdv.ddl.GQLProcessor;
import oracle.dbtools.jdv.ddl.SQLProcessor;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The duality view whose definition the body holds, GraphQL or SQL (told apart as the import of a
 * view's definition tells them apart), as JSON: the view named by {@code ?owner=} and
 * {@code ?name=}, and its definition, the form {@link MetadataDDLGen} takes back.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/ddlparse/", methods = "POST", accepts = "application/sql",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataDDLParse extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	MetadataDDLParse() {
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String definition = StreamCopy.string(req.getInputStream());
		JDVView view = new JDVView();
		view.setProperty("VIEW_OWNER", req.getParameter("owner"));
		view.setProperty("VIEW_NAME", req.getParameter("name"));
		// The text is uppercased with a fixed locale and matched across lines. Any SELECT followed
		// by whitespace sends it to SQLProcessor with owner and name, so create view v as select
		// ... is SQL, while a text without that word goes to GQLProcessor.
		view.setDefinition(!definition.toUpperCase(Locale.ROOT).matches("(?s).*SELECT\\s.*") ? GQLProcessor.getDVRootDefinition(definition)
				: SQLProcessor.getDVRootDefinition(definition, req.getParameter("owner"), req.getParameter("name")));
		// The check comes after both paths, so a null result from either processor gives the same
		// error.
		if (view.getDefinition() == null) {
			throw new BadRequestException(Reason.reason("request",
					new TranslatableMessage("The request body must hold the definition of a JSON-relational duality view.")));
		}
		resp.setContentType(ContentTypes.JSON.toString());
		resp.getWriter().append(view.toJSONString(true));
		resp.flushBuffer();
	}
}
