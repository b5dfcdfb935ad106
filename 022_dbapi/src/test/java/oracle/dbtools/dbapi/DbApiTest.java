/*
 * Runs the DB API end to end on a Jetty server. Each test gets its own temporary configuration;
 * the server starts before the test and stops after it. Every test goes through request, which
 * turns a short /hr/ path into the stable DB API path and adds the JSON content type and the basic
 * authorization of the user named. The tests cover access by role, paging of scheduler jobs,
 * version routing, snapshot modes, the service broker catalog, DBCA jobs and Data Pump validation.
 */
package oracle.dbtools.dbapi;

import static oracle.dbtools.http.entrypoint.TestServers.basic;
import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.http.entrypoint.TestServers;

/**
 * The DB API on a pool of the emulated database, as the program serves it: DB API enabled, an
 * administrator for the pool, an Oracle home whose DBCA is a script, a file user holding SQL
 * Administrator and one holding SQL Developer.
 */
class DbApiTest {

	@TempDir
	Path config;

	private Server server;

	@BeforeEach
	void start() throws Exception {
		write(config.resolve("global/settings.xml"), "database.api.enabled", "true");
		// The pool hr uses the emulator URL jdbc:emulator:DBAPIPDB with user HR and names ADMIN as
		// its administrator.
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:DBAPIPDB",
				"db.username", "HR", "db.adminUser", "ADMIN", "db.adminUser.password", "secret");
		var users = FileCredentialsStore.realm("test", config.resolve("global/credentials"));
		// Both users get the password that request sends for every user. dba holds SQL
		// Administrator and dev holds SQL Developer, so the tests can tell the roles apart.
		users.createUser("dba", "secret".toCharArray(), "SQL Administrator");
		users.createUser("dev", "secret".toCharArray(), "SQL Developer");
		Path home = Files.createDirectories(config.resolve("oracle/dbhome_1/bin"));
		// The script only echoes "dbca" and its arguments. A DBCA job therefore logs the exact
		// command line it ran.
		Files.writeString(home.resolve("dbca"), "#!/bin/sh\necho \"dbca $*\"\n");
		// The script must be executable for the server to run it as DBCA.
		home.resolve("dbca").toFile().setExecutable(true);
		// ORACLE_HOME is the parent of bin, config/oracle/dbhome_1, and ORACLE_BASE is
		// config/oracle. This matches the home name dbhome_1 in the DBCA job paths.
		server = TestServers.start(config, SystemState.getInstance().modify()
				.environment(Map.of("ORACLE_HOME", home.getParent().toString(), "ORACLE_BASE", config.resolve("oracle").toString())).build());
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	@Test
	void theSchedulerJobsAreListedToTheSqlAdministratorOnly() throws Exception {
		// No credentials give 401, and the SQL Developer gives 403. Only the SQL Administrator
		// gets the empty job list.
		assertEquals(401, request("GET", "/hr/database/scheduler/jobs/", null, null).statusCode());
		assertEquals(403, request("GET", "/hr/database/scheduler/jobs/", "dev", null).statusCode());
		HttpResponse<String> jobs = request("GET", "/hr/database/scheduler/jobs/", "dba", null);
		assertEquals(200, jobs.statusCode(), jobs.body());
		assertTrue(jobs.body().startsWith("{\"items\":[]"), jobs.body());
		// The numbered version 24.1.0 is served, while 23.4.0 answers 404.
		assertEquals(200, request("GET", "/hr/_/db-api/24.1.0/database/scheduler/jobs/", "dba", null).statusCode());
		assertEquals(404, request("GET", "/hr/_/db-api/23.4.0/database/scheduler/jobs/", "dba", null).statusCode());
	}

