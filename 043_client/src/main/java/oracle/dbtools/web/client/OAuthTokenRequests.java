/*
 * Looks up each OAuth setting for the endpoint's host in the wallet, under a name built from the
 * prefix, the setting and the host, and assembles an OAuthTokenRequest from them. Only
 * token_endpoint is required; any other absent setting is passed on as null.
 */
package oracle.dbtools.web.client;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the token request for an endpoint from the OAuth settings a wallet holds for its host:
 * {@code oauth:<setting>:<host>} with the settings token_endpoint, client_id, client_secret,
 * grant_type, username, password, client_credentials_mode and request_payload_format.
 */
@Provides
public class OAuthTokenRequests {

	@Inject
	public OAuthTokenRequests(Clock clock) {
		this.clock = clock;
	}

	/**
	 * @param uri    the endpoint the token is for
	 * @param wallet the wallet
	 * @return the token request
	 * @throws IOException if the wallet has no token endpoint for the host, or cannot be read
	 */
	public OAuthTokenRequest tokenRequest(URI uri, Wallet wallet) throws IOException {
		// The host alone selects the settings, so endpoints on the same host share them whatever
		// their port or path.
		String host = uri.getHost();
		String endpoint = text(wallet, "token_endpoint", host);
		if (endpoint == null) {
			throw new IOException("The wallet has no OAuth token endpoint for " + host);
		}
		String password = text(wallet, "password", host);
		// Whether a password setting exists is passed to GrantType.from along with the configured
		// grant_type.
		OAuthCredential.GrantType grantType = OAuthCredential.GrantType.from(text(wallet, "grant_type", host), password != null);
		return new OAuthTokenRequest(clock, URI.create(endpoint), text(wallet, "client_id", host), secret(wallet, "client_secret", host),
				grantType, text(wallet, "username", host), secret(wallet, "password", host),
				OAuthCredential.ClientCredentialsMode.from(text(wallet, "client_credentials_mode", host)),
				OAuthCredential.RequestPayloadFormat.parse(text(wallet, "request_payload_format", host)));
	}

	private static String text(Wallet wallet, String setting, String host) throws IOException {
		// For setting client_id and host db1 the name is oauth:client_id:db1.
		String name = PREFIX + setting + ":" + host;
		return wallet.contains(name) ? wallet.get(name) : null;
	}

	/**
	 * Same lookup as text, but the value is read as a secret.
	 */
	private static TextSecret secret(Wallet wallet, String setting, String host) throws IOException {
		String name = PREFIX + setting + ":" + host;
		return wallet.contains(name) ? wallet.getSecret(name) : null;
	}

	private final Clock clock;

	private static final String PREFIX = "oauth:";
}
