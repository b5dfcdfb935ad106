/*
 * Checks a username and password against the servlet container's own login by calling
 * HttpServletRequest.login on the current request. It then turns the logged-in principal into an
 * AuthenticationResult carrying role names. The request, name and password all come from the
 * CallbackHandler in one callback call. The request is logged out again before the method returns,
 * so the check leaves no login on it.
 */
package oracle.dbtools.auth.container.catalina;

import java.security.Principal;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.container.ContainerAuthenticator;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.logging.Log;

import org.apache.catalina.Group;
import org.apache.catalina.Role;
import org.apache.catalina.User;
import org.apache.catalina.realm.GenericPrincipal;

public class CatalinaAuthenticator extends AuthenticatorBase implements ContainerAuthenticator {
    
    private final Log log;
    
    public CatalinaAuthenticator(Log log) {
        this.log = log;
    }
    
    @Override
    public AuthenticationResult authenticate(final CallbackHandler callbackHandler) {
     
        final HttpServletRequestCallback requestCallback = new HttpServletRequestCallback();
        final NameCallback userCallback = new NameCallback("user");
        final PasswordCallback passwordCallback = new PasswordCallback("password", false);
        callback(callbackHandler, requestCallback, userCallback, passwordCallback);
        
        final HttpServletRequest request = requestCallback.getRequest();
        final String username = userCallback.getName();
        final char[] credential = passwordCallback.getPassword();
        
        // All three values must be present. Otherwise the answer is UNKNOWN, which lets
        // ContainerAuthenticators go on to the next authenticator.
        if (request != null && username != null && credential != null) {
            try {
                request.login(username, new String(credential));
                try {
                    final Principal principal = request.getUserPrincipal();
                    // For a Tomcat User, the result uses the supplied username and the union of
                    // its direct roles and the roles of every group. The TreeSet removes
                    // duplicates and sorts them; for example, direct role b plus a group with
                    // roles a and b yields [a, b].
                    if (principal instanceof User) {
                        final User user = (User) principal;
                        // Tomcat adds application roles to the User object and application groups to Group objects.
                        // Let's capture roles from both in case either is used.
                        final Set<String> roles = new TreeSet<>();
                        final Iterator<Role> userRoles = user.getRoles();
                        while (userRoles.hasNext()) {
                            roles.add(userRoles.next().getName());
                        }
                        final Iterator<Group> userGroups = user.getGroups();
                        while (userGroups.hasNext()) {
                            final Iterator<Role> groupRoles = userGroups.next().getRoles();
                            while (groupRoles.hasNext()) {
                                roles.add(groupRoles.next().getName());
                            }
                        }
                        return AuthenticationResult.valid(username)
                            .add(roles)
                            .build();
                    }
                    // GenericPrincipal holds its roles as an array. Here the principal's own name
                    // is used rather than the supplied username.
                    if (principal instanceof GenericPrincipal) {
                        final GenericPrincipal genericPrincipal = (GenericPrincipal) principal;
                        final String genericName = genericPrincipal.getName();
                        final String[] roles = genericPrincipal.getRoles();
                        return AuthenticationResult.valid(genericName)
                                .add(Iterables.iterable(roles))
                                .build();
                    }
                    // Any other principal gives a valid result with no roles; a null principal
                    // falls through to UNKNOWN.
                    if (principal != null) {
                        return AuthenticationResult.valid(principal.getName())
                                .build();
                    }
                } finally {
                    // Runs after every successful login, whichever branch returned or threw.
                    request.logout();
                }
            } catch (ServletException e) {
                // A failed login surfaces as ServletException and is reported as UNKNOWN, not as
                // an invalid result.
                this.log.finest(e);
            }
        }
        
        return AuthenticationResult.unknown();
    }
    
}
