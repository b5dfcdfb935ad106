/*
 * Gathers the collaborators that local pool management needs into one injectable object, which the
 * constructor fills and the package-private accessors hand out. The tenant mappings, local
 * modules, settings provider and configuration context are held as fields. The pool folders,
 * global settings, log and wallets are asked of the pool configuration dependencies on every call,
 * so they track whatever that object returns at that moment.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.nio.file.Path;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Dependencies required when managing local pools. 
 */
@Provides
public class LocalDependencies {
    
    private final ConfigurationContext configContext;
    private final LocalPoolConfigDependencies deps;
    private final LocalResourceModules localModules;
    private final JDBCTenantMappings tenantMappings;
    private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;
    

    /**
     * The injection container supplies all four arguments when it builds this object; none are
     * created here.
     */
    @Inject
    public LocalDependencies(LocalPoolConfigDependencies deps,
                             JDBCTenantMappings tenantMappings,
                             LocalResourceModules localModules,
                             ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
        this.deps = deps;
        this.tenantMappings = tenantMappings;
        this.localModules = localModules;
        // The context is read from deps once, at construction, so configurationContext keeps
        // returning this captured value instead of asking deps again like the other delegating
        // accessors do.
        this.configContext = deps.configurationContext();
        this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
    }
    
    ConfigurationContext configurationContext() {
        return configContext;
    }

    Path defaultPoolFolder() {
        return deps.defaultPoolFolder();
    }

    SecureConfiguration globalSettings() {
        return deps.globalSettings();
    }

    LocalResourceModules localModules() {
        return localModules;
    }

    Log log() {
        return deps.log();
    }

    Path poolsFolder() {
        return deps.poolsFolder();
    }

    JDBCTenantMappings tenantMappings() {
        return tenantMappings;
    }

    Wallets wallets() {
        return deps.wallets();
    }
    
    ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider() {
        return processedConfigurationSettingsProvider;
    }
    
}
