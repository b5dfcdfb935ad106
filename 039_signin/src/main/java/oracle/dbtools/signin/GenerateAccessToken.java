/*
 * Turns a principal into an OAuth2-style JSON token response. The payload from AccessTokenPayloads
 * is encoded by the crypto messages and prefixed so the crypto token authenticator recognizes it.
 * The configured lifetime is converted to milliseconds once, at construction, and reused for every
 * token.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.crypto.CryptoMessages;
import oracle.dbtools.oauth.crypto.tokens.OAuthCryptoTokenAuthenticator;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the bearer access token of a signed in user: a crypto message of its payload, which the
 * crypto token authenticator accepts until it expires (security.oauth.tokenLifetime).
 */
@Provides
public class GenerateAccessToken {

	private final CryptoMessages crypto;
	private final AccessTokenPayloads payloads;
	private final long lifetime;

	@Inject
	GenerateAccessToken(CryptoMessages crypto, AccessTokenPayloads payloads, @Named("security.oauth.tokenLifetime") TimeDuration lifetime) {
		this.crypto = crypto;
		this.payloads = payloads;
		// For example, a setting of 1 hour gives 3600000; this one value feeds both the payload's
		// d and expires_in.
		this.lifetime = lifetime.unit().toMillis(lifetime.duration());
	}

	/**
	 * @return the token as an OAuth2 token response: access_token, token_type and expires_in
	 */
	JsonObject accessToken(RoleBasedPrincipal principal) {
		// The prefix marks the string as a crypto token; everything after it is the encoded
		// payload.
		String token = OAuthCryptoTokenAuthenticator.PREFIX + crypto.encode(payloads.bearer(principal, lifetime));
		// expires_in is in whole seconds and is truncated, so 3600000 ms gives 3600 and 1500 ms
		// would give 1.
		return Json.createObjectBuilder().add("access_token", token).add("token_type", "bearer")
				.add("expires_in", TimeUnit.MILLISECONDS.toSeconds(lifetime)).build();
	}
}
