/*
 * Starts a test server on a temporary configuration folder with ConnectionServlet added. Each test
 * then checks over HTTP which pool a request reaches by reading back the container and user the
 * servlet reports. Every test writes its own settings and pool files before start, so the
 * configuration is in place from the first request. The server is stopped after each test.
 */
package oracle.dbtools.url.mapping;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.http.entrypoint.TestServers;

/**
 * A request whose path starts with a pool's name is mapped to that pool, on the emulated
 * database, and the servlet it reaches is given a connection of the pool.
 */
class PoolMappingTest {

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
	void aRequestUnderAPoolIsGivenThatPoolsConnection() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:HRPDB",
				"db.username", "HR");
		start();
		assertEquals("HRPDB HR", get("/api/hr/_/test/connection").body());
		// A path segment that names no pool gives 404 rather than a fallback pool.
		assertEquals(404, get("/api/nopool/_/test/connection").statusCode());
	}

	@Test
	void aRequestsConnectionGoesBackToThePool() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:HRPDB",
				"db.username", "HR", "jdbc.MaxLimit", "2");
		start();
		// With at most two connections, five requests in a row succeed only if each request's
		// connection goes back to the pool after use.
		for (int i = 0; i < 5; i++) {
			assertEquals("HRPDB HR", get("/api/hr/_/test/connection").body());
		}
	}

	@Test
	void aProxiedPoolAnswersThoughItsGatewayConfigurationCannotBeRead() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:HRPDB",
				"db.username", "HR", "plsql.gateway.mode", "proxied");
		start();
		assertEquals("HRPDB HR", get("/api/hr/_/test/connection").body());
	}

	@Test
	void aPoolWithHostnamesServesThoseHosts() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:PDB1", "db.username", "HR");
		write(config.resolve("databases/tenant/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:TENANT", "db.username", "HR");
		Files.writeString(config.resolve("databases/tenant/hostnames"), "LocalHost\n");
		start();
		assertEquals("PDB1 HR", get("/api/_/test/connection").body());
		assertEquals("TENANT HR", get("localhost", "/api/_/test/connection").body());
	}

	@Test
	void theFirstRequestAfterStartIsServedThroughTheDefaultPool() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:PDB1",
				"feature.graphql", "DISABLE_GRAPHIQL");
		start();
		// The default pool's feature setting must already hold on the very first request, which
		// shows in the not-enabled page.
		assertTrue(get("/api/_/graphiql/").body().contains("not enabled"));
	}

	private void start() throws Exception {
		server = TestServers.start(config, TestServers.module(ConnectionServlet.class));
	}

	private HttpResponse<String> get(String path) throws Exception {
		return get("127.0.0.1", path);
	}

	private HttpResponse<String> get(String host, String path) throws Exception {
		// The host goes into the URL, so the server sees it as the request's host; the port is the
		// one the started server listens on.
		return TestServers.send("GET", "http://" + host + ":" + server.getURI().getPort() + path, null);
	}
}
