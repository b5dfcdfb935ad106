/*
 * Builds an OAuth credential for a URI from the wallet, and returns null only when no wallet is
 * given. The injected OAuthTokenRequests supplies the token request; the resulting credential
 * fetches tokens on the injected executor and times them with the injected clock.
 */
package oracle.dbtools.web.client;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executor;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class OAuthClientCredentialsResolver implements WebClientCredentialResolver {
	private final Clock clock;
	private final Executor executor;
	private final OAuthTokenRequests tokenRequests;

	@Inject
	public OAuthClientCredentialsResolver(Clock clock, Executor executor, OAuthTokenRequests tokenRequests) {
		this.clock = clock;
		this.executor = executor;
		this.tokenRequests = tokenRequests;
	}		
	
	@Override
	public WebClientCredential resolve(URI uri, Wallet wallet) throws IOException {
		if (wallet == null) return null;

		// A token becomes due for refresh three minutes before it expires; see IssuedToken.
		Duration refreshWindow = Duration.of(3, ChronoUnit.MINUTES);
		OAuthTokenRequest request = tokenRequests.tokenRequest(uri, wallet);
        OAuthCredential credential = OAuthCredential.from(clock, executor, refreshWindow, request);
        return credential;
	}

}
