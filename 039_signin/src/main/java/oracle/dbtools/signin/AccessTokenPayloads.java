/*
 * Builds the flat key-value payload that a bearer access token encodes. It stamps the payload with
 * the injected clock's current time, so the creation time plus the duration gives the expiry.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;

import java.time.Clock;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The payload of a bearer access token as the crypto token authenticator reads it: its type (t=b),
 * when it was made (c) and for how long (d), in milliseconds, and its principal (p).
 */
@Provides
public class AccessTokenPayloads {

	private final RoleBasedPrincipals principals;
	private final Clock clock;

	@Inject
	AccessTokenPayloads(RoleBasedPrincipals principals, Clock clock) {
		this.principals = principals;
		this.clock = clock;
	}

	/**
	 * All values are strings. For a one hour lifetime d is "3600000"; if c, the clock reading at
	 * the call, is "1000", the token expires at 3601000.
	 */
	AssociativeArray<String, String> bearer(RoleBasedPrincipal principal, long durationMillis) {
		return AssociativeArrays.<String, String>builder().add("t", "b").add("c", Long.toString(clock.millis()))
				.add("d", Long.toString(durationMillis)).add("p", principals.toString(principal)).build();
	}
}
