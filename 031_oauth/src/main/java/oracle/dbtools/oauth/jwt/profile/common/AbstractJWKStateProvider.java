package oracle.dbtools.oauth.jwt.profile.common;

import java.util.Optional;

import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.common.AbstractJWKStateLoader;
import oracle.dbtools.oauth.jwt.common.JWKIdentifier;
import oracle.dbtools.oauth.jwt.common.JWKState;
import oracle.dbtools.oauth.jwt.common.JWKStateCache;
import oracle.dbtools.oauth.jwt.common.JWKStateProvider;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * This class implements a JWK State Provider using a Loader and a Cache of JWK State
 */
public abstract class AbstractJWKStateProvider<T extends AbstractJWKStateLoader<?>> implements JWKStateProvider {

    protected final JWKStateCache jwkStateCache;
    protected final AbstractJWKStateLoader<?> jwkStateLoader;
    protected final Log log;
    protected final URLMappingTargetIdentifier targetIdentifier;

    protected AbstractJWKStateProvider(JWKStateCache jwkStateCache, AbstractJWKStateLoader<?> jwkStateLoader,
                                    URLMappingTargetIdentifier targetIdentifier, Log log) {
        this.jwkStateCache = jwkStateCache;
        this.jwkStateLoader = jwkStateLoader;
        this.targetIdentifier = targetIdentifier;
        this.log = log;
    }

    /**
     * A cache miss on the key identifier forces exactly one refresh, so keys rotated at the issuer
     * are picked up without refreshing on every request.
     */
    @Override
    public Optional<JWKState> get(JWKIdentifier jwkIdentifier) {

        // Rejects a null identifier before any cache access.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkIdentifier);

        // Use the JWT Target Identifier and the loader to return an updated list of JWKs
        Optional<JWKState> jwkState = jwkStateCache.get(targetIdentifier, jwkStateLoader);

        // When the cache yields no state at all, no refresh is attempted and the lookup fails.
        if (jwkState.isPresent()) {
            // If the cached state has a JWK that matches the JWK identifier, return the state, else refresh the cached
            // JWKState.
            if (jwkState.get().hasJWK(jwkIdentifier)) {
                return jwkState;
            }
            else {
                // The refreshed state replaces the cached one even when it still lacks the key, so
                // repeated unknown identifiers each trigger a reload.
                Optional<JWKState> refreshedJWKState = jwkStateCache.refresh(targetIdentifier, jwkStateLoader);

                // Verify that the state contains your key, if the key identifier is in the refreshed cache state, return the state.
                if (refreshedJWKState.isPresent() && refreshedJWKState.get().hasJWK(jwkIdentifier)) {
                    return refreshedJWKState;
                } else {
                    return Optional.empty();
                }
            }
        } else {
            return Optional.empty();
        }

    }

    /**
     * Forces a reload regardless of what the cache currently holds.
     */
    @Override
    public void refreshJWKState() {
        jwkStateCache.refresh(targetIdentifier, jwkStateLoader);
    }
}
