// Stands in for the OCI Java SDK's com.oracle.bmc.auth.SessionTokenAuthenticationDetailsProvider: a
// session token (from the file security_token_file names) with its key; requests are signed with
// the key id ST$<token>.
package com.oracle.bmc.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.oracle.bmc.ConfigFileReader;

/**
 * Reads the token file once, in the constructor, and keeps that text for every request. The SDK's
 * provider can refresh its session token; this one has no refresh, so an expired token stays in
 * use until a new provider is built.
 */
public class SessionTokenAuthenticationDetailsProvider implements AuthenticationDetailsProvider {
    private final ConfigFileReader.ConfigFile configFile;
    private final String token;

    /**
     * @throws IOException           if the token file cannot be read
     * @throws IllegalStateException if the profile names no security_token_file
     */
    public SessionTokenAuthenticationDetailsProvider(ConfigFileReader.ConfigFile configFile) throws IOException {
        this.configFile = configFile;
        String tokenFile = configFile.get("security_token_file");
        if (tokenFile == null || tokenFile.isEmpty()) {
            throw new IllegalStateException("No security_token_file in the profile of " + configFile.getFile());
        }
        this.token = new String(Files.readAllBytes(path(tokenFile)), StandardCharsets.UTF_8).trim();
    }

    @Override
    public String getKeyId() {
        return "ST$" + token;
    }

    @Override
    public String getFingerprint() {
        return configFile.get("fingerprint");
    }

    @Override
    public String getTenantId() {
        return configFile.get("tenancy");
    }

    @Override
    public String getUserId() {
        return configFile.get("user");
    }

    @Override
    public InputStream getPrivateKey() {
        String keyFile = configFile.get("key_file");
        if (keyFile == null || keyFile.isEmpty()) {
            throw new IllegalStateException("No key_file in the profile of " + configFile.getFile());
        }
        try {
            return Files.newInputStream(path(keyFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public char[] getPassphraseCharacters() {
        String passPhrase = configFile.get("pass_phrase");
        return passPhrase == null ? null : passPhrase.toCharArray();
    }

    private static Path path(String text) {
        return text.startsWith("~") ? Paths.get(System.getProperty("user.home"), text.substring(1)) : Paths.get(text);
    }
}
