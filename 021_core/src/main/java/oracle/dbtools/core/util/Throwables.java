/*
 * Static helpers to throw an unchecked exception from a handler and to get a printable message.
 */
package oracle.dbtools.core.util;

/**
 * Helpers for exceptions.
 */
public final class Throwables {

    private Throwables() {
    }

    /**
     * Throws {@code error}. Usable as an error handler, e.g. {@code Consumer<SomeException> handler = Throwables::raise}.
     */
    public static <T extends RuntimeException> void raise(T error) {
        // Bounded to RuntimeException, so no throws clause is needed.
        throw error;
    }

    /**
     * @return the message of {@code error}, or its class name when it has no message
     */
    public static String message(Throwable error) {
        String message = error.getLocalizedMessage();
        // Empty messages fall back too: new IllegalStateException("") gives
        // "java.lang.IllegalStateException".
        return message == null || message.isEmpty() ? error.getClass().getName() : message;
    }
}