	@Test
	void theSchedulerJobsArePagedByTheOffsetAndLimitOfTheRequest() throws Exception {
		// A second pool, jobs, on its own emulated database, so the table changes below leave hr
		// alone.
		write(config.resolve("databases/jobs/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:DBAPIJOBS", "db.username", "HR");
		// the emulator's view has no rows: a table of its columns, holding 30 jobs, takes its place
		try (Connection conn = DriverManager.getConnection("jdbc:emulator:DBAPIJOBS", "HR", ""); Statement stmt = conn.createStatement()) {
			stmt.execute("create table jobs as select * from all_scheduler_jobs with no data");
			stmt.execute("drop view all_scheduler_jobs");
			stmt.execute("rename table jobs to all_scheduler_jobs");
			// Inserts exactly 30 jobs owned by HR, named after rows of sys.syscolumns.
			stmt.execute("insert into all_scheduler_jobs (owner, job_name) select 'HR', columnname from sys.syscolumns fetch first 30 rows only");
		}
		String jobs = "/jobs/_/db-api/stable/database/scheduler/jobs/";
		// With 30 jobs, offset 25 leaves 5, and a last page carries no next link.
		String last = request("GET", jobs + "?offset=25", "dba", null).body();
		// Splitting on the "job_name" key gives one more piece than there are jobs, so the count
		// is the length minus 1.
		assertEquals(5, last.split("\"job_name\"").length - 1, last);
		assertFalse(last.contains("\"next\""), last);
		String first = request("GET", jobs + "?limit=10", "dba", null).body();
		assertEquals(10, first.split("\"job_name\"").length - 1, first);
		// A first page of 10 links to the next one at offset 10 with the same limit, under the
		// server's own address.
		assertTrue(first.contains("\"next\",\"href\":\"http://127.0.0.1:" + server.getURI().getPort() + "/api" + jobs + "?offset=10&limit=10\""), first);
	}

	@Test
	void theStableVersionListsTheChildRoutesOfTheNumberedVersion() throws Exception {
		String numbered = request("GET", "/hr/_/db-api/25.4.0/database/", "dba", null).body();
		HttpResponse<String> stable = request("GET", "/hr/_/db-api/stable/database/", "dba", null);
		assertEquals(200, stable.statusCode());
		// The stable listing equals the 25.4.0 listing with each /25.4.0/ in its links replaced by
		// /stable/.
		assertEquals(numbered.replace("/25.4.0/", "/stable/"), stable.body());
	}

	@Test
	void aSnapshotModeIsGivenAsItsStatementAndAModeNotKnownIsABadRequest() throws Exception {
		HttpResponse<String> script = request("PUT", "/hr/database/snapshots/", "dba", "{\"snapshot_mode\":\"every 2 hours\",\"get_script\":true}");
		// The lowercase mode comes back upper case inside the statement text. Because get_script
		// is true, the statement is returned rather than run.
		assertEquals("{\"statementText\":\"alter pluggable database snapshot mode EVERY 2 HOURS\"}", script.body());
		// SOMETIMES is not a known mode, so the builder rejects it as a bad request.
		assertEquals(400, request("PUT", "/hr/database/snapshots/", "dba", "{\"snapshot_mode\":\"SOMETIMES\"}").statusCode());
	}

	@Test
	void theBrokerAnswersItsCatalogAndRefusesAPlanNotInIt() throws Exception {
		// The broker answers 412 when the X-Broker-API-Version header is missing.
		assertEquals(412, request("GET", "/hr/openservicebroker/v2/catalog", "dba", null).statusCode());
		HttpResponse<String> catalog = request("GET", "/hr/openservicebroker/v2/catalog", "dba", null, "X-Broker-API-Version", "2.16");
		assertTrue(catalog.body().contains("\"name\": \"pluggable-database\""), catalog.body());
		// The lazy prefix stops at the first "id" member, so the whole body is replaced by that
		// first id.
		String service = catalog.body().replaceAll("(?s).*?\"id\": \"([^\"]+)\".*", "$1");
		HttpResponse<String> provision = request("PUT", "/hr/openservicebroker/v2/service_instances/1", "dba",
				"{\"service_id\":\"" + service + "\",\"plan_id\":\"other\"}", "X-Broker-API-Version", "2.16");
		assertEquals(400, provision.statusCode());
		// A plan that is not in the catalog gives 400, and the body names plan_id.
		assertTrue(provision.body().contains("plan_id"), provision.body());
	}

	@Test
	void aDbcaJobRunsDbcaOfTheOracleHomeAndItsStatusCarriesDbcasOutput() throws Exception {
		String jobs = "/hr/environment/homes/dbhome_1/dbca/jobs/";
		// A body without a templateName is a bad request.
		assertEquals(400, request("POST", jobs, "dba", "{\"gdbName\":\"orcl\"}").statusCode());
		HttpResponse<String> job = request("POST", jobs, "dba", "{\"gdbName\":\"orcl\",\"templateName\":\"General_Purpose.dbc\"}");
		assertEquals(201, job.statusCode(), job.body());
		String status = "";
		// Polls at most 50 times with 100 ms between requests, about five seconds, until the
		// status reports COMPLETED.
		for (int i = 0; i < 50 && !status.contains("COMPLETED"); i++, Thread.sleep(100)) {
			// The job id is the last segment of the Location header of the created job.
			status = request("GET", jobs + job.headers().firstValue("Location").orElseThrow().replaceAll(".*/", ""), "dba", null).body();
		}
		// The echo script turns the command into its log line, so the log shows the arguments DBCA
		// was given.
		assertTrue(status.contains("\"dbca_log\":[\"dbca -silent -createDatabase -gdbName orcl -templateName General_Purpose.dbc\"]"), status);
	}

	@Test
	void aDataPumpJobOfAnOperationNotKnownIsABadRequest() throws Exception {
		HttpResponse<String> response = request("POST", "/hr/database/datapump/", "dba", "{\"operation\":\"COPY\"}");
		assertEquals(400, response.statusCode());
		// The 400 body names the unknown operation.
		assertTrue(response.body().contains("The operation COPY is not valid"), response.body());
	}

	private HttpResponse<String> request(String method, String path, String user, String body, String... headers) throws Exception {
		// /hr/database/snapshots/ becomes /api/hr/_/db-api/stable/database/snapshots/. Paths
		// already holding /hr/_/, and paths of other pools, are kept as given.
		String url = "http://127.0.0.1:" + server.getURI().getPort() + "/api" + path.replaceFirst("^/hr/(?!_/)", "/hr/_/db-api/stable/");
		List<String> all = new ArrayList<>(Arrays.asList(headers));
		// Content-Type and Authorization come after the extra headers. Their values are null when
		// there is no body or no user.
		Collections.addAll(all, "Content-Type", body == null ? null : "application/json", "Authorization", user == null ? null : basic(user + ":secret"));
		return TestServers.send(method, url, body, all.toArray(new String[0]));
	}
}
