/*
 * Checked failure of connection storage; because it is an IOException, code that already handles
 * I/O errors also catches it, and it can keep the underlying cause.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;

/**
 * A connection could not be stored or the connection storage could not be used.
 */
public class StoreException extends IOException {

    private static final long serialVersionUID = 1L;

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
