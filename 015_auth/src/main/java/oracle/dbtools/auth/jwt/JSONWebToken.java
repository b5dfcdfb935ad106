/*
 * Turns a compact token into its payload object in three steps: split into three dot-separated
 * parts, base64url-decode and parse header and payload, then optionally verify the signature
 * before checking the time claims. Malformed input and failed verification give null, while a bad
 * time claim throws InvalidTimeValueException, so callers handle both outcomes. All settings are
 * fixed by the Builder, which turns durations into milliseconds and the key text into a PublicKey;
 * instances hold no other state, so calls do not depend on each other.
 */
package oracle.dbtools.auth.jwt;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Clock;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Parses compact JSON Web Tokens (header.payload.signature, base64url encoded), verifies their
 * RS256 signature against a configured public key and checks their time claims (exp, nbf, iat).
 */
public class JSONWebToken {

    /**
     * Maximum age in milliseconds, measured from iat; zero turns the age check off. Never
     * negative, since Builder.millis clamps it.
     */
    private final long allowedAgeMillis;
    /**
     * Tolerance in milliseconds applied to every comparison in checkTimes; never negative.
     */
    private final long allowedSkewMillis;
    /**
     * Source of the current time; a fixed Clock given to the builder makes the checks repeatable.
     */
    private final Clock clock;
    private final Log log;
    /**
     * Null when no key was configured, and then verified() always returns false.
     */
    private final PublicKey publicKey;

    private JSONWebToken(long allowedAgeMillis, long allowedSkewMillis, Clock clock, Log log, PublicKey publicKey) {
        this.allowedAgeMillis = allowedAgeMillis;
        this.allowedSkewMillis = allowedSkewMillis;
        this.clock = clock;
        this.log = log;
        this.publicKey = publicKey;
    }

    /**
     * Parses and verifies the token's signature.
     *
     * @see #parse(String, boolean)
     */
    public JsonObject parse(String token) throws InvalidTimeValueException {
        return parse(token, true);
    }

    /**
     * Parses the token and checks its time claims.
     *
     * @param token  the compact token
     * @param verify true to verify the signature with the public key; without a public key no
     *               token verifies
     * @return the payload, or null when the token is malformed or fails verification
     * @throws InvalidTimeValueException when a time claim makes the token unusable now
     */
    public JsonObject parse(String token, boolean verify) throws InvalidTimeValueException {
        if (token == null) {
            return null;
        }
        // Limit -1 keeps trailing empty strings, so "h.p." gives three parts with an empty
        // signature; the default split would give two parts, which are rejected below.
        final String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        final JsonObject header;
        final JsonObject payload;
        // Base64 and JSON errors are both RuntimeExceptions, so this one catch turns any
        // undecodable or non-object part into a null result.
        try {
            header = json(parts[0]);
            payload = json(parts[1]);
        } catch (RuntimeException e) {
            log.fine(e);
            return null;
        }
        // Verification comes before the time checks, so an unverified token gives null and never a
        // time exception; with verify false the signature part is never read.
        if (verify && !verified(header, parts)) {
            return null;
        }
        // May throw, so the payload is returned only when every time claim passes.
        checkTimes(payload);
        return payload;
    }

    private void checkTimes(JsonObject payload) throws InvalidTimeValueException {
        // Claims are whole seconds and the clock gives milliseconds, hence the factor 1000. With
        // skew 30,000, exp 1,000 counts as expired once now reaches 1,030,000.
        final long now = clock.millis();
        final Long exp = seconds(payload, "exp");
        final Long nbf = seconds(payload, "nbf");
        final Long iat = seconds(payload, "iat");
        if (exp != null && exp * 1000 <= now - allowedSkewMillis) {
            throw new InvalidTimeValueException("JSON Web Token has expired");
        }
        // nbf and iat may run up to the skew ahead of the clock before the token is refused.
        if (nbf != null && nbf * 1000 > now + allowedSkewMillis) {
            throw new InvalidTimeValueException("JSON Web Token presented too early");
        }
        if (iat != null && iat * 1000 > now + allowedSkewMillis) {
            throw new InvalidTimeValueException("JSON Web Token issued in the future");
        }
        // Only with an age limit is iat required. With skew zero, age 300,000 and now 1,000,000,
        // iat 699 is too old and iat 700 passes.
        if (allowedAgeMillis > 0) {
            if (iat == null) {
                throw new InvalidTimeValueException("JSON Web Token does not specify when it was issued");
            }
            if (iat * 1000 < now - allowedAgeMillis - allowedSkewMillis) {
                throw new InvalidTimeValueException("JSON Web Token was issued too long ago");
            }
        }
    }

