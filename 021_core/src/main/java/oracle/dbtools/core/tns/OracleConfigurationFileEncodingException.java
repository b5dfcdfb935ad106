/*
 * Tags a syntax error as undecodable file content (kind FILE_ENCODING); Parser.readEntries and
 * readConfiguration catch this type and retry with the platform charset.
 */
package oracle.dbtools.core.tns;

import java.net.URI;
import java.util.Objects;

/**
 * Not really an exception but can be tracked in a document if requested
 */
public class OracleConfigurationFileEncodingException extends OracleConfigurationSyntaxException {

    OracleConfigurationFileEncodingException(OracleConfiguration.SyntaxError error, Throwable cause) {
        super(error.with(OracleConfiguration.SyntaxError.Kind.FILE_ENCODING), cause);
    }

    @Override
    OracleConfigurationFileEncodingException with(URI location) {
        // An equal location reuses this instance; a different one builds a copy with the same
        // cause.
        if (Objects.equals(location, error.location())) {
            return this;
        }
        return new OracleConfigurationFileEncodingException(error.with(location), getCause());
    }
}
