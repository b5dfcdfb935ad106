/*
 * Tags a syntax error as a missing configuration file (kind CONFIGURATION_DOES_NOT_EXIST);
 * Parser.readConfiguration catches this type and returns an empty configuration instead of
 * failing.
 */
package oracle.dbtools.core.tns;

import java.net.URI;
import java.util.Objects;

/**
 * Not really an exception but can be tracked in a document if requested
 */
public class OracleConfigurationDoesNotExistException extends OracleConfigurationSyntaxException {

    OracleConfigurationDoesNotExistException(OracleConfiguration.SyntaxError error, Throwable cause) {
        super(error.with(OracleConfiguration.SyntaxError.Kind.CONFIGURATION_DOES_NOT_EXIST), cause);
    }

    @Override
    OracleConfigurationDoesNotExistException with(URI location) {
        if (Objects.equals(location, error.location())) {
            return this;
        }
        // A different location builds a copy carrying that location, keeping the original cause.
        return new OracleConfigurationDoesNotExistException(error.with(location), getCause());
    }
}
