/*
 * Registers command-line services with the dependency injection framework. The module declares
 * that it depends on the common and entry-point modules, and contributes value,
 * command-collecting, console and log types to the injection context.
 */
package oracle.dbtools.cmdline;

import jakarta.inject.Named;

import oracle.dbtools.cmdline.io.Values;
import oracle.dbtools.common.CommonModule;
import oracle.dbtools.entrypoint.EntryPointModule;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A dependency injection module providing command-line services.
 */
// tag::entryPoint[]
@Provides
@Named(CmdLineModule.NAME)
public class CmdLineModule implements DependencyInjectionModule {
    public static final String NAME = "oracle.dbtools.cmdline";

    @Override
    public ModuleDependencies dependencies() {
        // These modules must be present for this one to resolve.
        return DependencyInjectionModule.requires(CommonModule.class, EntryPointModule.class);
    }

    @Override
    public TypeReflections types() {
        // Including AllCommands brings every injected CommandProvider into the context.
        return DependencyInjectionModule.types(
            Values.class,
            AllCommands.class,
            ConsoleProvider.class,
            CommandLineLog.class,
            ConsoleProvider.class
        );
    }
}
// end::entryPoint[]
