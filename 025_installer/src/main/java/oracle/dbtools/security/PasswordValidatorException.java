/*
 * Signals, as a checked exception that carries only a message, that a password broke a validator's
 * rules.
 */
package oracle.dbtools.security;

/**
 * Thrown when a password does not meet the rules of a {@link PasswordValidator}.
 */
public class PasswordValidatorException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordValidatorException(String message) {
        super(message);
    }
}
