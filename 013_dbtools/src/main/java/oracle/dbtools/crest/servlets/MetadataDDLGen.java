/*
 * Turns a JSON description of a duality view back into DDL on POST. The body is read whole into a
 * string and parsed by GqlGenerator. A JSON parse failure and a view without a definition both end
 * in the same bad-request error. The syntax parameter picks the SQL or the GraphQL generator,
 * update is passed to either, and the DDL is written with the SQL content type.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jakarta.json.JsonException;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.jdv.ddl.GqlGenerator;
import oracle.dbtools.jdv.ddl.SqlGenerator;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The DDL of the duality view the body describes in JSON (as {@link MetadataDDLParse} gives it): its
 * GraphQL form, or its SQL form with {@code ?syntax=sql}; {@code ?update=true} gives CREATE OR
 * REPLACE.
 */
@Dispatches(@PathTemplate(value = "/_sdw/modeler/metadata/ddlgen/", methods = "POST", accepts = "application/json",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
public class MetadataDDLGen extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	MetadataDDLGen() {
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		JDVView view = null;
		try {
			view = GqlGenerator.getView(StreamCopy.string(req.getInputStream()));
		} catch (JsonException e) {
		}
		if (view == null || view.getDefinition() == null) {
			throw new BadRequestException(Reason.reason("request",
					new TranslatableMessage("The request body must be a JSON object describing a JSON-relational duality view and its definition.")));
		}
		// Only true, in any case, gives true; a missing value, y or 1 give false, unlike
		// DMWUtil.getBoolean.
		boolean update = Boolean.parseBoolean(req.getParameter("update"));
		// Any syntax value but sql, none included, selects GraphQL.
		String ddl = "sql".equalsIgnoreCase(req.getParameter("syntax")) ? SqlGenerator.getViewDefinition(view, update, true, false, false)
				: GqlGenerator.getViewDefinition(view, update, true);
		resp.setContentType(ContentTypes.SQL.toString());
		resp.getWriter().append(ddl);
		// Flushing commits the status and headers together with the body.
		resp.flushBuffer();
	}
}
