package oracle.dbtools.http.entrypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.entrypoint.EntryPointSink;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.entrypoint.WebApplicationContext;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationState;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Requests through the real chain: the servlet container hands them to the entry point, which
 * passes them through the filters to the dispatcher and the servlet whose path template matches.
 */
class FrontControllerTest {

	@TempDir
	Path config;

	private Server server;
	private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

	@AfterEach
	void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void aRequestReachesTheServletWhosePathTemplateMatches() throws Exception {
		start(new Properties());
		HttpResponse<String> page = send("GET", "/api/_/ui/index.html", null);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<html>"));
		HttpResponse<String> item = send("GET", "/api/test/items/42", null);
		assertEquals(200, item.statusCode());
		assertEquals("item 42", item.body());
	}

	@Test
	void theDispatcherAnswersWhatNoServletServes() throws Exception {
		start(new Properties());
		assertEquals(404, send("GET", "/api/test/nothing/here", null).statusCode());

		HttpResponse<String> wrongMethod = send("DELETE", "/api/test/items/42", null);
		assertEquals(405, wrongMethod.statusCode());
		assertEquals("GET, PUT", wrongMethod.headers().firstValue("Allow").orElse(""));

		HttpResponse<String> head = send("HEAD", "/api/test/items/42", null);
		assertEquals(200, head.statusCode());
		assertEquals("", head.body());
		assertTrue(head.headers().firstValue("ETag").isPresent());

		HttpResponse<String> noSlash = send("GET", "/api/test/folder", null);
		assertEquals(301, noSlash.statusCode());
		assertTrue(noSlash.headers().firstValue("Location").orElse("").endsWith("/api/test/folder/"));

		HttpResponse<String> browser = send("GET", "/api/test/nothing", "text/html");
		assertTrue(browser.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
		assertTrue(browser.body().contains("404"));
		HttpResponse<String> program = send("GET", "/api/test/nothing", "application/json");
		assertTrue(program.headers().firstValue("Content-Type").orElse("").contains("json"));
		assertTrue(program.body().contains("\"code\""));
	}

	@Test
	void anInvalidHostIsRefused() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("security.host.headers", "good.example.com");
		start(settings);
		assertEquals(403, send("GET", "/api/test/items/1", null).statusCode());
	}

	@Test
	void aMatchingEntityTagAnswersNotModified() throws Exception {
		start(new Properties());
		HttpResponse<String> first = send("GET", "/api/_/ui/index.html", null);
		String etag = first.headers().firstValue("ETag").orElseThrow();
		HttpRequest conditional = HttpRequest.newBuilder(uri("/api/_/ui/index.html")).header("If-None-Match", etag).GET().build();
		HttpResponse<String> second = client.send(conditional, HttpResponse.BodyHandlers.ofString());
		assertEquals(304, second.statusCode());
		assertFalse(second.body().contains("<html>"));
	}

	private void start(Properties settings) throws Exception {
		Path global = Files.createDirectories(config.resolve("global"));
		try (var out = Files.newOutputStream(global.resolve("settings.xml"))) {
			settings.storeToXML(out, null);
		}
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/api");
		context.setClassLoader(Thread.currentThread().getContextClassLoader());
		context.setInitParameter("config.url", config.toUri().toString());
		// as the standalone server does, the embedding supplies the clock, the log and the system
		SystemState system = SystemState.getInstance();
		context.setAttribute(ApplicationContext.INJECTABLE_INSTANCES, Instances.builder().set(Clock.class, system.clock())
				.set(LogSink.class, EntryPointSink.using(system)).set(Level.class, Level.WARNING).set(SystemState.class, system).build());
		// as WebApplicationEntryPoint does, with the test servlet added by a module
		context.addEventListener(new ServletContextListener() {
			private WebApplicationContext app;

			@Override
			public void contextInitialized(ServletContextEvent event) {
				app = WebApplicationContext.using(WebApplicationState.using(event.getServletContext())).addModule(new DependencyInjectionModule() {
					@Override
					public TypeReflections types() {
						return DependencyInjectionModule.types(ItemsServlet.class);
					}
				}).build();
			}

			@Override
			public void contextDestroyed(ServletContextEvent event) {
				app.close();
			}
		});
		context.addServlet(WebApplicationRequestEntryPoint.class, "/*");
		server.setHandler(context);
		server.start();
	}

	private URI uri(String path) {
		return URI.create("http://127.0.0.1:" + server.getURI().getPort() + path);
	}

	private HttpResponse<String> send(String method, String path, String accept) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri(path)).method(method, HttpRequest.BodyPublishers.noBody());
		if (accept != null) {
			request.header("Accept", accept);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
