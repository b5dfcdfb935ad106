/*
 * Combines the container-specific authenticators that can run in the current servlet container
 * into one Authenticator. The constructor walks four requirement descriptions in a fixed order,
 * instantiates each one whose available() check passes, and keeps the successes in authenticators.
 * authenticate first asks the caller's CallbackHandler for a username and password. Only when both
 * are present does it offer the same handler to each kept authenticator in turn, stopping at the
 * first one that gives a definite answer.
 */
package oracle.dbtools.auth.container;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.common.reflect.Requirements;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides @ApplicationScoped @Priority(value = (Integer.MAX_VALUE), ring = 8)
public class ContainerAuthenticators implements Authenticator {
    
    @Inject
    public ContainerAuthenticators(Log log) {
        this.log = log;
        // The order of Z_ALL_AUTHENTICATORS (JPS, WebLogic, GlassFish, Catalina) decides which
        // authenticators are kept and the order in which authenticate consults them. An
        // authenticator whose instantiation throws is logged as a warning and left out, so one
        // unusable container integration never stops construction.
        for (Requirements requirements : Z_ALL_AUTHENTICATORS) {
            if (requirements.available()) {
                try {
                    final ContainerAuthenticator authenticator = (ContainerAuthenticator) requirements.instantiate(log);
                    authenticators.add(authenticator);
                    log.finest("Authenticator: " + authenticator.getClass() + " is enabled");
                } catch (Throwable t) {
                    log.warning(t);
                }
            }
        }
    }
     
    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        
        // Stays UNKNOWN when no credentials are supplied or the list is empty. If every
        // authenticator answers UNKNOWN, the last of those results is the one returned.
        AuthenticationResult result = AuthenticationResult.unknown();
        
        final boolean hasCredentials = hasCredentials(callbackHandler);
        
        if (hasCredentials) {
            
            for (ContainerAuthenticator authenticator : authenticators) {
                result = authenticator.authenticate(callbackHandler);
                // Any status other than UNKNOWN ends the loop, so later authenticators are not
                // consulted; for example, a result from JPS is returned without trying Catalina.
                if (!AuthenticationStatus.UNKNOWN.equals(result.status())) {
                    this.log.finest(authenticator + " generated authentication result: " + result);
                    break;
                }
            }
            
        }
        
        return result;
    }
    
    /**
     * Returns true only when the handler fills in a non-null name and a non-null password; an
     * empty password array still counts. Any failure while handling, such as a handler that does
     * not support these callbacks, is logged at finest and treated as no credentials.
     */
    private boolean hasCredentials(CallbackHandler callbackHandler) {
        final NameCallback nameCallback = new NameCallback("username");
        final PasswordCallback passwordCallback = new PasswordCallback("password", false);
        final Callback[] callbacks = new Callback[] { nameCallback, passwordCallback };
        
         try {
            callbackHandler.handle(callbacks);
            
            final String userName = nameCallback.getName();
            if (userName == null) {
                return false;
            }

            final char[] credentials = passwordCallback.getPassword();
            if (credentials != null) {
                return true;
            }
            
        } catch (Throwable t) {
            this.log.finest(t);
        }
       
        return false;
    }
    
    
    /**
     * Filled only in the constructor and only read afterwards.
     */
    private final List<ContainerAuthenticator> authenticators = new ArrayList<>();
    private final Log log;
    
    /**
     * Class and method names are given as strings rather than class literals, so loading this
     * class needs none of these container libraries on the classpath.
     */
    private static final Requirements CATALINA_REQUIREMENTS = Requirements.forClass("oracle.dbtools.auth.container.catalina.CatalinaAuthenticator")
            .dependencies(Log.class)
            .clazz("org.apache.catalina.Group")
            .clazz("org.apache.catalina.Role")
            .clazz("org.apache.catalina.User")
            .clazz("javax.servlet.http.HttpServletRequest")
            .method("login", "java.lang.String", "java.lang.String")
            .build();
    
    private static final Requirements GF_REQUIREMENTS = Requirements.forClass("oracle.dbtools.auth.container.gf.GlassFishAuthenticator")
            .dependencies(Log.class)
            .clazz("org.glassfish.security.common.PrincipalImpl")
            .clazz("javax.security.jacc.PolicyContext")
            .clazz("javax.security.jacc.PolicyContextException")
            .clazz("javax.servlet.http.HttpServletRequest")
            .method("login", "java.lang.String", "java.lang.String")
            .build();
    
    private static final Requirements JPS_REQUIREMENTS = Requirements.forClass("oracle.dbtools.auth.container.jps.JPSAuthenticator")
            .dependencies(Log.class)
            .clazz("oracle.security.jps.JpsException")
            .clazz("oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory")
            .clazz("oracle.security.jps.internal.api.jaas.module.JpsLoginModuleType")
            .clazz("weblogic.security.principal.WLSUserImpl")
            .build();
    
    private static final Requirements WLS_REQUIREMENTS = Requirements.forClass("oracle.dbtools.auth.container.wls.WebLogicAuthenticator")
            .dependencies(Log.class)
            .clazz("weblogic.security.services.Authentication")
            .method("login", "javax.security.auth.callback.CallbackHandler")
            .clazz("weblogic.security.spi.WLSGroup")
            .clazz("weblogic.security.spi.WLSUser")
            .build();
    
    private static final Iterable<Requirements> Z_ALL_AUTHENTICATORS = Iterables.iterable(
            JPS_REQUIREMENTS,
            WLS_REQUIREMENTS,
            GF_REQUIREMENTS,
            CATALINA_REQUIREMENTS
    );
    
}
