/*
 * Unchecked exception for SDK client failures, created only through the of factories, which return
 * an OCIClientException passed as the cause instead of nesting it.
 */
package oracle.dbtools.core.oci;

import java.util.Objects;

/**
 * Exception thrown by OCI SDK clients.
 */
public class OCIClientException extends IllegalStateException {

    private OCIClientException(Throwable cause) {
        super(cause);
    }

    private OCIClientException(String msg) {
        super(msg);
    }

    private OCIClientException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public static OCIClientException of(String msg) {
        Objects.requireNonNull(msg);
        return new OCIClientException(msg);
    }

    public static OCIClientException of(Throwable cause) {
        Objects.requireNonNull(cause);
        return cause instanceof OCIClientException ? ((OCIClientException)cause) : new OCIClientException(cause);
    }

    /**
     * An OCIClientException cause is returned unchanged and msg is dropped. If both msg and cause
     * are null, an IllegalStateException is thrown.
     */
    public static OCIClientException of(String msg, Throwable cause) {
        if(cause instanceof OCIClientException) {
            return (OCIClientException)cause;
        }

        if(msg == null && cause == null) {
            throw new IllegalStateException();
        }
        
        return new OCIClientException(msg, cause);
    }
}
