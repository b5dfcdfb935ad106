/*
 * Pairs a key, passed to the ReferencePair constructor, with a SecureReferenceData value held
 * here; instances come only from the two factory methods.
 */
package oracle.dbtools.connections.security;

import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;

public final class SecureReferencePair<T> extends ReferencePair<SecureReferenceData<T>> {
    private final SecureReferenceData<T> data;
    
    static public SecureReferencePair<char[]> convertToSecureReference(StringReferencePair ref) {
        String name = ref.getKey();
        String value = ref.getValue();
        // A missing plain value becomes an empty character array, so the result always holds a
        // credential reference; for example, key "pw" with a null value gives "pw" with an empty
        // value.
        SecureReferenceData<char[]> data = SecureReferenceData.buildCredentialReference(value != null ? value.toCharArray() : new char[0]);
        return new SecureReferencePair<>(name, data);
    }
    
    static <T> SecureReferencePair<T> createSecureReference(String key, SecureReferenceData<T> data) {
        return new SecureReferencePair<>(key, data);
    }
    
    private SecureReferencePair(String key, SecureReferenceData<T> data) {
        super(key);
        this.data = data;
    }
    
    @Override
    public SecureReferenceData<T> getValue() {
        return data;
    }
}
