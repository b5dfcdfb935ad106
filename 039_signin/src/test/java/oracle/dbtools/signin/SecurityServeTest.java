/*
 * Starts the standalone server in this JVM once for all tests, with a configuration written into a
 * temporary directory, and drives it over plain HTTP. A small HTTPS server on the loopback address
 * publishes the public half of KEY as a JSON web key set. The JVM's default HTTPS socket factory
 * is switched to one that trusts only that server's self-signed certificate. The tests cover form
 * sign in, token issuing, JWT bearer access and a few refusals, and stop() shuts both servers and
 * restores the socket factory.
 */
package oracle.dbtools.signin;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.http.entrypoint.TestServers;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs {@code --config DIR serve} with context path /api over a pool named api on the emulator,
 * with a file user and a JWT profile whose key set is served over HTTPS on 127.0.0.1.
 */
class SecurityServeTest {

	/**
	 * Static, so the BeforeAll method can write into it; all tests share it.
	 */
	@TempDir
	static Path config;
	/**
	 * The one signing key whose public half is served. Tokens signed with any other key pair are
	 * expected to be refused.
	 */
	private static final KeyPair KEY = keyPair();
	private static HttpsServer jwks;
	/**
	 * Saved so stop() can restore the JVM-wide default.
	 */
	private static SSLSocketFactory defaultSockets;
	private static Thread serve;
	private static int port;

	@BeforeAll
	static void serve() throws Exception {
		SSLContext tls = selfSignedTls();
		// Port 0 picks a free port, which is read back below to build the key set URL.
		jwks = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		jwks.setHttpsConfigurator(new HttpsConfigurator(tls));
		RSAPublicKey key = (RSAPublicKey) KEY.getPublic();
		// n and e are base64url of the unsigned big-endian modulus and exponent. The kid k1
		// matches the header that jwt() writes.
		byte[] keys = ("{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"k1\",\"alg\":\"RS256\",\"n\":\"" + b64(unsigned(key.getModulus())) + "\",\"e\":\""
				+ b64(unsigned(key.getPublicExponent())) + "\"}]}").getBytes(StandardCharsets.UTF_8);
		// Every request to /jwks gets the same fixed body, with its length sent up front.
		jwks.createContext("/jwks", exchange -> {
			exchange.sendResponseHeaders(200, keys.length);
			exchange.getResponseBody().write(keys);
			exchange.close();
		});
		jwks.start();
		defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		// From here on, HttpsURLConnection clients in this JVM trust the self-signed certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// The key set URL uses localhost, the name in the certificate, even though the server
		// listens on the loopback address.
		write(config.resolve("global/settings.xml"), "standalone.stop.timeout", "1s", "security.jwt.profile.mode", "pool",
				"security.jwt.profile.jwk.url", "https://localhost:" + jwks.getAddress().getPort() + "/jwks", "security.jwt.profile.issuer", "iss",
				"security.jwt.profile.audience", "aud", "security.jwt.profile.role.claim.name", "/roles");
		write(config.resolve("databases/api/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:SECPDB", "feature.sdw",
				"true", "feature.baas.enabled", "true");
		// A file user whose role matches the role the test JWTs carry in their roles claim.
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("alice", "secret1".toCharArray(), "SQL Developer");
		port = TestServers.freePort();
		// Runs the command line in a thread of this JVM. The context path /api plus the pool api
		// make every URL start with /api/api.
		serve = TestServers.serve(port, "--config", config.toString(), "serve", "--port", Integer.toString(port), "--ip-addresses", "127.0.0.1",
				"--context-path", "/api");
	}

	@AfterAll
	static void stop() throws InterruptedException {
		// The serve thread is interrupted and waited on for up to 20 seconds. Then the key set
		// server stops and the default socket factory is restored.
		serve.interrupt();
		serve.join(20_000);
		jwks.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets);
	}

	/**
	 * The status cookie from the form is reused for both posts, and the CSRF token is read from
	 * the CSRF-Token header.
	 */
	@Test
	void aFileUserSignsInThroughTheFormAndAWrongPasswordIsRefused() throws Exception {
		HttpResponse<String> form = send("GET", "/api/api/sign-in/", null, null);
		assertEquals(200, form.statusCode());
		assertTrue(form.body().contains("j_security_check"), form.body());
		String status = cookie(form);
		String csrf = form.headers().firstValue("CSRF-Token").orElseThrow();

		HttpResponse<String> wrong = send("POST", "/api/api/sign-in/j_security_check", status, "csrf_token=" + csrf + "&j_username=alice&j_password=bad");
		assertEquals(303, wrong.statusCode());
		assertTrue(wrong.headers().firstValue("Location").orElseThrow().contains("/api/api/sign-in/?r="));
		// Sending the status cookie together with the message cookie set by the failed post makes
		// the form show the error.
		assertTrue(send("GET", "/api/api/sign-in/", status + "; " + cookie(wrong), null).body().contains("The user name or password is not valid"));

		HttpResponse<String> signedIn = send("POST", "/api/api/sign-in/j_security_check", status, "csrf_token=" + csrf + "&j_username=alice&j_password=secret1");
		assertEquals(303, signedIn.statusCode());
		String session = cookie(signedIn);
		// The session cookie is the first Set-Cookie of the successful 303.
		assertTrue(session.startsWith("__ords_sid__="), session);
		assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/api/api/sign-in/success"));
		HttpResponse<String> landing = send("GET", "/api/api/sign-in/success", session, null);
		assertEquals("200 text/html", landing.statusCode() + " " + landing.headers().firstValue("Content-Type").orElse(""));
		// A session cookie alone is enough for the token endpoint to issue a bearer token.
		HttpResponse<String> token = send("POST", "/api/api/sign-in/token", session, null);
		assertEquals(200, token.statusCode(), token.body());
		assertTrue(token.body().contains("\"token_type\":\"bearer\""), token.body());
	}

