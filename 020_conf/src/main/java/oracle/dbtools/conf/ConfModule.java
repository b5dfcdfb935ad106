/*
 * Registers the configuration module with the dependency-injection framework under the name held
 * in NAME. It requires CommonModule and WebClientModule and lists the types the framework should
 * scan and provide: the configuration privilege provider and servlet, the wallets, the settings
 * declarations, the event bus, the file-system trees and the processed-settings provider.
 */
package oracle.dbtools.conf;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.conf.rest.ConfigPrivilegeProvider;
import oracle.dbtools.conf.rest.ConfigurationsServlet;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.events.EventBusProvider;
import oracle.dbtools.fs.FileSystemTreesProvider;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.web.client.WebClientModule;

@Provides
@Named(ConfModule.NAME)
public class ConfModule implements DependencyInjectionModule {
  public static final String NAME = "oracle.dbtools.conf";

  public ModuleDependencies dependencies() {
    return DependencyInjectionModule.requires(new Class[] { CommonModule.class, WebClientModule.class });
  }

  public TypeReflections types() {
    return DependencyInjectionModule.types(new Class[] { ConfigPrivilegeProvider.class, ConfigurationsServlet.class, Wallets.class, ConfSettings.class, EventBusProvider.class, FileSystemTreesProvider.class, ProcessedConfigurationSettingsProvider.class });
  }
}
