/*
 * Starts a social or SAML login for a project. It mints a state id, a SAML request id and a nonce,
 * checks that the chosen provider is active, and fetches its client credentials. It then builds
 * the callback URI served by BAASCallbackServlet and stores the client inputs and those values as
 * a JSON string in the shared credentials map under the state. A SAML provider gets an HTML
 * request form written to the response; any other provider gets a redirect to its authorization
 * URL.
 */
package oracle.dbtools.baas.onprem;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.baas.BAASVerifier;
import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.onprem.BAASAuthCredentialsMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches({
		@PathTemplate(value = "/_/baas-services/idm/onprem/:project_id/socialidp", name = "resources")
})
@Provides( HttpServletBase.class )
@EnabledBy("feature.baas.enabled")
public class BAASIDPServlet  extends BAASOperationServlet {
	private final SecureEntropy secureEntropy;
	private final BAASSocialFlowDriver socialDriver;
	private final BAASAuthCredentialsMap baasAuthCredentialsMap;
	private static final long serialVersionUID = -7147812646598104521L;

	// Joined with the request URL prefix and the project id to form the callback path matched by
	// BAASCallbackServlet.
	private static final String _AUTH_PREFIX = "baas-services/idm/onprem/";
	private static final String CALLBACK_SUFFIX = "/callback";

	@Inject public BAASIDPServlet(Connection conn, Log log, PathTemplates pathTemplates,
								  CryptoAgent crypto, BAASAuthCredentialsMap baasAuthCredentialsMap) {
		super(conn , log, pathTemplates);
		this.secureEntropy = crypto.getEntropyInstance();
		this.socialDriver = new BAASSocialFlowDriver(conn,crypto, log);
		this.baasAuthCredentialsMap = baasAuthCredentialsMap;
	}

	@Override
	public void doGet(HttpServletRequest req , HttpServletResponse res) throws ServletException, IOException {
		// input from client
		String authMethod = req.getParameter("method");
		String appId = req.getParameter("apiKey");
		String device = req.getParameter("device");
		String codeChallenge = req.getParameter("code_challenge");
		String codeChallengeMethod = req.getParameter("code_challenge_method");
		String context_uri = req.getParameter("context_uri");

		// create session id, req_id, nonce
		String sessionId = UUID.randomUUID().toString().replaceAll("-","");
		// An underscore followed by the base-36 digits of a random long taken from the crypto
		// agent's entropy source.
		String requestId = "_" + Long.toString(Math.abs(secureEntropy.secureRandom().nextLong()), 36);
		String nonce = UUID.randomUUID().toString().replaceAll("-","");

		String projectId = project.getProjectId();

		try {
			boolean active = socialDriver.isActive(projectId, authMethod);
			if (!active) {
				BAAS.Response.onError(res, HttpServletResponse.SC_FORBIDDEN,"Forbidden IdProvider");
				return;
			}
		} catch (BAASVerifier.Exception e) {
			BAAS.Response.onError(res, e.statusCode, e.getMessage());
			return;
		}

		BAASSecretHandler clientCredentials;
		try {
			clientCredentials = socialDriver.getCredentials(authMethod);
		} catch (BAASSecretHandlerProvider.GetException e) {
			BAAS.Response.onError(res, e.getCode(), e.getMessage());
			return;
		}

		// create redirect_uri
		String requestURL = req.getRequestURL().toString();
		// Everything before baas-services is kept, so the callback shares this request's host and
		// base path. Example: .../ords/_/baas-services/idm/onprem/p1/socialidp is cut to
		// .../ords/_/, and the next line appends baas-services/idm/onprem/p1/callback.
		int index = requestURL.indexOf("baas-services");

		if(index != -1) {
			requestURL = requestURL.substring(0,index);
			log.finest(requestURL);
		} else {
			log.finest("Substring not found in the URL.");
			// return error
			BAAS.Response.onError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unexpected ERROR");
			return;
		}

		String redirectUri = requestURL + _AUTH_PREFIX + projectId + CALLBACK_SUFFIX;

		// Optional PKCE and context values are stored as empty strings when absent; the callback
		// relies on this when it tests context_uri.isEmpty().
		JsonObject sessionParams = Json.createObjectBuilder()
				.add("method", authMethod)
				.add("device", device)
				.add("redirecturi", redirectUri)
				.add("appId", appId)
				.add("state", sessionId)
				.add("context_uri", context_uri == null ? "" : context_uri)
				.add("code_challenge", codeChallenge == null ? "" : codeChallenge)
				.add("nonce",  nonce)
				.add("requestId",  requestId)
				.add("code_challenge_method", codeChallengeMethod == null ? "" : codeChallengeMethod)
				.build();
		// Must be stored before the form or redirect is sent, since the callback rejects any state
		// not found in the map.
		baasAuthCredentialsMap.put(sessionId, String.valueOf(sessionParams));

		// Values handed to the driver for the outgoing request: state always, nonce only for oidc_
		// methods, and samlRequestId only for saml_ methods.
		Map<String, String> sessionMap = new HashMap<>();
		sessionMap.put("state",sessionId);
		if (authMethod.startsWith("oidc_")) {
			sessionMap.put("nonce",  nonce);
		}
		if (authMethod.startsWith("saml_")) {
			sessionMap.put("samlRequestId",  requestId);
			String reqForm = socialDriver.handleSAMl(clientCredentials, redirectUri, sessionMap);
			res.setContentType("text/html");
			res.getWriter().write(reqForm);
		} else {
			String authorizationUrl = socialDriver.initiateRedirect(
					authMethod, clientCredentials, redirectUri, sessionMap);
			// Throws IllegalArgumentException on a null or empty URL instead of redirecting.
			IllegalArgumentChecker.ifNullOrEmptyThrowIAE(authorizationUrl);
			res.sendRedirect(authorizationUrl);
		}
	}
}
