/*
 * Keeps one shared instance that builds WebClients. It attaches either the first credential its
 * resolvers find in the wallet for the base URI, or a token-based credential for an etcd gateway.
 * Resolvers are tried in list order and the search stops at the first hit, so basic credentials
 * win over OAuth for the same host.
 */
package oracle.dbtools.web.client;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.etcd.EtcdAuthCredential;
import oracle.dbtools.web.client.etcd.EtcdAuthTokenRequest;

/**
 * Makes {@link WebClient}s with the credentials a wallet holds for their endpoints: HTTP basic
 * credentials if there are any, else OAuth client settings.
 */
public final class WebClients {

	private WebClients(Log log, Clock clock, Executor executor) {
		this.log = log;
		this.clock = clock;
		this.executor = executor;
		// The order of this list is the precedence used by client(URI, Wallet); the OAuth resolver
		// shares the clock and executor.
		this.resolvers = Arrays.asList(new HttpBasicClientCredentialsResolver(),
				new OAuthClientCredentialsResolver(clock, executor, new OAuthTokenRequests(clock)));
	}

	/**
	 * Every caller shares this one instance and its resolvers.
	 */
	public static WebClients getInstance() {
		return INSTANCE;
	}

	/**
	 * @param base the base URI of the endpoints
	 * @return a client without credentials
	 */
	public WebClient client(URI base) {
		return WebClient.builder(log, base).build();
	}

	/**
	 * @param base   the base URI of the endpoints
	 * @param wallet the wallet, may be null
	 * @return a client with the wallet's credentials for the base URI, if it has any
	 * @throws IOException if the wallet cannot be read
	 */
	public WebClient client(URI base, Wallet wallet) throws IOException {
		WebClient.Builder client = WebClient.builder(log, base);
		// Without a wallet no resolver is asked, and the client has no credential.
		if (wallet != null) {
			for (WebClientCredentialResolver resolver : resolvers) {
				WebClientCredential credential = resolver.resolve(base, wallet);
				// A resolver returns null when it has nothing for this URI, so the next one is
				// tried.
				if (credential != null) {
					client.credential(credential);
					break;
				}
			}
		}
		return client.build();
	}

	/**
	 * @param base        the base URI of the etcd gateway
	 * @param authEtcdUri the authentication endpoint of the gateway
	 * @param wallet      the wallet holding the basic credentials for the base URI, may be null
	 * @return a client presenting an etcd token obtained with the credentials, or without
	 *         credentials when there is no wallet
	 * @throws IOException if the wallet has no usable credentials
	 */
	public WebClient etcdClient(URI base, URI authEtcdUri, Wallet wallet) throws IOException {
		WebClient.Builder client = WebClient.builder(log, base);
		// The token request is built from the wallet now, so unusable credentials fail here with
		// IOException rather than at the first call.
		if (wallet != null) {
			EtcdAuthTokenRequest request = EtcdAuthTokenRequest.tokenRequest(clock, base, authEtcdUri, wallet);
			client.credential(EtcdAuthCredential.from(clock, executor, request));
		}
		return client.build();
	}

	@Override
	public String toString() {
		return "WebClients";
	}

	private final Log log;
	private final Clock clock;
	private final Executor executor;
	private final List<WebClientCredentialResolver> resolvers;

	/**
	 * Tokens are fetched on the thread that needs them.
	 */
	private static final WebClients INSTANCE = new WebClients(FallbackLog.log(), Clock.systemUTC(), Runnable::run);
}
