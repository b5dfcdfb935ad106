// Stands in for the OCI Java SDK's com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider: the
// tenancy, user, fingerprint, private key file and region of a profile of the OCI configuration
// file (~/.oci/config, or the file named by OCI_CONFIG_FILE).
package com.oracle.bmc.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Region;

public class ConfigFileAuthenticationDetailsProvider implements AuthenticationDetailsProvider {
    private final String tenantId;
    private final String userId;
    private final String fingerprint;
    private final Path keyFile;
    private final String passPhrase;
    private final Region region;

    public ConfigFileAuthenticationDetailsProvider(String profile) throws IOException {
        this(read(profile));
    }

    /**
     * @throws IllegalStateException if the profile lacks tenancy, user, fingerprint or key_file
     */
    public ConfigFileAuthenticationDetailsProvider(ConfigFileReader.ConfigFile configFile) {
        this.tenantId = require(configFile, "tenancy");
        this.userId = require(configFile, "user");
        this.fingerprint = require(configFile, "fingerprint");
        this.keyFile = path(require(configFile, "key_file"));
        this.passPhrase = configFile.get("pass_phrase");
        String regionId = configFile.get("region");
        this.region = regionId == null || regionId.isEmpty() ? null : Region.fromRegionId(regionId);
    }

    private static ConfigFileReader.ConfigFile read(String profile) throws IOException {
        String location = System.getenv("OCI_CONFIG_FILE");
        try {
            return ConfigFileReader.parse(location == null || location.isEmpty() ? ConfigFileReader.DEFAULT_FILE_PATH : location, profile);
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public InputStream getPrivateKey() {
        try {
            return Files.newInputStream(keyFile);
        } catch (IOException e) {
            throw new UncheckedIOException("The key file " + keyFile + " cannot be read", e);
        }
    }

    @Override
    public char[] getPassphraseCharacters() {
        return passPhrase == null ? null : passPhrase.toCharArray();
    }

    /** @return the profile's region, or null if it names none */
    public Region getRegion() {
        return region;
    }

    private static Path path(String text) {
        return text.startsWith("~") ? Paths.get(System.getProperty("user.home"), text.substring(1)) : Paths.get(text);
    }

    private static String require(ConfigFileReader.ConfigFile configFile, String name) {
        String value = configFile.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException("No " + name + " in the profile of " + configFile.getFile());
        }
        return value;
    }
}
