/*
 * Looks up key state for a key identifier and can force that state to reload.
 */
package oracle.dbtools.oauth.jwt.common;

import java.util.Optional;

public interface JWKStateProvider {
	public Optional<JWKState> get(JWKIdentifier jwkIdentifier);

	public void refreshJWKState();
}
