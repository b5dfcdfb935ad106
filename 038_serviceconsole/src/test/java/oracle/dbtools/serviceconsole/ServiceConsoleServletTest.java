/*
 * Checks the service console's forwarding end to end. A loopback HttpServer answers the
 * configuration, the host mapping and every other path as the broker. The program runs in a
 * background thread, and a request carrying a token signed with a fresh RSA key must come back
 * with the broker's body. The test sets the broker and serve fields, and stop releases them
 * afterwards. The handler records each broker call so the test can compare the path and query the
 * console sent.
 */
package oracle.dbtools.serviceconsole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.http.entrypoint.TestServers;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the server through the program's entry point, {@code --config URL serve}, on a free
 * 127.0.0.1 port. The remote configuration and its broker are a small HTTP server on 127.0.0.1:
 * its settings turn the service console on and give the public key of the tokens its users present,
 * and its search link maps the host to a pool on the emulator.
 */
class ServiceConsoleServletTest {

    private HttpServer broker;
    private Thread serve;

    @AfterEach
    void stop() throws InterruptedException {
        // serve stays null if the test failed before starting the program; the join waits at most
        // 20 seconds, so a server that does not stop cannot block the test run forever.
        if (serve != null) {
            // an interrupted serve stops its server
            serve.interrupt();
            serve.join(20_000);
        }
        broker.stop(0);
    }

    @Test
    void aRouteIsForwardedToTheConfiguredBrokerAndItsAnswerReturned() throws Exception {
        // the console's users are those of signed tokens, whose roles grant its privileges
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded gives the X.509 DER form of the public key, sent base64 as the
        // security.jwt.publicKey setting the program verifies tokens with.
        String publicKey = Base64.getEncoder().encodeToString(key.getPublic().getEncoded());
        // Synchronized because the handler adds to it on the server's thread while the test thread
        // reads it.
        List<String> forwarded = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free loopback port, read back later through getAddress for
        // the configuration URL.
        broker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broker.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            if (path.equals("/config")) {
                // The search href points back at this same server through the port the request
                // arrived on; {host} is a template the program fills in before asking for the
                // mapping.
                body = "{\"name\":\"central\",\"settings\":{\"feature.serviceconsole\":\"true\",\"security.jwt.publicKey\":\"" + publicKey + "\"},\"links\":[{\"rel\":\"search\",\"templated\":true,"
                        + "\"href\":\"http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/mapping/{host}\"}]}";
            } else if (path.startsWith("/mapping/")) {
                // The mapping answers every host with one pool, t1-db1, on the emulator, so no
                // real database is needed.
                body = "{\"database\":{\"pool\":{\"name\":\"t1-db1\",\"settings\":{\"db.connectionType\":\"emulator\","
                        + "\"db.customURL\":\"jdbc:emulator:PDB1\",\"db.username\":\"ORDS_PUBLIC_USER\"}}}}";
            } else {
                // Any path that is neither configuration nor mapping counts as a forwarded broker
                // call; toString keeps the URI as it was sent, encoding included, which the second
                // assertion relies on.
                forwarded.add(exchange.getRequestURI().toString());
                body = "{\"sessions\":[]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broker.start();
        int port = TestServers.freePort();
        serve = TestServers.serve(port, "--config", "http://127.0.0.1:" + broker.getAddress().getPort() + "/config", "serve", "--port",
                Integer.toString(port), "--ip-addresses", "127.0.0.1", "--context-path", "/api");

        // The tenant-name and database-name headers become the T1 and DB1 segments of the broker
        // path.
        HttpResponse<String> response = TestServers.send("GET", "http://127.0.0.1:" + port + "/api/_/serviceconsole/sessions/activity?limit=5&offset=2",
                null, "tenant-name", "T1", "database-name", "DB1", "Authorization", "Bearer " + token(key, "Console Monitor"));

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("{\"sessions\":[]}", response.body());
        // limit=5&offset=2 reaches the broker as offset=2&limit=5, so the test pins the order the
        // console writes parameters in, not the order the client sent.
        assertEquals(List.of("/broker/pdbcs/public/v1/service_console/tenants/T1/databases/DB1/sessions/activity?offset=2&limit=5"), forwarded);

        // a value is forwarded encoded: the "+" of a time zone stays a "+" to the broker
        response = TestServers.send("GET", "http://127.0.0.1:" + port + "/api/_/serviceconsole/sessions/activity?start_time=2026-12-14T10:00:00%2B01:00",
                null, "tenant-name", "T1", "database-name", "DB1", "Authorization", "Bearer " + token(key, "Console Monitor"));
        assertEquals(200, response.statusCode(), response.body());
        // Besides the %2B, each colon arrives encoded as %3A, so the console encodes the value
        // again rather than passing the query through as received.
        assertEquals("/broker/pdbcs/public/v1/service_console/tenants/T1/databases/DB1/sessions/activity?start_time=2026-12-14T10%3A00%3A00%2B01%3A00",
                forwarded.get(1));
    }

    private static String token(KeyPair key, String role) throws Exception {
        // Each part of a compact JWS is base64url without padding.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(("{\"sub\":\"monitor\",\"roles\":[{\"name\":\"" + role + "\"}]}").getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        // The signature covers the ASCII bytes of header.payload, as RS256 requires.
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        // Compact form header.payload.signature; the role is the one argument that changes the
        // payload, and its name is what grants console privileges.
        return signed + "." + base64.encodeToString(signature.sign());
    }
}
