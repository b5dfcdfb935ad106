package oracle.dbtools.url.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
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
		assertEquals("HRPDB HR", get("/api/hr/test/connection").body());
		assertEquals(404, get("/api/nopool/test/connection").statusCode());
	}

	@Test
	void aRequestsConnectionGoesBackToThePool() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:HRPDB",
				"db.username", "HR", "jdbc.MaxLimit", "2");
		start();
		for (int i = 0; i < 5; i++) {
			assertEquals("HRPDB HR", get("/api/hr/test/connection").body());
		}
	}

	@Test
	void aProxiedPoolAnswersThoughItsGatewayConfigurationCannotBeRead() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:HRPDB",
				"db.username", "HR", "plsql.gateway.mode", "proxied");
		start();
		assertEquals("HRPDB HR", get("/api/hr/test/connection").body());
	}

	@Test
	void aPoolWithHostnamesServesThoseHosts() throws Exception {
		write(config.resolve("global/settings.xml"));
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:PDB1", "db.username", "HR");
		write(config.resolve("databases/tenant/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:TENANT", "db.username", "HR");
		Files.writeString(config.resolve("databases/tenant/hostnames"), "LocalHost\n");
		start();
		assertEquals("PDB1 HR", get("/api/test/connection").body());
		assertEquals("TENANT HR", get("localhost", "/api/test/connection").body());
	}

	private void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/api");
		context.setClassLoader(Thread.currentThread().getContextClassLoader());
		context.setInitParameter("config.url", config.toUri().toString());
		SystemState system = SystemState.getInstance();
		context.setAttribute(ApplicationContext.INJECTABLE_INSTANCES, Instances.builder().set(java.time.Clock.class, system.clock())
				.set(LogSink.class, EntryPointSink.using(system)).set(Level.class, Level.WARNING).set(SystemState.class, system).build());
		context.addEventListener(new ServletContextListener() {
			private WebApplicationContext app;

			@Override
			public void contextInitialized(ServletContextEvent event) {
				app = WebApplicationContext.using(WebApplicationState.using(event.getServletContext())).addModule(new DependencyInjectionModule() {
					@Override
					public TypeReflections types() {
						return DependencyInjectionModule.types(ConnectionServlet.class);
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

	private HttpResponse<String> get(String path) throws Exception {
		return get("127.0.0.1", path);
	}

	private HttpResponse<String> get(String host, String path) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + host + ":" + server.getURI().getPort() + path)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	private static void write(Path file, String... pairs) throws Exception {
		Properties props = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			props.setProperty(pairs[i], pairs[i + 1]);
		}
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			props.storeToXML(out, null);
		}
	}
}
