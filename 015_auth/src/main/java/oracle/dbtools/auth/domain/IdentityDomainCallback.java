/*
 * Passes an identity domain from a callback handler to an authenticator and never holds null: it
 * starts as IdentityDomain.none() and falls back to it when set to null, so readers need no null
 * check.
 */
package oracle.dbtools.auth.domain;

import javax.security.auth.callback.Callback;

/**
 * Callback through which a callback handler supplies the identity domain of the request being
 * authenticated.
 */
public class IdentityDomainCallback implements Callback {

    private IdentityDomain identityDomain = IdentityDomain.none();

    /**
     * The identity domain set by the handler, {@link IdentityDomain#none()} when none was set.
     */
    public IdentityDomain getIdentityDomain() {
        return identityDomain;
    }

    /**
     * A null domain resets to {@link IdentityDomain#none()}.
     */
    public void setIdentityDomain(IdentityDomain identityDomain) {
        this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
    }
}
