package oracle.dbtools.web.client;

import java.io.IOException;
import java.net.URI;

import oracle.dbtools.common.wallet.Wallet;

/**
 * Finds in a wallet the credentials for a web endpoint, of one kind.
 */
public interface WebClientCredentialResolver {

	/**
	 * @param uri    the endpoint
	 * @param wallet the wallet, may be null
	 * @return the credentials, or null if the wallet has none of this kind for the endpoint
	 */
	WebClientCredential resolve(URI uri, Wallet wallet) throws IOException;
}
