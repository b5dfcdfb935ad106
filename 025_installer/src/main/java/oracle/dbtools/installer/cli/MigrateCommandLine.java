/*
 * Provides the "migrate" command, which turns a legacy configuration into the current
 * configuration layout. execute builds a command tree with a "config" subcommand, runs it against
 * the process shell, and rethrows any failure the run captured. The bare "migrate" handler only
 * prints usage or passes control on to the "config" handler. That handler gathers the options and
 * refuses to go on if the target folder already holds a current configuration, a legacy
 * configuration, or legacy config folders; otherwise it hands the work to InstallMigrate. The
 * target folder is the "config" option, or the injected context's folder when that option is
 * absent.
 */
package oracle.dbtools.installer.cli;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.LocalConfigStructure;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.migrate.InstallMigrate;
import oracle.dbtools.installer.migrate.LegacyConfigStructure;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;

@Provides
@Command(
	    name = "migrate",
	    description = @TranslatableText(
	            type = InstallCommandLineMessages.class,
	            id = "MIGRATE_DESCRIPTION"
	    ),
	    processArgs = true
	)
public class MigrateCommandLine implements CommandProvider {
    /**
     * Every ConfigurationSetting singleton, keyed by its qualifier name and kept sorted by a
     * TreeMap; passed through unchanged to InstallMigrate.
     */
    private final Map<String, ConfigurationSetting> settings;
    /**
     * May be null; every use either null-checks it or only uses it as a fallback.
     */
    private final Path defaultConfigFolder;
    private final Log log;
	private final SystemState system;
	private final StandaloneProvider standaloneProvider;
    
    private static final String CONFIG_SUBCOMMAND = "config";
    private static final String MIGRATE_COMMAND = "migrate";
    private static final String LEGACY_PATH_ARGUMENT = "LEGACY_CONFIG_PATH";

