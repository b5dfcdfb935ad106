// Stands in for the OCI Java SDK's com.oracle.bmc.auth.BasicAuthenticationDetailsProvider: the key
// id and private key (a PEM stream, as in the SDK) requests are signed with.
package com.oracle.bmc.auth;

import java.io.InputStream;

public interface BasicAuthenticationDetailsProvider extends AbstractAuthenticationDetailsProvider {
    String getKeyId();

    /** @return a new stream of the PEM private key */
    InputStream getPrivateKey();

    /** @return the key's pass phrase, or null for an unencrypted key */
    default String getPassPhrase() {
        char[] chars = getPassphraseCharacters();
        return chars == null ? null : new String(chars);
    }

    default char[] getPassphraseCharacters() {
        return null;
    }
}
