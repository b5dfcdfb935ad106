/*
 * Tags a syntax error with kind INVALID_FILENAME (an invalid IFILE), overriding whatever kind the
 * given error carried.
 */
package oracle.dbtools.core.tns;

import java.net.URI;
import java.util.Objects;

/**
 * Not really an exception but can be tracked in a document if requested
 */
public class OracleConfigurationInvalidFilenameException extends OracleConfigurationSyntaxException {

    OracleConfigurationInvalidFilenameException(OracleConfiguration.SyntaxError error, Throwable cause) {
        super(error.with(OracleConfiguration.SyntaxError.Kind.INVALID_FILENAME), cause);
    }

    @Override
    OracleConfigurationInvalidFilenameException with(URI location) {
        if (Objects.equals(location, error.location())) {
            return this;
        }
        // A new location rebuilds the exception; the constructor re-applies the kind and the cause
        // carries over.
        return new OracleConfigurationInvalidFilenameException(error.with(location), getCause());
    }
}
