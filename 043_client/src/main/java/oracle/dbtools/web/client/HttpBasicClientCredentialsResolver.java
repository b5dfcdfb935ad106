/*
 * Resolves HTTP Basic credentials for a URI from the wallet. With no wallet, or no basic
 * credentials stored for that URI, it returns null; otherwise it wraps them in an
 * HttpBasicClientCredential, which sets the Authorization header.
 */
package oracle.dbtools.web.client;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URI;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class HttpBasicClientCredentialsResolver implements WebClientCredentialResolver {

	@Inject
	HttpBasicClientCredentialsResolver() {
	}	
	
	@Override
	public WebClientCredential resolve(URI uri, Wallet wallet) throws IOException {
		TextSecret basicCredentials = wallet == null ? null : wallet.getBasicCredentials(uri);
		if (basicCredentials == null)
    		return null;
		
		return new HttpBasicClientCredential(basicCredentials);
	}
}
