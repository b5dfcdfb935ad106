/*
 * Holds one RSA public key in JSON Web Key form, built either by parsing a JSON string or from an
 * existing key. Parsing reads kid, an optional x5t, and the base64url-encoded modulus "n" and
 * exponent "e", then rebuilds the RSAPublicKey with a KeyFactory. toJsonObject reverses this,
 * writing the same members plus kty "RSA". The kid and optional x5t form the JWKIdentifier that
 * JWKSet uses to look the key up.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import oracle.dbtools.common.validation.IllegalArgumentChecker;

/**
 * A specification for a Json Web Key.<br>
 * A JSON object that represents a cryptographic key. The members of the object represent properties of the key, including its value
 */
public class JWK {

    private final JWKIdentifier jwkIdentifier;
    private final String kid;
    private final RSAPublicKey publicKey;
    private final String x5t;

    public static final String EXPONENT = "e";
    public static final String KID = "kid";
    public static final String KTY = "kty";
    public static final String MODULUS = "n";
    public static final String RSA = "RSA";
    public static final String X5T = "x5t";

    /***
     * @param jwk JWK json string
     */
    public JWK(String jwk) throws NoSuchAlgorithmException, InvalidKeySpecException {
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwk);
        // The reader is closed by try-with-resources; a missing kid, n or e member makes getString
        // throw.
        try (final JsonReader jsonReader = JSON.createReader(new StringReader(jwk))) {
            final JsonObject jsonObject = jsonReader.readObject();
            this.kid = jsonObject.getString(KID);
            // x5t stays null when absent; when present it must be a JSON string.
            this.x5t = getOptionalValue(jsonObject, X5T);
            // JWKIdentifier rejects a null or blank kid, so that check happens before the key
            // material is decoded.
            this.jwkIdentifier = new JWKIdentifier(this.x5t, this.kid);
            this.publicKey = getPublicKey(jsonObject.getString(MODULUS), jsonObject.getString(EXPONENT));
            IllegalArgumentChecker.ifNullOrEmptyThrowIAE(kid, publicKey);
        }
    }

    /**
     * @param kid unique identifier of the public key used to sign the JWT
     * @param x5t  X.509 certificate SHA-1 thumbprint
     * @param publicKey RSA public key
     */
    public JWK(String kid, String x5t, RSAPublicKey publicKey) {
        // A kid that is null or empty, or a null publicKey, throws IllegalArgumentException; x5t
        // may be null.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(kid, publicKey);
        this.kid  = kid;
        this.x5t = x5t;
        this.jwkIdentifier = new JWKIdentifier(this.x5t, this.kid);
        this.publicKey = publicKey;
    }

    public JWKIdentifier getJWKIdentifier() {
        return jwkIdentifier;
    }

    public String getKid() {
        return kid;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public String getX5T() {
        return x5t;
    }

    public JsonObject toJsonObject() {
        final JsonObjectBuilder builder = JSON_BUILDER.createObjectBuilder()
                .add(KID, kid)
                .add(MODULUS, encode(publicKey.getModulus()))
                .add(EXPONENT, encode(publicKey.getPublicExponent()))
                .add(KTY, RSA);
        // x5t is written only when present, so a key parsed without one is serialized without it.
        if(x5t != null) {
            builder.add(X5T, x5t);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    private String encode(BigInteger number) {
        byte[] twosComplement = number.toByteArray();
        // drop the leading sign byte of the two's complement form
        byte[] unsigned = twosComplement[0] == 0 ? Arrays.copyOfRange(twosComplement, 1, twosComplement.length) : twosComplement;
        return BASE64.encodeToString(unsigned);
    }

    private String getOptionalValue(JsonObject jsonObject, String key) {
        if(jsonObject.containsKey(key)) {
            return jsonObject.getString(key);
        }
        return null;
    }

    private RSAPublicKey getPublicKey(String modulus, String exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final byte[] modulusStringBytes = Base64.getUrlDecoder().decode(modulus);
        // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a first byte with
        // its high bit set does not make the value negative.
        final BigInteger modulusBigInteger = new BigInteger(1, modulusStringBytes);
        final byte[] exponentStringBytes = Base64.getUrlDecoder().decode(exponent);
        final BigInteger exponentBigInteger = new BigInteger(1, exponentStringBytes);
        final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulusBigInteger, exponentBigInteger);
        final KeyFactory kf = KeyFactory.getInstance(RSA);
        return (RSAPublicKey) kf.generatePublic(spec);
    }

    /**
     * The URL-safe alphabet without '=' padding matches the URL decoder used when parsing n and e.
     */
    private static final Base64.Encoder BASE64 = Base64.getUrlEncoder().withoutPadding();
    private static final JsonReaderFactory JSON = Json.createReaderFactory(Collections.emptyMap());
    private static final JsonBuilderFactory JSON_BUILDER = Json.createBuilderFactory(Collections.emptyMap());

}
