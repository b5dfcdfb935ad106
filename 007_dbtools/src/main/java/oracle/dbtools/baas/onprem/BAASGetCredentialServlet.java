/*
 * Signs in a user in one POST, with no browser redirect, using a token already obtained from an
 * identity provider. The method query parameter names the provider, and the JSON body must carry a
 * token. The provider must be active for the project, and its client credentials are fetched. A
 * token-exchange auth provider then turns the token into a user profile, the user is registered,
 * and the result is returned as JSON. Each failing step answers with an error status and stops.
 */
package oracle.dbtools.baas.onprem;

import jakarta.inject.Inject;
import jakarta.json.JsonObject;

import java.io.IOException;
import java.sql.Connection;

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
import oracle.dbtools.onprem.BAASAuthProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches({
		@PathTemplate(value = "/_/baas-services/idm/onprem/:project_id/getcredential", name = "resources")
})
@Provides( HttpServletBase.class )
@EnabledBy("feature.baas.enabled")
public class BAASGetCredentialServlet  extends BAASOperationServlet {
    private final BAASSocialFlowDriver socialDriver;
	private static final long serialVersionUID = -7147812646598104521L;


	@Inject public BAASGetCredentialServlet(Connection conn, Log log, PathTemplates pathTemplates,
										CryptoAgent crypto
	) {
		super(conn , log, pathTemplates);
        this.socialDriver = new BAASSocialFlowDriver(conn,crypto, log);
		log.fine("BAASIDpServlet constructor initialized");
	}

	
	@Override
	public void doPost(HttpServletRequest req , HttpServletResponse res) throws ServletException, IOException {
		String authMethod = req.getParameter("method");
		// This is checked before the body is read, so a missing method yields 400 without
		// consuming the input stream.
		if (authMethod == null) {
			BAAS.Response.onError(res, HttpServletResponse.SC_BAD_REQUEST, "Missing required parameter smethod");
			return;
		}
		JsonObject reqBody = BAAS.Request.readBody(req.getInputStream());
		// The body must be JSON holding a token field; its value is read further down without
		// another check.
		if (!BAAS.Request.checkBody(reqBody, "token")) {
			BAAS.Response.onError(res, HttpServletResponse.SC_BAD_REQUEST, "Invalid Request Body");
			return;
		}
		String projectId = project.getProjectId();

		try {
			// A provider that is not active for this project is rejected with 403 before any
			// credential is loaded.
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

		BAASAuthProvider authProvider =
				new AuthProviderBuilder(authMethod, BAASAuthProvider.Protocol.TOKEN_EXCHANGE, log)
				.setToken(reqBody.getString("token"))
				.setCredential(clientCredentials)
				.build();

		try {
			JsonObject profile = authProvider.getUserDetails();
			/** register user and get auth credentials  */
			JsonObject jsonObject = socialDriver.registerUser(projectId, profile);
			BAAS.Response.onSuccess(res, jsonObject);
		} catch (AuthProtocolException e) {
			BAAS.Response.onError(res, e.statusCode, e.getMessage());
			return;
		} catch (BAASVerifier.Exception e) {
			BAAS.Response.onError(res, e.statusCode, e.getMessage());
		}
	}
}
