/*
 * Runs the serve command end to end. Each test writes settings, pools and credentials into a
 * temporary configuration folder, starts the server on its own thread through TestServers, and
 * talks to it over HTTP or HTTPS on 127.0.0.1. Running wraps one started server with a client that
 * matches its scheme; its stop posts the shutdown request as the administrator and waits for the
 * thread. Every server is registered in servers and stopped after each test, so no thread outlives
 * the temporary folder.
 */
package oracle.dbtools.standalone;

import static oracle.dbtools.http.entrypoint.TestServers.freePort;
import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedTrustManager;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.credentials.Realm;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.http.entrypoint.TestServers;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the standalone server through the program's entry point, {@code --config DIR serve}, on a
 * free 127.0.0.1 port, and stops it through its shutdown endpoint.
 */
class ServeCommandTest {

    /**
     * The administrator that serve creates when no credentials file exists yet; stop uses these
     * credentials for the shutdown request.
     */
    private static final String ADMIN = "admin";
    private static final String ADMIN_PASSWORD = "admin-secret";

    /**
     * Fresh for each test; settings go under global, and pools under databases/<pool name>.
     */
    @TempDir
    Path config;

    /**
     * Filled by serve, in start order.
     */
    private final List<Running> servers = new ArrayList<>();

    @AfterEach
    void stopServers() throws Exception {
        // stop does nothing for a server that is no longer alive, so servers already stopped
        // inside a test are skipped.
        for (Running server : servers) {
            server.stop();
        }
    }

    @Test
    void serveStartsOnThePortAndTheShutdownEndpointStopsItForAnAdministratorOnly() throws Exception {
        Running server = serve();
        HttpResponse<String> refused = server.request("POST", "/?shutdown=true", "nobody", "wrong");
        assertEquals(401, refused.statusCode());
        // A refused shutdown must leave the serving thread running.
        assertTrue(server.thread.isAlive());

        HttpResponse<String> accepted = server.request("POST", "/?shutdown=true", ADMIN, ADMIN_PASSWORD);
        assertEquals(204, accepted.statusCode());
        // The 204 is answered before the server has gone, so the join waits up to 20 seconds for
        // the thread to end.
        server.thread.join(20_000);
        assertFalse(server.thread.isAlive());
    }

