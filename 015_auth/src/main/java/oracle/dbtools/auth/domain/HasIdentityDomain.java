package oracle.dbtools.auth.domain;

/**
 * Implemented by principals that are bound to an {@link IdentityDomain}.
 */
public interface HasIdentityDomain {

    /**
     * The identity domain of this principal, {@link IdentityDomain#none()} when it has none.
     */
    IdentityDomain identityDomain();
}
