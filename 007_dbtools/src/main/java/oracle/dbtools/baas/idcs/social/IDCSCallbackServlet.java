/*
 * Receives the identity provider's return after login: an OAuth code by GET or a SAML assertion by
 * POST. It looks up the session JSON stored in BAASAuthCredentialsMap under the state or
 * RelayState value, and an unknown key is refused with 403. In the popup flow (device not "mobile"
 * and empty context_uri) the credential is exchanged at once, the session is removed, and an HTML
 * page posts the result to the opener window. In the redirect flow (mobile or SPA) the received
 * value is saved back into the session as auth_param and the client is redirected with the session
 * id as its code, which IDCSRedirectResultServlet later redeems.
 */
package oracle.dbtools.baas.idcs.social;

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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.idcs.social.IDCSSocialProvider;
import oracle.dbtools.onprem.BAASAuthCredentialsMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Provides(HttpServletBase.class)
@EnabledBy("feature.baas.enabled")
@Dispatches({
		@PathTemplate(
				name = "resources",
				value = "/_/baas-services/idm/idcs/:project_id/callback")
})
public class IDCSCallbackServlet extends BAASOperationServlet {

	private static final long serialVersionUID = -7147812646598104520L;
	// Holds session JSON strings keyed by session id; it is shared with the other social-login
	// servlets, so entries written here are read and removed there.
	private final BAASAuthCredentialsMap baasAuthCredentialsMap;

	@Inject
	IDCSCallbackServlet(Log log, Connection conn, PathTemplates pathTemplates, BAASAuthCredentialsMap baasAuthCredentialsMap) {
		super(conn, log, pathTemplates);
		this.baasAuthCredentialsMap = baasAuthCredentialsMap;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// retrieve authorization code and state(sessionId) from request query parameters
		String authorizationCode = req.getParameter("code");
		// The state value is the session id and serves as the map key; an unknown value is treated
		// as a CSRF failure below.
		String sessionId = req.getParameter("state");

		JsonObject sessionParams = retrieveSessionParams(sessionId);
		if (sessionParams == null) {
			// session already expired or unknown sessionId encountered
			this.log.fine("Unknown session Id encountered. Either the sessionId is expired or CSRF Violation occurred.");
			BAAS.Response.onError(resp, 403, "Invalid state or sessionId received. CSRF violation occurred.");
		} 
		else
		{
			String device = sessionParams.getString("device");
			String context_uri = sessionParams.getString("context_uri");

			this.log.fine("device "+ device); 
			this.log.fine("context_uri"+ context_uri); 
			
			this.log.fine("context_uri->"+context_uri);

			// JsonObject.getString throws if device or context_uri is missing, so stored sessions
			// must carry both. Either "mobile" or a non-empty context_uri selects the redirect
			// flow.
			if(device.equals("mobile") || !context_uri.isEmpty())
			{
				String responseURI = sendRedirectBasedLoginResponse(sessionParams, authorizationCode);

				resp.sendRedirect(responseURI);
			}
			else
			{
				sendPopupBasedLoginResponse(resp, sessionParams, authorizationCode);
			}
		}
	}

