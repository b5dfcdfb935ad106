/*
 * Declares the dependency-injection module registered under this package's name. It requires the
 * common and configuration modules and adds PluginLifeCycles and EntryPointSettings to the types
 * the container scans.
 */
package oracle.dbtools.entrypoint;

import jakarta.inject.Named;

import oracle.dbtools.common.CommonModule;
import oracle.dbtools.common.app.PluginLifeCycles;
import oracle.dbtools.conf.ConfModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@Named(EntryPointModule.NAME)
public class EntryPointModule implements DependencyInjectionModule
{
	public static final String NAME = "oracle.dbtools.entrypoint";


	public ModuleDependencies dependencies()
	{
		return DependencyInjectionModule.requires(CommonModule.class, ConfModule.class);
	} // dependencies


	public TypeReflections types()
	{
		// EntryPointSettings contributes its configuration setting through this type list.
		return DependencyInjectionModule.types(PluginLifeCycles.class,
				EntryPointSettings.class
		);
	} // types


} // EntryPointModule
