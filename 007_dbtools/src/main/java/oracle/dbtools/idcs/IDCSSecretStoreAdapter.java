/*
 * Stores the CryptoAgent it is given; convertToKeyStore throws the 501 IDCSException from
 * IDCSSetup.notAvailable whatever the secrets array holds, including null or empty.
 */
package oracle.dbtools.idcs;

import oracle.dbtools.baas.crypto.CryptoAgent;

/**
 * Plain stand-in: keeping identity cloud service secrets in a key store is not available in this
 * build, so converting to one fails.
 */
public class IDCSSecretStoreAdapter {
	private final CryptoAgent crypto;

	public IDCSSecretStoreAdapter(CryptoAgent crypto) {
		this.crypto = crypto;
	}

	/**
	 * @throws IDCSException always: no identity cloud service secret store is available
	 */
	public String convertToKeyStore(byte[] secrets) throws IDCSException {
		throw IDCSSetup.notAvailable();
	}
}
