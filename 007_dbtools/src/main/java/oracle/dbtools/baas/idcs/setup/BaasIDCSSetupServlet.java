/*
 * Sets up an IDCS domain for a project from a posted domain URL and access token. It adds an
 * email_verified claim and makes the signing key public, and both steps only log their failures so
 * setup goes on. It then registers the project's IDCS apps with callback and error URIs built from
 * this request's own URL. The setup result is encrypted through IDCSSecretStoreAdapter before it
 * is returned, so the client gets only the encrypted form.
 */
package oracle.dbtools.baas.idcs.setup;

import jakarta.inject.Inject;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.baas.crypto.CryptoAgent;
import oracle.dbtools.idcs.IDCSSecretStoreAdapter;
import oracle.dbtools.idcs.IDCSSetup;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Provides(HttpServletBase.class)
@EnabledBy("feature.baas.enabled")
@Dispatches({
		@PathTemplate(name="resources", value="/_/baas-panel/idcs/:project_id/setup"),
})
public class BaasIDCSSetupServlet extends BAASOperationServlet {

	private final CryptoAgent crypto;

	private static final long serialVersionUID = -7147812646568104501L;

	@Inject
	public BaasIDCSSetupServlet(Connection conn, Log log, PathTemplates pathTemplates, CryptoAgent crypto) {
		super(conn, log, pathTemplates);
		this.crypto = crypto;
		this.log.fine("BaasIDCSSetupServlet constructor called");
	}

	public void doPost(final HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(request);
		// project_id comes from the matched path and later becomes part of both the redirect and
		// error URIs.
		Map<String, String> uriParams = uriTemplate.parameters(true);
		String projectId = uriParams.get("project_id");

		JsonObject data = BAAS.Request.readBody(request.getInputStream());
		if(!BAAS.Request.checkBody(data, new String[]{"domain", "access_token"}))
		{
			BAAS.Response.onError(response, 400, "Invalid Request Body");
			return;
		}

		IDCSSetup helper;
		try
		{
			// Any failure while building IDCSSetup from the supplied domain and token is reported
			// as 400 invalid domain, not 500.
			helper = new IDCSSetup(data.getString("domain"), data.getString("access_token"), this.log);
		}
		catch(Exception e)
		{
			this.log.warning(e);
			BAAS.Response.onError(response, 400, "Invalid Domain URL from IDCS");
			return;
		}

		String requestURL = request.getRequestURL().toString();
		// The public base is everything before "baas-panel". For example, a request URL ending in
		// "/_/baas-panel/idcs/p1/setup" keeps its prefix up to "/_/" and yields a callback of that
		// prefix plus "baas-services/idm/idcs/p1/callback", the route served by
		// IDCSCallbackServlet.
		int index = requestURL.indexOf("baas-panel");
		if(index != -1)
		{
			requestURL = requestURL.substring(0, index);

			try
			{
				// Best effort: a failure is logged and setup continues without the claim.
				helper.addCustomClaim("email_verified", "$user.emails.0.verified", IDCSSetup.CustomClaimTokenType.BOTH);
			}
			catch(Exception e)
			{
				this.log.warning("Failed to add customClaim to the IT/AT!");
				this.log.warning(e.getMessage());
			}

			try
			{
				// Also best effort; an error is logged as severe but does not stop app
				// registration.
				helper.makeSigningKeyPublic();
			}
			catch(Exception e)
			{
				this.log.severe("Error making the Signing JWK cert public!");
				this.log.severe(e);
			}
			

			JsonObject responseJson = null;
			String redirectUri = requestURL + "baas-services/idm/idcs/" + projectId + "/callback";
			String errorUri = requestURL + "baas-services/idm/idcs/" + projectId + "/error";

			try
			{
				responseJson = helper.setupIDCSApps(projectId, redirectUri, errorUri);
				IDCSSecretStoreAdapter adapter = new IDCSSecretStoreAdapter(this.crypto);
				// The JSON text is turned into bytes with the platform default charset before
				// encryption, and only the encrypted string is sent back.
				String responseEncrypted = adapter.convertToKeyStore(responseJson.toString().getBytes());
				BAAS.Response.onSuccess(response, responseEncrypted);
			}
			catch(Exception e)
			{
				BAAS.Response.onError(response, 500, e.getMessage());
			}
		}
		else
		{
			// Without the "baas-panel" marker no base URL can be derived, so nothing is
			// registered.
			BAAS.Response.onError(response, 400, "Incorrect url");
		}
	}
}
