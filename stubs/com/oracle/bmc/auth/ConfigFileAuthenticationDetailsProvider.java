// Stands in for the OCI Java SDK's com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider: the
// key id, private key and region of a profile of the OCI configuration file (~/.oci/config, or the
// file named by OCI_CONFIG_FILE). The PEM key is read with Bouncy Castle.
package com.oracle.bmc.auth;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

import com.oracle.bmc.Region;

public class ConfigFileAuthenticationDetailsProvider implements BasicAuthenticationDetailsProvider {
    private static final String DEFAULT_FILE = "~/.oci/config";

    private final String keyId;
    private final PrivateKey privateKey;
    private final Region region;

    /**
     * @param profile the profile of the default configuration file to use
     * @throws IOException if the file, the profile, one of its settings or its key cannot be read
     */
    public ConfigFileAuthenticationDetailsProvider(String profile) throws IOException {
        String location = System.getenv("OCI_CONFIG_FILE");
        Path file = path(location == null || location.isEmpty() ? DEFAULT_FILE : location);
        Map<String, String> settings = profile(Files.readAllLines(file, StandardCharsets.UTF_8), profile);
        if (settings == null) {
            throw new IOException("No profile " + profile + " in " + file);
        }
        this.keyId = require(settings, "tenancy", file) + "/" + require(settings, "user", file) + "/"
                + require(settings, "fingerprint", file);
        this.privateKey = privateKey(path(require(settings, "key_file", file)));
        this.region = Region.fromRegionId(require(settings, "region", file));
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Region getRegion() {
        return region;
    }

    private static Path path(String text) {
        return text.startsWith("~") ? Paths.get(System.getProperty("user.home"), text.substring(1)) : Paths.get(text);
    }

    /** The key=value lines of the [profile] section of the INI file, or null without that section. */
    private static Map<String, String> profile(List<String> lines, String profile) {
        Map<String, String> settings = null;
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                if (settings != null) {
                    break;
                }
                if (trimmed.substring(1, trimmed.length() - 1).trim().equals(profile)) {
                    settings = new LinkedHashMap<>();
                }
            } else if (settings != null && trimmed.contains("=") && !trimmed.startsWith("#")) {
                int equals = trimmed.indexOf('=');
                settings.put(trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1).trim());
            }
        }
        return settings;
    }

    private static String require(Map<String, String> settings, String name, Path file) throws IOException {
        String value = settings.get(name);
        if (value == null || value.isEmpty()) {
            throw new IOException("No " + name + " in the profile of " + file);
        }
        return value;
    }

    /** Reads an unencrypted PEM key, PKCS#1 or PKCS#8. */
    private static PrivateKey privateKey(Path pem) throws IOException {
        try (Reader reader = Files.newBufferedReader(pem, StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (object instanceof PEMKeyPair) {
                return converter.getPrivateKey(((PEMKeyPair) object).getPrivateKeyInfo());
            }
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            throw new IOException("The key file " + pem + " is not an unencrypted PEM private key");
        }
    }
}
