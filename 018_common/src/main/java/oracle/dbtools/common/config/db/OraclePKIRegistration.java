/*
 * Adds the Oracle PKI provider to the JVM's java.security provider list, but only if its class can
 * be loaded. The container creates this class with a Log and calls startup, which runs register
 * once; shutdown does nothing. register loads the class reflectively and instantiates it. It adds
 * the provider only when none of the same name is present, so repeated calls leave a single
 * registration.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import java.security.Provider;
import java.security.Security;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Registers the Oracle PKI security provider, which reads Oracle wallets, when it is on the class
 * path; without it only the JDK's own providers are available.
 */
@Provides({ OraclePKIRegistration.class, Lifecycle.class })
public class OraclePKIRegistration implements Lifecycle {
    // Held as a string, not a class reference, so the library need not be present. The class found
    // must be a Provider with an accessible no-argument constructor; otherwise register logs the
    // failure and returns false.
    static final String PROVIDER_CLASS = "oracle.security.pki.OraclePKIProvider";

    private final Log log;

    @Inject
    OraclePKIRegistration(Log log) {
        this.log = log;
    }

    @Override
    public void shutdown() {
        // the provider stays registered for the life of the process
    }

    @Override
    public void startup() {
        register();
    }

    /**
     * @return true if the provider is registered, whether by this call or before
     */
    boolean register() {
        try {
            // The class is initialized and loaded through this class's own loader, so the provider
            // is found wherever this module was loaded from.
            Class<?> type = Class.forName(PROVIDER_CLASS, true, OraclePKIRegistration.class.getClassLoader());
            Provider provider = (Provider) type.getDeclaredConstructor().newInstance();
            // Providers are keyed by name, so one added before (by an earlier startup or by the
            // JVM's security configuration) is left in place, and the call still returns true.
            if (Security.getProvider(provider.getName()) == null) {
                Security.addProvider(provider);
                log.fine("Registered security provider: " + provider.getName());
            }
            return true;
        } catch (ClassNotFoundException e) {
            log.finer("Oracle PKI provider not available");
            return false;
        } catch (ReflectiveOperationException | RuntimeException e) {
            log.fine(e);
            return false;
        }
    }
}
