/*
 * Template for client-credential authenticators. authenticate fills name, password, request and
 * identity-domain callbacks in one handler call, and returns unknown for requests without
 * credentials or OAuth parameters. Otherwise it delegates to the subclass's verify and maps the
 * result: VALID gets the identity domain attached, INVALID throws invalid_client, and anything
 * else becomes unknown. clientPrincipal lets subclasses build a principal marked as a client
 * application.
 */
package oracle.dbtools.oauth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

public abstract class OAuthClientAuthenticatorBase extends AuthenticatorBase {

    private final RoleBasedPrincipals principals;

    /**
     * @param principals
     *            - factory for principals.
     */
    protected OAuthClientAuthenticatorBase(RoleBasedPrincipals principals) {
        this.principals = principals;
    }

    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        NameCallback n = new NameCallback("username");
        PasswordCallback p = new PasswordCallback("password", false);
        HttpServletRequestCallback cb = new HttpServletRequestCallback();
        IdentityDomainCallback i = new IdentityDomainCallback();
        // All four callbacks must be filled by a single handle call. An I/O failure or an
        // unsupported callback becomes a server error.
        Callback[] callbacks = new Callback[] { n, p, cb, i };
        try {
            callbackHandler.handle(callbacks);
        } catch (IOException e) {
            throw OAuthException.serverError(e);
        } catch (UnsupportedCallbackException e) {
            throw OAuthException.serverError(e);
        }
        String clientId = n.getName();
        TextSecret clientSecret = SecretsUtil.toTextSecret(p.getPassword(), true);
        IdentityDomain identityDomain = i.getIdentityDomain();

        String grantType = cb.getRequest().getParameter("grant_type");
        String token = cb.getRequest().getParameter("token");
        // Skips requests with neither a client id nor a secret, or with neither a grant_type nor a
        // token parameter. For example, a client id with no grant_type or token returns unknown
        // without calling verify. A secret with a null id still reaches verify.
        if ((clientId == null && SecretsUtil.isNullOrEmpty(clientSecret)) || (NullOrEmpty.nullOrEmpty(grantType) && NullOrEmpty.nullOrEmpty(token))) {
            return unknown();
        }
        AuthenticationResult result = verify(clientId, clientSecret);
        switch (result.status()) {
        case VALID:
            // The verified result is rebuilt with the identity domain taken from the callback.
            return result.modify().identityDomain(identityDomain).build();
        case INVALID:
            throw OAuthException.invalidClient(true);
        default:
            return unknown();
        }
    }

    protected final AuthenticationResult invalid() {
        return AuthenticationResult.invalid();
    }

    protected final AuthenticationResult unknown() {
        return AuthenticationResult.unknown();
    }

    /**
     * The principal gets PartyType.CLIENT_APPLICATION, the given roles and the fixed role "OAuth2
     * Client Application". For example, roles ["r1"] give r1 plus that role.
     */
    protected final RoleBasedPrincipal clientPrincipal(String clientId, String... clientRoles) {
        RoleBasedPrincipal principal = principals.builder(clientId).partyType(PartyType.CLIENT_APPLICATION).add(clientRoles).add("OAuth2 Client Application")
                                                 .build();
        return principal;
    }

    /**
     * Subclasses return VALID with a principal, INVALID to trigger invalid_client, or any other
     * status to be reported as unknown.
     */
    protected abstract AuthenticationResult verify(String clientId, TextSecret clientSecret);

}
