/*
 * Adds a feature-selection step to the installer, registered through @Provides with priority 999.
 * Interactive INSTALL runs show a console menu built by SDWInstallPrompts and seeded with the
 * given defaults. Non-interactive runs map command line options to settings through
 * SDWInstallNonInteractive. SDWInstallOptions defines and names the options, and
 * ValidateCmdOptions rejects contradictory combinations before they are used.
 */
package oracle.dbtools.sdw.util;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(999)
public class SDWInstall implements InstallationProvider {
	
	private final Log log;
	private final SystemState system;
	
	@Inject
	SDWInstall(final Log log, final SystemState system) {
		this.log = log;
		this.system = system;
	}
	
	@Override
	public SecureConfiguration prompts(final InstallType installType, final SecureConfiguration defaultValues)
			throws Exception {
		// Only INSTALL shows the menu. Every other type, including INSTALL_ADB, which still gets
		// the command line options, returns an empty configuration.
		if (installType == InstallType.INSTALL) {
			// The console pairs the Secrets instance with the system console.
			final CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());
			final SDWInstallPrompts install = SDWInstallPrompts.builder(console, log).defaultValues(defaultValues).build();
			final SecureConfiguration settings = install.sdwInstallPrompts();
			return settings;
		}
		return ConfigurationMap.empty();
	}

	@Override
	public SecureConfiguration prompts(final InstallType installType, final SecureConfiguration cmdOptions,
			final Map<String, ConfigurationSetting> settings) throws Exception {
		// This overload ignores its arguments and returns an empty configuration for every install
		// type.
		return ConfigurationMap.empty();
	}

	@Override
	public SecureConfiguration nonInteractive(final InstallType installType, final SecureConfiguration cmdOptions)
			throws Exception {
		
		// Unlike prompts, this runs for any install type and passes the type along with the
		// options.
		final SDWInstallNonInteractive sdwNonInteractive = SDWInstallNonInteractive.builder()
				.cmdOptions(cmdOptions)
				.installType(installType)
				.build();
		return sdwNonInteractive.sdwOptions();
	}

	@Override
	public void getCommandLineOptions(final InstallType installType, final CommandLineInterface.Definition definition) {
		if (installType == InstallType.INSTALL || installType == InstallType.INSTALL_ADB) {
			final SDWInstallOptions install = SDWInstallOptions.builder(installType).build();
			install.getOptions(definition);
		}
	}

	@Override
	public Set<String> getOptions() {
		return SDWInstallOptions.OPTIONS;
	}

	@Override
	public boolean validOptions(final SecureConfiguration cmdLineOptions) throws Exception {
		// With no options there is nothing that can conflict, so the validator is never built.
		if (cmdLineOptions.isEmpty()) {
			return true;
		}
		// Check for valid combinations of Add Feature options in command line
		final ValidateCmdOptions validateOptions = ValidateCmdOptions.builder(log)
				.options(cmdLineOptions)
				.build();
		return validateOptions.isValidOptions();
	}
}
