package oracle.dbtools.auth.adwc;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AutonomousDatabaseJWT;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.auth.jwt.JSONWebToken;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The token check's rank among other authenticators rests on these Priority values. Any result
 * other than unknown comes from this class.
 */
@Provides @Priority(value = 0x7fffffff, ring = 1)
public class ADWCTokenAuthenticator extends AccessTokenAuthenticatorBase implements Authenticator {
    
    private final JSONWebToken jwt;
    private final RoleBasedPrincipals principals;
    private final Log log;
    
    @Inject
    public ADWCTokenAuthenticator(
            
            @Optional @Named("security.jwt.publicKey") String publicKeyB64,
            @Named("security.jwt.allowed.skew") TimeDuration allowedSkew,
            Challenges challenges,
            RoleBasedPrincipals principals,
            Log log,
            Clock clock) {
        
        super(challenges);
        
        this.principals = principals;
        this.log = log;

        // With no public key configured, no token can be checked, and verify always returns
        // unknown.
        if (publicKeyB64 == null) {
            jwt = null;
        } else {
            jwt = JSONWebToken.builder()
                .allowedSkew(allowedSkew)
                .clock(clock)
                .log(log)
                .publicKeyB64(publicKeyB64)
                .build();
        }
    }
 
    @Override
    protected AuthenticationResult verify(final String token) {
        
        // Null means no verdict yet. Every path that leaves it null ends as unknown at the bottom.
        AuthenticationResult result = null;
        
        // if the token is invalid, the authentication result is a challenge
        // (for a bad time value such as expiry) or unknown (for any other reason)
        if (jwt != null) {
        
            try {
                final JsonObject jsonPayload = jwt.parse(token);
        
                // A null payload gives unknown, not a challenge.
                if (jsonPayload != null) {
                    // the payload was valid according to the JWT specification; now
                    // we must validate the ADWC claims included in the payload
                    final AutonomousDatabaseJWT adbJWT = AutonomousDatabaseJWT.builder()
                        .token(jsonPayload).build();
        
                    final String subject = adbJWT.sub();
                    if (subject != null) {
                        // we need to know the number of roles in the token and the number of roles we can
                        // extract from the claim, because some roles might not have the name attribute
                        
                        int foundRoles = 0;
                        final List<String> roleNames = new ArrayList<>();
                        
                        // A role without a name still adds an entry, which may be null.
                        for (final AutonomousDatabaseJWT.Role roleObject : adbJWT.roles()) {
                            ++foundRoles;
                            roleNames.add(roleObject.name);
                        }  
                    
                        if (foundRoles == roleNames.size()) {
                            // none of the roles were missing a name so this is a valid token
                            final RoleBasedPrincipal principal = principals.builder(subject)
                                .add(roleNames)
                                .build();
                            // This is the only path that yields a valid result. It needs a parsed
                            // payload with a subject.
                            result = AuthenticationResult.valid(principal);
                        }
                    }

                    else {
                        log.info("JSON Web Token does not specify a subject");
                    }
                }
                
            } catch (InvalidTimeValueException e) {
                // may be because the token has expired, so return a challenge
                result = AuthenticationResult.invalid(invalidTokenChallenge());
            
            } catch (Exception e) {
                // any other problem: log it and return an unknown result
                log.info("ADWCTokenAuthenticator encountered an unexpected exception when verifying a JSON Web Token.");
                log.info(e);
            }
        }
        
        
        if (result == null) {
            result = AuthenticationResult.unknown();
        }
        
        return result;
    }
}
