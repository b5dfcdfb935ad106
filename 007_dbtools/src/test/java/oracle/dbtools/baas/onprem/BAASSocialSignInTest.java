/*
 * Runs the BaaS social sign in over HTTP against a server whose default pool uses a custom JDBC
 * URL. A proxy driver registered for that URL hands out proxy connections that play the database
 * through two shared maps: states keeps sign in state rows from the form request to the callback,
 * and registered records each user passed to the register procedure. The SAML tests make an RSA
 * key pair with keytool, read the sign in request out of the returned form and post back a
 * response signed with that key. Each test calls start, directly or through samlProvider, which
 * sets the server and driver that stop needs.
 */
package oracle.dbtools.baas.onprem;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.dbtools.http.entrypoint.TestServers;

/**
 * The social sign in of a BAAS project through the real chain, the entry point, the dispatcher and
 * the onprem servlets, on a pool. The project's database package cannot run on the emulator, so the
 * pool's connections answer its calls as the package does: project p1 has an active SAML provider whose
 * sign in URL is on 127.0.0.1, an active GitHub application and an inactive Facebook one. The test
 * plays the SAML identity provider: it answers the sign in request with a signed assertion.
 */
class BAASSocialSignInTest {

	/**
	 * Fresh for each test; it holds the server's configuration folders and the identity provider's
	 * keystore.
	 */
	@TempDir
	Path config;

	/**
	 * The proxy driver accepts only this URL, and pool.xml points the default pool at it, so every
	 * pooled connection comes from database().
	 */
	private static final String URL = "jdbc:baas-test:p1";

	private Server server;
	private Driver driver;
	/**
	 * Stands in for the sign in states table: a MERGE puts bind 1 to bind 2, any other update
	 * removes bind 1, and a query reads bind 1. It is shared by every connection the pool opens,
	 * so a state written while serving the form is found again at the callback.
	 */
	private final Map<String, String> states = new ConcurrentHashMap<>();
	/**
	 * Project id to the user JSON given to the register procedure; it stays empty until a sign in
	 * reaches registration.
	 */
	private final Map<String, String> registered = new ConcurrentHashMap<>();

	@AfterEach
	void stop() throws Exception {
		server.stop();
		// DriverManager is static, so without this a later test's lookup of the same URL could
		// reach this test's driver, with its old provider map.
		DriverManager.deregisterDriver(driver);
	}

