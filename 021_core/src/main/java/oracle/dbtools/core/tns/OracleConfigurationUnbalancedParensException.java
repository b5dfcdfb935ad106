package oracle.dbtools.core.tns;

import java.net.URI;
import java.util.Objects;

/**
 * Runtime exception to encapsulate a {@code SyntaxError} that
 * in particular indicates that parentheses were
 * not properly balanced.
 */
public class OracleConfigurationUnbalancedParensException extends OracleConfigurationSyntaxException {

    OracleConfigurationUnbalancedParensException(OracleConfiguration.SyntaxError error, Throwable cause) {
        super(error, cause);
    }

    /**
     * Overridden so that relocating an unbalanced-parens error keeps its specific type for
     * instanceof checks.
     */
    @Override
    OracleConfigurationUnbalancedParensException with(URI location) {
        // "this" if the "location" equals the SyntaxError "location".
        // Otherwise, a new OracleConfigurationUnbalancedParensException
        return Objects.equals(location, error.location())
            ? this
            : new OracleConfigurationUnbalancedParensException(error.with(location), this.getCause());
    }
}
