/*
 * Runs the interactive prompts for an install type and returns the chosen settings. The command
 * line options are merged once with the product name and install.mode, and that same map goes to
 * every delegate. ADB installs go to their own prompts. All other types run the generic prompts,
 * which may end in script generation. A plain INSTALL that was not skipped then asks about
 * additional features and standalone mode, but only through the providers that were supplied.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.install.GenerateScript;
import oracle.dbtools.installer.cli.install.GenericInteractive;
import oracle.dbtools.installer.cli.install.InteractiveAdb;
import oracle.dbtools.installer.plugin.SDWProvider;
import oracle.dbtools.installer.plugin.StandalonePromptsProvider;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The interactive prompts of the install, install adb, install repair and uninstall commands.
 */
public class InteractiveCommands {

	private final CommandConsole console;
	private final CommandLineLog log;
	/**
	 * May be null; the additional-features prompt is then skipped.
	 */
	private final SDWProvider sdwProvider;
	/**
	 * May be null; the standalone prompts are then skipped entirely.
	 */
	private final StandalonePromptsProvider standalonePromptsProvider;
	private final SecureConfiguration cmdOptions;
	private final InstallType installType;

	private InteractiveCommands(Builder b) {
		this.console = b.console;
		this.log = b.log;
		this.sdwProvider = b.sdwProvider;
		this.standalonePromptsProvider = b.standalonePromptsProvider;
		this.cmdOptions = b.cmdOptions;
		this.installType = b.installType;
	}

	/**
	 * Prompts for the settings of the install type.
	 * <ul>
	 * <li>INSTALL_ADB: the autonomous database prompts.</li>
	 * <li>INSTALL, INSTALL_REPAIR, UNINSTALL: the configuration folder, the pool, the connection,
	 * the administrator and the schema; a chosen script generation ends there.</li>
	 * <li>INSTALL then also offers the additional features and whether to start the server in
	 * standalone mode, with its protocol and APEX images.</li>
	 * </ul>
	 *
	 * @return the settings chosen
	 */
	public SecureConfiguration installerPrompts() throws Exception {
		// Built once and reused, so the ADB, generic and script delegates all see the same
		// install.mode and product name.
		final SecureConfiguration options = ConfigurationMap.builder()
				.add("product.name", Version.INSTANCE.getProductName()).add(cmdOptions).add("install.mode", "install.interactive")
				.build();
		if (installType == InstallType.INSTALL_ADB) {
			return InteractiveAdb.builder(console, log).cmdOptions(options).installType(installType).build().adbPrompts();
		}

		final SecureConfiguration prompted = new Interactive(console, log, options, installType).installPrompts();
		// When script generation was chosen, the script is written from the prompted settings and
		// nothing further is asked.
		if (prompted.containsKey("generate.script")) {
			GenerateScript.builder(console, log).cmdOptions(options).installType(installType).build().upgradeScript(prompted);
			return prompted;
		}
		// Repair, uninstall and an install whose installer choice is "skip" end with the generic
		// prompts.
		if (installType != InstallType.INSTALL || "skip".equals(prompted.get("installer"))) {
			return prompted;
		}

		final ConfigurationMap.Builder settings = ConfigurationMap.builder().add(prompted);
		if (sdwProvider != null) {
			settings.add(sdwProvider.getAdditionalFeature(prompted));
		}
		if (standalonePromptsProvider != null && promptStandaloneMode()) {
			// standalone.mode=true is added before the protocol prompt, so that prompt receives
			// settings that already say standalone.
			SecureConfiguration standalone = settings.add("standalone.mode", "true").build();
			standalone = standalonePromptsProvider.promptProtocolTypeAndCerticates(ConfigurationMap.empty(), standalone);
			settings.add(standalone);
			// The APEX image prompt gets a fresh build, so it sees the protocol and certificate
			// answers merged just before.
			standalone = standalonePromptsProvider.promptApexImagePath(ConfigurationMap.empty(), settings.build());
			settings.add(standalone);
		}
		return settings.build();
	}

	/**
	 * @return true if the user chooses to start the server in standalone mode once installed
	 */
	private boolean promptStandaloneMode() throws IOException {
		final Prompt prompt = Prompt.builder()
				.addOption(InstallCommandLineMessages.from("OPT_STANDALONE_CONFIG_START"), true, "standalone.mode", "true")
				.addOption(InstallCommandLineMessages.from("OPT_STANDALONE_CONFIG_ONLY"), "standalone.mode", "false").build();
		final TextOrTextSecret choice = prompt.prompt(console);
		// No answer counts as option "1", the first option, which starts standalone mode.
		final SecureConfiguration chosen = prompt.getOptionSettings(choice != null ? choice.getText() : "1");
		// Settings missing for the choice count as not starting standalone mode.
		return chosen != null && "true".equals(chosen.get("standalone.mode"));
	}

	/**
	 * The generic prompts, with the schema parameters read by the setup of the install type.
	 */
	private static final class Interactive extends GenericInteractive {

		private final CommandConsole console;

		Interactive(CommandConsole console, Log log, SecureConfiguration cmdOptions, InstallType installType) {
			super(console, log, cmdOptions, installType, true);
			this.console = console;
		}

		@Override
		protected SecureConfiguration getSchemaInfo(CommandConsole console, Log log, InstallType installType,
				SecureConfiguration installParams) {
			try {
				// Uses the stored console and passes installParams as both arguments. Checked
				// exceptions are wrapped in InstallerException; runtime exceptions are rethrown as
				// they are, so they are not wrapped twice.
				return getSchemaParameters(this.console, log, installParams, installType, installParams);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new InstallerException(e);
			}
		}
	}

	public static Builder builder(CommandConsole console, CommandLineLog log, SDWProvider sdwProvider,
			StandalonePromptsProvider standalonePromptsProvider) throws IOException {
		// Fails as soon as the builder is requested, before any prompt can run without a console.
		if (console == null) {
			throw new IOException(InstallCommandLineMessages.getString("ERR_CONSOLE_MISSING"));
		}
		return new Builder(console, log, sdwProvider, standalonePromptsProvider);
	}

	public static class Builder {
		private final CommandConsole console;
		private final CommandLineLog log;
		private final SDWProvider sdwProvider;
		private final StandalonePromptsProvider standalonePromptsProvider;
		private SecureConfiguration cmdOptions;
		/**
		 * Defaults to INSTALL when installType is never called.
		 */
		private InstallType installType = InstallType.INSTALL;

		Builder(CommandConsole console, CommandLineLog log, SDWProvider sdwProvider,
				StandalonePromptsProvider standalonePromptsProvider) {
			this.console = console;
			this.log = log;
			this.sdwProvider = sdwProvider;
			this.standalonePromptsProvider = standalonePromptsProvider;
		}

		public Builder cmdOptions(SecureConfiguration cmdOptions) {
			this.cmdOptions = cmdOptions;
			return this;
		}

		public Builder installType(InstallType installType) {
			this.installType = installType;
			return this;
		}

		public InteractiveCommands build() {
			// A missing options map becomes empty, so the merge in installerPrompts has something
			// to add.
			if (cmdOptions == null) {
				cmdOptions = ConfigurationMap.empty();
			}
			return new InteractiveCommands(this);
		}
	}
}
