/*
 * Creates and checks session tokens without any server-side store. create() encodes type, expiry
 * and principal into one crypto message, and authenticate() decodes it and checks those values in
 * that order. The two methods share only the injected collaborators and the lifetime in
 * milliseconds.
 */
package oracle.dbtools.auth.sessions;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.Clock;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.crypto.CryptoMessage;
import oracle.dbtools.auth.crypto.CryptoMessages;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Sessions kept by their tokens alone: a token is a {@link CryptoMessages crypto message} of the
 * principal and the session's end, so it holds while the crypto keys stay the same
 * (security.crypto.enc.password and security.crypto.mac.password) and lives as long as an access
 * token (security.oauth.tokenLifetime).
 */
@Provides(Sessions.class)
public class CryptoSessions implements Sessions {

	/**
	 * Type marker stored under key t; any decodable message whose t differs is reported unknown.
	 */
	private static final String SESSION = "s";

	private final CryptoMessages crypto;
	private final RoleBasedPrincipals principals;
	private final Clock clock;
	private final long lifetime;

	@Inject
	CryptoSessions(CryptoMessages crypto, RoleBasedPrincipals principals, Clock clock,
			@Named("security.oauth.tokenLifetime") TimeDuration lifetime) {
		this.crypto = crypto;
		this.principals = principals;
		this.clock = clock;
		// The default 3600 seconds becomes 3,600,000 ms.
		this.lifetime = lifetime.unit().toMillis(lifetime.duration());
	}

	@Override
	public AuthenticationResult authenticate(SecurityToken token) {
		CryptoMessage message = crypto.decode(token.toString());
		// Null means the text did not decode with the current keys, so the token counts as unknown
		// rather than invalid.
		if (message == null) {
			return AuthenticationResult.unknown();
		}
		MultiAssociativeArray<String, String> payload = message.payload();
		if (!SESSION.equals(payload.get("t"))) {
			return AuthenticationResult.unknown();
		}
		// Expiry e is absolute epoch milliseconds; a token made at 1,000 with a 3,600,000 lifetime
		// is invalid from 3,601,000 on, boundary included.
		if (Long.parseLong(payload.get("e")) <= clock.millis()) {
			return AuthenticationResult.invalid();
		}
		return AuthenticationResult.valid(principals.fromString(payload.get("p")));
	}

	@Override
	public SecurityToken create(RoleBasedPrincipal principal) {
		// authenticate() turns the principal text back with fromString, so RoleBasedPrincipals'
		// toString and fromString must stay inverse.
		return SecurityToken.of(crypto.encode(AssociativeArrays.<String, String>builder().add("t", SESSION)
				.add("e", Long.toString(clock.millis() + lifetime)).add("p", principals.toString(principal)).build()));
	}
}
