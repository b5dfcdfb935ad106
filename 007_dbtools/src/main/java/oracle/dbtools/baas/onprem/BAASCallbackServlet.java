/*
 * Receives the identity provider's reply to a login started by BAASIDPServlet. GET carries an
 * OAuth/OIDC code and state; POST carries a SAML response and RelayState. Either way, the state is
 * looked up in the shared BAASAuthCredentialsMap, where the login-start servlet stored the session
 * parameters as JSON, and an unknown state gets a 403. A non-mobile client without a context_uri
 * gets the reply exchanged on the spot: the user is registered, the map entry is removed, and a
 * popup page posts the result to its opener. Otherwise the reply is saved back into the map entry
 * as auth_param, and the client is redirected with the state as its code.
 */
package oracle.dbtools.baas.onprem;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.baas.BAASVerifier;
import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.onprem.AuthProtocolException;
import oracle.dbtools.onprem.AuthProviderBuilder;
import oracle.dbtools.onprem.BAASAuthCredentialsMap;
import oracle.dbtools.onprem.BAASAuthProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches({
        @PathTemplate(value = "/_/baas-services/idm/onprem/:project_id/callback", name = "resources")
})
@Provides(HttpServletBase.class)
@EnabledBy("feature.baas.enabled")
public class BAASCallbackServlet extends BAASOperationServlet {
	// Shared with BAASIDPServlet, which writes the session parameters under each state; this
	// servlet reads the entry, adds auth_param to it, or removes it.
	private final BAASAuthCredentialsMap baasAuthCredentialsMap;
	private final BAASSocialFlowDriver socialDriver;
	private static final long serialVersionUID = -7147812646598104520L;

	@Inject
	BAASCallbackServlet(Log log, Connection conn, PathTemplates pathTemplates,
						CryptoAgent cryptoAgent, BAASAuthCredentialsMap baasAuthCredentialsMap) {
		super(conn, log, pathTemplates);
		// Each servlet builds its own driver over the injected connection; here it supplies
		// provider client credentials and user registration.
		this.socialDriver = new BAASSocialFlowDriver(conn,cryptoAgent, log);
		this.baasAuthCredentialsMap = baasAuthCredentialsMap;
		log.fine("BAASCallbackServlet constructor initialized");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.fine("BAASCallbackServlet doGet");
		String authorizationCode = req.getParameter("code");
		String sessionId = req.getParameter("state");
		// The lookup of the state doubles as the CSRF check: only a state minted by the
		// login-start servlet and still present in the map is accepted.
		JsonObject sessionParams = retrieveSessionParams(sessionId);
		// if sessionParams is null
		if (sessionParams == null) {
			log.fine("Unknown session Id encountered. Either the sessionId is expired or CSRF Violation occurred.");
			BAAS.Response.onError(resp, HttpServletResponse.SC_FORBIDDEN,
					"Invalid state or sessionId received. CSRF violation occurred.");
			return;
		}

		String method = sessionParams.getString("method");
		String device = sessionParams.getString("device");
		String redirectUri = sessionParams.getString("redirecturi");
		String context_uri = sessionParams.getString("context_uri");
		log.fine("redirectUri: " + redirectUri);
		log.fine("method "+method);
		log.fine("device "+device);
		log.fine("state"+sessionId);
		log.fine("context_uri"+context_uri);

		log.fine("context_uri->"+context_uri);
		// The popup flow runs only for non-mobile clients that gave no context_uri. The
		// login-start servlet stores a missing context_uri as an empty string, so isEmpty is the
		// test for it. A mobile device always takes the redirect path, even when a context_uri is
		// set.
		if (!device.equals("mobile") && context_uri.isEmpty()) {
			sendPopupBasedLoginResponse(resp, sessionParams, authorizationCode);
			return;
		}
		String redirectURI = sendRedirectBasedLoginResponse(sessionParams, authorizationCode);
		log.fine("redirect_uri->"+redirectURI);
		resp.sendRedirect(redirectURI);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// In the SAML POST binding, the state travels as RelayState rather than as state.
		String sessionId = req.getParameter("RelayState");
		log.fine("RelayState "+ sessionId);
		JsonObject sessionParams = retrieveSessionParams(sessionId);

		// if sessionParams is null
		if (sessionParams == null) {
			log.fine("Unknown session Id encountered. Either the sessionId is expired or CSRF Violation occurred.");
			BAAS.Response.onError(resp, HttpServletResponse.SC_FORBIDDEN, "Invalid state or sessionId received. CSRF violation occurred.");
			return;
		} else {
			log.fine("Valid session param found!");
		}

		String method = sessionParams.getString("method");
		String device = sessionParams.getString("device");
		String redirectUri = sessionParams.getString("redirecturi");
		String context_uri = sessionParams.getString("context_uri");
		log.fine("redirectUri: " + redirectUri);
		log.fine("method "+method);
		log.fine("device "+device);
		log.fine("state"+sessionId);
		log.fine("context_uri"+context_uri);

		String samlResponse = req.getParameter("SAMLResponse");
		// This is checked after the session lookup, so an unknown RelayState yields 403 before a
		// missing SAMLResponse could yield 400.
		if (samlResponse == null || samlResponse.isEmpty()) {
			BAAS.Response.onError(resp, HttpServletResponse.SC_BAD_REQUEST, "Missing SAMLResponse" );
			return;
		}
		// Same branch as in doGet, with the SAML response taking the place of the authorization
		// code.
		if (!device.equals("mobile") && context_uri.isEmpty()) {
			sendPopupBasedLoginResponse(resp, sessionParams, samlResponse);
			return;
		}
		String redirectURI = sendRedirectBasedLoginResponse(sessionParams, samlResponse);
		resp.sendRedirect(redirectURI);
	}

