/*
 * Defines a principal that carries role membership and can check a secret against its own stored
 * credentials.
 */
package oracle.dbtools.common.credentials;

import java.io.Serializable;
import java.security.Principal;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * FileUser implements it, matching roles exactly and checking secrets by recomputing its salted
 * SHA-512 hash.
 */
public interface User extends Principal, Serializable {

    /**
     * The roles that this user is assigned to.
     * @return A array of roles/groups.  Note that the array may be empty but will not be null.
     */
    String[] getRoles();

    /**
     * Determines whether this user is asigned to the specified role.
     * 
     * @param role A possibly user defined role.  It shall not be null.
     * @return true if this user is assigned the specified role/group.
     */
    boolean isInRole(final String role);

    /**
     * 
     * @param credentials A credentials record to validate. It shall not be null.
     * @return If the specified credentials match those assigned to this user then true is returned. 
     */
    public boolean validate(final TextSecret credentials);
}