	// SAML variant: the IdP posts the assertion form-encoded, and the session id comes back in
	// RelayState.
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// the session Id comes back as RelayState
		String sessionId = req.getParameter("RelayState");
		this.log.fine("RelayState "+ sessionId); 
		JsonObject sessionParams = retrieveSessionParams(sessionId);
		if(sessionParams == null){
			// session already expired or unknown sessionId encountered
			this.log.fine("Unknown session Id encountered. Either the sessionId is expired or CSRF Violation occurred.");
			BAAS.Response.onError(resp, 403, "Invalid state or sessionId received. CSRF violation occurred.");
		}
		else {
			this.log.fine("Valid session param found!");
			String method = sessionParams.getString("method");
			String device = sessionParams.getString("device");
			String redirectUri = sessionParams.getString("redirecturi");
			String context_uri = sessionParams.getString("context_uri");

			this.log.fine("redirectUri: " + redirectUri); 
			this.log.fine("method "+ method); 
			this.log.fine("device "+ device); 
			this.log.fine("state"+ sessionId); 
			this.log.fine("context_uri"+ context_uri); 

			String samlResponse = req.getParameter("SAMLResponse");

			// An empty assertion is rejected before any session change, so the stored session
			// stays available.
			if (samlResponse == null || samlResponse.isEmpty()) {
				BAAS.Response.onError(resp, 400, "Missing SAMLResponse");
				return;
			}

			if (!device.equals("mobile") && context_uri.isEmpty()) // Popup based flow
			{ 
				// Exchange the assertion for credentials and post them to the opener
				sendPopupBasedLoginResponse(resp, sessionParams, samlResponse);
			} 
			else
			{ // redirection based flow (SPA or mobile application)
				String redirectURI = sendRedirectBasedLoginResponse(sessionParams, samlResponse);
				resp.sendRedirect(redirectURI);
			}
		}
	}

	// Returns null only when the map has no entry; a stored value that is not valid JSON makes
	// readObject throw.
	private JsonObject retrieveSessionParams(String sessionId){
		String sessionParamString = baasAuthCredentialsMap.get(sessionId);
		if (sessionParamString == null)
			return null;
		JsonReader sessionParamsReader = Json.createReader(new StringReader(sessionParamString));
		return sessionParamsReader.readObject();
	}

	private String sendRedirectBasedLoginResponse(JsonObject sessionParams, String authorizationParam){
		this.log.fine("SPA or Android application based flow will execute");
		String device = sessionParams.getString("device");
		String sessionId = sessionParams.getString("state");
		String appId = sessionParams.getString("appId");
		String context_uri = sessionParams.getString("context_uri");

		JsonObject updatedSessionParams = updateJsonObject(sessionParams, "auth_param", authorizationParam);
		this.baasAuthCredentialsMap.put(sessionId, String.valueOf(updatedSessionParams));

		String redirectURI = device.equals("mobile") ? "baasmobile" + appId.toLowerCase() + "://nodata?resp=" : context_uri + "?";
		redirectURI = redirectURI + "code=" + sessionId;
		return redirectURI;
	}

	// Exchanges the credential with IDCS, using the stored client id, secret, domain and
	// redirect_uri, and then removes the session so the state can't be used twice. If the exchange
	// throws, removal is skipped and the session remains.
	private void sendPopupBasedLoginResponse(HttpServletResponse resp, JsonObject sessionParams, String authorizationParam) throws IOException {
		String clientID = sessionParams.getString("clientId");
		String clientSecret = sessionParams.getString("clientSecret");
		String state = sessionParams.getString("state");
		String domainURL = sessionParams.getString("domainURL");
		String redirectURI = sessionParams.getString("redirect_uri");
		
		IDCSSocialProvider provider = new IDCSSocialProvider(clientID, clientSecret, domainURL, this.log);
		JsonObject res = provider.exchangeAuthorizationCode(authorizationParam, state, redirectURI);

		baasAuthCredentialsMap.remove(sessionParams.getString("state"));

		resp.setContentType("text/html");
		// deliver only to the origin of the registered redirect URI
		URI redirect = URI.create(redirectURI);
		String popUpScript = "window.opener.postMessage('" + escapeScriptString(res.toString()) + "', '"
				+ escapeScriptString(redirect.getScheme() + "://" + redirect.getRawAuthority()) + "')";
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

	private static String escapeScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Takes alternating key and value arguments; an odd count makes the last key read past the
	// array and throw. builder.add replaces an existing key, and a new object is returned, leaving
	// the input unchanged.
	private JsonObject updateJsonObject(JsonObject sessionParams, String... keyValuesPair){
		JsonObjectBuilder builder = Json.createObjectBuilder(sessionParams);
		for(int i = 0; i < keyValuesPair.length; i+=2){
			String key = keyValuesPair[i];
			String value = keyValuesPair[i + 1];

			builder.add(key, value);
		}

		return builder.build();
	}

}
