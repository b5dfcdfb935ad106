package oracle.dbtools.core.connections;

import java.util.Objects;

/**
 * Exception for connection based problems.
 *
 */
public class ConnectionException extends IllegalStateException {
    private ConnectionException(Throwable cause) {
        super(cause);
    }

    private ConnectionException(String msg) {
        super(msg);
    }

    private ConnectionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a new {@code ConnectionException} with the provided message.
     *
     * @param msg non-{@code null} message
     * @return a {@code ConnectionException} instance
     * @throws NullPointerException if {@code msg} is {@code null}
     */
    public static ConnectionException of(String msg) {
        Objects.requireNonNull(msg);
        return new ConnectionException(msg);
    }

    /**
     * Constructs a new {@code ConnectionException} with the provided cause.
     *
     * @param cause non-{@code null} cause
     * @return a new {@code ConnectionException} instance
     * @throws NullPointerException if {@code cause} is {@code null}
     */
    public static ConnectionException of(Throwable cause) {
        Objects.requireNonNull(cause);
        // An existing ConnectionException is returned as is rather than wrapped, so repeated calls
        // never nest one inside another.
        return (cause instanceof ConnectionException) ? (ConnectionException) cause : new ConnectionException(cause);
    }

    /**
     * Create an instance with either a {@code message}, {@code cause} or both. Returns the {@code cause} if
     * it is a {@code ConnectionException}, regardless of {@code message}.
     *
     * @param msg message {@code String} for context specific information.
     * @param cause optional cause; may be {@code null} when {@code msg} is provided
     * @return a new instance
     * @throws IllegalStateException when both {@code msg} and {@code cause} are {@code null}
     */
    public static ConnectionException of(String msg, Throwable cause) {
        // This check comes before the null check, so a ConnectionException cause is returned even
        // when msg is null, and msg is then dropped.
        if (cause instanceof ConnectionException) {
            return (ConnectionException) cause;
        }
        // Only both-null is rejected, with a bare IllegalStateException; a null msg with a
        // non-null cause, or a msg with a null cause, is accepted.
        if (msg == null && cause == null) {
            throw new IllegalStateException();
        }
        return new ConnectionException(msg, cause);
    }
}
