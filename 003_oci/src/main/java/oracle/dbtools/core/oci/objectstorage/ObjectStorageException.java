/*
 * An unchecked exception, because it extends IllegalStateException, so callers need not declare
 * it. It adds only a status code fixed at construction, which the message-only constructor sets to
 * 0.
 */
package oracle.dbtools.core.oci.objectstorage;

/**
 * An object storage request was refused: its options are not valid, or the service answered it
 * with an error, whose HTTP status code is kept (0 when there is none).
 */
public class ObjectStorageException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ObjectStorageException(String message) {
        this(message, 0);
    }

    public ObjectStorageException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ObjectStorageException(Throwable cause, int statusCode) {
        super(cause);
        this.statusCode = statusCode;
    }

    /**
     * @return the HTTP status code of the service's answer, 0 if there was none
     */
    public int getStatusCode() {
        return statusCode;
    }
}
