/*
 * Serves the Oracle homes of the request as JSON, either all of them or the one named in the path.
 * A home is named by the last folder of its path, and each description carries that name, the full
 * path, whether an executable bin/dbca is present, and links to itself and to its DBCA templates
 * and jobs. The static lookup and link helpers are shared; EnvironmentServlet builds its links
 * with link.
 */
package oracle.dbtools.dbapi.environment;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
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
 * - GET /environment/homes/
 * - GET /environment/homes/:home_name/
 * The Oracle homes of this server, each named by its folder, and whether DBCA can be run from it.
 */
@Dispatches({
	@PathTemplate(name = "oracleHomes", value = OracleHomesServlet.URI, methods = "GET"),
	@PathTemplate(name = "oracleHome", value = OracleHomesServlet.URI + ":home_name/", methods = "GET") })
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API_ENVIRONMENT)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class OracleHomesServlet extends HttpServlet {

	private static final long serialVersionUID = 2240951520930215839L;
	public static final String URI = "/environment/homes/";

	@Inject
	public OracleHomesServlet(PathTemplates pathTemplates, ObjectMapper jsonMapper, Iterable<OracleHome> homes) {
		this.pathTemplates = pathTemplates;
		this.jsonMapper = jsonMapper;
		this.homes = homes;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String location = UriRequest.uriRequest(req).getAbsoluteLocation();
		// The home_name parameter is present only when the second template matched; without it the
		// whole list is given.
		String name = pathTemplates.matchedTemplate(req).parameters().get("home_name");
		Object body;
		if (name == null) {
			List<Map<String, Object>> items = new ArrayList<>();
			for (OracleHome home : homes) {
				// In the list each item's self link is the listing's location plus the folder
				// name: .../environment/homes/ with home /u01/db1 gives
				// .../environment/homes/db1/.
				items.add(describe(home, location + home.path().getFileName() + "/"));
			}
			body = Collections.singletonMap("items", items);
		} else {
			// For a single home the request's own location already is the home's link; an unknown
			// name ends in NotFoundException before anything is written.
			body = describe(oracleHome(homes, name), location);
		}
		resp.setContentType(ContentTypes.JSON.mediaType());
		jsonMapper.writeValue(resp.getOutputStream(), body);
	}

	/**
	 * The Oracle home of the name.
	 *
	 * @throws NotFoundException when there is none
	 */
	public static OracleHome oracleHome(Iterable<OracleHome> homes, String name) {
		for (OracleHome home : homes) {
			// Homes are matched by folder name only, so when two share a name the first in
			// iteration order wins; a path with no file name, such as a root, never matches.
			if (home.path().getFileName() != null && home.path().getFileName().toString().equals(name)) {
				return home;
			}
		}
		throw new NotFoundException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
				DBAPIMessages.NoOracleHomesFound, "No Oracle home found", new Object[] { name })));
	}

	private static Map<String, Object> describe(OracleHome home, String self) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("home_name", home.path().getFileName().toString());
		item.put("home_path", home.path().toString());
		// DBCA counts as available when home/bin/dbca exists and this process may execute it.
		item.put("dbca_available", Files.isExecutable(home.path().resolve("bin").resolve("dbca")));
		List<Map<String, String>> links = new ArrayList<>();
		links.add(link("self", self));
		// Links below the home build on its self link, which must end in a slash: .../homes/db1/
		// gives .../homes/db1/dbca/templates/.
		links.add(link("dbca_templates", self + "dbca/templates/"));
		links.add(link("dbca_jobs", self + "dbca/jobs/"));
		item.put("links", links);
		return item;
	}

	static Map<String, String> link(String rel, String href) {
		// A LinkedHashMap keeps rel ahead of href in the output.
		Map<String, String> link = new LinkedHashMap<>();
		link.put("rel", rel);
		link.put("href", href);
		return link;
	}

	private final transient PathTemplates pathTemplates;
	private final transient ObjectMapper jsonMapper;
	private final transient Iterable<OracleHome> homes;
}
