package oracle.dbtools.oauth;

import java.math.BigDecimal;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * A privilege an OAuth2 client asks for.
 */
public interface Scope {

    /**
     * @return the id of the privilege
     */
    BigDecimal id();

    /**
     * @return the name of the privilege
     */
    String name();

    /**
     * @return true if the principal may grant this scope: it holds one of the privilege's roles,
     *         or the privilege has none
     */
    boolean authorized(RoleBasedPrincipal principal);
}
