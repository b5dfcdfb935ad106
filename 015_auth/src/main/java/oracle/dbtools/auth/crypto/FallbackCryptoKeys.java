/*
 * Generates one random encryption key and one random MAC key at construction and then returns that
 * same pair; CryptoKeys uses it for any key that is not configured.
 */
package oracle.dbtools.auth.crypto;

import jakarta.inject.Inject;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides @ApplicationScoped
public class FallbackCryptoKeys {
    
    private final CryptoKeys cryptoKeys;

    @Inject
    public FallbackCryptoKeys(SecureEntropy secureEntropy) {
        cryptoKeys = CryptoKeys.builder(secureEntropy).generateEncryptionKey().generateMacKey().build();
    }
    
    public CryptoKeys cryptoKeys() {
        return cryptoKeys;
    }

}
