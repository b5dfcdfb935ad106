/*
 * Holds the symmetric key pair used for AES encryption and HMAC-SHA512 message authentication, and
 * hands out Cipher and Mac instances for it. Keys come from configured base64 secrets when present
 * and otherwise from the shared FallbackCryptoKeys pair. The Builder creates random 16-byte keys
 * up front and lets callers replace either key from raw bytes, a TextSecret or a fresh random
 * value. KeyAlgorithm ties each key role to its JCA algorithm name and turns key bytes into a
 * SecretKeySpec; modify() starts a builder from the current keys.
 */
package oracle.dbtools.auth.crypto;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides(CryptoKeys.class)
public class CryptoKeys {

    // null when created by the no-argument constructor
    private final Key encryptionKey;
    
    // null when created by the no-argument constructor
    private final Key macKey;

    private static final String ENC_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int KEY_SIZE = 16;
    private static final String MAC_ALGORITHM = "HmacSHA512";
    
    @Inject
    public CryptoKeys(
            
            @Optional @Named("security.crypto.enc.password") TextSecret encryptionKey,
            @Optional @Named("security.crypto.mac.password") TextSecret macKey,
            
            FallbackCryptoKeys fallback,
            SecureEntropy secureEntropy) {
        
        // This builder generates two random keys first. Both are always replaced below, so neither
        // random key ends up in this instance.
        final Builder keysBuilder = builder(secureEntropy);
            
        if (encryptionKey != null) {
            keysBuilder.encryptionKey(encryptionKey);
        } else {
            // Assigned straight to the builder field, skipping TextSecret decoding, because the
            // fallback already holds Key objects.
            keysBuilder.encryptionKey = fallback.cryptoKeys().encryptionKey;
        }
        
        if (macKey != null) {
            keysBuilder.macKey(macKey);
        } else {
            keysBuilder.macKey = fallback.cryptoKeys().macKey;
        }
        
        // The intermediate instance only reuses build(); its keys are copied into this one.
        final CryptoKeys keys = keysBuilder.build();
        
        this.encryptionKey = keys.encryptionKey;
        this.macKey = keys.macKey;
    }
    
    /**
     * Both keys are null here; the accessors then return null, and equals treats two such
     * instances as equal.
     */
    public CryptoKeys() {
        this.encryptionKey = null;
        this.macKey = null;
    }
    