    @Test
    void aPortInUseIsReported() throws Exception {
        // This test starts the command directly instead of through serve, so it writes the
        // settings itself.
        write(config.resolve("global/settings.xml"), new Properties());
        // Binding port 0 lets the system pick a free loopback port; holding the socket open while
        // the command runs is what makes the port busy.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int port = taken.getLocalPort();
            // as CommandLine.main does, printing to a buffer rather than to the process's streams
            StringWriter printed = new StringWriter();
            SystemState system = SystemState.using(new StringReader(""), printed, printed, args(port));
            // Runs on this thread; the test relies on the bind failure ending the command, with
            // the message printed to the buffer.
            CommandLine.using(system).services(ApplicationContext.using(getClass().getClassLoader())).build().execute(args(port));

            // The expected text is the port-only form of the message, formatted with the same key
            // and port.
            assertTrue(printed.toString().contains(StandaloneMessages.format(StandaloneMessages.ERR_PORT_IN_USE, Integer.toString(port))),
                    printed.toString());
        }
    }

    @Test
    void secureServesHttpsWithASelfSignedCertificateCreatedOnceInTheConfigFolder() throws Exception {
        Running first = serve("--secure");
        HttpResponse<String> response = first.request("GET", "/favicon.ico", null, null);
        assertEquals(200, response.statusCode());
        Path certificate = config.resolve("global/standalone/self-signed.pem");
        assertTrue(Files.exists(certificate));
        assertTrue(Files.exists(config.resolve("global/standalone/self-signed.key")));
        // Read before the second run, so a regenerated certificate would show up as a difference.
        String created = Files.readString(certificate);
        first.stop();

        // A new server on another free port, over the same folder; an unchanged file shows that
        // the existing certificate was reused rather than created again.
        Running second = serve("--secure");
        assertEquals(200, second.request("GET", "/favicon.ico", null, null).statusCode());
        assertEquals(created, Files.readString(certificate));
    }

    @Test
    void aPlainGetIsRedirectedToHttpsWithItsQuery() throws Exception {
        int http = freePort();
        Properties settings = new Properties();
        // This setting opens a plain HTTP listener next to the secure one, which stays on
        // server.port.
        settings.setProperty("standalone.http.port", Integer.toString(http));
        Running server = serve(settings, "--secure");
        // A fresh client is used because the Running client speaks HTTPS; the default client never
        // follows redirects, so the 302 is seen as is.
        HttpResponse<String> redirect = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + http + "/favicon.ico?a=1&b=2")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, redirect.statusCode());
        // Path and query pass through unchanged: /favicon.ico?a=1&b=2 on the HTTP port maps to the
        // same path and query on the secure port.
        assertEquals("https://127.0.0.1:" + server.port + "/favicon.ico?a=1&b=2", redirect.headers().firstValue("Location").orElse(null));
    }

    @Test
    void requestsAreServedFromTheDocumentRootTheStaticFolderAndTheServerRoot() throws Exception {
        Path docRoot = Files.createDirectories(config.resolve("docs"));
        Files.writeString(docRoot.resolve("about.html"), "<p>about</p>");
        Path images = Files.createDirectories(config.resolve("images"));
        Files.writeString(images.resolve("logo.txt"), "logo");
        Running server = serve("--document-root", docRoot.toString(), "--apex-images", images.toString());

        // about.html is served under its name without the extension, while a request for the .html
        // name is redirected.
        HttpResponse<String> about = server.request("GET", "/about", null, null);
        assertEquals(200, about.statusCode());
        assertEquals("<p>about</p>", about.body());
        assertEquals(302, server.request("GET", "/about.html", null, null).statusCode());
        // /i is where the --apex-images folder is served, so images/logo.txt answers at
        // /i/logo.txt.
        assertEquals("logo", server.request("GET", "/i/logo.txt", null, null).body());
        // favicon.ico comes from the server itself, since neither folder holds it; anything
        // unmatched gets 404.
        assertEquals(200, server.request("GET", "/favicon.ico", null, null).statusCode());
        assertEquals(404, server.request("GET", "/unknown/path", null, null).statusCode());
    }

    @Test
    void theServerRootForwardsToTheContextPathWithoutADocumentRoot() throws Exception {
        Running server = serve("--context-path", "/app");
        HttpResponse<String> root = server.request("GET", "/", null, null);
        assertEquals(302, root.statusCode());
        // Only the end of Location is checked, so both an absolute and a relative redirect pass.
        assertTrue(root.headers().firstValue("Location").orElse("").endsWith("/app/"));
    }

    @Test
    void theAccessLogIsWrittenWhenTheSettingAsksForIt() throws Exception {
        Properties settings = new Properties();
        // The value is a folder name resolved under global/standalone, as the check below shows.
        settings.setProperty("standalone.access.log", "logs");
        Running server = serve(settings);
        server.request("GET", "/favicon.ico", null, null);
        // The log is read only after the server stops, and the first file listed is taken,
        // whatever its name.
        server.stop();
        Path logs = config.resolve("global/standalone/logs");
        try (Stream<Path> files = Files.list(logs)) {
            String log = Files.readString(files.findFirst().orElseThrow());
            assertTrue(log.contains("GET /favicon.ico"), log);
        }
    }

    @Test
    void theLandingPageAndTheStaticContentAreServedUnderTheContextPath() throws Exception {
        // the landing page needs a database: the default pool, on the emulator
        write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:PDB1",
                "db.username", "ORDS_PUBLIC_USER");
        Properties settings = new Properties();
        // The feature.sdw setting is set for the landing page and the static pages checked below.
        settings.setProperty("feature.sdw", "true");
        Running server = serve(settings, "--context-path", "/api");
        HttpResponse<String> landing = server.request("GET", "/api/_/landing", null, null);
        assertEquals(200, landing.statusCode());
        // The body must hold the card--disabled marker, so the page is rendered with at least one
        // disabled card.
        assertTrue(landing.body().contains("card--disabled"), landing.body());
        // Each static application must answer under the /api context path with an HTML page.
        for (String page : new String[] {"/api/_/ui/index.html", "/api/_/jet/index.html", "/api/_adpodimp/index.html",
                "/api/_adplmd/index.html", "/api/_adpavd/index.html"}) {
            HttpResponse<String> response = server.request("GET", page, null, null);
            assertEquals(200, response.statusCode(), page);
            assertTrue(response.body().contains("<html>"), page);
        }
    }

    @Test
    void mongoEnabledServeAnswersHttpAndTakesTlsOnTheMongoPort() throws Exception {
        int mongoPort = freePort();
        Properties settings = new Properties();
        // mongo.enabled, with a host and port, opens a second listener on the free port, while the
        // HTTP listener keeps answering.
        settings.setProperty("mongo.enabled", "true");
        settings.setProperty("mongo.host", "127.0.0.1");
        settings.setProperty("mongo.port", Integer.toString(mongoPort));
        Running server = serve(settings);
        assertEquals(200, server.request("GET", "/favicon.ico", null, null).statusCode());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] {new TrustAll()}, new SecureRandom());
        try (SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket("127.0.0.1", mongoPort)) {
            // A completed handshake with a valid session is the whole check; no Mongo protocol is
            // spoken.
            socket.startHandshake();
            assertTrue(socket.getSession().isValid());
        }
    }

    @Test
    void autoAVBuildsTheModelMarksItCompleteAndAnswersAMissingFieldWithItsOwn400() throws Exception {
        String url = "jdbc:emulator:AVPDB";
        // Registers the emulator driver so that DriverManager can open the jdbc:emulator URL
        // below; the tables are created in the emulator database that the av pool then uses.
        OracleEmulator.register();
        try (Connection conn = DriverManager.getConnection(url, "HR", "hr"); Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE PRODUCTS (PROD_ID INTEGER, PROD_NAME VARCHAR(50))");
            st.execute("CREATE TABLE SALES (PROD_ID INTEGER, AMOUNT DECIMAL(10,2))");
        }
        // Naming the pool av puts its routes under /api/av, as the path below shows.
        write(config.resolve("databases/av/pool.xml"), "db.connectionType", "emulator", "db.customURL", url, "db.username", "HR");
        // a file user holding the role of the route's privilege, beside the administrator who stops the server
        var users = FileCredentialsStore.realm("test", config.resolve("global/credentials"));
        // Once the credentials file exists, serve skips creating the administrator, so it is added
        // here for stop.
        users.createUser(ADMIN, ADMIN_PASSWORD.toCharArray(), "Listener Administrator");
        users.createUser("dev", "dev-secret".toCharArray(), "SQL Developer");
        Properties settings = new Properties();
        settings.setProperty("feature.sdw", "true");
        Running server = serve(settings, "--context-path", "/api");
        String path = "/api/av/_adpavd/_services/autoav/";

        // The dev user holds the SQL Developer role, and the body starts with {, so request sends
        // it as application/json.
        HttpResponse<String> model = server.request("POST", path, "dev", "dev-secret", "{\"fact\":\"SALES\",\"sources\":\"PRODUCTS\","
                + "\"owner\":\"HR\",\"name\":\"SALES_AV\",\"caption\":\"Sales\",\"description\":\"By product\",\"code\":\"P1\","
                + "\"accuracy\":85,\"progresskey\":null,\"crossschema\":null}");
        assertEquals(200, model.statusCode(), model.body());
        assertTrue(model.body().contains("\"name\":\"SALES_AV\""), model.body());
        // The emulator database records the model's status, which is read here through a fresh
        // connection.
        try (Connection conn = DriverManager.getConnection(url, "HR", "hr"); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT STATUS FROM AV_MODEL_STATUS WHERE OWNER = 'HR' AND MODEL_KEY = 'SALES_AV'")) {
            assertTrue(rs.next());
            assertEquals("COMPLETE", rs.getString(1));
        }
        // A body holding only owner lacks the fields the model needs, so it must get a 400 whose
        // JSON body starts with the message and a cause.
        HttpResponse<String> missing = server.request("POST", path, "dev", "dev-secret", "{\"owner\":\"HR\"}");
        assertEquals(400, missing.statusCode());
        assertTrue(missing.body().startsWith("{\"message\":\"Bad Request\",\"cause\":"), missing.body());
    }

    @Test
    void sqlAsksForALoginAndNeedsTheSqlDeveloperRole() throws Exception {
        write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:PDB1",
                "db.username", "ORDS_PUBLIC_USER", "restEnabledSql.active", "true");
        // Users are written before serve, which then leaves the credentials alone.
        Realm users = FileCredentialsStore.realm("test", Files.createDirectories(config.resolve("global")).resolve("credentials"));
        users.createUser(ADMIN, ADMIN_PASSWORD.toCharArray(), "Listener Administrator");
        users.createUser("dev", "dev-secret".toCharArray(), "SQL Developer");
        Running server = serve("--context-path", "/api");
        // No credentials get 401, the administrator without the SQL Developer role gets 403, and
        // only dev gets rows; the SQL text is sent as application/sql.
        assertEquals(401, server.request("POST", "/api/_/sql", null, null, "select 1 from dual").statusCode());
        assertEquals(403, server.request("POST", "/api/_/sql", ADMIN, ADMIN_PASSWORD, "select 1 from dual").statusCode());
        HttpResponse<String> rows = server.request("POST", "/api/_/sql", "dev", "dev-secret", "select 1 from dual");
        assertTrue(rows.body().contains("\"resultSet\""), rows.body());
    }

    private Running serve(String... options) throws Exception {
        return serve(new Properties(), options);
    }

    /**
     * Writes the global settings and the credentials of the administrator, then runs serve on a
     * free port until the port accepts connections.
     */
    private Running serve(Properties settings, String... options) throws Exception {
        // requests in progress are waited for on stop, the shutdown request included
        settings.setProperty("standalone.stop.timeout", "1s");
        // Each call replaces the global settings, so a later serve in the same test uses only its
        // own settings.
        write(config.resolve("global/settings.xml"), settings);
        Path credentials = config.resolve("global/credentials");
        // Created only when absent, so users that a test wrote beforehand are kept.
        if (!Files.exists(credentials)) {
            FileCredentialsStore.realm("test", credentials).createUser(ADMIN, ADMIN_PASSWORD.toCharArray(), "Listener Administrator");
        }
        int port = freePort();
        // Whether the client uses HTTPS follows from --secure being among the options;
        // TestServers.serve returns the server's thread once the port accepts connections.
        Running running = new Running(port, List.of(options).contains("--secure"), TestServers.serve(port, args(port, options)));
        // Registered at once, so stopServers stops it even if the test fails afterwards.
        servers.add(running);
        return running;
    }

    private String[] args(int port, String... options) {
        List<String> args = new ArrayList<>(List.of("--config", config.toString(), "serve", "--port", Integer.toString(port),
                "--ip-addresses", "127.0.0.1"));
        args.addAll(List.of(options));
        return args.toArray(new String[0]);
    }

    /**
     * One started server: its port, whether it is secure, the thread running it, and a client set
     * up for its scheme.
     */
    private static final class Running {
        final int port;
        final boolean secure;
        final Thread thread;
        final HttpClient client;

        Running(int port, boolean secure, Thread thread) throws Exception {
            this.port = port;
            this.secure = secure;
            this.thread = thread;
            // HTTP/1.1: an HTTP/2 connection may be torn down by the server's shutdown before its answer
            HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NEVER);
            if (secure) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] {new TrustAll()}, new SecureRandom());
                builder.sslContext(ssl);
            }
            this.client = builder.build();
        }

        HttpResponse<String> request(String method, String path, String user, String password) throws Exception {
            return request(method, path, user, password, null);
        }

        HttpResponse<String> request(String method, String path, String user, String password, String body) throws Exception {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create((secure ? "https" : "http") + "://127.0.0.1:" + port + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            if (body != null) {
                // A body starting with { is sent as JSON and any other body as SQL; for example,
                // select 1 from dual goes as application/sql.
                request.header("Content-Type", body.startsWith("{") ? "application/json" : "application/sql");
            }
            if (user != null) {
                // Basic authentication: user:password encoded in UTF-8, then Base64.
                String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
                request.header("Authorization", "Basic " + basic);
            }
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        }

        /**
         * A server already stopped is skipped; the join waits at most 20 seconds and does not fail
         * if the thread is still alive.
         */
        void stop() throws Exception {
            if (thread.isAlive()) {
                request("POST", "/?shutdown=true", ADMIN, ADMIN_PASSWORD);
                thread.join(20_000);
            }
        }
    }

    /**
     * Trusts the self-signed certificate, whatever its name.
     */
    private static final class TrustAll extends X509ExtendedTrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
