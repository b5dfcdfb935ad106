package oracle.dbtools.oauth.jwt.profile.common;

import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.json.spi.JsonProvider;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.common.InvalidJWKStateException;
import oracle.dbtools.oauth.jwt.common.InvalidJWTException;
import oracle.dbtools.oauth.jwt.common.JWK;
import oracle.dbtools.oauth.jwt.common.JWKIdentifier;
import oracle.dbtools.oauth.jwt.common.JWKState;
import oracle.dbtools.oauth.jwt.common.JWKStateProvider;
import oracle.dbtools.oauth.jwt.common.JWTState;
import oracle.dbtools.oauth.jwt.common.JWTVerifier;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * This class is a JWT Verifier for a JWT Profile.
 *
 * It uses the claims in the token header to determine which key to check from the JWK State supplied by a
 * JWK State Provider, and verifies the token signature with that key.
 */
public class JWTProfileVerifier implements JWTVerifier {
    private final JWKStateProvider jwkStateProvider;
    private final JsonProvider jsonProvider;
    private final Log log;

    private static final String CONTENTS_FORMAT = "%s.%s";
    private static final String SEPARATOR_REGEX = "[.]";

    /**
     * Construct a Token Verifier.
     */
    public JWTProfileVerifier(final JWKStateProvider jwkStateProvider,
                              final Log log) {
        IllegalArgumentChecker.ifNullThrowIAE(jwkStateProvider, log);

        this.jwkStateProvider = jwkStateProvider;
        this.log = log;
        this.jsonProvider = JsonProvider.provider();
    }

    /**
     * Checks token structure and header claims before any key lookup, so malformed tokens never
     * trigger a JWK refresh.
     */
    @Override
    public JWTState parse(String token) throws InvalidJWTException, InvalidJWKStateException, SignatureException {

        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(token);

        String[] parts = splitTokenIntoParts(token);

        // The split limit of 3 means a fourth dot stays inside the signature part, so "a.b.c.d"
        // passes this check and fails later at Base64 decoding.
        if(parts.length != 3) {
            throw new InvalidJWTException("JSON Web Token does not have exactly 3 parts");
        }

        final String headerPart = parts[0];
        if(headerPart.isEmpty()) {
            throw new InvalidJWTException("JSON Web Token header part is empty. The string is not using a valid JWT syntax.");
        }

        final String payloadPart = parts[1];
        if (payloadPart.isEmpty()) {
            throw new InvalidJWTException("JSON Web Token payload part is empty. The string is not using a valid JWT syntax.");
        }

        final String signaturePart = parts[2];
        if (signaturePart.isEmpty()) {
            throw new InvalidJWTException("JSON Web Token signature part is empty. The string is not using a valid JWT syntax.");
        }

        // A header that is not Base64url throws IllegalArgumentException here instead of
        // InvalidJWTException.
        byte[] headerBytes = Base64.getUrlDecoder().decode(headerPart);
        String headerJson = new String(headerBytes, StandardCharsets.UTF_8);

        return parse(headerJson, headerPart, payloadPart, signaturePart);
    }

    @Override
    public void refreshJWKState() throws InvalidJWTException, InvalidJWKStateException, SignatureException {
        jwkStateProvider.refreshJWKState();
    }

