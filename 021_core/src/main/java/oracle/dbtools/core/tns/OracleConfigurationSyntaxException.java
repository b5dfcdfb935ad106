/*
 * Wraps a configuration SyntaxError in an unchecked exception. Its message puts the error's
 * location and position, when present, in front of the error text. The factory method picks a
 * subclass from the error's kind. When that kind is GENERAL, it derives the kind from the cause
 * instead, so handlers can catch specific failures without inspecting the cause. with(URI) rebinds
 * the error to another location and returns the same instance when the location is unchanged.
 */
package oracle.dbtools.core.tns;

import java.net.URI;
import java.util.Objects;

/**
 * Runtime exception to encapsulate {@code SyntaxError}
 */
public class OracleConfigurationSyntaxException extends IllegalStateException {
    protected final OracleConfiguration.SyntaxError error;

    OracleConfigurationSyntaxException(OracleConfiguration.SyntaxError error, Throwable cause) {
        super(message(error, cause), cause);
        this.error = error;
    }

    static OracleConfigurationSyntaxException of(OracleConfiguration.SyntaxError error) {
        return of(error, null);
    }

    static OracleConfigurationSyntaxException of(OracleConfiguration.SyntaxError error, Throwable cause) {
        // A GENERAL error is reclassified from its cause, which is null when called through
        // of(error). Any other kind set on the error is kept as is.
        OracleConfiguration.SyntaxError.Kind kind = OracleConfiguration.SyntaxError.Kind.GENERAL == error.kind()
            ? OracleConfiguration.SyntaxError.Kind.of(cause)
            : error.kind();

        // Kinds without a case here, including GENERAL itself, fall through to the base exception
        // type.
        switch (kind) {
            case UNBALANCED_PARENS:
                return new OracleConfigurationUnbalancedParensException(error, cause);
            case FILE_ENCODING:
                return new OracleConfigurationFileEncodingException(error, cause);
            case CONFIGURATION_DOES_NOT_EXIST:
                return new OracleConfigurationDoesNotExistException(error, cause);
            case INVALID_FILENAME:
                return new OracleConfigurationInvalidFilenameException(error, cause);
            default:
                return new OracleConfigurationSyntaxException(error, cause);
        }
    }

    /**
     * For example, with a location and a position the text is "<uri>: <position>: <message>"; with
     * neither, it is the bare message.
     */
    private static String message(OracleConfiguration.SyntaxError error, Throwable cause) {
        StringBuilder text = new StringBuilder();
        URI uri = error.location();
        OracleConfiguration.Position position = error.position();
        CharSequence message = error.message();

        // Prefix the message with the optional location and position
        if (uri != null) {
            text.append(uri).append(": ");
        }

        if (position != null) {
            text.append(position).append(": ");
        }

        text.append(message);
        return text.toString();
    }

    public OracleConfiguration.SyntaxError error() {
        return error;
    }

    /**
     * This base version always builds a base-class exception, carrying over the original cause.
     */
    OracleConfigurationSyntaxException with(URI location) {
        // "this" if the "location" equals the SyntaxError "location".
        // Otherwise, a new OracleConfigurationSyntaxException with the new "location"
        return Objects.equals(location, error.location())
            ? this
            : new OracleConfigurationSyntaxException(error.with(location), this.getCause());
    }
}
