package oracle.dbtools.dbapi.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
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
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.dbapi.DBAPIAdminResources;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.entrypoint.EntryPointSink;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.entrypoint.WebApplicationContext;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationState;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeReflections;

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
		OracleEmulator.register();
		try (Connection conn = DriverManager.getConnection("jdbc:emulator:APEXPDB", "HR", "");
				Statement stmt = conn.createStatement()) {
			stmt.execute("create table apex_release (version_no varchar(20))");
			stmt.execute("insert into apex_release values ('24.2.0')");
		}
		write(config.resolve("global/settings.xml"), "database.api.enabled", "true");
		write(config.resolve("databases/hr/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:APEXPDB",
				"db.username", "HR");
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("dba", "secret".toCharArray(), "SQL Administrator");
		start();
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest
				.newBuilder(URI.create("http://127.0.0.1:18181/api/hr/_/db-api/stable/apex/applications/100"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("dba:secret".getBytes(StandardCharsets.UTF_8)))
				.POST(HttpRequest.BodyPublishers.ofString("not json")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(400, response.statusCode());
		assertTrue(response.body().contains("The request body is missing, or is not a request in JSON."), response.body());
	}

	private void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 18181));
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
						return DependencyInjectionModule.types(DBAPIAdminResources.class, PDBSQLDependencies.class,
								ApexAdministratorServlet.class);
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
