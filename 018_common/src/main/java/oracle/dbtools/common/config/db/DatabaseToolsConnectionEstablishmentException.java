package oracle.dbtools.common.config.db;

public final class DatabaseToolsConnectionEstablishmentException extends Exception {
    private static final long serialVersionUID = -7265463266161471540L;

    public DatabaseToolsConnectionEstablishmentException(final String message) {
        super(message);
    }

    public DatabaseToolsConnectionEstablishmentException(final Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new instance.
     *
     * @param message the associated {@code message}
     * @param cause the associated {@code cause}
     */
    public DatabaseToolsConnectionEstablishmentException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Copies the other exception's message as well as keeping it as the cause, unlike the
     * Throwable constructor.
     */
    public DatabaseToolsConnectionEstablishmentException(final Exception other) {
        super(other.getMessage(), other);
    }
}
