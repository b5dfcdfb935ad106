/*
 * Holds the name-value pairs decoded from a protected message. Its constructor is package-private,
 * so only code in this package, such as the decoder, creates instances, and the payload is
 * returned as held.
 */
package oracle.dbtools.auth.crypto;

import oracle.dbtools.common.util.MultiAssociativeArray;

/**
 * A message decoded by {@link CryptoMessages}: its payload of named values.
 */
public final class CryptoMessage {

    private final MultiAssociativeArray<String, String> payload;

    CryptoMessage(MultiAssociativeArray<String, String> payload) {
        this.payload = payload;
    }

    public MultiAssociativeArray<String, String> payload() {
        return payload;
    }
}
