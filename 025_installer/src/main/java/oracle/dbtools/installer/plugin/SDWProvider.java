/*
 * Declares one hook that takes the parameter configuration and returns another configuration, and
 * may fail with IOException.
 */
package oracle.dbtools.installer.plugin;

import java.io.IOException;

import oracle.dbtools.common.SecureConfiguration;

public interface SDWProvider {
    SecureConfiguration getAdditionalFeature(SecureConfiguration paramsConfig) throws IOException;
}
