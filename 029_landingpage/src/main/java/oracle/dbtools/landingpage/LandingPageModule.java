/*
 * Registers the landing page as a dependency injection module under the name held in NAME.
 * dependencies declares the modules it needs, and types exposes ORDSLandingServlet as the type it
 * contributes.
 */
package oracle.dbtools.landingpage;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.entrypoint.EntryPointModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.rest.RESTfulServicesModule;

@Provides
@Named(LandingPageModule.NAME)
public class LandingPageModule implements DependencyInjectionModule {
    public static final String NAME = "oracle.dbtools.landingpage";

    @Override
    public ModuleDependencies dependencies() {
        // Declares the five modules this module requires, in the form
        // DependencyInjectionModule.requires expects.
        return DependencyInjectionModule.requires(
                CommonModule.class,
                ConfModule.class,
                HttpModule.class,
                RESTfulServicesModule.class,
                EntryPointModule.class
        );
    }

    @Override
    public TypeReflections types() {
        return DependencyInjectionModule.types(
                ORDSLandingServlet.class
        );
    }
}
