/*
 * Gives other installer code the same feature menu that interactive installs use, through
 * SDWProvider. getAdditionalFeature seeds the menu defaults from the passed parameters and returns
 * the settings of the chosen option.
 */
package oracle.dbtools.sdw.util;

import jakarta.inject.Inject;

import java.io.IOException;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.plugin.SDWProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class SDWInstallerPlugin implements SDWProvider {

	private final Log log;
	private final CommandConsole console;
	
	@Inject
	public SDWInstallerPlugin(final CommandLineLog log, final SystemState system) {
		this.log = log;
		// The console is built once here and reused by every call.
		console = CommandConsole.using(Secrets.getInstance(), system.console());
	}

	
	@Override
	public SecureConfiguration getAdditionalFeature(SecureConfiguration params) throws IOException {
		// The prompts builder throws IOException when the console is null.
		SDWInstallPrompts install = SDWInstallPrompts.builder(console, log)
				.defaultValues(params).build();
		final SecureConfiguration settings = install.sdwInstallPrompts();
		return settings;
	}
}
