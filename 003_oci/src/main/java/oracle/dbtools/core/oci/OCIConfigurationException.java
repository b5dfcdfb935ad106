/*
 * Checked IOException for configuration problems, created through of, which rejects a null
 * message.
 */
package oracle.dbtools.core.oci;

import java.io.IOException;
import java.util.Objects;

public class OCIConfigurationException extends IOException {
    public static OCIConfigurationException of(String msg) {
        Objects.requireNonNull(msg);
        return new OCIConfigurationException(msg);
    }

    private OCIConfigurationException(String msg) {
        super(msg);
    }
}