	@Test
	void theLandingPagesAnswer() throws Exception {
		// Without a session, each landing page points to the sign in form with its own path as the
		// redirect.
		assertTrue(send("GET", "/api/api/sql-developer", null, null).body().contains("sign-in/?r=_sdw/"));
		assertTrue(send("GET", "/api/api/baas-console", null, null).body().contains("sign-in/?r=_/baas-console/"));
	}

	@Test
	void aTokenSignedByTheProfilesKeySetIsAcceptedAndOthersRefused() throws Exception {
		// JWT times are in seconds. alice's and bob's tokens expire ten minutes ahead, carol's
		// expired ten minutes ago, and mallory's is signed by a fresh key pair that is not in the
		// key set.
		long now = System.currentTimeMillis() / 1000;
		assertEquals(200, bearer(jwt(KEY, "alice", now + 600)).statusCode());
		assertEquals(200, bearer(jwt(KEY, "bob", now + 600)).statusCode());
		assertEquals(401, bearer(jwt(keyPair(), "mallory", now + 600)).statusCode());
		assertEquals(401, bearer(jwt(KEY, "carol", now - 600)).statusCode());
	}

	@Test
	void theTokenEndpointRefusesAClientThatDidNotAuthenticate() throws Exception {
		// No client credentials are sent, so the OAuth token endpoint is expected to answer 401
		// with invalid_client.
		HttpResponse<String> response = send("POST", "/api/api/oauth/token", null, "grant_type=client_credentials");
		assertEquals(401, response.statusCode());
		assertTrue(response.body().contains("\"error\":\"invalid_client\""), response.body());
	}

	@Test
	void theRealtimeCheckOfASchemaNamedLikeTheContextPathReachesItsPool() throws Exception {
		// The path is the context path, then baas-realtime, then a schema also named api; a
		// made-up authToken is expected to get 401.
		HttpResponse<String> response = send("GET", "/api/baas-realtime/api?authToken=x", null, null);
		assertEquals(401, response.statusCode(), response.body());
	}

	private HttpResponse<String> bearer(String token) throws Exception {
		// Sends the JWT only as an Authorization Bearer header, with no form or cookie, so the
		// token endpoint sees only the principal from the JWT.
		return TestServers.send("POST", "http://127.0.0.1:" + port + "/api/api/sign-in/token", null, "Authorization", "Bearer " + token);
	}

	private HttpResponse<String> send(String method, String path, String cookies, String form) throws Exception {
		// Content-Type is sent only with a form body; cookies may be null.
		return TestServers.send(method, "http://127.0.0.1:" + port + path, form, "Cookie", cookies, "Content-Type",
				form == null ? null : "application/x-www-form-urlencoded");
	}

	private static String cookie(HttpResponse<String> response) {
		// Keeps only the name=value of the first Set-Cookie: "__ords_sid__=abc; Path=/; HttpOnly"
		// becomes "__ords_sid__=abc". If a response sets several cookies, only the first is used.
		return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
	}

	private static String jwt(KeyPair key, String subject, long expires) throws Exception {
		String header = b64("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"k1\"}".getBytes(StandardCharsets.UTF_8));
		// iat is 1200 seconds before exp, so a token expiring at now+600 was issued at now-600.
		// The issuer, audience and roles match the profile settings written in serve().
		String payload = b64(("{\"iss\":\"iss\",\"aud\":\"aud\",\"sub\":\"" + subject + "\",\"iat\":" + (expires - 1200) + ",\"exp\":" + expires
				+ ",\"roles\":[\"SQL Developer\"]}").getBytes(StandardCharsets.UTF_8));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key.getPrivate());
		// RS256 signs the bytes of header "." payload with SHA-256 and RSA, and the signature is
		// appended base64url-encoded.
		signature.update((header + "." + payload).getBytes(StandardCharsets.UTF_8));
		return header + "." + payload + "." + b64(signature.sign());
	}

	/**
	 * A TLS context whose key is a certificate for localhost made by keytool, trusting only it.
	 */
	private static SSLContext selfSignedTls() throws Exception {
		Path store = config.resolve("tls.p12");
		// keytool comes from the running JDK, and the key store is written into the temporary
		// config directory with the password secret.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "tls",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", "secret").inheritIO().start();
		// A nonzero exit fails the setup before the store is read.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		// The trust store holds only this certificate, so the context trusts nothing else.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("tls", keys.getCertificate("tls"));
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		// A null random source means the provider's default is used.
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	private static KeyPair keyPair() {
		try {
			return KeyPairGenerator.getInstance("RSA").generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// toByteArray adds a leading zero byte when the top bit is set. A 2048 bit modulus then
		// comes out as 257 bytes, and this drops it back to 256.
		return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	private static String b64(byte[] bytes) {
		// Base64url without padding, as JWT and JWK fields use.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
