/*
 * Holds a token's JSON payload together with a JWKState, as returned by JWTVerifier.parse; the
 * constructor passes both through the shared null check.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonObject;

import oracle.dbtools.common.validation.IllegalArgumentChecker;

public class JWTState {
    private final JsonObject payload;
    private final JWKState jwkState;

    public JWTState(JsonObject payload, JWKState jwkState) {
        IllegalArgumentChecker.ifNullThrowIAE(payload, jwkState);
        this.payload = payload;
        this.jwkState = jwkState;
    }

    public JsonObject getPayload() {
        return this.payload;
    }

    public JWKState getJWKState() {
        return this.jwkState;
    }
}