    private JWTState parse(final String headerJson, final String headerPart, final String payloadPart,
                            final String signaturePart) throws InvalidJWTException, InvalidJWKStateException, SignatureException {

        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(headerJson, headerPart, payloadPart, signaturePart);

        JWTState jst = null;

        // Try to read the JSON header of the token.
        try (JsonReader headerJsonReader = jsonProvider.createReader(new StringReader(headerJson))) {
            JsonObject headerNode = readJson(headerJsonReader);

            // Get the Algorithm from the Header Node. Throw an InvalidJWTException if there is no valid Algorithm.
            // If the Algorithm is not supported, the token is invalid, and may be trying to spoof us.
            final String algorithm = getExpectedClaim(headerNode, "alg");

            // Get the Key ID from the Header Node. Throw an InvalidJWTException if there is no valid Key ID.
            final String kid = getExpectedClaim(headerNode, "kid");

            // Look for a X509 thumbprint identifier
            Optional<String> x5t = getOptionalClaim(headerNode, "x5t");

            // The thumbprint is passed as null when absent, so the key is then matched by kid
            // alone.
            final JWKIdentifier jwkIdentifier = new JWKIdentifier(x5t.isPresent() ? x5t.get() : null, kid);

            // Get the optional type claim. Validate that it is equal to JWT
            final Optional<String> type = getOptionalClaim(headerNode, "typ");

            // The algorithm is checked against the allow-list before the key lookup, so an
            // unsupported alg never causes a JWK refresh.
            if (!SUPPORTED_ALGORITHMS.contains(algorithm)) {
                throw new InvalidJWTException("JSON Web Token does not specify a supported algorithm");
            }

            // A missing typ is accepted; only a present value other than "JWT" is rejected.
            if (type.isPresent() ) {
                // If the type claim is defined, ensure we understand it.
                if (!"JWT".equals(type.get())) {
                    throw new InvalidJWTException("JSON Web Token specifies an unsupported type");
                }
            }

            // Use the JWT Target Identifier and the kid to return a JWK State that has key identified by the jwkIdentifier.
            Optional<JWKState> jwkState = jwkStateProvider.get(jwkIdentifier);

            // If there is no JWK State, we can't do anything.
            if (jwkState.isEmpty()) {
                throw new InvalidJWKStateException("No JWK State was identified to verify this JWT");
            }

            // From the JWK State, retrieve the JWK by the thumbprint or kid.
            Optional<JWK> jwk = jwkState.get().getJWK(jwkIdentifier);

            if (jwk.isEmpty()) {
                // If you cannot find a key, there is nothing we can do.
                throw new InvalidJWKStateException("No JWK with the JWT kid/x5t claim was found");
            }

            // Verify the signature on the token using the JWK.
            boolean trusted = verifySignature(headerPart, payloadPart, signaturePart, algorithm, jwk.get());

            // The payload is decoded only after the signature verifies, so unverified claims are
            // never parsed.
            if (!trusted) {
                throw new SignatureException("The JWT signature was not validated");
            }

            // If the signature is verified, read the json payload
            byte[] payloadBytes = Base64.getUrlDecoder().decode(payloadPart);
            String payloadJson = new String(payloadBytes, StandardCharsets.UTF_8);

            // The JWTState keeps the JWK state that verified the token.
            try (JsonReader payloadJsonReader = jsonProvider.createReader(new StringReader(payloadJson))) {

                // Read JWT Payload
                JsonObject payload = readJson(payloadJsonReader);

                // The token state will use the Payload and the JWK State.
                jst = new JWTState(payload, jwkState.get());
            }
        }

        return jst;
    }

    /**
     * Any reader failure, including non-object JSON, becomes InvalidJWTException so callers see
     * one error type.
     */
    private JsonObject readJson(JsonReader jsonReader) throws InvalidJWTException {
        try {
            return jsonReader.readObject();
        }
        catch (Exception e) {
            throw new InvalidJWTException(e);
        }
    }

    /**
     * A JSON null is rejected, and a non-string value makes getString throw ClassCastException,
     * which the catch also wraps; only string values are returned.
     */
    private String getExpectedClaim(JsonObject jsonNode, String claim) throws InvalidJWTException {
        try {
            if (jsonNode.containsKey(claim)) {
                JsonValue jsonValue = jsonNode.get(claim);
                if (jsonValue.getValueType() == JsonValue.ValueType.STRING) {
                    return jsonNode.getString(claim);
                } else if (jsonValue.getValueType() == JsonValue.ValueType.NULL) {
                    throw new InvalidJWTException("JSON Web Token does not provide a valid claim value for " + claim);
                } else {
                    return jsonNode.getString(claim);
                }
            } else {
                throw new InvalidJWTException("JSON Web Token does not contain the a claim for " + claim);
            }
        }
        catch (Exception e) {
            throw new InvalidJWTException(e);
        }
    }

