package oracle.dbtools.auth.roles;

/**
 * Maps the roles a principal holds onto the role names they stand for.
 */
public interface RoleMappings {

    /**
     * The role names that the given roles expand to.
     */
    Iterable<String> mapRoles(Iterable<String> roles);
}
