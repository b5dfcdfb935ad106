/*
 * Completes the redirect login flow. The client posts the code it received from the callback
 * redirect, which is a session id, together with its code_verifier. The session is loaded and
 * removed from BAASAuthCredentialsMap, and the SHA-256 challenge computed from the verifier must
 * equal the stored code_challenge. Only then is the stored auth_param exchanged with IDCS, and the
 * credentials are returned as JSON.
 */
package oracle.dbtools.baas.idcs.social;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.http.errors.ServiceUnavailableException;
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
                value = "/_/baas-services/idm/idcs/:project_id/redirectResult")
})
public class IDCSRedirectResultServlet extends BAASOperationServlet {
    // The same shared session store that IDCSCallbackServlet fills and updates with auth_param.
    private final BAASAuthCredentialsMap baasAuthCredentialsMap;

    @Inject
    public IDCSRedirectResultServlet(Log log, Connection conn, PathTemplates pathTemplates, BAASAuthCredentialsMap baasAuthCredentialsMap) {
        super(conn, log, pathTemplates);
        this.baasAuthCredentialsMap = baasAuthCredentialsMap;
    }

    public void doPost(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
        JsonObject jsonObject = BAAS.Request.readBody(req.getInputStream());

        // Both keys are required; a missing key gives 400 before the session store is touched.
        if (jsonObject.containsKey("code_verifier") == false || jsonObject.containsKey("code") == false) {
            BAAS.Response.onError(res, 400, "Incorrect body received");
            return;
        }

        String codeVerifier = jsonObject.getString("code_verifier");
        String sessionId = jsonObject.getString("code");

        String sessionParamsString = baasAuthCredentialsMap.get(sessionId);
        if (sessionParamsString == null || sessionParamsString.isEmpty()) {
            this.log.fine("Unknown code encountered. No session exists for this code.");
            BAAS.Response.onError(res, 404, "Unknown code encountered");
            return;
        }
        JsonReader jsonReader = Json.createReader(new StringReader(sessionParamsString));
        JsonObject sessionParams = jsonReader.readObject();

        // The session is removed before verification, so each code allows one attempt: a wrong
        // verifier still uses up the session.
        baasAuthCredentialsMap.remove(sessionId);

        String preparedCodeChallenge;
        try{
            preparedCodeChallenge = generateCodeChallenge(codeVerifier);
        }
        catch(Exception e){
            this.log.severe("Encountered exception while generating code challenge from code verifier."+e.getMessage());
            this.log.severe(e.getCause());
            // A digest failure is a server fault, not a client error, so it surfaces as
            // service-unavailable.
            throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e);
        }

        // Exact string comparison against the stored challenge; if the session has no
        // code_challenge, getString throws.
        if (!preparedCodeChallenge.equals(sessionParams.getString("code_challenge"))) {
            BAAS.Response.onError(res, 403, "Invalid codeVerifier received");
            return;
        }

        String authorizationParam = sessionParams.getString("auth_param");
        String clientID = sessionParams.getString("clientId");
        String clientSecret = sessionParams.getString("clientSecret");
        String domainURL = sessionParams.getString("domainURL");
        String redirectURI = sessionParams.getString("redirect_uri");

        IDCSSocialProvider provider = new IDCSSocialProvider(clientID, clientSecret, domainURL, this.log);
        // The verifier goes to IDCS alongside the stored code and redirect_uri for the exchange.
        JsonObject credentials = provider.exchangeAuthorizationCode(authorizationParam, codeVerifier, redirectURI);

        BAAS.Response.onSuccess(res, credentials);
    }

    // PKCE S256 transform: the verifier is encoded as US-ASCII (any non-ASCII character becomes
    // '?'), hashed with SHA-256, and the 32-byte digest is Base64url-encoded without padding,
    // giving 43 characters.
    private static String generateCodeChallenge(String codeVerifier) throws Exception {
        byte[] bytes = codeVerifier.getBytes(StandardCharsets.US_ASCII);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(bytes, 0, bytes.length);
        byte[] digest = md.digest();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }
}
