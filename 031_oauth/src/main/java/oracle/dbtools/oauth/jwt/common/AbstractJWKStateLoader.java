/*
 * Builds a JWKState in two steps: the loader the subclass supplies produces the JWT profile, then
 * a JWKSetLoader loads the key set that profile describes. A null result from either step becomes
 * an InvalidJWKStateException, so callers get either a complete state or an exception.
 */
package oracle.dbtools.oauth.jwt.common;

import java.util.Optional;
import java.util.concurrent.Callable;

import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;
import oracle.dbtools.plugin.api.logging.Log;

public abstract class AbstractJWKStateLoader<T extends Callable<JWTProfile>> implements Callable<JWKState> {

    protected final T jwtProfileLoader;
    protected final Log log;

    protected AbstractJWKStateLoader(T jwtProfileLoader,  Log log) {
        this.jwtProfileLoader = jwtProfileLoader;
        this.log = log;
    }

    @Override
    public JWKState call() throws Exception {
        Optional<JWTProfile> jwtProfile = getJWTProfile();
        if(jwtProfile.isEmpty()) {
            throw new InvalidJWKStateException("Unable to construct JWKState with no JWTProfile");
        }
        Optional<JWKSet> jwkSet = getJWKSet(jwtProfile.get());
        if(jwkSet.isEmpty()) {
            throw new InvalidJWKStateException("Unable to construct JWKState with no JWKSet");
        }
        return new JWKState(jwkSet.get(), jwtProfile.get());
    }

    private Optional<JWKSet> getJWKSet(JWTProfile jwtProfile) throws Exception {
        // Each call builds and runs a new JWKSetLoader; nothing is cached here.
        JWKSet jwkSet = new JWKSetLoader(jwtProfile, log).call();
        return Optional.ofNullable(jwkSet);
    }

    private Optional<JWTProfile> getJWTProfile() throws Exception {
        JWTProfile jwtProfile = this.jwtProfileLoader.call();
        return Optional.ofNullable(jwtProfile);
    }

}
