// Stands in for the OCI Java SDK's com.oracle.bmc.http.signing.RequestSigningFilter: signs each
// request with the OCI HTTP signature scheme (RSA-SHA256 over the date, (request-target) and host
// headers, plus the body headers for a request with a body), using the JDK's crypto.
package com.oracle.bmc.http.signing;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.http.client.HttpRequest;
import com.oracle.bmc.http.client.Method;
import com.oracle.bmc.http.client.RequestInterceptor;

public final class RequestSigningFilter implements RequestInterceptor {
    private final String keyId;
    private final PrivateKey privateKey;

    private RequestSigningFilter(String keyId, PrivateKey privateKey) {
        this.keyId = keyId;
        this.privateKey = privateKey;
    }

    public static RequestSigningFilter fromAuthProvider(BasicAuthenticationDetailsProvider provider) {
        try (java.io.InputStream pem = provider.getPrivateKey()) {
            return new RequestSigningFilter(provider.getKeyId(), privateKey(new String(pem.readAllBytes(), StandardCharsets.US_ASCII), "the private key"));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @param configurationFilePath the OCI configuration file; a leading ~ is the user's home
     * @param profile               the profile of the file to use
     * @throws IOException if the file, the profile or its unencrypted PKCS#8 key cannot be read
     */
    public static RequestSigningFilter fromConfigFile(String configurationFilePath, String profile) throws IOException {
        Path file = path(configurationFilePath);
        Map<String, String> settings = profile(Files.readAllLines(file, StandardCharsets.UTF_8), profile);
        if (settings == null) {
            throw new IOException("No profile " + profile + " in " + file);
        }
        String keyId = require(settings, "tenancy", file) + "/" + require(settings, "user", file) + "/"
                + require(settings, "fingerprint", file);
        return new RequestSigningFilter(keyId, privateKey(path(require(settings, "key_file", file))));
    }

    @Override
    public void intercept(HttpRequest request) {
        URI uri = request.uri();
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        String target = request.method().name().toLowerCase() + " " + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        Map<String, String> signed = new LinkedHashMap<>();
        signed.put("date", date);
        signed.put("(request-target)", target);
        signed.put("host", host);
        Method method = request.method();
        if (method == Method.POST || method == Method.PUT || method == Method.PATCH) {
            byte[] body = request.body() == null ? new byte[0] : request.body();
            try {
                signed.put("x-content-sha256", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            signed.put("content-type", request.headers().getOrDefault("content-type", "application/json"));
            signed.put("content-length", Integer.toString(body.length));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> header : signed.entrySet()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(header.getKey()).append(": ").append(header.getValue());
        }
        String signature;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(privateKey);
            rsa.update(text.toString().getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(rsa.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, String> header : signed.entrySet()) {
            if (!header.getKey().startsWith("(")) {
                request.header(header.getKey(), header.getValue());
            }
        }
        request.header("authorization", "Signature version=\"1\",keyId=\"" + keyId + "\",algorithm=\"rsa-sha256\",headers=\""
                + String.join(" ", signed.keySet()) + "\",signature=\"" + signature + "\"");
    }

    private static Path path(String text) {
        String home = System.getProperty("user.home");
        return text.startsWith("~") ? Paths.get(home, text.substring(1)) : Paths.get(text);
    }

    /** Reads the key=value lines of the [profile] section of an INI file. */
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

    private static PrivateKey privateKey(Path pem) throws IOException {
        return privateKey(new String(Files.readAllBytes(pem), StandardCharsets.US_ASCII), "The key file " + pem);
    }

    /** Reads an unencrypted PKCS#8 (BEGIN PRIVATE KEY) or PKCS#1 (BEGIN RSA PRIVATE KEY) PEM RSA key. */
    private static PrivateKey privateKey(String text, String pem) throws IOException {
        if (text.contains("-----BEGIN RSA PRIVATE KEY-----")) {
            try (org.bouncycastle.openssl.PEMParser parser = new org.bouncycastle.openssl.PEMParser(new java.io.StringReader(text))) {
                Object object = parser.readObject();
                if (object instanceof org.bouncycastle.openssl.PEMKeyPair) {
                    return new org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter()
                            .getPrivateKey(((org.bouncycastle.openssl.PEMKeyPair) object).getPrivateKeyInfo());
                }
            }
        }
        if (!text.contains("-----BEGIN PRIVATE KEY-----")) {
            throw new IOException(pem + " is not an unencrypted PEM key");
        }
        String base64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException(pem + " cannot be read", e);
        }
    }
}
