/*
 * Registers this plugin's injection module under the name "oracle.dbtools.jet". It declares that
 * it needs the common and HTTP modules, and it exposes JETResources as its only type, so the
 * injector can build that servlet with its dependencies.
 */
package oracle.dbtools.jet;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.http.HttpModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@Named(JETResourcesModule.NAME)
public class JETResourcesModule implements DependencyInjectionModule {

    public static final String NAME = "oracle.dbtools.jet";

    @Override
    public ModuleDependencies dependencies() {
        return DependencyInjectionModule.requires(CommonModule.class, HttpModule.class);
    }

    @Override
    public TypeReflections types() {
        return DependencyInjectionModule.types(JETResources.class);
    }

}
