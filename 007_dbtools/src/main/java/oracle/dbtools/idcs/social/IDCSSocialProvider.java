/*
 * Keeps the client id, client secret, domain URL and log it is built with.
 * exchangeAuthorizationCode throws an IOException for every code, verifier and redirect URI, so
 * callers see the same failure as a network error and never get a JsonObject back.
 */
package oracle.dbtools.idcs.social;

import jakarta.json.JsonObject;

import java.io.IOException;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Plain stand-in: signing in through an identity cloud service domain is not available in this
 * build, so exchanging an authorization code fails.
 */
public class IDCSSocialProvider {
	private final String clientId;
	private final String clientSecret;
	private final String domainURL;
	private final Log log;

	public IDCSSocialProvider(String clientId, String clientSecret, String domainURL, Log log) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.domainURL = domainURL;
		this.log = log;
	}

	/**
	 * @throws IOException always: no identity cloud service client is available
	 */
	public JsonObject exchangeAuthorizationCode(String authorizationCode, String codeVerifier, String redirectUri)
			throws IOException {
		throw new IOException("Identity cloud service sign in is not available");
	}
}
