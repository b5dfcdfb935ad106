/*
 * Exposes, as an injected dependency, the one SecureEntropy it is constructed with;
 * getEntropyInstance returns that same instance on every call.
 */
package oracle.dbtools.baas.crypto;

import jakarta.inject.Inject;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The cryptography of the BAAS services: the source of secure randomness.
 */
@Provides
public class CryptoAgent {
	private final SecureEntropy secureEntropy;

	@Inject
	public CryptoAgent(SecureEntropy secureEntropy) {
		this.secureEntropy = secureEntropy;
	}

	public SecureEntropy getEntropyInstance() {
		return secureEntropy;
	}
}
