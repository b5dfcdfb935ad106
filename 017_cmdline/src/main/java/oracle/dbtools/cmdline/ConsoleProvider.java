/*
 * Supplies the injected CommandConsole, built from the running system's secrets and console
 * through the protected CommandConsole constructor that reads from and writes to that console.
 */
package oracle.dbtools.cmdline;

import jakarta.inject.Inject;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides the {@link CommandConsole} of the system's console where no other one is given.
 */
@Provides(CommandConsole.class)
public class ConsoleProvider extends CommandConsole {

	@Inject
	ConsoleProvider(SystemState system) {
		super(system.secrets(), system.console());
	}
}
