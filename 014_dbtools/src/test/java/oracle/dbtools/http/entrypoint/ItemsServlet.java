/*
 * Servlet registered through @Provides and mapped by its @Dispatches templates, with the template
 * matcher and entity tag support injected. GET requests first pass the entity tag check and then
 * reach doGet, which answers by the name of the matched template.
 */
package oracle.dbtools.http.entrypoint;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

/**
 * A servlet of the tests: it answers GET and PUT of an item, with an entity tag, and GET of a
 * folder, which must be asked for with its trailing slash.
 */
@Provides
@Dispatches({
	@PathTemplate(name = "item", value = "/test/items/:id", methods = { "GET", "PUT" }),
	@PathTemplate(name = "folder", value = "/test/folder/")
})
public class ItemsServlet extends HttpServletBase implements HasGetMethod {
	private static final long serialVersionUID = 1L;

	// Marked transient, so they take no part in the servlet's serialized form.
	private final transient PathTemplates templates;
	private final transient EntityTags entityTags;

	@Inject
	public ItemsServlet(PathTemplates templates, EntityTags entityTags) {
		this.templates = templates;
		this.entityTags = entityTags;
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// When etag returns false the request ends here without reaching doGet; other methods skip
		// the check.
		if ("GET".equals(req.getMethod()) && !entityTags.etag(req, resp, this)) {
			return;
		}
		super.service(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch match = templates.matchedTemplate(req);
		resp.setContentType("text/plain");
		// Template names come from @PathTemplate: item carries the id parameter, and any other
		// match here is folder.
		if ("item".equals(match.name())) {
			resp.getWriter().write("item " + match.parameters().get("id"));
		} else {
			resp.getWriter().write("folder");
		}
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) {
		// PUT only sets 204 and writes no body.
		resp.setStatus(204);
	}
}