    protected CryptoKeys(final Key encryptionKey, final Key macKey) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
    }

    public Key encryptionKey() {
        return encryptionKey;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CryptoKeys)) {
            return false;
        }
        final CryptoKeys other = (CryptoKeys) obj;
        if (encryptionKey == null) {
            if (other.encryptionKey() != null) {
                return false;
            }
        } else if (!encryptionKey.equals(other.encryptionKey())) {
            return false;
        }
        if (macKey == null) {
            if (other.macKey() != null) {
                return false;
            }
        } else if (!macKey.equals(other.macKey())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; for example, with both keys null the result is 31 * (31 * 1 + 0)
        // + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((encryptionKey == null) ? 0 : encryptionKey.hashCode());
        result = (prime * result) + ((macKey == null) ? 0 : macKey.hashCode());
        return result;
    }

    public Key macKey() {
        return macKey;
    }
    
    public Builder modify() {
        // The two-key constructor leaves secureEntropy unset, so it is filled in here for
        // generateEncryptionKey and generateMacKey.
        final Builder builder = new Builder(this.encryptionKey, this.macKey);
        builder.secureEntropy = SecureEntropy.getInstance();
        return builder;
    }

    Cipher cipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Returns an uninitialised AES/CBC/PKCS5Padding cipher; the caller must init it with
        // encryptionKey() before use.
        final String algo = KeyAlgorithm.ENCRYPTION.algorithm();
        return Cipher.getInstance(algo);
    }
    
    Mac mac() throws NoSuchAlgorithmException {
        final String algo = KeyAlgorithm.MAC.algorithm();
        return Mac.getInstance(algo);
    }
    
    public static Builder builder() {
        return new Builder(SecureEntropy.getInstance());
    }

    public static Builder builder(final SecureEntropy secureEntropy) {
        return new Builder(secureEntropy);
    }
    
    /**
     * Takes the part before the first slash, so AES/CBC/PKCS5Padding gives AES, the name
     * SecretKeySpec needs. HmacSHA512 has no slash and is returned unchanged.
     */
    private static String family(final String algo) {
        final int slash = algo.indexOf('/');
        if (slash == -1) {
            return algo;
        }
        return algo.substring(0, slash);
    }
    
    public static class Builder {

        private Key encryptionKey;
        private Key macKey;
        private SecureEntropy secureEntropy;
        
        private Builder(final SecureEntropy secureEntropy) {
            // Every builder made through builder() starts with two random keys, so build() with no
            // setters already yields a complete pair.
            this(KeyAlgorithm.ENCRYPTION.generate(secureEntropy), KeyAlgorithm.MAC.generate(secureEntropy));
            this.secureEntropy = secureEntropy;
        }
        
        private Builder(final Key encryptionKey, final Key macKey) {
            this.encryptionKey = encryptionKey;
            this.macKey = macKey;
        }
        
        public CryptoKeys build() {
            return new CryptoKeys(this.encryptionKey, this.macKey);
        }
        
        public Builder encryptionKey(final byte[] value) {
            Objects.requireNonNull(value);
            this.encryptionKey = KeyAlgorithm.ENCRYPTION.toKey(value);
            return this;
        }
        
        public Builder encryptionKey(final TextSecret encryptionKey) {
            if (encryptionKey == null) {
                return this;
            }
            
            // Removes the encryption prefix, then decodes the secret as base64; the char copy is
            // erased whatever the outcome. An IllegalArgumentException from decoding becomes an
            // InvalidCryptoKeysException naming the encryption setting. An empty decoded array is
            // reported the same way, because SecretKeySpec rejects it with
            // IllegalArgumentException.
            final TextSecret secret = SecretsUtil.stripEncryptionPrefix(encryptionKey);
            final char[] secretChars = SecretsUtil.toChar(secret);
            try {
                final byte[] bytes = Base64.safeBase64ToByteArray(secretChars);
                return encryptionKey(bytes);
            } catch (IllegalArgumentException e) {
                throw InvalidCryptoKeysException.invalidEncryptionKey();
            } finally {
                SecretsUtil.erase(secretChars);
            }
        }
        
        public Builder generateEncryptionKey() {
            // Relies on secureEntropy, which builder(...) and modify() both set.
            this.encryptionKey = KeyAlgorithm.ENCRYPTION.generate(secureEntropy);
            return this;
        }
        
        public Builder generateMacKey() {
            this.macKey = KeyAlgorithm.MAC.generate(secureEntropy);
            return this;
        }
        
        public Builder macKey(final byte[] value) {
            Objects.requireNonNull(value);
            this.macKey = KeyAlgorithm.MAC.toKey(value);
            return this;
        }
        
        public Builder macKey(final TextSecret macKey) {
            if (macKey == null) {
                return this;
            }
            
            // Same decoding path as the encryption key, but failures name the MAC setting.
            final TextSecret secret = SecretsUtil.stripEncryptionPrefix(macKey);
            final char[] secretChars = SecretsUtil.toChar(secret);
            try {
                final byte[] bytes = Base64.safeBase64ToByteArray(secretChars);
                return macKey(bytes);
            } catch (IllegalArgumentException e) {
                throw InvalidCryptoKeysException.invalidMacKey();
            } finally {
                SecretsUtil.erase(secretChars);
            }
        }
       
    }
    
    public enum KeyAlgorithm {
        
        ENCRYPTION(ENC_ALGORITHM),
        MAC(MAC_ALGORITHM);
        
        private final String algorithm;

        private KeyAlgorithm(final String algorithm) {
            this.algorithm = algorithm;
        }
        
        public String algorithm() {
            return algorithm;
        }

        public Key generate(SecureEntropy secureEntropy) {
            // KEY_SIZE is 16 bytes for both roles, giving a 128-bit AES key and a 128-bit HMAC
            // key.
            final byte[] bytes = new byte[KEY_SIZE];
            secureEntropy.secureRandom().nextBytes(bytes);
            return toKey(bytes);
        }
        
        public Key toKey(final byte[] keyMaterial) {
            final String algoFamily = family(this.algorithm);
            final SecretKeySpec keySpec = new SecretKeySpec(keyMaterial, algoFamily);
            return keySpec;
        }
        
    }

}
