package oracle.dbtools.common.wallet;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * A store of secrets by name, such as a {@link Wallet}.
 */
public interface CredentialStore {

	/**
	 * @return true if the store holds a secret of the name
	 */
	boolean contains(String name);

	/**
	 * @return the secret of the name, or <code>null</code> if there is none
	 * @throws WalletException if the secret cannot be read
	 */
	TextSecret getSecret(String name) throws WalletException;
}
