/*
 * Pairs a loaded JWKSet with the JWT profile it came from and records when it was made, so callers
 * can look up keys by identifier and measure the pair's age through HasAge.
 */
package oracle.dbtools.oauth.jwt.common;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import oracle.dbtools.common.cache.HasAge;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;

public class JWKState implements HasAge {
	private final JWKSet jwkSet;
	private final JWTProfile jwtProfile;
	private final Instant created;

	public JWKState(JWKSet jwkSet, JWTProfile jwtProfile) {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkSet, jwtProfile);
		this.jwtProfile = jwtProfile;
		this.jwkSet = jwkSet;
		this.created = Instant.now();
	}

	public JWTProfile getJWTProfile() {
		return jwtProfile;
	}

	public boolean hasJWK(JWKIdentifier jwkIdentifier) {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkIdentifier);
		return getJWK(jwkIdentifier).isPresent();
	}

	public Optional<JWK> getJWK(JWKIdentifier jwkIdentifier) {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkIdentifier);
		return jwkSet.get(jwkIdentifier);
	}

	@Override
	public Duration age() {
		// Measured from construction, so age starts again from zero each time a new state is built
		// after a reload.
		return Duration.between(created, Instant.now());
	}
}
