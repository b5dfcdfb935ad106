/*
 * Reports a configured encryption or MAC key that cannot be decoded, with a translatable message
 * naming the setting that holds it.
 */
package oracle.dbtools.auth.crypto;

import oracle.dbtools.auth.AuthMessages;
import oracle.dbtools.common.TranslatableMessage;

@SuppressWarnings("serial")
public class InvalidCryptoKeysException extends IllegalArgumentException {
    
    private InvalidCryptoKeysException(TranslatableMessage errorMessage) {
        super(errorMessage.toString());
    }
    
    /**
     * Throws the exception itself instead of returning it. The return type lets callers write
     * throw before the call, so the compiler treats the call as ending the branch.
     */
    public static InvalidCryptoKeysException invalidEncryptionKey() {
        throw new InvalidCryptoKeysException(invalidEncryptionKeyMessage);
    }
    
    public static InvalidCryptoKeysException invalidMacKey() {
        throw new InvalidCryptoKeysException(invalidMacKeyMessage);
    }
    
    private static final TranslatableMessage invalidEncryptionKeyMessage = 
           new TranslatableMessage(AuthMessages.class, "INVALID_ENCRYPTION_KEY", "", "security.crypto.enc.password");
    private static final TranslatableMessage invalidMacKeyMessage  = 
            new TranslatableMessage(AuthMessages.class, "INVALID_MAC_KEY", "", "security.crypto.mac.password");

}
