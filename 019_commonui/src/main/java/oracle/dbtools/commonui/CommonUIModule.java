/*
 * Registers the common UI feature with the dependency injection framework, declaring the modules
 * it depends on and the single servlet type it contributes, UIResources.
 */
package oracle.dbtools.commonui;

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
@Named(CommonUIModule.NAME)
public class CommonUIModule implements DependencyInjectionModule {

  public static final String NAME = "oracle.dbtools.commonui";

  @Override
  public ModuleDependencies dependencies() {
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
    // Only UIResources is listed, so it is the one type this module exposes for injection.
    return DependencyInjectionModule.types(
      UIResources.class
    );
  }

}
