/*
 * Lists the DBCA template files of an Oracle home and returns any one of them unchanged. doGet
 * resolves the templates folder under the home's path and fails with NotFoundException when it is
 * no directory. It collects the .dbc and .dbt files there, sorted. Without template_name it writes
 * a JSON items list with a link for each file. With one, it streams the file whose name matches
 * exactly, so only files from that listing are ever served.
 */
package oracle.dbtools.dbapi.dbca;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.environment.OracleHomesServlet;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Provides:
 * - GET /environment/homes/:home_name/dbca/templates/
 * - GET /environment/homes/:home_name/dbca/templates/:template_name
 * The DBCA templates of an Oracle home, the .dbc and .dbt files of its assistants/dbca/templates
 * folder, and each template's XML.
 */
@Dispatches({
	@PathTemplate(name = "dbcaTemplates", value = DBCATemplateServlet.URI, methods = "GET"),
	@PathTemplate(name = "dbcaTemplate", value = DBCATemplateServlet.URI + ":template_name", methods = "GET") })
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API_ENVIRONMENT)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class DBCATemplateServlet extends HttpServlet {

	private static final long serialVersionUID = 7166318845326520717L;
	public static final String URI = "/environment/homes/:home_name/dbca/templates/";

	@Inject
	public DBCATemplateServlet(PathTemplates pathTemplates, ObjectMapper jsonMapper, Iterable<OracleHome> homes) {
		this.pathTemplates = pathTemplates;
		this.jsonMapper = jsonMapper;
		this.homes = homes;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		MultiMap<String, String> parameters = pathTemplates.matchedTemplate(req).parameters();
		OracleHome home = OracleHomesServlet.oracleHome(homes, parameters.get("home_name"));
		// TEMPLATES is relative and resolved against the home's own path.
		Path folder = home.path().resolve(TEMPLATES);
		if (!Files.isDirectory(folder)) {
			throw new NotFoundException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.DBCATemplatesDirectoryMissing, "No templates folder", new Object[] { folder })));
		}
		List<Path> templates = new ArrayList<>();
		try (Stream<Path> files = Files.list(folder)) {
			// matches needs the whole name to fit, so "a.dbc" and "b.dbt" are kept while
			// "a.dbc.bak" is not; sorting the paths of one folder orders them by file name.
			files.filter(f -> f.getFileName().toString().matches(".*\\.(dbc|dbt)")).sorted().forEach(templates::add);
		}
		String name = parameters.get("template_name");
		if (name == null) {
			// This request URL ends in a slash, so adding a file name gives that template's URL.
			String location = UriRequest.uriRequest(req).getAbsoluteLocation();
			List<Map<String, Object>> items = new ArrayList<>();
			for (Path template : templates) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("name", template.getFileName().toString());
				// Each item has a links list holding one href entry.
				item.put("links", Collections.singletonList(Collections.singletonMap("href", location + template.getFileName())));
				items.add(item);
			}
			resp.setContentType(ContentTypes.JSON.mediaType());
			jsonMapper.writeValue(resp.getOutputStream(), Collections.singletonMap("items", items));
			return;
		}
		// The name is compared with the listed file names rather than resolved as a path, so a
		// value such as "../a.dbc" matches nothing and ends in 404.
		for (Path template : templates) {
			if (template.getFileName().toString().equals(name)) {
				// The file is copied byte for byte under the XML media type.
				resp.setContentType("application/xml");
				Files.copy(template, resp.getOutputStream());
				return;
			}
		}
		// No file of that name: NotFoundException, with no reason.
		throw new NotFoundException();
	}

	private static final String TEMPLATES = "assistants/dbca/templates";

	private final transient PathTemplates pathTemplates;
	private final transient ObjectMapper jsonMapper;
	private final transient Iterable<OracleHome> homes;
}
