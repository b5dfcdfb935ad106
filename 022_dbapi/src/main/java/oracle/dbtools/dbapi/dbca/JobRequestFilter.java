/*
 * Runs ahead of the servlets for requests under the environment routes of a DB API version and
 * gathers the Oracle homes and the Oracle base for them, leaving every other request untouched.
 * Homes come first from ORACLE_HOME, then from the oratab file, kept in that order without
 * duplicates; the base is ORACLE_BASE or else the first home. Both are added to a scope extended
 * from the request's services, the request is passed on wrapped with that scope, and the scope is
 * closed once the rest of the chain returns.
 */
package oracle.dbtools.dbapi.dbca;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescriptions;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Gives the requests of the environment routes, the Oracle homes of this server and their DBCA
 * templates and jobs, the Oracle homes and the Oracle base they work with. The Oracle homes are the
 * one named by ORACLE_HOME and those the oratab file lists; the Oracle base is the one named by
 * ORACLE_BASE, else the first Oracle home, where the DBCA jobs then keep their files.
 */
@Priority(ring = 4)
@Provides(Filter.class)
public class JobRequestFilter extends HttpFilter {

	@Inject
	JobRequestFilter(Log log, SystemState system, APIDescriptions apis) {
		this.log = log;
		this.system = system;
		this.apis = apis;
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		String path = UriRequest.uriRequest(request).getPathInfo();
		// the environment routes stand under a version of the DB API
		String version = apis.versionPath(request);
		// The path must begin with a slash, then the version path, then environment/ with nothing
		// between; a request with no path info or no API version, or with any other path, goes on
		// unchanged.
		if (path == null || version == null || !path.startsWith("/" + version + ENVIRONMENT)) {
			chain.doFilter(request, response);
			return;
		}
		Map<String, String> env = system.getenv();
		// Insertion order puts ORACLE_HOME ahead of the oratab homes, and a home named in both is
		// kept once, since equal Paths collapse in the set.
		Set<Path> homes = new LinkedHashSet<>();
		String oracleHome = env.get("ORACLE_HOME");
		if (oracleHome != null && !oracleHome.isBlank()) {
			homes.add(Paths.get(oracleHome));
		}
		homes.addAll(oratabHomes());
		// Each home is added under OracleHome, so one request can carry several; the servlets of
		// these routes take them as an Iterable<OracleHome>.
		Services.Builder scope = requestScope(request).extend();
		for (Path home : homes) {
			scope.add(OracleHome.class, OracleHome.of(home));
		}
		String oracleBase = env.get("ORACLE_BASE");
		if (oracleBase != null && !oracleBase.isBlank()) {
			scope.add(OracleBase.class, OracleBase.of(Paths.get(oracleBase)));
		} else if (!homes.isEmpty()) {
			// With no ORACLE_BASE the first home stands in, which is ORACLE_HOME when it is set,
			// else the first oratab entry; with no homes at all no OracleBase is added.
			scope.add(OracleBase.class, OracleBase.of(homes.iterator().next()));
		}
		// The scope lives only as long as the rest of the chain: it is closed when doFilter
		// returns or throws.
		try (Services services = scope.build()) {
			chain.doFilter(ServletRequests.getInstance().services(request, services), response);
		}
	}

	/**
	 * The Oracle homes of the databases of the oratab file: lines of SID:ORACLE_HOME:Y|N.
	 */
	private Set<Path> oratabHomes() {
		Set<Path> homes = new LinkedHashSet<>();
		Path oratab = Paths.get(ORATAB);
		// A missing or unreadable oratab gives no homes, and a read failure is logged at fine
		// level and also gives none, since readAllLines fails before any line is added.
		if (Files.isReadable(oratab)) {
			try {
				List<String> lines = Files.readAllLines(oratab);
				for (String line : lines) {
					// Example: the line ORCL:/u01/db1:Y splits into three fields and adds
					// /u01/db1; a blank line splits into one field and is skipped, as is any line
					// starting with # once trimmed.
					String[] fields = line.trim().split(":");
					if (!line.trim().startsWith("#") && fields.length >= 2 && !fields[1].isBlank()) {
						homes.add(Paths.get(fields[1].trim()));
					}
				}
			} catch (IOException e) {
				log.fine(e);
			}
		}
		return homes;
	}

	private static final String ENVIRONMENT = "environment/";
	private static final String ORATAB = "/etc/oratab";

	private final APIDescriptions apis;
	private final Log log;
	private final SystemState system;
}
