package oracle.dbtools.oauth.jwt.common;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.validation.IllegalArgumentChecker;

/**
 * A set of JWK instances
 */
public class JWKSet {

    /**
     * A JWK with an x5t is stored twice: under (x5t, kid) and under (null, kid). A lookup succeeds
     * whether the identifier carries the x5t or only the kid.
     */
    private final Map<JWKIdentifier, JWK> jwks;

    public static final String KEYS = "keys";

    /**
     * Use if the JWKSet only has one JWK
     * @param jwk a JWK
     * @throws IllegalArgumentException is {@code jwk} is null, empty or blank
     */
    public JWKSet(JWK jwk){
        // Unlike the list constructor, this one takes a single key and never needs a loop.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwk);

        ImmutableMap.Builder<JWKIdentifier, JWK> builder= Immutables.maps().builder()
                //add by kid and x5t
                .add(jwk.getJWKIdentifier(), jwk);
        if(jwk.getJWKIdentifier().hasX5T()){
                //add by kid only
                builder.add(new JWKIdentifier(null, jwk.getKid()), jwk);
        }

        this.jwks = builder.build();

    }
    /**
     * Use if there are multiple JWK(s)
     * @param jwks a non-null, non-empty list of {@code JWK} instances
     * @throws IllegalArgumentException is {@code jwks} is null or empty
     */
    public JWKSet(List<JWK> jwks){
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwks);

        ImmutableMap.Builder<JWKIdentifier, JWK> builder= Immutables.maps().builder();

        for(JWK jwk : jwks){
            //add by kid and x5t
            builder.add(jwk.getJWKIdentifier(), jwk);
            if(jwk.getJWKIdentifier().hasX5T()) {
                //add by kid only
                builder.add(new JWKIdentifier(null, jwk.getKid()), jwk);
            }
        }

        this.jwks = builder.build();

    }

    /**
     * Determine if the JWKSet contains a JWK the identifier of which matches the provided
     * <code>jwkIdentifier</code>
     * @param jwkIdentifier the identifier of a JWK
     * @return <code>true</code> if the JWKSet contains a JWK with a matching identifier value,
     *                  otherwise <code>false</code>
     * @throws IllegalArgumentException is {@code jwkIdentifier} is null, empty or blank
     */
    public boolean contains(JWKIdentifier jwkIdentifier) {
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkIdentifier);
        // The match is exact on both kid and x5t, as JWKIdentifier.equals defines it.
        return this.jwks.containsKey(jwkIdentifier);
    }

    public Optional<JWK> get(JWKIdentifier jwkIdentifier) {
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkIdentifier);
        JWK jwk = this.jwks.get(jwkIdentifier);
        if(jwk == null) {
            return Optional.empty();
        }
        return Optional.of(jwk);
    }


    public JWK[] getKeys() {
        // This is built from the map values, so a JWK with an x5t appears twice in the array.
        return this.jwks.values().toArray(new JWK[0]);
    }

    @Override
    public String toString() {
        final JsonArrayBuilder arrayBuilder = JSON_BUILDER.createArrayBuilder();
        // For the same reason, a key with an x5t is written twice under "keys".
        for (final JWK jwk : this.jwks.values()) {
            arrayBuilder.add(jwk.toJsonObject());
        }
        return JSON_BUILDER.createObjectBuilder()
                .add(KEYS, arrayBuilder.build())
                .build()
                .toString();
    }

    private static final JsonBuilderFactory JSON_BUILDER = Json.createBuilderFactory(Collections.emptyMap());

}