    private boolean verified(JsonObject header, String[] parts) {
        if (publicKey == null) {
            log.fine("No public key to verify the JSON Web Token with");
            return false;
        }
        // getString with a null default also yields null when alg is absent or not a string, so
        // such headers count as unsupported; only RS256 passes.
        if (!"RS256".equals(header.getString("alg", null))) {
            log.fine("Unsupported JSON Web Token algorithm: " + header.get("alg"));
            return false;
        }
        try {
            final Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            // The signed input is the encoded header and payload text joined by a dot, not the
            // decoded JSON, so the token's own strings must be used.
            signature.update((parts[0] + '.' + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.getUrlDecoder().decode(parts[2]));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log.fine(e);
            return false;
        }
    }

    private static JsonObject json(String part) {
        // The URL decoder accepts the unpadded parts tokens use; readObject fails when the text is
        // JSON but not an object.
        final String text = new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
        try (JsonReader reader = Json.createReader(new StringReader(text))) {
            return reader.readObject();
        }
    }

    private static Long seconds(JsonObject payload, String claim) throws InvalidTimeValueException {
        final JsonValue value = payload.get(claim);
        // A missing claim and an explicit JSON null are both treated as absent.
        if (value == null || value == JsonValue.NULL) {
            return null;
        }
        if (!(value instanceof JsonNumber)) {
            throw new InvalidTimeValueException("JSON Web Token claim " + claim + " is not a number");
        }
        // longValue drops any fraction, so 1.9 counts as second 1.
        return ((JsonNumber) value).longValue();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private TimeDuration allowedAge;
        private TimeDuration allowedSkew;
        private Clock clock = Clock.systemUTC();
        private Log log;
        private String publicKeyB64;

        private Builder() {
        }

        /**
         * How long after its issue time a token may be used; none or zero means no limit.
         */
        public Builder allowedAge(TimeDuration allowedAge) {
            this.allowedAge = allowedAge;
            return this;
        }

        /**
         * The clock difference tolerated when checking time claims.
         */
        public Builder allowedSkew(TimeDuration allowedSkew) {
            this.allowedSkew = allowedSkew;
            return this;
        }

        /**
         * @throws IllegalArgumentException when the public key is not a base64 X.509 RSA key
         */
        public JSONWebToken build() {
            PublicKey key = null;
            if (publicKeyB64 != null) {
                try {
                    // The MIME decoder skips line breaks, so a key pasted with wrapped lines still
                    // decodes; bad base64 throws IllegalArgumentException directly.
                    final byte[] encoded = Base64.getMimeDecoder().decode(publicKeyB64);
                    key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
                } catch (GeneralSecurityException e) {
                    // Key spec errors are rethrown unchecked, so a bad key fails at build time
                    // instead of on each parse.
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            // Without a log, one named after this class is used.
            return new JSONWebToken(millis(allowedAge), millis(allowedSkew), clock,
                    log == null ? Log.get(JSONWebToken.class) : log, key);
        }

        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public Builder log(Log log) {
            this.log = log;
            return this;
        }

        /**
         * The RSA public key, base64 encoded X.509 SubjectPublicKeyInfo, that signatures are verified
         * with.
         */
        public Builder publicKeyB64(String publicKeyB64) {
            this.publicKeyB64 = publicKeyB64;
            return this;
        }

        private static long millis(TimeDuration duration) {
            // Null and negative durations both become 0, which for the age means no limit.
            return duration == null ? 0 : Math.max(0, duration.convertTo(TimeUnit.MILLISECONDS));
        }
    }
}