    /**
     * A JSON null is treated the same as an absent claim, while a non-string value still fails
     * with InvalidJWTException.
     */
    private Optional<String> getOptionalClaim(JsonObject jsonNode, String claim) throws InvalidJWTException {
        try {
            if (jsonNode.containsKey(claim)) {
                JsonValue jsonValue = jsonNode.get(claim);
                if (jsonValue.getValueType() == JsonValue.ValueType.STRING) {
                    return Optional.of(jsonNode.getString(claim));
                } else if (jsonValue.getValueType() == JsonValue.ValueType.NULL) {
                    return Optional.empty();
                } else {
                    return Optional.of(jsonNode.getString(claim));
                }
            } else {
                return Optional.empty();
            }
        }
        catch (Exception e) {
            throw new InvalidJWTException(e);
        }
    }

    private String[] splitTokenIntoParts(String token) {
        // Surrounding whitespace is trimmed before splitting on literal dots.
        return token.trim().split(SEPARATOR_REGEX, 3);
    }

    private boolean verifySignature(String headerPart, String payloadPart, String signaturePart, String algorithm,
                                    JWK jwk) {

        // If there is no valid key we can't verify the token.
        if (jwk == null) {
            return false;
        }

        try {
            byte[] signatureBytes = Base64.getUrlDecoder().decode(signaturePart);

            // The signed content is the original encoded header and payload joined by a dot,
            // exactly as they appear in the token, not the re-serialized JSON.
            String contentParts = String.format(CONTENTS_FORMAT, headerPart, payloadPart);
            byte[] contentBytes = contentParts.getBytes(StandardCharsets.UTF_8);

            try {

                // The lookup cannot return null here because parse has already checked the
                // algorithm against SUPPORTED_ALGORITHMS, and both tables list the same three
                // names.
                Signature signature = Signature.getInstance(SUPPORTED_ALGORITHM_SIGNATURES.get(algorithm));

                RSAPublicKey rsaPublicKey = jwk.getPublicKey();

                if (rsaPublicKey == null) {
                    // In case the (key) has no public key to offer
                    return false;
                }

                // Only RSA public keys are used, matching the RS256/RS384/RS512 allow-list.
                signature.initVerify(rsaPublicKey);
                signature.update(contentBytes);

                // Now verify the signature
                if (!signature.verify(signatureBytes)) {
                    log.fine("JSON Web Token signature failed verification against the JWT Profile specified public key.");
                    return false;
                }

            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e ) {
                // The signature or key can not be calculated.

                log.info("JSON Web Token signature can not be verified.");
                log.info(e);
                return false;
            }
        }
        catch (IllegalArgumentException e) {
            // The Base64 token can not be decoded.
            // In this case the signature definitely can't be verified.

            log.info("JSON Web Token signature can not be verified.");
            log.info(e);

            return false;
        }

        // Since we successfully validated the signature without error, we can return true.
        return true;
    }

    /**
     * Maps each JWT alg name to its JCA Signature name; keep its keys in step with
     * SUPPORTED_ALGORITHMS.
     */
    public static Map<String, String> SUPPORTED_ALGORITHM_SIGNATURES = Immutables.maps().builder()
            .add("RS256", "SHA256withRSA")
            .add("RS384", "SHA384withRSA")
            .add("RS512", "SHA512withRSA")
            .build();

    public static List<String> SUPPORTED_ALGORITHMS = Immutables.lists().builder()
            .add("RS256")
            .add("RS384")
            .add("RS512")
            .build();
}