	@Test
	void anInactiveProviderIsRefusedAndAnActiveOneSignsTheUserInAndRegistersIt() throws Exception {
		KeyStore idp = idpKeys();
		// The MIME encoder breaks the base64 into lines joined by CRLF, so the certificate is
		// multi-line PEM.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(idp.getCertificate("idp").getEncoded())
				+ "\n-----END CERTIFICATE-----";
		// Each CRLF and LF of the PEM becomes the two characters \n so it fits in a JSON string.
		// The sso_url carries a query with &, which the form must escape.
		start(Map.of("saml_local", "{\"active\":true,\"certificate\":\"" + pem.replace("\r\n", "\\n").replace("\n", "\\n")
				+ "\",\"sso_url\":\"http://127.0.0.1:18149/sso?a=1&b=2\"}", "github", "{\"active\":true,\"clientId\":\"app 1\",\"clientSecret\":\"s\"}",
				"facebook", "{\"active\":false}"));
		// The method to sign in with is appended to this path.
		String start = "/api/_/baas-services/idm/onprem/p1/socialidp?apiKey=k1&device=web&method=";

		HttpResponse<String> inactive = send(start + "facebook", null);
		// Facebook is configured with active false, so the server refuses it with 403 and this
		// exact JSON body.
		assertEquals(403, inactive.statusCode());
		assertEquals("{\"error\":\"Forbidden IdProvider\"}", inactive.body());
		HttpResponse<String> github = send(start + "github", null);
		assertEquals(302, github.statusCode());
		String callback = "http://127.0.0.1:" + server.getURI().getPort() + "/api/_/baas-services/idm/onprem/p1/callback";
		// The space in the client id "app 1" is form-encoded as +, and redirect_uri is the
		// URL-encoded callback on this server's own port.
		assertTrue(github.headers().firstValue("Location").orElseThrow().startsWith("https://github.com/login/oauth/authorize?response_type=code&client_id=app+1"
				+ "&redirect_uri=" + URLEncoder.encode(callback, StandardCharsets.UTF_8)), github.headers().toString());

		HttpResponse<String> form = send(start + "saml_local", null);
		assertEquals(200, form.statusCode());
		// The SAML method answers with a form that posts to the configured sso_url, its & written
		// as &amp; in HTML.
		assertTrue(form.body().contains("action=\"http://127.0.0.1:18149/sso?a=1&amp;b=2\""), form.body());
		String relayState = value(form.body(), "name=\"RelayState\" value=\"([^\"]+)\"");
		// Plain base64 decoding is enough to get readable XML, which the regular expressions below
		// match.
		String request = new String(Base64.getDecoder().decode(value(form.body(), "name=\"SAMLRequest\" value=\"([^\"]+)\"")), StandardCharsets.UTF_8);
		assertEquals(callback, value(request, "AssertionConsumerServiceURL=\"([^\"]+)\""));

		// InResponseTo copies the request's ID so the response answers this sign in request. The
		// conditions hold from a minute ago to five minutes ahead, so clock skew does not refuse
		// them, and the only attribute is the email claim.
		String assertion = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"r1\" InResponseTo=\"" + value(request, " ID=\"([^\"]+)\"") + "\"><saml:Assertion ID=\"a1\"><saml:Conditions NotBefore=\""
				+ Instant.now().minusSeconds(60) + "\" NotOnOrAfter=\"" + Instant.now().plusSeconds(300) + "\"/><saml:AttributeStatement>"
				+ "<saml:Attribute Name=\"http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress\"><saml:AttributeValue>ann@example.com"
				+ "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";
		String signed = sign(assertion, (PrivateKey) idp.getKey("idp", "secret".toCharArray()));
		// The RelayState from the form finds the stored sign in state again. The signed response
		// is URL-encoded because base64 can hold + and /.
		HttpResponse<String> signedIn = send("/api/_/baas-services/idm/onprem/p1/callback",
				"RelayState=" + relayState + "&SAMLResponse=" + URLEncoder.encode(signed, StandardCharsets.UTF_8));
		assertEquals(200, signedIn.statusCode(), signedIn.body());
		// token-1 is what the proxy's register procedure returns, so the page hands over that
		// procedure's result to window.opener.
		assertTrue(signedIn.body().contains("window.opener.postMessage('{\"access_token\":\"token-1\"}'"), signedIn.body());
		assertTrue(registered.get("p1").contains("\"email\":\"ann@example.com\",\"password\":"), registered.toString());
		// The registered user's JSON ends with iss naming the sign in method used.
		assertTrue(registered.get("p1").endsWith("\"iss\":\"saml_local\"}"), registered.toString());
	}

	@Test
	void anAssertionForAnotherServiceProviderIsRefusedAndOneForThisOneSignsTheUserIn() throws Exception {
		KeyStore idp = samlProvider();
		String callback = "http://127.0.0.1:" + server.getURI().getPort() + "/api/_/baas-services/idm/onprem/p1/callback";
		HttpResponse<String> form = send("/api/_/baas-services/idm/onprem/p1/socialidp?apiKey=k1&device=web&method=saml_local", null);
		String request = new String(Base64.getDecoder().decode(value(form.body(), "name=\"SAMLRequest\" value=\"([^\"]+)\"")), StandardCharsets.UTF_8);
		assertEquals(callback, value(request, "<saml:Issuer>([^<]+)<"));

		for (String audience : List.of("https://other.example/acs", callback)) {
			HttpResponse<String> signedIn = signIn(idp, form, "<saml:AudienceRestriction><saml:Audience>" + audience
					+ "</saml:Audience></saml:AudienceRestriction>", "ann@example.com");
			assertEquals(audience.equals(callback) ? 200 : 500, signedIn.statusCode(), signedIn.body());
			assertEquals(audience.equals(callback), registered.containsKey("p1"), registered.toString());
		}
	}

	@Test
	void anAssertionWithoutTheEmailIsRefused() throws Exception {
		KeyStore idp = samlProvider();
		HttpResponse<String> form = send("/api/_/baas-services/idm/onprem/p1/socialidp?apiKey=k1&device=web&method=saml_local", null);
		HttpResponse<String> signedIn = signIn(idp, form, "", null);
		assertEquals(400, signedIn.statusCode(), signedIn.body());
		assertTrue(registered.isEmpty(), registered.toString());
	}

