package oracle.dbtools.installer.cli;

import jakarta.inject.Inject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.Installer;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
import oracle.dbtools.installer.migrate.InstallMigrate;
import oracle.dbtools.installer.migrate.SecretsMigrate;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * The main command line for the "install" command
 */
@Provides
@Command(name = "install", description = @TranslatableText(type = InstallCommandLineMessages.class, id = "INSTALL_DESCRIPTION"), processArgs = true)
public class InstallCommandLine implements CommandProvider {

	private final Map<String, ConfigurationSetting> settings;
	private final Map<String, InstallationProvider> installProviders;
	private final Path defaultConfigFolder;
	private final Level level;
	private final Log log;
	private final CommandLineLog commandLineLog;
	private final LogSink sink;
	private final SystemState system;
	private final StandaloneProvider standaloneProvider;

	// True when the useOracleHome system property is set to true
	private final boolean beqUseOracleHome;

	private static final String ADB_SUBCOMMAND = "adb";
	private static final String INSTALL_COMMAND = "install";
	private static final String INSTALL_CLASS_KEY = "oracle.dbtools.installer.cli.Install";
	private static final String REPAIR_COMMAND = "repair";
	public static final String USE_DIRECT_GATEWAY_MODE = "use.direct.mode";
	
	/**
	 * Constructor.
	 * 
	 * @param logger       Log
	 * @param commandLogger The command line log
	 * @param sink         The log
	 * @param level        The diagnostic level
	 * @param system       The system
	 * @param configCtx    The configuration context
	 * @param types        The type reflections
	 * @param instances    The instances
	 * @param standaloneProvider The standalone provider
	 */
	@Inject
	InstallCommandLine(Log logger, CommandLineLog commandLogger, LogSink sink,
			Level level, SystemState system, ConfigurationContext configCtx, TypeReflections types,
			InstanceLocator instances,
            StandaloneProvider standaloneProvider) {

		this.log = logger;
		this.commandLineLog = commandLogger;
		this.sink = sink;
		this.level = level;
		this.system = system;
		this.defaultConfigFolder = configCtx.folder();
		this.beqUseOracleHome = bequeathUseOracleHomeExist();

		//======================================
		// Initialize install providers
		//======================================
		this.installProviders = getInstallProviders(types, instances);

		//
		// Set supported configuration settings
		//
		Map<String, ConfigurationSetting> settings = types.singletons().qualifiedInstances(ConfigurationSetting.class)
				.stream()
				.collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get(), (setting1, setting2) -> setting1,
						TreeMap::new));
		this.settings = settings;

		//
		// Initialize standaloneProvider object
		//
		this.standaloneProvider = standaloneProvider;
	}

	@Override
    public int execute(Iterable<String> args) throws Exception {
		// The type is chosen by scanning the raw arguments before parsing, because the parser
		// itself is built differently for each type. getInstallCLI only declares the options of
		// the chosen subcommand.
		final ShellCommand shell = ShellCommand.from(system);
		boolean repair = false;
		boolean adb = false;
		for (String arg : args) {
			log.fine("execute - Argument: " + arg);
			if (REPAIR_COMMAND.equals(arg)) {
				repair = true;
			}
			if (ADB_SUBCOMMAND.equals(arg)) {
				adb = true;
			}
		}
		// The parser is only built with one subcommand nested for repair or adb, so asking for
		// both is rejected here before any parsing.
		if (repair && adb) {
			throw new IllegalArgumentException(
					"Cannot have both arguments repair and adb for the ords install command.");
		}
		// Neither word present means a plain install. That parser declares adb and repair as empty
		// subcommands so their names still parse.
		InstallType installType = repair ? InstallType.INSTALL_REPAIR
				: adb ? InstallType.INSTALL_ADB : InstallType.INSTALL;
		CommandLineInterface installCLI = getInstallCLI(installType);
		// Each handler is bound to a command path. installUpgrade is bound to the bare install
		// path and hands off with request.next() when a subcommand word is present.
		CommandLineInterface.Instance cli = installCLI.shell(shell) //
				.onInvoke(INSTALL_COMMAND).call(this::installUpgrade)
				.onInvoke(INSTALL_COMMAND, REPAIR_COMMAND)
				.call(this::repair)
				.onInvoke(INSTALL_COMMAND, ADB_SUBCOMMAND)
				.call(this::adb);

		// Execute the command
		final CommandLineInterface.ExitStatus status = cli.command(INSTALL_COMMAND).execute(log, system, args);
		
		// A failure inside a handler comes back as an error in the exit status instead of being
		// thrown. It is rethrown here so callers see the original throwable. Anything that is not
		// an Exception is cast to Error, since those are the only two kinds of Throwable in normal
		// use.
		if (status.error().isPresent()) {
			Throwable t = status.error().get();
			if (t instanceof Exception) {
				throw (Exception)t;
			}
			throw (Error)t;
		}
		return status.status();
	}
	
	/**
	 * Handle command `install`
	 * @param request    The request
	 * @return 0 means ok
	 */
	private CommandLineInterface.ExitStatus installUpgrade(CommandLineInterface.Request request) {

		request.log().fine("installUpgrade command line: " + request.toString());
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}

		// Subcommands are handled by their own handlers
		if (request.args().contains(REPAIR_COMMAND)
				|| request.args().contains(ADB_SUBCOMMAND)) {
			return request.next();
		}
		request.checkArgsIsEmpty();
		try {
			SecureConfiguration cmdLineOptions = getSpecifiedOptions(request);
			if (!validOptions(cmdLineOptions))
				throw new InstallerException(InstallCommandLineMessages.get("ERR_INVALID_OPTION"));
			// getSpecifiedOptions adds a default config entry. So running install with no options
			// at all gives a map of one key, config, and that map counts as interactive.
			boolean interactive = isInteractive(request, cmdLineOptions);
			if (interactive) {
				// pass the useOracleHome setting in interactive mode only
				ConfigurationMap.Builder allOptions = ConfigurationMap.builder();
				allOptions.add(cmdLineOptions);
                // useOracleHome is added only in interactive mode. It also stops the standalone
                // server from being started at the end of interactiveInstall.
                if( beqUseOracleHome ) {
                	allOptions.add("useOracleHome", "true");
				}
                SecureConfiguration combinedOptions = allOptions.build();
				interactiveInstall(request, combinedOptions);
			} else {
				silentInstall(request, cmdLineOptions);	
			}
			return request.ok();
		} catch (Exception e) {
			return request.error(e);
		}
	}

	/**
	 * Interactive install. Prompt for all options.
     * 
	 * @param request        The request
	 * @param installOptions the command line options
	 * @return 0 means ok
	 * @throws Exception Exception
	 */
	private CommandLineInterface.ExitStatus interactiveInstall(CommandLineInterface.Request request, SecureConfiguration installOptions) throws Exception {

		// Check if migrating legacy configuration
		checkMigrateLegacyConfig(installOptions);

		// Installer interactive setup
		InstallationProvider installProvider = installProviders.get(INSTALL_CLASS_KEY);
		SecureConfiguration installProviderSettings = installProvider.prompts(InstallType.INSTALL, installOptions, settings);

		// Migrate secrets
		SecretsMigrate.getInstance().migrateSecrets(log, installProviderSettings.get("config"),
				installProviderSettings.get("db-pool"));

		// Check if skipped installation
		if ("skip".equals(installProviderSettings.get("installer"))
				|| installProviderSettings.containsKey("generate.script")) {
			return request.ok();
		}

		// For follow up installations provide installproviders with updated default values
		SecureConfiguration installSettings = getInstallDefaultValues(installOptions, installProviderSettings);

		// Display final install settings before configuration database
		InstallUtils.lookValues(log, installSettings, "Interactive install setting");
		boolean dbOnly = Boolean.parseBoolean(installSettings.get("db-only"));
		boolean configOnly = Boolean.parseBoolean(installSettings.get("config-only"));

		// Update configuration to database
		if (configOnly || installSettings.containsKey("create.pool")) {
			updateConfiguration(request, installSettings);
		}

		if (!configOnly) {
			Installer.builder(request.log(), installSettings).build();
			cleanup(request, installSettings);
		}

		// The server is started only for a full install, meaning neither db-only nor config-only
		// is set, and only when useOracleHome is not set.
		if ((!dbOnly && !configOnly) && !beqUseOracleHome) {
			// Start standalone when standalone mode is requested
			boolean isStandaloneMode = installSettings.containsKey("standalone.mode") ? "true".equals(installSettings.get("standalone.mode")) : false;
			if (isStandaloneMode) {
				startStandalone(installSettings);
			}
		}
		return request.ok();
	}

	/**
	 * Silent install.
	 * 
	 * @param request        The request
	 * @param installOptions The command line options
	 * @return ok / error
	 * @throws Exception Exception
	 */
	private CommandLineInterface.ExitStatus silentInstall(CommandLineInterface.Request request, SecureConfiguration installOptions) throws Exception {

		SecureConfiguration userMap = getUsersSecret(request, InstallType.INSTALL);

		// User secrets go in first and the command line options are added after them. silentRepair
		// adds the same two maps in the opposite order.
		ConfigurationMap.Builder allOptions = ConfigurationMap.builder().add(userMap);
		allOptions.add(installOptions);

		// Convert from legacy etc/ configuration to a new configfolder
		checkMigrateLegacyConfig(installOptions);

		// Installer nonInteractive installer setup
		ConfigurationMap.Builder allSettings = ConfigurationMap.builder();

		// Loop through all install providers
		SecureConfiguration defaultValues = allOptions.build();
		// Each provider receives defaultValues. After the main install provider runs, its output
		// is merged with the command line options so that later providers see the chosen values.
		// Note that this rebuilt map no longer includes userMap.
		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			SecureConfiguration installProviderSettings = installProvider.nonInteractive(InstallType.INSTALL, defaultValues);
			allSettings.add(installProviderSettings);
			if (INSTALL_CLASS_KEY.equals(key)) {
				// A skip or db-only result from the main provider stops the loop. Providers after
				// it in iteration order contribute no settings.
				if ("skip".equals(installProviderSettings.get("installer"))
						|| "true".equals(installProviderSettings.get("db-only"))) {
					// if dbonly or skip installation cancel rest of install providers
					break;
				}
				defaultValues = getInstallDefaultValues(installOptions, installProviderSettings);
			}
		}

		// Get final install settings
		SecureConfiguration installSettings = allSettings.build();

		// Migrate secrets
		SecretsMigrate.getInstance().migrateSecrets(log, installSettings.get("config"),
				installSettings.get("db-pool"));

		// The skip check is repeated on the merged settings, because providers may also have
		// returned an installer value.
		if ("skip".equals(installSettings.get("installer"))) {
			return request.ok();
		}

		// Print settings used in  installation
		request.log().fine("\n Silent install settings");
		// Secret values are masked in the log; plain values are written as-is. Keys whose value is
		// null are not logged.
		for (String key : installSettings.toMap().keySet()) {
			TextOrTextSecret textOrTextSecret = installSettings.getTextOrTextSecret(key);
			if (textOrTextSecret != null) {
				if (textOrTextSecret.isSecret()) {
					request.log().fine("Settings key=" + key + " value= ******");	
				} else {
					request.log().fine("Settings key=" + key + " value=" + textOrTextSecret.getText());					
				}
			}
		}

		boolean dbOnly = Boolean.parseBoolean(installSettings.get("db-only"));
		boolean configOnly = Boolean.parseBoolean(installSettings.get("config-only"));

		// Update configuration to database
		if (!dbOnly) {
			updateConfiguration(request, installSettings);	
		}

		if (!configOnly) {
			Installer.builder(request.log(), installSettings).build();
			cleanup(request, installSettings);
		}

		request.log().info(InstallCommandLineMessages.getString("INFO_RUN_STANDALONE_1"));
		String configLoc = installSettings.get("config");
		// The silent path never starts the server. It only logs the shell command for serving with
		// the chosen config folder.
		request.log().info(request.shell("--config", configLoc, "serve"));
		request.log().info(InstallCommandLineMessages.getString("INFO_RUN_STANDALONE_3"));
		return request.ok();
	}
	
	/**
	 * Migrate legacy config
	 */
	private void checkMigrateLegacyConfig(SecureConfiguration installOptions) throws Exception {
		String configFolder = installOptions.get("config");
		// When no config option is given, the context folder from the constructor is used. That
		// folder may itself be null.
		Path configPath = configFolder != null ? Paths.get(configFolder) : defaultConfigFolder;
		String legacyConfig = installOptions.get("legacy-config");
		Path legacyPath = legacyConfig != null ? Paths.get(legacyConfig) : null;
		String legacyContext = installOptions.get("legacy-context");

		// Migration runs only when InstallMigrate allows it for these paths. A null legacy path
		// and a null context are passed through as they are.
		boolean migrate = InstallMigrate.isMigrateConfigAllowed(log, configPath, legacyPath, legacyContext, true, false);
		if (migrate) {
			InstallMigrate.builder(log, standaloneProvider) //
					.config(configPath)//
					.legacyConfig(legacyPath)//
					.legacyContext(legacyContext)//
					.checkConfigFolder(true)//
					.using(settings)//
					.build()//
					.migrateLegacyConfigurations();
		}
	}
	
	/**
	 * Update the local configuration with the install settings.
	 * 
	 * @param request              The request
	 * @param installSettings      The install settings
	 * @throws Exception exception
	 */
	private void updateConfiguration(CommandLineInterface.Request request, SecureConfiguration installSettings) throws Exception {

		// A new LocalConfigSetup is created per call, using the shared settings map as the list of
		// known settings.
		LocalConfigSetup localConfig = new LocalConfigSetup(commandLineLog, settings, installSettings, standaloneProvider);
		localConfig.updateConfiguration();
	}

	/**
     * Handle command "repair"
	 * 
	 * @param request    The install request
	 * @return ExitStatus     The exist status
	 */
	private CommandLineInterface.ExitStatus repair(CommandLineInterface.Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		request.checkArgsIsEmpty();
		try {
			SecureConfiguration cmdLineOptions = getSpecifiedOptions(request);
			if (!validOptions(cmdLineOptions))
				throw new InstallerException(
						InstallCommandLineMessages.get("ERR_INVALID_OPTION"));
			boolean interactive = isInteractive(request, cmdLineOptions);
			if (interactive) {
				interactiveRepair(request, cmdLineOptions);
			} else {
				silentRepair(request, cmdLineOptions);
			}
			return request.ok();
		} catch (Exception e) {
            return request.error(e);
		}
	}

	/**
	 * Interactive repair install. Prompt for all options.
	 * @param request        The request
	 * @param installOptions the command line options
	 * @return 0 means ok
	 * @throws Exception Exception
	 */
	private CommandLineInterface.ExitStatus interactiveRepair(CommandLineInterface.Request request, SecureConfiguration installOptions) throws Exception {
		// Get interactive value settings from user
		ConfigurationMap.Builder allSettings = ConfigurationMap.builder();
		// Unlike install, every provider prompts in repair mode and none is skipped. Their outputs
		// are merged into one map in key order.
		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			SecureConfiguration installProviderSettings = installProvider.prompts(InstallType.INSTALL_REPAIR, installOptions, settings);
			allSettings.add(installProviderSettings);
		}
		SecureConfiguration installSettings = allSettings.build();

		// print settings used in  installation
		request.log().fine("\n Interactive repair settings");
		for (String key : installSettings.toMap().keySet()) {
			// This masks only keys ending in .password. Secrets stored under other key names are
			// logged in plain text here, unlike the TextOrTextSecret masking used by the other
			// paths.
			String value = key.endsWith(".password") ? "******" : installSettings.get(key);
			request.log().fine("Settings key= " + key + " value= " + value);
		}
		Installer.builder(request.log(), installSettings).build();
		return request.ok();
	}

	/**
	 * Non-interactive repair install. Prompts for missing user secrets
	 * @param request        The request
	 * @param installOptions The command line options
	 * @return The exit status
	 * @throws Exception     Exception
	 */
	private CommandLineInterface.ExitStatus silentRepair(CommandLineInterface.Request request, SecureConfiguration installOptions) throws Exception {

		SecureConfiguration userMap = getUsersSecret(request, InstallType.INSTALL_REPAIR);

		// Here the command line options go first and the user secrets are added after them.
		ConfigurationMap.Builder allOptions = ConfigurationMap.builder().add(installOptions).add(userMap);

		CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());
		InstallNonInteractive installNonInteractive = InstallNonInteractive
				.builder( //
				console, log) //
				.cmdOptions(allOptions.build()).installType(InstallType.INSTALL_REPAIR).build();
		
		SecureConfiguration installSettings = installNonInteractive.repairCmdOptions();

		if ("skip".equals(installSettings.get("installer"))) {
			return request.ok();
		}

		Installer.builder(request.log(), installSettings).build();
		return request.ok();
	}

	/**
	 * Handle command "adb"
	 * 
	 * @param request    The install request
	 * @return ExitStatus     The exist status
	 */
	private CommandLineInterface.ExitStatus adb(CommandLineInterface.Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		request.checkArgsIsEmpty();
		try {
			SecureConfiguration cmdLineOptions = getSpecifiedOptions(request);
			if (!validOptions(cmdLineOptions))
				throw new InstallerException(
						InstallCommandLineMessages.get("ERR_INVALID_OPTION"));
			boolean interactive = isInteractive(request, cmdLineOptions);
			if (interactive) {
				interactiveAdb(request, cmdLineOptions);
			} else {
				silentAdb(request, cmdLineOptions);
			}
			return request.ok();
		} catch (final Exception e) {
            return request.error(e);
		}
	}

	/**
	 * Install ADB
	 * @param request        The request
	 * @param installOptions The command line options
	 * @return The exit status
	 * @throws Exception     Exception
	 */
	private CommandLineInterface.ExitStatus interactiveAdb(CommandLineInterface.Request request, SecureConfiguration installOptions) throws Exception {

		// Check if interactive and migrating legacy configuration
		checkMigrateLegacyConfig(installOptions);

		// Prompt user
		ConfigurationMap.Builder allSettings = ConfigurationMap.builder();
		// Loop through all install providers
		SecureConfiguration defaultValues = installOptions;
		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			SecureConfiguration installProviderSettings;
			// Only the main install provider prompts with the ADB type. The other providers are
			// prompted as a plain install, without the settings map.
			if (INSTALL_CLASS_KEY.equals(key)) {
				installProviderSettings = installProvider.prompts(InstallType.INSTALL_ADB, defaultValues, settings);	
			} else { // Installing other install providers as install.
				installProviderSettings = installProvider.prompts(InstallType.INSTALL, defaultValues);	
			}

			allSettings.add(installProviderSettings);
			if (INSTALL_CLASS_KEY.equals(key)) {
				// Check if skipped installation
				if ("skip".equals(installProviderSettings.get("installer"))) {
					break;
				}
				defaultValues = getInstallDefaultValues(installOptions, installProviderSettings);
			}
		}
		SecureConfiguration installSettings = allSettings.build();

		if ("skip".equals(installSettings.get("installer"))) {
			return request.ok();
		}

		// Print settings used in  installation
		request.log().fine("\n Interactive ADB settings");
		for (String key : installSettings.toMap().keySet()) {
			TextOrTextSecret textOrTextSecret = installSettings.getTextOrTextSecret(key);
			if (textOrTextSecret != null) {
				if (textOrTextSecret.isSecret()) {
					request.log().fine("Settings key=" + key + " value= ******");
				} else {
					request.log().fine("Settings key=" + key + " value=" + textOrTextSecret.getText());
				}
			}
		}

		// Update configuration to database
		updateConfiguration(request, installSettings);

		// Install new pool
		String runtimeProcessType = installSettings.get("runtime.user.process.type");
		String gatewayProcessType = installSettings.get("gateway.user.process.type");
		// The installer is skipped only when both the runtime and the gateway process types are
		// "skip". A missing value counts as not skipped, so the installer runs.
		if (!"skip".equals(runtimeProcessType) || !"skip".equals(gatewayProcessType)) {
			Installer.builder(request.log(), installSettings).build();
		}
		// As in interactiveInstall, only the text "true" starts the server. Here there is no
		// useOracleHome or db-only guard.
		boolean isStandaloneMode = installSettings.containsKey("standalone.mode") ? "true".equals(installSettings.get("standalone.mode")) : false;
		if (isStandaloneMode) {
			startStandalone(installSettings);
		}
		return request.ok();

	}

	/**
	 * Non-interactive ADB install
	 * @param request        The request
	 * @param cmdLineOptions The command line options
	 * @return The exit status
	 * @throws Exception     Exception
	 */
	private CommandLineInterface.ExitStatus silentAdb(CommandLineInterface.Request request, SecureConfiguration cmdLineOptions) throws Exception {

		SecureConfiguration userMap = getUsersSecret(request, InstallType.INSTALL_ADB);

		ConfigurationMap.Builder allOptions = ConfigurationMap.builder().add(userMap);
		allOptions.add(cmdLineOptions);

		// Convert from legacy etc/ configuration to a new configfolder
		checkMigrateLegacyConfig(cmdLineOptions);

		// nonInteractive adb installer setup
		ConfigurationMap.Builder allSettings = ConfigurationMap.builder();

		// Loop through all install providers
		SecureConfiguration defaultValues = allOptions.build();

		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			SecureConfiguration installProviderSettings;
			installProviderSettings = installProvider.nonInteractive(InstallType.INSTALL_ADB, defaultValues);
			allSettings.add(installProviderSettings);
			if (INSTALL_CLASS_KEY.equals(key)) {
				// Check if skipped installation
				if ("skip".equals(installProviderSettings.get("installer"))) {
					break;
				}
				defaultValues = getInstallDefaultValues(cmdLineOptions, installProviderSettings);
			}
		}

		// Get final install settings
		SecureConfiguration installSettings = allSettings.build();

		if ("skip".equals(installSettings.get("installer"))) {
			return request.ok();
		}

		// Print settings used in  installation
		request.log().fine("\n Silent install settings");
		for (String key : installSettings.toMap().keySet()) {
			TextOrTextSecret textOrTextSecret = installSettings.getTextOrTextSecret(key);
			if (textOrTextSecret != null) {
				if (textOrTextSecret.isSecret()) {
					request.log().fine("Settings key=" + key + " value= ******");	
				} else {
					request.log().fine("Settings key=" + key + " value=" + textOrTextSecret.getText());					
				}
			}
		}

		// Update configuration to database
		updateConfiguration(request, installSettings);

		// Install new pool
		String runtimeProcessType = installSettings.get("runtime.user.process.type");
		String gatewayProcessType = installSettings.get("gateway.user.process.type");
		if (!"skip".equals(runtimeProcessType) || !"skip".equals(gatewayProcessType)) {
			Installer.builder(request.log(), installSettings).build();
		}

		request.log().info(InstallCommandLineMessages.getString("INFO_RUN_STANDALONE_1"));
		String configLoc = installSettings.get("config");
		request.log().info(request.shell("--config", configLoc, "serve"));
		request.log().info(InstallCommandLineMessages.getString("INFO_RUN_STANDALONE_3"));
		return request.ok();
	}

	/**
	 * Delete _migrate
	 * @param request        The request
	 * @param installSettings Installation options
	 */
	private void cleanup(CommandLineInterface.Request request, SecureConfiguration installSettings) throws Exception {
		String configLoc = installSettings.get("config");
		// With no config folder there is nothing to clean, so a null or empty value skips the
		// call.
		if (!NullOrEmpty.nullOrEmpty(configLoc)) {
			InstallMigrate.cleanupMigrateConfigureFile(Paths.get(configLoc), installSettings.get("db-pool"));			
		}
	}

	/**
	 * Start ORDS for standalone
	 * @param installSettings Installation options
	 * @throws Exception The exception
	 */
	private void startStandalone(SecureConfiguration installSettings) throws Exception {
		String configFldr = installSettings.get("config");
		// This requires a config value. Paths.get on a null string throws a NullPointerException.
		Path configPath = Paths.get(configFldr);

		// requireConfiguration(true) makes the context insist that the folder holds a
		// configuration before the server is started.
		ConfigurationContext configCtx = ConfigurationContext.builder().requireConfiguration(true).using(configPath)
				.build();

		Properties props = new SortedProperties();
		props.put("config", configFldr);

		standaloneProvider.serve(sink, level, system, configCtx, props);
	}

	/**
	 * Get the command line options specified by the user
	 * @param request  The request
	 * @return         The command line options
	 */
	private SecureConfiguration getSpecifiedOptions(CommandLineInterface.Request request) {

		// Options specified by the user
		ConfigurationMap.Builder installOptions = ConfigurationMap.builder();

		// Get all supported options
		ImmutableSet.Builder<String> cmdOptions = Immutables.sets().builder();
		// The supported options are the union of every provider's option names. An option no
		// provider declares is never read.
		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			cmdOptions.add(installProvider.getOptions());
		}

		// Gather command line options
		Set<String> allOptions = cmdOptions.build();
		for (String key : allOptions ) {
			// Options the user did not give return null and are left out, so the map holds only
			// what was given, plus config.
			String value = (String)request.option(key).as(String.class);
			if (value == null) {
				continue;
			}
			installOptions.add(key, value);
			request.log().fine("getSpecifiedOptions,  key=" + key + " value= " + value);
		}
		
		// config is filled from the default folder as an absolute path, but only when the user
		// gave none and a default exists.
		if (!installOptions.build().containsKey("config") && defaultConfigFolder != null) {
			installOptions.add("config", defaultConfigFolder.toAbsolutePath().toString());
			request.log().fine("Adding command line options - Key: " + "config" + " Value: " + defaultConfigFolder.toAbsolutePath().toString());
		}
		return installOptions.build();
	}

    /*
     *  True if the useOracleHome system property is set to true
     */
    private boolean bequeathUseOracleHomeExist() {
    	String useOracleHomeStr = system.getProperty("useOracleHome");
    	// Boolean.parseBoolean is false for null or any text other than "true", ignoring case. An
    	// unset property therefore means false.
    	return Boolean.parseBoolean(useOracleHomeStr);
	}
    
	/**
	 * Check if command should be interactive
	 * Interactive if the interactive option is given, or if the only option is the config folder
	 * @param request        The request
	 * @param cmdLineOptions  Command line options
	 * @return               true if interactive false otherwise
	 */
	private boolean isInteractive(CommandLineInterface.Request request, SecureConfiguration cmdLineOptions) {
		// Either the long or the short interactive flag is enough.
		boolean interactive = (cmdLineOptions.containsKey("interactive")
				|| cmdLineOptions.containsKey("i"));
		if (interactive) {
			return true;
		}
		// A map whose only key is config is treated as interactive. With a default folder present
		// this covers an invocation with no options, for example "install" with no arguments,
		// which gives the single key config.
		if (cmdLineOptions.toMap().size() == 1 && cmdLineOptions.containsKey("config")) {
			return true;
		}
		return false;
	}

	/**
	 * Get the command line interface
	 * @param installType The installer Type
	 * @return  The command line interface
	 */
	private CommandLineInterface getInstallCLI(InstallType installType) {

		// Start building a command line interface
		CommandLineInterface.Definition definition = CommandLine.cli().modify().startCommand(INSTALL_COMMAND,
				InstallCommandLineMessages.from("INSTALL_DESCRIPTION"));
		if (installType == InstallType.INSTALL_REPAIR) {
			definition = definition.startCommand(REPAIR_COMMAND,
					InstallCommandLineMessages.from("REPAIR_DESCRIPTION"));
		} else if (installType == InstallType.INSTALL_ADB) {
			definition = definition.startCommand(ADB_SUBCOMMAND,
					InstallCommandLineMessages.from("ADB_DESCRIPTION"));
		}

		// Add all supported install options
		for (String i : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(i);
			// Each provider adds its own options to the definition for this install type.
			// Providers are visited in map order.
			installProvider.getCommandLineOptions(installType, definition);
		}

		// For a plain install, adb and repair are opened and closed straight away with no options,
		// so those words parse while carrying no option definitions.
		if (installType == InstallType.INSTALL) {
			definition = definition.startCommand(ADB_SUBCOMMAND,
					InstallCommandLineMessages.from("INSTALL_ADB_DESCRIPTION"));
			definition = definition.endCommand();
			definition = definition.startCommand(REPAIR_COMMAND,
					InstallCommandLineMessages.from("INSTALL_REPAIR_DESCRIPTION"));
			definition = definition.endCommand();
		} else if (installType == InstallType.INSTALL_REPAIR || installType == InstallType.INSTALL_ADB) {
			// This closes the repair or adb command opened above. The endCommand that follows
			// closes install.
			definition = definition.endCommand();
		}

		definition = definition.endCommand();

		return definition.build();
	}

	/**
	 * Valid command line options
	 * @param installOptions The command line options
	 * @return true if every install provider accepts the options
	 * @throws Exception The exception 
	 */
	private boolean validOptions(SecureConfiguration installOptions) throws Exception {
		// Check for valid command line options
		boolean valid = false;
		// Every provider must accept the options, and the first refusal stops the loop. With no
		// providers at all, valid stays false and every request is rejected.
		for (String key : installProviders.keySet()) {
			InstallationProvider installProvider = installProviders.get(key);
			valid = installProvider.validOptions(installOptions);
			if (valid == false) {
				break;
			}
		}
		return valid;
	}

	/**
	 * Obtain additional install options based on complete command line options and install settings
	 * @param cmdLineOptions      The command line options
	 * @param installSettings   The current install settings
	 * @return returns the default values to be used in the next install provider
	 */
	private SecureConfiguration getInstallDefaultValues(SecureConfiguration cmdLineOptions, SecureConfiguration installSettings) {
		// The settings map is added after the command line options. The next provider therefore
		// sees both maps in one configuration.
		return ConfigurationMap.builder().add(cmdLineOptions).add(installSettings).build();
	}

	/**
	 * Get the list of all install companent providers
	 * @param types     The java reflections
	 * @param instances The java instances
	 * @return the list of install component providers
	 */
	private Map<String, InstallationProvider> getInstallProviders(TypeReflections types, InstanceLocator instances) {
		
		ImmutableMap.Builder<String, InstallationProvider> installProviderMap = Immutables.maps().builder();
		
		// Get all providers that implement InstallerProvider
		Set<TypeReflection<? extends InstallationProvider>> installProvTypes = types
				.<InstallationProvider>selectType(TypeQualifier.provides(InstallationProvider.class));
		
		for (TypeReflection<? extends InstallationProvider> t : installProvTypes) {
			InstallationProvider installProvider = t.instantiator().<InstallationProvider>load(instances);
			log.fine("Name=" + installProvider.getClass().getName() + " simple=" + installProvider.getClass().getSimpleName());
			// Providers are keyed by their full class name. INSTALL_CLASS_KEY must match that name
			// for the install provider to be found.
			installProviderMap.add(installProvider.getClass().getName(), installProvider);
		}
		return installProviderMap.build();
	}

	/**
	* Get user secrets
	* @param request        The request
	* @param installType    The installer type
	* @return The user secrets
	* @throws Exception The exception
	*/
	private SecureConfiguration getUsersSecret(CommandLineInterface.Request request, InstallType installType) throws Exception {
		// With password-stdin the secrets are read from standard input and output instead of the
		// system console, which allows piped passwords when no console is attached.
		boolean useStdin = request.option("password-stdin").isPresent();
		Secrets secrets = Secrets.getInstance();
		CommandConsole console = useStdin ? CommandConsole.using(secrets, request.system().in(), request.system().out())
				: CommandConsole.using(secrets, request.system().console());

		// Get Secrets from user
		SecureConfiguration usersMap = UsersSecret.builder(console, request.log())//
				.commandOptions(request.options())//
				.installerType(installType)//
				.build()//
				.getUsersSecret();
		return usersMap;
	}
}
