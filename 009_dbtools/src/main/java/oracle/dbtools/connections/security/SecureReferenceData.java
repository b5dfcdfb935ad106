/*
 * Wraps a stored reference value in one of two fixed forms: a character array for credentials, or
 * a shared null marker. The private constructor confines subclasses to the nested ones. hashCode
 * follows toString, so credential values hash by their text and every null reference hashes like
 * the string "null".
 */
package oracle.dbtools.connections.security;

public abstract class SecureReferenceData<T> {
    private final T value;
    
    private static final class CredentialsReferenceData extends SecureReferenceData<char[]> {
        CredentialsReferenceData(char[] data) {
            super(data);
        }
        
        @Override
        public String toString() {
            return new String(getValue());
        }
    }
    
    private static final class NullReferenceData extends SecureReferenceData<Void> {
        static final NullReferenceData INSTANCE = new NullReferenceData();
        
        private NullReferenceData() {
            super(null);
        }
        
        @Override
        public String toString() {
            return "null";
        }
    }
    
    static SecureReferenceData<char[]> buildCredentialReference(char[] data) {
        // Stores a clone, so later changes to or erasure of the caller's array do not alter this
        // value; a null array stays null.
        return new CredentialsReferenceData(data != null ? data.clone() : null);
    }
    
    static SecureReferenceData<Void> buildNullReference() {
        return NullReferenceData.INSTANCE;
    }
    
    private SecureReferenceData(T value) {
        this.value = value;
    }
    
    /**
     * Returns the held object itself, so credential callers receive the internal array.
     */
    public T getValue() {
        return value;
    }
    
    @Override
    public abstract String toString();
    
    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
