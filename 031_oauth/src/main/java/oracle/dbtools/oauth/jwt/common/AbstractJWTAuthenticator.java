/*
 * Base for bearer-token authenticators that accept JWTs. verify tries each configured parser in
 * turn and stops at the first one that gives a result other than unknown. A parsed token must
 * carry a non-blank string "sub" claim, and its roles or its scopes then become a role-based or a
 * scope-based principal. Parse, key-state and signature failures leave the token unknown so the
 * next parser can try it. Bad time values and invalid claims reject it with the invalid-token
 * challenge.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonValue;

import java.security.SignatureException;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.ScopeBasedPrincipal;
import oracle.dbtools.auth.ScopeBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.schema.JWTParser;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Base class for JWT based authenticators
 */
public abstract class AbstractJWTAuthenticator extends AccessTokenAuthenticatorBase {

    private final Iterable<? extends JWTParser> jwtParsers;
    private final Log log;
    private final ScopeBasedPrincipals scopeBasedPrincipals;
    private final RoleBasedPrincipals roleBasedPrincipals;

    public AbstractJWTAuthenticator(Challenges challenges, ScopeBasedPrincipals scopeBasedPrincipals, Log log, Iterable<? extends JWTParser> jwtParsers, RoleBasedPrincipals roleBasedPrincipals) throws Exception {
        super(challenges);
        this.jwtParsers = jwtParsers;
        this.scopeBasedPrincipals = scopeBasedPrincipals;
        this.roleBasedPrincipals = roleBasedPrincipals;
        this.log = log;
    }

    @Override
	protected AuthenticationResult verify(String token) {

        // A null or empty token throws IllegalArgumentException here, before any parser runs.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(token);

        // This stays unknown if the parser list is empty.
        AuthenticationResult result = AuthenticationResult.unknown(); // Default result

        // Tokens starting with "~" are not JWTs, so don't return a
        // valid AuthenticationResult.
        if (token.startsWith("~")) {
            // The prefix matches OAuthCryptoTokenAuthenticator.PREFIX, so those tokens are left to
            // that authenticator.
            return AuthenticationResult.unknown();
        }

		for (JWTParser jwtParser : this.jwtParsers) {
			result = verify(token, jwtParser);
			// Parser order matters: the first result that is not UNKNOWN wins, and later parsers
			// are skipped.
			if(!AuthenticationStatus.UNKNOWN.equals(result.status())) {
				break;
			}
		}
		return result;
	}

	private AuthenticationResult verify(String token, JWTParser jwtParser) {
	    AuthenticationResult result = null;
        try {
            JWTClaimsSet jwtClaimsSet = jwtParser.parse(token);
            // An empty claim set counts as unknown rather than invalid, so the next parser still
            // gets a chance.
            if(jwtClaimsSet.size() == 0) {
            	result = AuthenticationResult.unknown();
            }
            else {
            	// Get the "sub" claim in jwtClaimsSet. If it does not exist, then, the token is rejected
				Optional<JWTClaim> subject = jwtClaimsSet.getJWTClaim("sub");
				// The token is rejected when sub is absent, JSON null, not a string, or blank
				// after trimming, such as "  ".
				if(subject.isEmpty() || subject.get().hasNullValue() || subject.get().getValue().getValueType() != JsonValue.ValueType.STRING || subject.get().getStringValue().trim().length() < 1) {
					result = AuthenticationResult.invalid(invalidTokenChallenge());
				}
				else { // valid claim
					// need to know if the token has roles or scopes
					if (jwtClaimsSet.isRoleBased()){
						// get roles from the JWTClaimsSet
						List<String> rolesNames = jwtClaimsSet.getRoles();
						// The roles from the claims are added to a principal named by the subject
						// string.
						RoleBasedPrincipal principal = roleBasedPrincipals.builder(subject.get().getStringValue()).add(rolesNames).build();
						result = AuthenticationResult.valid(principal);
					} else {
						// get scope from the JWTClaimsSet
						List<String> scopeNames = jwtClaimsSet.getScopes();
						//create a scope based principal
						ScopeBasedPrincipal principal = scopeBasedPrincipals.builder(subject.get().getStringValue()).add(scopeNames).build();
						result = AuthenticationResult.valid(principal);
					}
				}
            }
        } catch (InvalidTimeValueException e) { // an invalid time value rejects the token
            // The token was read but its time values are not acceptable, so it is rejected rather
            // than passed on.
            log.info(e.getMessage());
        	result = AuthenticationResult.invalid(invalidTokenChallenge());
		} catch (JWTClaim.InvalidJWTClaimsException e) {
            log.info(e.getMessage());
			result = AuthenticationResult.invalid(invalidTokenChallenge());
		} catch (InvalidJWTException e) {
            // A malformed token, an unusable key state, a bad signature or an illegal argument
            // only leave the token unknown for the next parser.
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (InvalidJWKStateException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (SignatureException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (IllegalArgumentException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        }
        // Falls back to unknown if no branch assigned a result.
        if(result == null) {
            result = AuthenticationResult.unknown();
        }
        return result;
    }
}
