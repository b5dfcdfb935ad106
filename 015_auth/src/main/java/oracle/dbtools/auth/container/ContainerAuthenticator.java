package oracle.dbtools.auth.container;

import oracle.dbtools.auth.Authenticator;

/**
 * An {@link Authenticator} that delegates to the security of the servlet container it runs in.
 */
public interface ContainerAuthenticator extends Authenticator {
}
