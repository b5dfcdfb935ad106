/*
 * Runs the project side of social sign in on a JDBC connection that the caller owns and closes.
 * Every database step goes through call, which binds two strings to an anonymous PL/SQL block,
 * reads back a numeric status and a JSON text, and turns any status other than 200 into a
 * BAASVerifier.Exception. isActive and getCredentials read the same provider profile. handleSAMl
 * or initiateRedirect then builds the browser's next step from those credentials and the session
 * map's state. registerUser ends the flow once the provider has vouched for the user.
 */
package oracle.dbtools.baas.onprem;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAASVerifier;
import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.onprem.OAuthCredentials;
import oracle.dbtools.onprem.SAMLCredentials;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The steps of the social sign in of a BAAS project that are the project's own: whether a sign in
 * method is active for the project, the secrets the project keeps for it, sending the user to the
 * identity provider, and registering the signed in user. The project's providers and users are
 * kept by the BAASSYS.DBMS_BAAS package, which answers a status (200 when it succeeds) and a JSON
 * object, with an error member when it fails.
 */
class BAASSocialFlowDriver {
	/**
	 * Methods with this case-sensitive prefix become SAMLCredentials in getCredentials; every
	 * other method is treated as OAuth2.
	 */
	private static final String SAML_PREFIX = "saml_";
	private static final String GITHUB_AUTHORIZE = "https://github.com/login/oauth/authorize";
	private static final String FACEBOOK_AUTHORIZE = "https://www.facebook.com/v23.0/dialog/oauth";

	/**
	 * Binds: 1 = project id, when null the project that the project check of the request has set
	 * in the session, 2 = sign in method; outs 3 = status, 4 = the provider's profile: active, and
	 * its secrets, clientId and clientSecret, or for SAML the PEM certificate and the sso_url of the
	 * identity provider.
	 */
	private static final String GET_IDP_PROFILE = "" +
			"declare\n" +
			"  l_response  json_object_t;\n" +
			"  status      number;\n" +
			"begin\n" +
			"  BAASSYS.DBMS_BAAS.OBAAS_AUTH_GETIDPPROFILE(nvl(?, sys_context('BAAS_PROJECT_CTX', 'project_id')), ?, l_response, status);\n" +
			"  ? := status;\n" +
			"  ? := l_response.stringify;\n" +
			"end;";

	/**
	 * Binds: 1 = project id, 2 = the user's profile (first_name, last_name, email, password, iss);
	 * outs 3 = status, 4 = the credentials of the user, registered when new.
	 */
	private static final String REGISTER_USER = "" +
			"declare\n" +
			"  l_response  json_object_t;\n" +
			"  status      number;\n" +
			"begin\n" +
			"  BAASSYS.DBMS_BAAS.OBAAS_AUTH_REGISTERUSER(?, json_object_t(?), l_response, status);\n" +
			"  ? := status;\n" +
			"  ? := l_response.stringify;\n" +
			"end;";

	private final Connection conn;
	private final Log log;

	BAASSocialFlowDriver(Connection conn, CryptoAgent crypto, Log log) {
		this.conn = conn;
		this.log = log;
	}

	/**
	 * Answers the profile's active member, and false when that member is missing; a status other
	 * than 200 from the package throws instead of answering false.
	 */
	boolean isActive(String projectId, String method) throws BAASVerifier.Exception {
		return call(GET_IDP_PROFILE, projectId, method).getBoolean("active", false);
	}

	/**
	 * The secrets of the method for the project of the request.
	 */
	BAASSecretHandler getCredentials(String method) throws BAASSecretHandlerProvider.GetException {
		JsonObject profile;
		try {
			// Passing null as the project id makes the block's nvl fall back to the project_id
			// held in the session context.
			profile = call(GET_IDP_PROFILE, null, method);
		} catch (BAASVerifier.Exception e) {
			// The verifier's status carries over as the GetException code, so a 403 from the
			// package stays a 403.
			throw new BAASSecretHandlerProvider.GetException(e.statusCode, e.getMessage());
		}
		if (method.startsWith(SAML_PREFIX)) {
			// The method name doubles as the idpName; a missing certificate or sso_url becomes
			// null here rather than an error.
			return new SAMLCredentials(method, profile.getString("certificate", null), profile.getString("sso_url", null));
		}
		return new OAuthCredentials(profile.getString("clientId", null), profile.getString("clientSecret", null));
	}

