/*
 * Stands up a loopback HttpServer that answers two etcd v3 endpoints: authenticate records each
 * sign-in body and returns a token, and range returns one key-value whose value is the Base64 of a
 * JSON settings document. For each password, a wallet holding "root:<password>" under the key
 * "basic:<host>" is handed to EtcdConfiguration, and db.username must be read back from the served
 * settings. The recorded sign-in bodies then show how the stored credential was split into name
 * and password.
 */
package oracle.dbtools.conf.etcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.web.client.WebClients;

import org.junit.jupiter.api.Test;

class EtcdConfigurationTest {

	@Test
	void theWalletsBasicCredentialsAreSplitAtTheFirstColonWhenSigningIn() throws Exception {
		// The handler adds entries on the server's own thread while the test reads them
		// afterwards, so a concurrent list is used.
		List<String> signIns = new CopyOnWriteArrayList<>();
		String settings = "{\"name\":\"etcd\",\"settings\":{\"db.username\":\"ORDS_PUBLIC_USER\"}}";
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the URI and the wallet key.
		HttpServer etcd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		etcd.createContext("/v3/auth/authenticate", exchange -> {
			signIns.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(exchange, "{\"token\":\"t\"}");
		});
		etcd.createContext("/v3/kv/range", exchange -> reply(exchange,
				"{\"kvs\":[{\"value\":\"" + Base64.getEncoder().encodeToString(settings.getBytes(StandardCharsets.UTF_8)) + "\"}]}"));
		etcd.start();
		try {
			String host = etcd.getAddress().getAddress().getHostAddress();
			URI uri = URI.create("http://" + host + ":" + etcd.getAddress().getPort());
			for (String password : new String[] { "pa:ss", "" }) {
				Wallet wallet = Wallet.builder().set("basic:" + host, ("root:" + password).toCharArray()).build();
				EtcdConfiguration conf = new EtcdConfiguration(FallbackLog.log(), WebClients.getInstance(), uri, wallet, null);
				assertEquals("ORDS_PUBLIC_USER", conf.get("db.username"));
			}
			// One sign-in per EtcdConfiguration, in loop order, so a second request per instance
			// would make this list longer and fail.
			assertEquals(List.of("{\"name\":\"root\",\"password\":\"pa:ss\"}", "{\"name\":\"root\",\"password\":\"\"}"), signIns);
		} finally {
			etcd.stop(0);
		}
	}

	/**
	 * Sends status 200 with the exact body length and the JSON content type; closing the response
	 * stream completes the exchange.
	 */
	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
