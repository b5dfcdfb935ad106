/*
 * Validates a JWT and returns its claims. parse hands the token to a JWTProfileVerifier backed by
 * the shared JWKStateProvider, which yields the payload and the key state together with its
 * profile. The claims are then checked in order: first the time claims, against the profile's skew
 * and age using the injected clock, then the issuer, the audience and the required claims. If that
 * fails with InvalidJWTClaimsException, the key state is refreshed once and the whole check
 * repeats.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.Json;

import java.security.SignatureException;
import java.time.Clock;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.common.JWTClaim.InvalidJWTClaimsException;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfileVerifier;
import oracle.dbtools.oauth.jwt.schema.JWTParser;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

public class JWTBaseParser implements JWTParser {
	
	protected final JWKStateProvider jwkStateProvider;
	protected final Clock clock;
	protected final Log log;
	private final List<String> prohibitedScopes;
	private final List<String> prohibitedRoles;
	
	public JWTBaseParser(JWKStateProvider jwkStateProvider, Clock clock, Log log, List<String> prohibitedScopes, List<String> prohibitedRoles) {
		this.jwkStateProvider = jwkStateProvider;
		this.clock = clock;
		this.log = log;
		this.prohibitedScopes = prohibitedScopes;
		this.prohibitedRoles = prohibitedRoles;
	}
	
	@Override
	public JWTClaimsSet parse(String token)
			throws InvalidTimeValueException, InvalidJWTClaimsException, InvalidJWTException, InvalidJWKStateException, SignatureException {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(token);
		// A new verifier is made for each call; the key state itself lives behind
		// jwkStateProvider.
		JWTVerifier jwtVerifier = new JWTProfileVerifier(jwkStateProvider, log);
		try {
			JWTClaimsSet jwtClaimsSet = getJWTClaimsSet(token, jwtVerifier);
			return jwtClaimsSet;
		} catch(InvalidJWTClaimsException e) {
			jwtVerifier.refreshJWKState();
			JWTClaimsSet jwtClaimsSet = getJWTClaimsSet(token, jwtVerifier);
			return jwtClaimsSet;
		}
	}
	
	private JWTClaimsSet getJWTClaimsSet(String token, JWTVerifier jwtVerifier) throws SignatureException, InvalidJWTException, InvalidJWKStateException, InvalidJWTClaimsException {
		JWTState jwtState = jwtVerifier.parse(token);
		// The role claim name comes from the profile; the prohibited scopes and roles are passed
		// through to JWTClaimsSet.
		JWTClaimsSet jwtClaimsSet = new JWTClaimsSet(prohibitedScopes, jwtState.getPayload(), jwtState.getJWKState().getJWTProfile().getRoleClaimName(), prohibitedRoles);
		JWTProfile jwtProfile = jwtState.getJWKState().getJWTProfile();
		JWTTimeClaimsVerifier jwtTimeClaimsVerifier = createJWTTimeClaimsVerifier(jwtProfile.getAllowedSkew(), 
				jwtProfile.getAllowedAge(), clock, log);
		jwtTimeClaimsVerifier.verify(jwtClaimsSet);
		JWTExpectedClaimsVerifier jwtExpectedClaimsVerifier = createJWTExpectedClaimsVerifier(jwtProfile.getIssuer(), 
				jwtProfile.getAudience(), REQUIRED_CLAIMS, log);
		jwtExpectedClaimsVerifier.verify(jwtClaimsSet);
		return jwtClaimsSet;
	}
	
	private JWTExpectedClaimsVerifier createJWTExpectedClaimsVerifier(String issuer, String audience, Set<String> requiredClaims, Log log)
			throws InvalidJWTClaimsException {
		JWTClaim issClaim = new JWTClaim(JWTClaim.ISSUER_CLAIM, Json.createValue(issuer));
		// Array-aware, so a token whose aud is an array containing the configured audience still
		// matches, for example expected api against [web, api].
		JWTClaim audClaim = new JWTClaimArrayAware(JWTClaim.AUDIENCE_CLAIM, Json.createValue(audience));
		JWTExpectedClaimSet jwtClaimsSet = new JWTExpectedClaimSet(issClaim, audClaim);
		return new JWTExpectedClaimsVerifier(jwtClaimsSet, requiredClaims, log);
	}
	
	private JWTTimeClaimsVerifier createJWTTimeClaimsVerifier(TimeDuration allowedSkew, TimeDuration allowedAge,
			Clock clock, Log log) {
		// Overrides currentTime so that the time checks read the injected clock instead of the
		// system time.
		JWTTimeClaimsVerifier verifier = new JWTTimeClaimsVerifier(allowedSkew, allowedAge, log) {
			@Override
			protected Instant currentTime() {
				return clock.instant();
			}
		};
		return verifier;
	}
	
	/**
	 * Double-brace initialization creates an anonymous HashSet subclass, which is why it declares
	 * its own serialVersionUID.
	 */
	private static final Set<String> REQUIRED_CLAIMS = new HashSet<>() {
		private static final long serialVersionUID = 4482512515912641540L;
		{
			add("exp");
			add("aud");
			add("iss");
			add("sub");
		}
	};
}
