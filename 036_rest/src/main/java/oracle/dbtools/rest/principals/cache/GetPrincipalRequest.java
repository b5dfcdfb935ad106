/*
 * Carries one bearer token lookup into a principals cache, with the connection and principals
 * factory a loader needs to resolve it. Equality and hash use only the token, so two requests for
 * the same token with different connections count as one key.
 */
package oracle.dbtools.rest.principals.cache;

import java.sql.Connection;
import java.util.Objects;

import oracle.dbtools.auth.RoleBasedPrincipals;

/**
 * A lookup of the principal of an OAuth bearer token, with the connection and the principals
 * factory the lookup uses. Lookups of the same token are equal, so a token is cached once.
 */
class GetPrincipalRequest {

	GetPrincipalRequest(Connection conn, RoleBasedPrincipals principals, String bearerToken) {
		this.conn = conn;
		this.principals = principals;
		this.bearerToken = bearerToken;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetPrincipalRequest)) {
			return false;
		}
		return Objects.equals(bearerToken, ((GetPrincipalRequest) obj).bearerToken);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(bearerToken);
	}

	@Override
	public String toString() {
		// Leaves out the token, so printing a request never shows it.
		return "GetPrincipalRequest";
	}

	/**
	 * The only field that takes part in equals and hashCode; it may be null, which Objects.equals
	 * and Objects.hashCode accept.
	 */
	final String bearerToken;
	final Connection conn;
	final RoleBasedPrincipals principals;
}
