/*
 * Passes roles through unchanged, returning the very Iterable it was given.
 */
package oracle.dbtools.auth.roles;

/**
 * Role mappings that map every role onto itself.
 */
public class IdentityRoleMappings implements RoleMappings {

    @Override
    public Iterable<String> mapRoles(Iterable<String> roles) {
        return roles;
    }
}
