/*
 * service runs before every HTTP method. It reads project_id from the matched path template, loads
 * the project and checks access, and only then hands the request to the usual dispatch to the do
 * methods.
 */
package oracle.dbtools.baas;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * The base of the servlets that work on one BAAS project, named by the project_id parameter of
 * the path: the project is looked up, and access to it checked, before the request is handled.
 */
public abstract class BAASOperationServlet extends HttpServletBase {
	private static final long serialVersionUID = 1L;

	protected final Connection conn;
	protected final Log log;
	protected final PathTemplates pathTemplates;
	/**
	 * The project of the request being handled, set before the do methods run.
	 */
	protected BAAS.Project project;

	protected BAASOperationServlet(Connection conn, Log log, PathTemplates pathTemplates) {
		this.conn = conn;
		this.log = log;
		this.pathTemplates = pathTemplates;
	}

	/**
	 * Answers 404 when the project does not exist or the user may not access it.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		String projectId = match == null ? null : match.parameters().get("project_id");
		// No matching template, or a template without project_id, gets the same answer as an
		// unknown project.
		if (projectId == null) {
			BAAS.Response.onError(resp, HttpServletResponse.SC_NOT_FOUND, "Project Not Found");
			return;
		}
		project = new BAAS.Project(conn, log, projectId);
		if (!project.checkAccess()) {
			BAAS.Response.onError(resp, HttpServletResponse.SC_NOT_FOUND, "Project Not Found");
			return;
		}
		// Only after both checks does the request reach the do methods, which can then read
		// project.
		super.service(req, resp);
	}
}
