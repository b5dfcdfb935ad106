/*
 * Declares the prompt steps for a standalone setup. Every method has the same shape: it takes the
 * APEX properties and the parameter configuration and returns a SecureConfiguration, and it may
 * fail with IOException.
 */
package oracle.dbtools.installer.plugin;

import java.io.IOException;

import oracle.dbtools.common.SecureConfiguration;

public interface StandalonePromptsProvider {

    public SecureConfiguration promptApexImagePath(SecureConfiguration apexProperties, SecureConfiguration paramsConfig)
            throws IOException;

    public SecureConfiguration promptHttpsHostName(SecureConfiguration apexProperties, SecureConfiguration paramsConfig)
            throws IOException;

    public SecureConfiguration promptHttpPort(SecureConfiguration apexProperties, SecureConfiguration paramsConfig)
            throws IOException;

    public SecureConfiguration promptHttpsPort(SecureConfiguration apexProperties, SecureConfiguration paramsConfig)
            throws IOException;

    /**
     * The protocol step is declared apart from the single HTTPS certificate, certificate file and
     * key file steps that follow, so an implementation can handle them together or one at a time.
     */
    public SecureConfiguration promptProtocolTypeAndCerticates(SecureConfiguration apexProperties,
            SecureConfiguration paramsConfig) throws IOException;

    public SecureConfiguration promptHttpsCertificate(SecureConfiguration apexProperties,
            SecureConfiguration paramsConfig) throws IOException;

    public SecureConfiguration promptSSLCertificateFile(SecureConfiguration apexProperties,
            SecureConfiguration paramsConfig) throws IOException;

    public SecureConfiguration promptSSLCertificateKeyFile (SecureConfiguration apexProperties,
                                                            SecureConfiguration paramsConfig) throws IOException;
}
