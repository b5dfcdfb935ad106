/*
 * Answers GET on the environment route with a JSON object describing this server: the operating
 * system name and version taken from the JVM's system properties, the path of the Oracle base, the
 * number of Oracle homes, and links to itself and to the homes listing. The homes and the base are
 * injected, the base being optional.
 */
package oracle.dbtools.dbapi.environment;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;

/**
 * Provides:
 * - GET /environment/
 * The environment of this server the database software runs in: its operating system, its Oracle
 * base and the number of its Oracle homes, with a link to them.
 */
@Dispatches(@PathTemplate(name = "environment", value = EnvironmentServlet.URI, methods = "GET"))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API_ENVIRONMENT)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class EnvironmentServlet extends HttpServlet {

	private static final long serialVersionUID = -3024216306460395532L;
	public static final String URI = "/environment/";

	@Inject
	public EnvironmentServlet(ObjectMapper jsonMapper, Iterable<OracleHome> homes, @Optional OracleBase oracleBase) {
		this.jsonMapper = jsonMapper;
		this.homes = homes;
		this.oracleBase = oracleBase;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Iterable has no size, so the homes are counted by walking them; the count is zero when
		// none were found.
		int count = 0;
		for (OracleHome home : homes) {
			count++;
		}
		// A LinkedHashMap keeps the fields in this order in the JSON.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("os_name", System.getProperty("os.name"));
		body.put("os_version", System.getProperty("os.version"));
		// The base is optional, so with none the field is put as null rather than being left out
		// of the map.
		body.put("oracle_base", oracleBase == null ? null : oracleBase.path().toString());
		body.put("oracle_homes", count);
		List<Map<String, String>> links = new ArrayList<>();
		String location = UriRequest.uriRequest(req).getAbsoluteLocation();
		links.add(OracleHomesServlet.link("self", location));
		// Appending homes/ to this route's location gives the route that OracleHomesServlet
		// serves.
		links.add(OracleHomesServlet.link("oracle_homes", location + "homes/"));
		body.put("links", links);
		resp.setContentType(ContentTypes.JSON.mediaType());
		jsonMapper.writeValue(resp.getOutputStream(), body);
	}

	/**
	 * transient keeps these out of the servlet's serialized form; they are set only by the
	 * constructor.
	 */
	private final transient ObjectMapper jsonMapper;
	private final transient Iterable<OracleHome> homes;
	private final transient OracleBase oracleBase;
}