	/**
	 * The identity provider's new key pair, alias idp, made by keytool.
	 */
	private KeyStore idpKeys() throws Exception {
		KeyStore idp = KeyStore.getInstance("PKCS12");
		Path store = config.resolve("idp.p12");
		// keytool from the running JDK writes a new RSA key pair under alias idp into a PKCS12
		// store in the temporary folder. inheritIO shows its output in the test log.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "idp",
				"-keyalg", "RSA", "-dname", "CN=idp", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret").inheritIO().start();
		// A non-zero exit fails the test here, before the missing store is loaded.
		assertEquals(0, keytool.waitFor());
		try (InputStream in = Files.newInputStream(store)) {
			idp.load(in, "secret".toCharArray());
		}
		return idp;
	}

	/**
	 * Starts the server with the active SAML provider saml_local, whose key pair is returned.
	 */
	private KeyStore samlProvider() throws Exception {
		KeyStore idp = idpKeys();
		// Unlike the first test, the certificate goes in as bare single-line base64 with no PEM
		// header or footer.
		String pem = Base64.getEncoder().encodeToString(idp.getCertificate("idp").getEncoded());
		start(Map.of("saml_local", "{\"active\":true,\"certificate\":\"" + pem + "\",\"sso_url\":\"http://127.0.0.1:18149/sso\"}"));
		return idp;
	}

	/**
	 * Posts to the callback the signed response to the sign in request of the form, whose
	 * assertion holds the given conditions and, unless null, the email.
	 */
	private HttpResponse<String> signIn(KeyStore idp, HttpResponse<String> form, String conditions, String email) throws Exception {
		String request = new String(Base64.getDecoder().decode(value(form.body(), "name=\"SAMLRequest\" value=\"([^\"]+)\"")), StandardCharsets.UTF_8);
		// The same shape as the first test's response, except that conditions go inside Conditions
		// and the attribute statement is left out when email is null.
		String assertion = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
				+ " ID=\"r1\" InResponseTo=\"" + value(request, " ID=\"([^\"]+)\"") + "\"><saml:Assertion ID=\"a1\"><saml:Conditions NotBefore=\""
				+ Instant.now().minusSeconds(60) + "\" NotOnOrAfter=\"" + Instant.now().plusSeconds(300) + "\">" + conditions + "</saml:Conditions>"
				+ (email == null ? "" : "<saml:AttributeStatement><saml:Attribute Name=\"http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress\">"
						+ "<saml:AttributeValue>" + email + "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement>")
				+ "</saml:Assertion></samlp:Response>";
		return send("/api/_/baas-services/idm/onprem/p1/callback", "RelayState=" + value(form.body(), "name=\"RelayState\" value=\"([^\"]+)\"")
				+ "&SAMLResponse=" + URLEncoder.encode(sign(assertion, (PrivateKey) idp.getKey("idp", "secret".toCharArray())), StandardCharsets.UTF_8));
	}