    @Inject
    MigrateCommandLine(@Named("commandlinelog") final Log log, final SystemState system, final ConfigurationContext configurationContext,  
    					TypeReflections types, InstanceLocator instances, StandaloneProvider standaloneProvider) {
        this.log = log;
        this.system = system;
        this.defaultConfigFolder = configurationContext.folder();
        this.settings = types.singletons()
        					.qualifiedInstances(ConfigurationSetting.class).stream()
        					.collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get(), (setting1, setting2) -> setting1, TreeMap::new));
        this.standaloneProvider = standaloneProvider;
    }

	@Override
    public int execute(final Iterable<String> args) throws Exception {
		
		final ShellCommand shell = ShellCommand.from(system);
        if (defaultConfigFolder != null) log.fine("Using configuration folder -> " + defaultConfigFolder.toAbsolutePath());
        
        final CommandLineInterface.ExitStatus exitStatus;        
        // The "migrate" handler runs first for any invocation; it reaches migrateConfig only
        // through request.next() when the "config" subcommand is present.
        final CommandLineInterface.Instance cli =   MIGRATE_CLI.shell(shell).onInvoke(MIGRATE_COMMAND).call(this::migrate)
        												.onInvoke(MIGRATE_COMMAND, CONFIG_SUBCOMMAND).call(this::migrateConfig);    
        exitStatus = cli.command(MIGRATE_COMMAND).execute(log, system, args);
        // A failure inside a handler comes back as part of the exit status rather than as a thrown
        // exception, so it is rethrown here to reach the caller as the original Exception or
        // Error.
        if (exitStatus.error().isPresent()) {
            Throwable t = exitStatus.error().get();
            if (t instanceof Exception) {
                throw (Exception) t;
            } else {
                throw (Error) t;
            }
        }
        return exitStatus.status();
    }

	private CommandLineInterface.ExitStatus migrate(final CommandLineInterface.Request request) {    			
		request.log().fine("migrate command line: " + request.toString());
		// A bare "migrate" with no subcommand or argument shows usage and does not fall through to
		// the subcommand.
		if (request.isHelpOptionPresent() || request.args().isEmpty()) return request.usage();
		return request.next();
    }
    
	private CommandLineInterface.ExitStatus migrateConfig(final CommandLineInterface.Request request) {
		if (request.isHelpOptionPresent()) return request.usage();
		// The positional legacy path is mandatory; without it the request ends with a
		// missing-argument status and nothing is read or checked.
		if (!request.argument(LEGACY_PATH_ARGUMENT).isPresent()) return request.missingArgument(LEGACY_PATH_ARGUMENT);
		
		try {
		request.log().info(InstallCommandLineMessages.format("NONINTERACTIVE_MIGRATE_TITLE", Version.INSTANCE.getProductName()));			
		
			//read command line options specified
			final Path legacyConfigPath = request.argument(LEGACY_PATH_ARGUMENT).as(Path.class);
			final SecureConfiguration specifiedCmdOptions = getSpecifiedOptions(request, CONFIG_SUBCOMMAND );       
			// The legacy path is stored under "legacy-config" so that migrateLegacyConfigurations
			// can read every input from this one map.
			final SecureConfiguration cmdLineOptions = ConfigurationMap.builder().add(specifiedCmdOptions).add("legacy-config", legacyConfigPath.toString()).build();       		            

			final String configFolder = (String) cmdLineOptions.get("config");
			final Path configPath = (configFolder != null) ? Paths.get(configFolder) : defaultConfigFolder;
			// The checks run in this order and each throws before any migration starts, so an
			// existing current configuration is reported before a legacy one or stray legacy
			// folders.
			if (configurationExist(configPath)) {
				throw new IllegalArgumentException(InstallCommandLineMessages.format("ERR_NO_MIGRATE_CONFIG_EXISTS", configPath.toString()));
			}
        //check if legacy config exists
			if (LegacyConfiguration.isConfigured(configPath)) {      	
				throw new IllegalArgumentException(InstallCommandLineMessages.format("ERR_NO_MIGRATE_LEGACY_EXISTS", configPath.toString()));
			}
        		
			final Map<String, Path> legacyPaths = LegacyConfigStructure.getLegacyConfigs(request.log(), configPath);
			// Each legacy folder path found goes on its own line in the error text; for example,
			// two found folders give a two-line list after the message, and the migration stops.
			if (!NullOrEmpty.nullOrEmpty(legacyPaths)) {
				final StringBuilder sb = new StringBuilder();
				for (final String folderName: legacyPaths.keySet()) {
					sb.append(legacyPaths.get(folderName)).append("\n");
				}
				final String errMsg = InstallCommandLineMessages.format("ERR_MIGRATE_CONFIG_FOLDER", configPath.toString(), sb.toString()); 
				throw new IllegalArgumentException(errMsg);
			}
			//validate the options
			if (!validOptions(cmdLineOptions, CONFIG_SUBCOMMAND)) {
				throw new InstallerException(InstallCommandLineMessages.get("ERR_INVALID_OPTION_OR_VALUE"));
			}
			//migrate legacy configurations
			migrateLegacyConfigurations(cmdLineOptions);
			return request.ok();
		} catch (final Exception e) {            	
			return request.error(e);
		} 		   		
	}
	
	/**
	 * Re-derives the target folder, the legacy path (null when absent) and the optional legacy
	 * context from the merged options, and migrates only if InstallMigrate.isMigrateConfigAllowed
	 * agrees.
	 */
	private void migrateLegacyConfigurations(final SecureConfiguration cmdOptions) throws Exception {
		final String configFolder = (String) cmdOptions.get("config");
		final Path configPath = (configFolder != null) ? Paths.get(configFolder) : defaultConfigFolder;
		final String legacyConfig = (String) cmdOptions.get("legacy-config");
		final Path legacyPath = (legacyConfig != null) ? Paths.get(legacyConfig) : null;		
		final String legacyContext = (String)cmdOptions.get("legacy-context");
		final boolean migrate = InstallMigrate.isMigrateConfigAllowed(log, configPath, legacyPath, legacyContext, true, true);
		if (migrate)
		{
			InstallMigrate.builder(log, standaloneProvider)
				.config(configPath)
				.legacyConfig(legacyPath)
				.legacyContext(legacyContext)
				.checkConfigFolder(false)
				.using(settings)
				.build()
				.migrateLegacyConfigurations();
		}
	}
	
	/**
	 * True when the folder holds either a pool configuration or a global configuration.
	 */
	private boolean configurationExist(Path configPath) {
		if (LocalConfigStructure.isPoolConfigured(configPath) || LocalConfigStructure.isGlobalConfigured(configPath)) {
			return true;	
		} else {
			return false;
		}		
	}
	
	/**
	 * Copies only options that were given a value, picking the option set by subcommand name; if
	 * "config" was not given and a default folder exists, its absolute path is added, so later
	 * code normally finds "config" set.
	 */
	private SecureConfiguration getSpecifiedOptions(final CommandLineInterface.Request request, final String subCommand) {
    	//loads the command line options specified
    	final ConfigurationMap.Builder cmdLineOptions = ConfigurationMap.builder();
    	final Set<String> allOptions = "config".equals(subCommand) ? MigrateOptions.MIGRATE_CONFIG_OPTIONS : MigrateOptions.MIGRATE_PARAMETERS_OPTIONS;
    	for (final String key: allOptions) {
    		final String value = request.option(key).as(String.class);
    		if (value != null) {
    			cmdLineOptions.add(key, value);
				log.fine("getSpecifiedOptions, key=" + key + " value="+ value);
    		}
    	}
    	if (cmdLineOptions.build().containsKey("config") == false && defaultConfigFolder != null) {
    		cmdLineOptions.add("config", defaultConfigFolder.toAbsolutePath().toString());
    		log.fine("Adding command line options - Key: " + "config" + 
    				" Value: " + defaultConfigFolder.toAbsolutePath().toString());
    	}
    	return cmdLineOptions.build();
    }
    
    private boolean validOptions(final SecureConfiguration cmdOptions, final String subCommand) throws Exception {
    	//no additional validation is done here
    	return true;
    }
	
    /**
     * Declares "migrate" with a nested "config" subcommand that takes the legacy path as a
     * positional argument and an optional string "legacy-context" option.
     */
    private static final CommandLineInterface MIGRATE_CLI = CommandLine.cli()
            .modify()
            .startCommand(MIGRATE_COMMAND, InstallCommandLineMessages.from("MIGRATE_DESCRIPTION"))
                .startCommand(CONFIG_SUBCOMMAND, InstallCommandLineMessages.from("MIGRATE_CONFIG_DESCRIPTION"))
                	.argument(CommandLineInterface.Argument.builder(LEGACY_PATH_ARGUMENT, InstallCommandLineMessages.from("DESCRIP_MIGRATE_SOURCE_CONFIG_OPTION")))
                	.option(CommandLineInterface.Option.builder("legacy-context", InstallCommandLineMessages.from("DESCRIP_MIGRATE_CONTEXT_OPTION"), OptionArguments.STRING))
                .endCommand()
            .endCommand()
            .build();    

}
