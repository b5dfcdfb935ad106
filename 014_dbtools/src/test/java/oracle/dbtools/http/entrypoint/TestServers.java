/*
 * Gathers the helpers that the HTTP tests share. Settings are written as XML properties files into
 * the configuration folder. start and webapp each build a Jetty context at /api over that folder,
 * map WebApplicationRequestEntryPoint to every path and start it on a free loopback port; they
 * differ only in how the application context is created. serve runs the command line on a daemon
 * thread and waits for its port, and send and basic build requests for either kind of server, sent
 * through one shared HTTP/1.1 client.
 */
package oracle.dbtools.http.entrypoint;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.entrypoint.EntryPointSink;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.entrypoint.WebApplicationContext;
import oracle.dbtools.entrypoint.WebApplicationEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationState;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * What the tests of the servlet chain and of serve share: settings files, the chain on an embedded
 * server, the serve command on a port, and requests to them.
 */
public final class TestServers {

	// HTTP/1.1: an HTTP/2 connection may be torn down by the server's shutdown before its answer
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	private TestServers() {
	}

	/**
	 * Writes the settings of the given names and values to the XML file, making its folder.
	 */
	public static void write(Path file, String... pairs) throws IOException {
		Properties settings = new Properties();
		// Pairs are a name then a value, e.g. write(f, "a", "1", "b", "2"); an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			settings.setProperty(pairs[i], pairs[i + 1]);
		}
		write(file, settings);
	}

	public static void write(Path file, Properties settings) throws IOException {
		// Makes missing parent folders such as databases/default first; an existing file is then
		// overwritten.
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			settings.storeToXML(out, null);
		}
	}

	public static Server start(Path config, DependencyInjectionModule... modules) throws Exception {
		return start(config, SystemState.getInstance(), modules);
	}

	/**
	 * Starts the chain at /api on a free port of 127.0.0.1, over the configuration folder, as
	 * WebApplicationEntryPoint does, with the given modules added. As the standalone server does, the
	 * embedding supplies the clock, the log and the system.
	 */
	public static Server start(Path config, SystemState system, DependencyInjectionModule... modules) throws Exception {
		ServletContextHandler context = context(config);
		// Stored in the INJECTABLE_INSTANCES context attribute: the clock and log sink come from
		// the given system, and the log level is WARNING.
		context.setAttribute(ApplicationContext.INJECTABLE_INSTANCES, Instances.builder().set(Clock.class, system.clock())
				.set(LogSink.class, EntryPointSink.using(system)).set(Level.class, Level.WARNING).set(SystemState.class, system).build());
		context.addEventListener(new ServletContextListener() {
			private WebApplicationContext app;

			@Override
			public void contextInitialized(ServletContextEvent event) {
				// The application context is built when the container initializes the servlet
				// context, with the caller's modules added, and closed when that context is
				// destroyed.
				app = WebApplicationContext.using(WebApplicationState.using(event.getServletContext())).addModules(List.of(modules)).build();
			}

			@Override
			public void contextDestroyed(ServletContextEvent event) {
				app.close();
			}
		});
		return start(context);
	}

	/**
	 * Starts the web application at /api on a free port of 127.0.0.1 as the war's web.xml declares
	 * it: its listener and servlet over the configuration folder, with nothing given by the embedding.
	 */
	public static Server webapp(Path config) throws Exception {
		ServletContextHandler context = context(config);
		context.addEventListener(new WebApplicationEntryPoint());
		return start(context);
	}

	private static ServletContextHandler context(Path config) {
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/api");
		// The context loads classes with the current thread's loader.
		context.setClassLoader(Thread.currentThread().getContextClassLoader());
		// The configuration folder reaches the application as a file URI in the config.url init
		// parameter.
		context.setInitParameter("config.url", config.toUri().toString());
		return context;
	}

	private static Server start(ServletContextHandler context) throws Exception {
		// Port 0 lets the system pick a free port; callers read it back from server.getURI().
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		context.addServlet(WebApplicationRequestEntryPoint.class, "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * A module that adds the given types.
	 */
	public static DependencyInjectionModule module(Class<?>... types) {
		// The module contributes only the given types, e.g. module(ItemsServlet.class).
		return new DependencyInjectionModule() {
			@Override
			public TypeReflections types() {
				return DependencyInjectionModule.types(types);
			}
		};
	}

	/**
	 * Runs the command line with the given arguments on a thread of its own until the port takes
	 * connections.
	 */
	public static Thread serve(int port, String... args) throws InterruptedException {
		Thread serve = new Thread(() -> {
			try {
				CommandLine.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "serve-" + port);
		// Daemon, so a command line that keeps serving does not hold the JVM open after the tests.
		serve.setDaemon(true);
		serve.start();
		// Polls up to 600 times with 100 ms pauses, about a minute, and stops early if the thread
		// has ended, e.g. when the command failed.
		for (int i = 0; i < 600 && serve.isAlive(); i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				// A connection that opens proves the port is listening; it is closed at once.
				return serve;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the server did not start on port " + port);
	}

	public static int freePort() throws IOException {
		// Binds port 0 on loopback, reads the chosen port and closes the socket, so the port is
		// free again for the caller.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Sends the request with the body, if any, and the headers of the given names and values, those
	 * whose value is null left out.
	 */
	public static HttpResponse<String> send(String method, String url, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		for (int i = 0; i < headers.length; i += 2) {
			// A null value drops the header, so callers can pass an optional Accept as null.
			if (headers[i + 1] != null) {
				request.header(headers[i], headers[i + 1]);
			}
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The Authorization header of Basic authentication for "user:password".
	 */
	public static String basic(String credentials) {
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}
}