	/**
	 * The assertion signed with the identity provider's key, base64 encoded.
	 */
	private static String sign(String response, PrivateKey key) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the XML signature API to handle the samlp and saml
		// prefixes.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
		// The response string has no whitespace between elements, so the root's first child is the
		// Assertion element and the cast holds.
		Element assertion = (Element) doc.getDocumentElement().getFirstChild();
		// Marking ID as an ID attribute lets the reference #a1 resolve to this element.
		assertion.setIdAttribute("ID", true);
		XMLSignatureFactory signatures = XMLSignatureFactory.getInstance("DOM");
		CanonicalizationMethod c14n = signatures.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null);
		// Exclusive canonicalization, RSA-SHA256 and a SHA-256 digest with the enveloped
		// transform. Because the sign context's parent is the assertion, the Signature element is
		// appended inside the assertion it signs.
		signatures.newXMLSignature(signatures.newSignedInfo(c14n, signatures.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
				List.of(signatures.newReference("#a1", signatures.newDigestMethod(DigestMethod.SHA256, null),
						List.of(signatures.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))), null)
				.sign(new DOMSignContext(key, assertion));
		StringWriter xml = new StringWriter();
		// The whole response is serialized, not only the assertion, so the posted value is the
		// full signed document.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		return Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String value(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// A missing match fails the test and shows the searched text, rather than failing later
		// with an IllegalStateException from group.
		assertTrue(matcher.find(), text);
		return matcher.group(1);
	}

	private HttpResponse<String> send(String path, String form) throws Exception {
		// A null form makes the request a GET with no body. Otherwise it is a form-encoded POST.
		return TestServers.send(form == null ? "GET" : "POST", "http://127.0.0.1:" + server.getURI().getPort() + path, form, "Content-Type",
				form == null ? null : "application/x-www-form-urlencoded");
	}

	/**
	 * Answers the calls of the project check, of the package's sign in provider and user
	 * procedures, and of the sign in states table, as the database does.
	 */
	private Connection database(Map<String, String> providers) {
		return proxy(Connection.class, (method, args) -> {
			// Calls other than prepare... act as a new open connection would for the pool: a
			// boolean result is true only for isValid.
			if (!method.getName().startsWith("prepare")) {
				// as a new, open connection answers the pool
				return method.getReturnType() == boolean.class ? method.getName().equals("isValid") : null;
			}
			// The prepared SQL decides how execute, executeUpdate and executeQuery answer below.
			String sql = (String) args[0];
			Map<Integer, Object> binds = new HashMap<>();
			// Indexed by out parameter position; the procedures below fill positions 2 to 4.
			Object[] outs = new Object[5];
			return proxy(CallableStatement.class, (call, values) -> switch (call.getName()) {
			// Only string binds are recorded. Every other setter falls to default and is ignored.
			case "setString" -> binds.put((Integer) values[0], values[1]);
			case "getInt", "getString" -> outs[(Integer) values[0]];
			case "executeUpdate" -> {
				if (sql.startsWith("MERGE")) {
					// Bind 1 is the state key and bind 2 its stored value.
					states.put((String) binds.get(1), (String) binds.get(2));
				} else {
					states.remove(binds.get(1));
				}
				yield 1;
			}
			case "executeQuery" -> {
				String[] row = {states.get(binds.get(1))};
				// next reports a row while a state was found, and every other ResultSet call
				// returns that state value.
				yield proxy(ResultSet.class, (read, column) -> read.getName().equals("next") ? row[0] != null : row[0]);
			}
			case "execute" -> {
				// The project check answers status 200 in out 2 and, in out 3, a JSON holding the
				// bound project id.
				if (sql.contains("CHECK_PROJECT_ACCESS(?)")) {
					outs[2] = 200;
					outs[3] = "{\"project_id\":\"" + binds.get(1) + "\"}";
				} else if (sql.contains("OBAAS_AUTH_GETIDPPROFILE(nvl(?, sys_context('BAAS_PROJECT_CTX', 'project_id')), ?,")) {
					outs[3] = 200;
					// Bind 2 is the sign in method. An unknown method gets an inactive profile, so
					// it is refused like Facebook.
					outs[4] = providers.getOrDefault(binds.get(2), "{\"active\":false}");
				} else if (sql.contains("OBAAS_AUTH_REGISTERUSER(?, json_object_t(?),")) {
					// Bind 1 is the project id and bind 2 the user JSON that the later assertions
					// inspect.
					registered.put((String) binds.get(1), (String) binds.get(2));
					outs[3] = 200;
					outs[4] = "{\"access_token\":\"token-1\"}";
				}
				// SQL matching none of the calls leaves the outs untouched and still reports true.
				yield true;
			}
			default -> null;
			});
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		// Every call on the proxy goes to answer with the method and its arguments; the proxy
		// object itself is not passed on.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> answer.apply(method, args));
	}

	private void start(Map<String, String> providers) throws Exception {
		// The BaaS feature must be enabled or the baas-services paths are not served.
		write(config.resolve("global/settings.xml"), "feature.baas.enabled", "true");
		// the pool's connections are the fake database, through a driver for a URL of the test's own
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "customurl", "db.customURL", URL);
		// The field keeps the driver so stop can deregister it. Returning null from connect for
		// other URLs tells DriverManager to try another driver.
		DriverManager.registerDriver(driver = proxy(Driver.class, (method, args) -> switch (method.getName()) {
		case "acceptsURL" -> URL.equals(args[0]);
		case "connect" -> URL.equals(args[0]) ? database(providers) : null;
		default -> null;
		}));
		// The server starts last, after the configuration files are written and the driver is
		// registered.
		server = TestServers.start(config);
	}
}
