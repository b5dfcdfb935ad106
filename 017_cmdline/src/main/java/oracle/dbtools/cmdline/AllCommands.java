package oracle.dbtools.cmdline;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Ensures all command provider services are available in the dependency injection context.
 */
@Provides
class AllCommands {
    /**
     * Requesting every CommandProvider as a constructor argument forces each provider to be
     * resolvable when this type is instantiated; the argument itself is never stored.
     */
    @Inject
    AllCommands(Iterable<CommandProvider> commands) {}
}
