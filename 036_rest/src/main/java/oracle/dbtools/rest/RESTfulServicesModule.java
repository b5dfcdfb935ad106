/*
 * Declares the REST services module to the dependency injection container under NAME. The
 * container learns from dependencies which modules must be present, and from types which classes
 * this module contributes. Here the only class contributed is the settings type.
 */
package oracle.dbtools.rest;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.settings.RESTfulServicesSettings;

/**
 * Registers the RESTful services, after the common, configuration and HTTP modules they rely on.
 */
@Provides
@Named(RESTfulServicesModule.NAME)
public class RESTfulServicesModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.rest";

    @Override
    public ModuleDependencies dependencies() {
        // Common, configuration and HTTP modules are required; the container resolves these before
        // this module.
        return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class, HttpModule.class);
    }

    @Override
    public TypeReflections types() {
        // Only the settings class is contributed.
        return DependencyInjectionModule.types(RESTfulServicesSettings.class);
    }
}