	// Returns null when no entry exists for the id, which both handlers turn into a 403; an entry
	// is parsed back from the JSON string stored by the login-start servlet.
	private JsonObject retrieveSessionParams(String sessionId) {
		String sessionParamString = baasAuthCredentialsMap.get(sessionId);
		if (sessionParamString == null)
			return null;
		JsonReader sessionParamsReader = Json.createReader(new StringReader(sessionParamString));
		return sessionParamsReader.readObject();
	}

	private String sendRedirectBasedLoginResponse(JsonObject sessionParams, String authorizationParam) {
		log.fine("SPA or Android application based flow will execute");
		String device = sessionParams.getString("device");
		String sessionId = sessionParams.getString("state");
		String appId = sessionParams.getString("appId");
		String context_uri = sessionParams.getString("context_uri");
		JsonObject updatedSessionParams = updateJsonObject(sessionParams, "auth_param", authorizationParam);
		baasAuthCredentialsMap.put(sessionId, String.valueOf(updatedSessionParams));
		String redirectURI = device.equals("mobile") ? "baasmobile" + appId.toLowerCase() + "://nodata?resp=" : context_uri+"?";
		redirectURI = redirectURI + "code=" + sessionId;
		return redirectURI;
	}

	private void sendPopupBasedLoginResponse(HttpServletResponse resp, JsonObject sessionParams, String authorizationParam)
			throws IOException {
		/** Execute WEB based authorization code flow. */
		String method = sessionParams.getString("method");
		String redirectUri = sessionParams.getString("redirecturi");
		BAASSecretHandler clientCredentials;
		try {
			// A credential lookup failure ends the request with the status code carried by the
			// exception.
			clientCredentials = socialDriver.getCredentials(method);
		} catch (BAASSecretHandlerProvider.GetException e) {
			BAAS.Response.onError(resp, e.getCode(), e.getMessage());
			return;
		}

		// Only the SAML builder uses this map; it receives the state, nonce and request id
		// recorded when the login started.
		HashMap<String, String> stateNonceMap = new HashMap<>();
		stateNonceMap.put("sessionId", sessionParams.getString("state"));
		stateNonceMap.put("nonce",  sessionParams.getString("nonce"));
		stateNonceMap.put("samlRequestId",  sessionParams.getString("requestId"));
		// Create auth provider object for auth code flow.
		BAASAuthProvider authProvider = method.startsWith("saml_") ?
				//code <- SAMLResponse for saml applications.
				new AuthProviderBuilder(method, BAASAuthProvider.Protocol.SAML_ASSERTION, log)
						.setSAMLResponse(authorizationParam)
						.setRedirectUri(redirectUri)
						.setCredential(clientCredentials)
						.setSessionMap(stateNonceMap)
						.build() :
				new AuthProviderBuilder(method, BAASAuthProvider.Protocol.AUTH_CODE_FLOW, log)
						.setAuthCode(authorizationParam)
						.setRedirectUri(redirectUri)
						.setCredential(clientCredentials)
						.build();
		JsonObject jsonObject;
		try {
			// The code exchange or the assertion check happens inside getUserDetails. Protocol and
			// verification errors are answered with their own status codes and leave the map entry
			// in place, because the removal below is never reached.
			JsonObject profile = authProvider.getUserDetails();
			jsonObject = socialDriver.registerUser(project.getProjectId(), profile);
		} catch (AuthProtocolException e) {
			BAAS.Response.onError(resp, e.statusCode, e.getMessage());
			return;
		} catch (BAASVerifier.Exception e) {
			BAAS.Response.onError(resp, e.statusCode, e.getMessage());
			return;
		} 

		/*
		 * TODO
		 *  removing authCredentialsMap here but might get some put requests of sessionId
		 *  from 'render widget app' where credentials exchange also happens,
		 *  might create issues, need to verify.
		 */
		baasAuthCredentialsMap.remove(sessionParams.getString("state"));
		// deliver only to the origin of the registered redirect URI
		URI redirect = URI.create(redirectUri);
		String targetOrigin = (redirect.getScheme() + "://" + redirect.getRawAuthority())
				.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
		// escape the JSON so it stays inside the single-quoted script string
		String popUpScript = "window.opener.postMessage('"+jsonObject.toString()
				.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")+"', '"+targetOrigin+"')" ;
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();
		out.println("<html>");
		out.println("<head><title>Response</title></head>");
		out.println("<body>");
		out.println("<script>");
		out.println(popUpScript);
		out.println("</script>");
		out.println("</body>");
		out.println("</html>");
		out.close();
	}

	// Copies sessionParams and adds each key/value pair in turn, with a later value replacing any
	// existing one under the same key. Arguments must come in pairs, because each key is read
	// together with the element after it.
	private JsonObject updateJsonObject(JsonObject sessionParams, String ... keyValuesPair) {
		JsonObjectBuilder builder = Json.createObjectBuilder(sessionParams);
		for (int i = 0; i < keyValuesPair.length; i+=2) {
			String key = keyValuesPair[i];
			String value = keyValuesPair[i+1];
			builder.add(key, value);
		}
		return builder.build();
	}
}