	/**
	 * A page that posts a SAML AuthnRequest, whose ID is the session's samlRequestId, to the
	 * identity provider, with the session's state as RelayState; the response comes back to
	 * redirectUri.
	 */
	String handleSAMl(BAASSecretHandler credentials, String redirectUri, Map<String, String> sessionMap) {
		// The cast fails if this is given OAuthCredentials, so pass what getCredentials returned
		// for a saml_ method.
		String ssoUrl = ((SAMLCredentials) credentials).getSsoUrl();
		// The redirect URI serves as both the AssertionConsumerServiceURL and the Issuer;
		// Instant.now() prints in the UTC ISO-8601 form that IssueInstant takes.
		String request = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
				+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + Text.escapeHtml(sessionMap.get("samlRequestId"))
				+ "\" Version=\"2.0\" IssueInstant=\"" + Instant.now() + "\" Destination=\"" + Text.escapeHtml(ssoUrl)
				+ "\" ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" AssertionConsumerServiceURL=\""
				+ Text.escapeHtml(redirectUri) + "\"><saml:Issuer>" + Text.escapeHtml(redirectUri) + "</saml:Issuer>"
				+ "<samlp:NameIDPolicy Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress\" AllowCreate=\"true\"/>"
				+ "</samlp:AuthnRequest>";
		// The request is base64 encoded from its UTF-8 bytes, as the HTTP-POST binding carries it.
		// The body's onload submits the form at once, and the noscript button covers browsers
		// without scripting. Escaping the action turns an & in the sso_url into &amp;, which the
		// browser decodes before posting.
		return "<html>\n<head><title>Sign in</title></head>\n<body onload=\"document.forms[0].submit()\">\n"
				+ "<form method=\"post\" action=\"" + Text.escapeHtml(ssoUrl) + "\">\n"
				+ "<input type=\"hidden\" name=\"SAMLRequest\" value=\""
				+ Base64.getEncoder().encodeToString(request.getBytes(StandardCharsets.UTF_8)) + "\"/>\n"
				+ "<input type=\"hidden\" name=\"RelayState\" value=\"" + Text.escapeHtml(sessionMap.get("state")) + "\"/>\n"
				+ "<noscript><input type=\"submit\" value=\"Continue\"/></noscript>\n</form>\n</body>\n</html>\n";
	}

	/**
	 * The URL of the identity provider's authorization endpoint that sends the user back to
	 * redirectUri with an authorization code and the session's state.
	 */
	String initiateRedirect(String method, BAASSecretHandler credentials, String redirectUri, Map<String, String> sessionMap) {
		String endpoint, scope;
		// Lower-casing with Locale.ROOT lets GitHub or FACEBOOK match whatever the default locale
		// is; a saml_ method or any other name falls to default.
		switch (method.toLowerCase(Locale.ROOT)) {
		case "github":
			endpoint = GITHUB_AUTHORIZE;
			scope = "read:user user:email";
			break;
		case "facebook":
			endpoint = FACEBOOK_AUTHORIZE;
			scope = "email";
			break;
		default:
			throw new IllegalArgumentException("Sign in method " + method + " has no authorization endpoint");
		}
		// Each value is form-encoded: a client id of app 1 becomes app+1, and the GitHub scope
		// becomes read%3Auser+user%3Aemail.
		return endpoint + "?response_type=code&client_id=" + encode(((OAuthCredentials) credentials).getClientId())
				+ "&redirect_uri=" + encode(redirectUri) + "&scope=" + encode(scope) + "&state=" + encode(sessionMap.get("state"));
	}

	/**
	 * Registers the user signed in by a provider in the project, when the user is new.
	 *
	 * @return the credentials of the user for the project
	 */
	JsonObject registerUser(String projectId, JsonObject profile) throws BAASVerifier.Exception {
		// The profile is bound as JSON text and rebuilt by json_object_t inside the block.
		return call(REGISTER_USER, projectId, profile.toString());
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Runs a block of the package whose two binds are followed by the status and the JSON
	 * response; a status other than 200 is thrown with the error of the response.
	 */
	private JsonObject call(String block, String first, String second) throws BAASVerifier.Exception {
		try (CallableStatement stmt = conn.prepareCall(block)) {
			stmt.setString(1, first);
			stmt.setString(2, second);
			stmt.registerOutParameter(3, Types.INTEGER);
			stmt.registerOutParameter(4, Types.CHAR);
			stmt.execute();
			int status = stmt.getInt(3);
			// The response is parsed before the status is checked, so a failure can report the
			// package's error member, or Sign in failed when that member is absent.
			JsonObject response = Json.createReader(new StringReader(stmt.getString(4))).readObject();
			if (status != HttpServletResponse.SC_OK) {
				throw new BAASVerifier.Exception(status, response.getString("error", "Sign in failed"));
			}
			return response;
		} catch (SQLException e) {
			log.warning(e.getMessage());
			throw new BAASVerifier.Exception(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error calling the BAAS package");
		}
	}
}
