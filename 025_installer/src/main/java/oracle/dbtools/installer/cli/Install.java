/*
 * Plugs the command-line installer into the InstallationProvider contract as an injected,
 * priority-1000 provider. Each interactive or non-interactive call wraps the system console
 * together with the secrets instance in a new CommandConsole. It then builds a fresh helper,
 * InteractiveCommands or InstallNonInteractive, from the options and install type and returns that
 * helper's configuration. Option definitions and names come from InstallOptions, and validation is
 * handed to ValidateOptions. No state is kept between calls beyond the injected collaborators.
 */
package oracle.dbtools.installer.cli;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
import oracle.dbtools.installer.plugin.SDWProvider;
import oracle.dbtools.installer.plugin.StandalonePromptsProvider;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * An Install implements the CLI-specific work for install.
 *
 */
@Priority(1000)
@Provides
public class Install implements InstallationProvider {

	private final Log log;
	private final CommandLineLog commandLineLog;
	private final SystemState system;
	private final SDWProvider sdwProvider;
	private final StandalonePromptsProvider standalonePromptsProvider;
	
	@Inject
	Install(final Log log, final CommandLineLog commandLineLog, final SystemState system,
			final StandalonePromptsProvider standalonePromptsProvider, final SDWProvider sdwProvider) {
		this.log = log;
		this.commandLineLog = commandLineLog;
		this.system = system;

		this.standalonePromptsProvider = standalonePromptsProvider;
		this.sdwProvider = sdwProvider;
	}

	/**
	 * This overload does not prompt, and returns an empty configuration whatever the install type
	 * or options.
	 */
	@Override
	public SecureConfiguration prompts(final InstallType installType, final SecureConfiguration cmdOptions) throws Exception {
		return ConfigurationMap.empty();
	}

	/**
	 * The settings map is accepted but not passed on; only the options and install type reach
	 * InteractiveCommands.
	 */
	@Override
	public SecureConfiguration prompts(InstallType installType, SecureConfiguration cmdOptions,
			Map<String, ConfigurationSetting> settings) throws Exception {

		// A new console wrapper is created on each call from the system console, with the secrets
		// instance supplied alongside it.
		CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());

		InteractiveCommands commands = InteractiveCommands.builder(console, this.commandLineLog,
				this.sdwProvider, this.standalonePromptsProvider)
				.cmdOptions(cmdOptions).installType(installType).build();

		return commands.installerPrompts();
	}

	@Override
	public SecureConfiguration nonInteractive(final InstallType installType, final SecureConfiguration cmdOptions)
			throws Exception {

		CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());

		// The console is built here as well, although this path runs without prompts.
		InstallNonInteractive silentProcess = InstallNonInteractive.builder(console,this.commandLineLog).cmdOptions(cmdOptions).installType(installType)
				.build();

		return silentProcess.installerNonInteractive();
	}

	@Override
	public void getCommandLineOptions(InstallType installType, CommandLineInterface.Definition definition) {
		// The definitions added depend on the install type given to the InstallOptions builder.
		InstallOptions install = InstallOptions.builder(installType).build();
		install.getOptions(definition);
	}

	@Override
	public Set<String> getOptions() {

		// Returns the static set from InstallOptions itself rather than a per-call copy.
		return InstallOptions.OPTIONS;

	}

	@Override
	public boolean validOptions(final SecureConfiguration cmdLineOptions) throws Exception {

		// An empty option set counts as valid without building a ValidateOptions, so running with
		// no options always passes.
		if (cmdLineOptions.isEmpty()) {
			return true;
		} else {
			ValidateOptions validateOptions = ValidateOptions.builder(this.commandLineLog).options(cmdLineOptions).build();
			return validateOptions.isValidOptions();
		}
	}

}
