/*
 * Serves the modeler's metadata root and its task routes from one servlet. doGet reads which
 * template matched: the root answers with JSON links to its collections, and every task route
 * (list, single task or task result) goes to the StatusLogger this servlet owns. DELETE always
 * goes there too. The StatusLogger is built once, in the constructor, from the injected connection
 * and templates, so all requests to this servlet share one instance.
 */
package oracle.dbtools.crest.servlets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.sdw.SDWPrivilegesProvider;

/**
 * The root of the data modeler's metadata services: links to its collections, and the modeler's
 * background tasks, which {@link StatusLogger} lists, answers, cancels and deletes.
 */
@Dispatches({
		@PathTemplate(name = "meta_root", value = "/_sdw/modeler/metadata/", methods = "GET",
				requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB),
		@PathTemplate(name = "meta_taks_list", value = "/_sdw/modeler/metadata/tasks/", methods = "GET",
				requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB),
		@PathTemplate(name = "meta_taks", value = "/_sdw/modeler/metadata/tasks/:id", methods = { "GET", "DELETE" },
				requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB),
		@PathTemplate(name = "meta_taks_result", value = "/_sdw/modeler/metadata/tasks/result/:id", methods = { "GET", "DELETE" },
				requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB) })
@EnabledBy("feature.sdw")
@Provides
public class MetadataRoot extends HttpServlet {

	// Each name serves as both the link's rel and its path segment under the root; the order here
	// is the order of the links.
	private static final String[] COLLECTIONS = { "schemas", "tablespaces", "directories", "tasks" };
	private static final long serialVersionUID = -1964734452361151339L;

	private final PathTemplates pathTemplates;
	private final JSONStreams json;
	private final StatusLogger tasks;

	@Inject
	MetadataRoot(Connection conn, PathTemplates pathTemplates, JSONStreams json) {
		this.pathTemplates = pathTemplates;
		this.json = json;
		this.tasks = new StatusLogger(conn, pathTemplates, Logger.getLogger(StatusLogger.class.getName()));
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String name = pathTemplates.matchedTemplate(req).name();
		if (!"meta_root".equals(name)) {
			if ("meta_taks_list".equals(name)) {
				// Only the task list gets the JSON UTF-8 content type set here, before
				// StatusLogger writes; single tasks and results are left to StatusLogger.
				resp.setContentType(StatusLogger.CT_JSON_UTF8);
			}
			tasks.doGet(req, resp);
			return;
		}
		// The root template ends in a slash, so appending a name and a slash gives
		// .../metadata/schemas/, the collection's own path.
		String url = req.getRequestURL().toString();
		resp.setContentType(ContentTypes.JSON.toString());
		JSONWriter jw = json.jsonWriter(resp.getWriter());
		jw.startObject();
		jw.propertyName("links").startArray();
		for (String collection : COLLECTIONS) {
			jw.startObject().property("rel", collection).property("href", url + collection + "/").endObject();
		}
		jw.endArray();
		jw.endObject();
		// Flushing commits the response once the object is closed.
		resp.flushBuffer();
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The templates allow DELETE only on a task and on a task result, so only those requests
		// reach here.
		tasks.doDelete(req, resp);
	}
}
