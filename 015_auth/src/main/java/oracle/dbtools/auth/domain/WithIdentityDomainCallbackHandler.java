/*
 * Wraps a callback handler so that, after the wrapped handler has filled in the callbacks, every
 * non-null user name in a NameCallback is rewritten to its domain-qualified form; for example,
 * "scott" becomes "acme.scott" for domain "acme".
 */
package oracle.dbtools.auth.domain;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Delegates to another callback handler, then qualifies any supplied user name with the identity domain.
 */
public class WithIdentityDomainCallbackHandler implements CallbackHandler {
	
	private final CallbackHandler callbackHandler;
	private final IdentityDomain identityDomain;
	
	public WithIdentityDomainCallbackHandler(final CallbackHandler callbackHandler, final IdentityDomain identityDomain) {
		this.callbackHandler = callbackHandler;
		this.identityDomain = identityDomain;
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {

		// The delegate must run first, because the names exist only after it has handled the
		// callbacks. When there is no identity domain, the names are left as they were.
		callbackHandler.handle(callbacks);

		for (final Callback c : callbacks) {
			if (c instanceof NameCallback) {
				final NameCallback name = (NameCallback) c;
				final String userName = name.getName();

				if (userName != null) {
					final String qualifiedName = identityDomain
							.qualifiedName(userName);
					name.setName(qualifiedName);
				}
			}
		}
	}

}
