package oracle.dbtools.auth.principal;

import java.security.Principal;

/**
 * An enumeration of the party types.
 */
public enum PartyType {
    /**
     * Indicates no sense of the prinicpal
     */
    ANONYMOUS,
    /**
     * An end user.
     */
    END_USER,
    /**
     * A client application, note this differs from an Oracle Database 'proxy'
     * client, which is an end user with permission to proxy on behalf of another
     * user (end user or client application).
     */
    CLIENT_APPLICATION,
    /**
     * Pre-authenticated access resource, granting access without any constraints,
     * which might otherwise be assumed are implied by a limited authentication
     * based on a JWT/Id token, etc.
     * */
    PAR,
    /**
     * A role.
     */
    ROLE,
    /**
     * A scope of accesses
     */
    SCOPE,
    ;
    
    /**
     * Returns null, not a default, when the principal does not expose a party type; callers such
     * as the builder must handle that null.
     */
    public static PartyType valueOf(Principal principal) {
        if (principal instanceof HasPartyType) {
            return ((HasPartyType)principal).partyType();
        }
        return null;
    }
}
