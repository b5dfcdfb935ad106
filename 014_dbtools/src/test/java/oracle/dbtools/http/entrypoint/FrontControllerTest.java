/*
 * Starts the servlet chain on an embedded server for each test, over a fresh configuration folder
 * and with ItemsServlet added. Real HTTP requests then check how requests are routed, how they are
 * refused, how the chain answers when no servlet serves them, and how it answers with entity tags.
 * One test instead starts the web application as a war declares it and runs SQL for a user from
 * the credentials file. Each test leaves its server in the field so stop() can end it.
 */
package oracle.dbtools.http.entrypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import oracle.dbtools.common.credentials.FileCredentialsStore;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Requests through the real chain: the servlet container hands them to the entry point, which
 * passes them through the filters to the dispatcher and the servlet whose path template matches.
 */
class FrontControllerTest {

	/**
	 * A new empty folder for each test, used as the configuration root that TestServers.write
	 * fills.
	 */
	@TempDir
	Path config;

	private Server server;

	@AfterEach
	void stop() throws Exception {
		// Null when a test failed before a server was started.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void aRequestReachesTheServletWhosePathTemplateMatches() throws Exception {
		start();
		HttpResponse<String> page = send("GET", "/api/_/ui/index.html", null);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<html>"));
		HttpResponse<String> item = send("GET", "/api/test/items/42", null);
		assertEquals(200, item.statusCode());
		assertEquals("item 42", item.body());
	}

	@Test
	void theDispatcherAnswersWhatNoServletServes() throws Exception {
		start();
		assertEquals(404, send("GET", "/api/test/nothing/here", null).statusCode());

		HttpResponse<String> wrongMethod = send("DELETE", "/api/test/items/42", null);
		assertEquals(405, wrongMethod.statusCode());
		// The 405 lists exactly the methods declared by the item template of ItemsServlet.
		assertEquals("GET, PUT", wrongMethod.headers().firstValue("Allow").orElse(""));

		HttpResponse<String> head = send("HEAD", "/api/test/items/42", null);
		assertEquals(200, head.statusCode());
		// A HEAD gets the GET's 200 and entity tag but an empty body.
		assertEquals("", head.body());
		assertTrue(head.headers().firstValue("ETag").isPresent());

		HttpResponse<String> noSlash = send("GET", "/api/test/folder", null);
		// The folder template ends in a slash, so the path without it is redirected to the path
		// with it.
		assertEquals(301, noSlash.statusCode());
		assertTrue(noSlash.headers().firstValue("Location").orElse("").endsWith("/api/test/folder/"));

		// The same 404 is rendered as HTML or as JSON depending on the Accept header.
		HttpResponse<String> browser = send("GET", "/api/test/nothing", "text/html");
		assertTrue(browser.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertTrue(browser.body().contains("404"));
		HttpResponse<String> program = send("GET", "/api/test/nothing", "application/json");
		assertTrue(program.headers().firstValue("Content-Type").orElse("").contains("json"));
		assertTrue(program.body().contains("\"code\""));
	}

	@Test
	void anInvalidHostIsRefused() throws Exception {
		start("security.host.headers", "good.example.com");
		assertEquals(403, send("GET", "/api/test/items/1", null).statusCode());
	}

	@Test
	void aMatchingEntityTagAnswersNotModified() throws Exception {
		start();
		HttpResponse<String> first = send("GET", "/api/_/ui/index.html", null);
		String etag = first.headers().firstValue("ETag").orElseThrow();
		// Sending the first response's entity tag back in If-None-Match yields 304 with no page.
		HttpResponse<String> second = TestServers.send("GET", url("/api/_/ui/index.html"), null, "If-None-Match", etag);
		assertEquals(304, second.statusCode());
		assertFalse(second.body().contains("<html>"));
	}

	@Test
	void theWebApplicationOfTheWarStartsAndRunsSqlForAFileUser() throws Exception {
		// Sets up the default database pool on the emulator with REST enabled SQL active, then
		// adds a file user dev to the test realm.
		TestServers.write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:WAR",
				"restEnabledSql.active", "true");
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("dev", "dev-secret".toCharArray(), "SQL Developer");
		server = TestServers.webapp(config);
		assertEquals(200, send("GET", "/api/_/landing", null).statusCode());
		HttpResponse<String> rows = TestServers.send("POST", url("/api/_/sql"), "values 7", "Content-Type", "application/sql", "Authorization",
				TestServers.basic("dev:dev-secret"));
		// values 7 yields one row whose single column is named 1; the body is passed as the
		// failure message.
		assertTrue(rows.body().contains("{\"1\":7}"), rows.body());
	}

	private void start(String... settings) throws Exception {
		// Writes global/settings.xml even with no settings, so every started server has that file.
		TestServers.write(config.resolve("global/settings.xml"), settings);
		server = TestServers.start(config, TestServers.module(ItemsServlet.class));
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getURI().getPort() + path;
	}

	private HttpResponse<String> send(String method, String path, String accept) throws Exception {
		return TestServers.send(method, url(path), null, "Accept", accept);
	}
}
