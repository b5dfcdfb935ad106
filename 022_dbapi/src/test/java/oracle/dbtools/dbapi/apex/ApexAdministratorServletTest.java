/*
 * Starts a server with only the DB API admin resources, the PDB SQL dependencies and the APEX
 * administrator servlet. It runs on an emulated pool whose apex_release table holds a version. The
 * test then posts a body that is not JSON to an application export as the SQL Administrator, and
 * expects a 400 carrying the servlet's message.
 */
package oracle.dbtools.dbapi.apex;

import static oracle.dbtools.http.entrypoint.TestServers.basic;
import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.dbapi.DBAPIAdminResources;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.http.entrypoint.TestServers;

/**
 * The APEX administrator servlet, registered as the DB API module registers it, on a pool of the
 * emulated database that has an APEX release: an export request of a SQL Administrator whose body is
 * not JSON answers the servlet's own 400.
 */
class ApexAdministratorServletTest {

	@TempDir
	Path config;

	private Server server;

	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void anExportWithABadBodyIsABadRequest() throws Exception {
		// Registers the emulator before the connection below, which is opened before any server
		// starts.
		OracleEmulator.register();
		// The connection is closed by the try-with-resources block before the server reads the
		// same emulated database.
		try (Connection conn = DriverManager.getConnection("jdbc:emulator:APEXPDB", "HR", "");
				Statement stmt = conn.createStatement()) {
			// The apex_release table and its version row give the pool an APEX release.
			stmt.execute("create table apex_release (version_no varchar(20))");
			stmt.execute("insert into apex_release values ('24.2.0')");
		}
		write(config.resolve("global/settings.xml"), "database.api.enabled", "true");
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:APEXPDB",
				"db.username", "HR");
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("dba", "secret".toCharArray(), "SQL Administrator");
		// The server gets only these three classes, so the 400 can come only from the servlet they
		// register.
		server = TestServers.start(config, TestServers.module(DBAPIAdminResources.class, PDBSQLDependencies.class, ApexAdministratorServlet.class));
		// No Content-Type header is sent with the body "not json".
		HttpResponse<String> response = TestServers.send("POST", "http://127.0.0.1:" + server.getURI().getPort()
				+ "/api/hr/_/db-api/stable/apex/applications/100", "not json", "Authorization", basic("dba:secret"));
		assertEquals(400, response.statusCode());
		assertTrue(response.body().contains("The request body is missing, or is not a request in JSON."), response.body());
	}
}
