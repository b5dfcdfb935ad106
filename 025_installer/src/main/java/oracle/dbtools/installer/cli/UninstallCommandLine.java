/*
 * Provides the "uninstall" command, which is assembled from every InstallationProvider found at
 * construction, each keyed by its class name. Each execute call builds a fresh command definition
 * to which every provider adds its own options. The handler then reads the options and asks each
 * provider to validate them. After that it picks interactive mode, where providers prompt in turn,
 * or silent mode, where settings are resolved from the options plus user secrets. Both modes pass
 * the final settings to Installer.builder(...).build(). Handler failures become an error status,
 * and execute rethrows them.
 */
package oracle.dbtools.installer.cli;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.Installer;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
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

@Provides
@Command(
	    name = UninstallCommandLine.UNINSTALL_COMMAND,
	    description = @TranslatableText(
	            type = InstallCommandLineMessages.class,
	            id = "UNINSTALL_DESCRIPTION"
	    ),
	    processArgs = true
	)
public class UninstallCommandLine implements CommandProvider {
    
    private final Map<String, ConfigurationSetting> settings;
    /**
     * Keyed by each provider's runtime class name, which is how INSTALL_CLASS_KEY picks one
     * provider out.
     */
    private final Map<String, InstallationProvider> providers;
    private final ConfigurationContext configurationContext;
    private final Log log;
    private final SystemState system;
    /**
     * Class name of the provider whose prompted answers supply a "config" default to the providers
     * prompted after it.
     */
    private static final String INSTALL_CLASS_KEY = "oracle.dbtools.installer.cli.Install";
    public static final String UNINSTALL_COMMAND = "uninstall";
    
    @Inject
    UninstallCommandLine(@Named("commandlinelog") final Log log, final SystemState system, final ConfigurationContext configurationContext,  
    					TypeReflections types, InstanceLocator instances) {
        this.log = log;
        this.system = system;
        // The context is refreshed with ensureLatest once, at construction, and its folder is
        // later used as the default "config" option.
        this.configurationContext = configurationContext.ensureLatest();
        this.providers = getProviders(types, instances);
                
        Map<String, ConfigurationSetting> settings = types.singletons()
				.qualifiedInstances(ConfigurationSetting.class).stream()
				.collect(Collectors.toMap(q -> q.qualifier().name(), q -> q.get(), (setting1, setting2) -> setting1, TreeMap::new));
        this.settings = settings;
    }
    

    @Override
    public int execute(final Iterable<String> args) throws Exception {

		final ShellCommand shell = ShellCommand.from(system);
        // Rebuilt on every call because the provider instances contribute options to the
        // definition.
        final CommandLineInterface uninstallCLI = getUninstallCLI();
        final CommandLineInterface.ExitStatus exitStatus;
        final CommandLineInterface.Instance cli =  uninstallCLI.shell(shell).onInvoke(UNINSTALL_COMMAND).call(this::uninstall);
        exitStatus = cli.command(UNINSTALL_COMMAND).execute(log, system, args);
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
    
    private CommandLineInterface.ExitStatus uninstall(final CommandLineInterface.Request request) {    			
    	request.log().fine("uninstall request: " + request.toString());
    	if (request.isHelpOptionPresent()) return request.usage();
    	request.checkArgsIsEmpty();		
		try {
			//read command line options specified
			final SecureConfiguration cmdLineOptions = getSpecifiedOptions(request);       		            

			//allows the installers to validate the options
			if (!validOptions(cmdLineOptions)) {
				throw new InstallerException(InstallCommandLineMessages.get("ERR_INVALID_OPTION"));
			}

			//interactive or silent uninstall
			final boolean interactive = isInteractive(request, cmdLineOptions);			
			if (interactive) {
				interactiveUninstall(request, cmdLineOptions);
			} else {
				silentUninstall(request, cmdLineOptions);
			}
			return request.ok();
		} catch (final Exception e) {            	
			return request.error(e);
		} 
    }
    
    private CommandLineInterface.ExitStatus interactiveUninstall(final CommandLineInterface.Request request, 
    		final SecureConfiguration uninstallOptions) throws Exception
    {
		final ConfigurationMap.Builder allSettings = ConfigurationMap.builder();
		SecureConfiguration defaultValues  = uninstallOptions;

    	 //allows each of the installers to display additional questions	
		for (final String key : providers.keySet()) {
			final InstallationProvider installProvider = providers.get(key); 
			final SecureConfiguration installProviderSettings = installProvider.prompts(InstallType.UNINSTALL, defaultValues, settings);
			allSettings.add(installProviderSettings);			
			if (INSTALL_CLASS_KEY.equals(key)) {
				defaultValues = getDefaultValues(uninstallOptions, installProviderSettings);
			}
		};
        final SecureConfiguration uninstallSettings = allSettings.build();       
        request.log().fine("\nDisplay all the interactive settings");
		for (final String key : uninstallSettings.toMap().keySet()) { 
			// Values of keys ending in ".password" are masked so secrets never reach the fine log.
			final String value = key.endsWith(".password") ? "******" : (String)uninstallSettings.get(key);
			request.log().fine("Settings key= " + key + " value= " + value);
		}
		Installer.builder(request.log(), uninstallSettings).build();
		return request.ok();
	}
    

	private CommandLineInterface.ExitStatus silentUninstall(final CommandLineInterface.Request request, 
    		final SecureConfiguration uninstallOptions) throws Exception
    {
		//read the user secrets
		final SecureConfiguration userMap = getUsersSecret(request);
		// Command-line options are merged with the user secrets read from the console or stdin
		// before InstallNonInteractive resolves the uninstall settings.
		ConfigurationMap.Builder allOptions = ConfigurationMap.builder().add(uninstallOptions).add(userMap);
		final CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());
		//resolve the uninstall settings from the options
		final InstallNonInteractive installNonInteractive =  InstallNonInteractive.builder(console, log).cmdOptions(allOptions.build()).installType(InstallType.UNINSTALL).build();
		final SecureConfiguration installSettings = installNonInteractive.uninstallCmdOptions();
		
		request.log().fine("\n Silent install settings");
		for (final String key : installSettings.toMap().keySet()) {
			final String value = key.endsWith(".password") ? "******" : (String)installSettings.get(key);
			request.log().fine("Settings key=" + key + " value=" + value);
		}
		
		// A resolved "installer" value of "skip" ends with success without building the Installer.
		if ("skip".equals(installSettings.get("installer"))) {
			return request.ok();
		}
		Installer.builder(request.log(),installSettings).build();
		return request.ok();
	}
	
	/**
	 * Scans every known install option and keeps those given a value. A missing "config" defaults
	 * to the context folder's absolute path, so with no options at all the result is just
	 * {config}.
	 */
	private SecureConfiguration getSpecifiedOptions(final CommandLineInterface.Request request) {
    	//loads the command line options specified
    	final ConfigurationMap.Builder options = ConfigurationMap.builder();
    	for (final String key: InstallOptions.OPTIONS) {
    		final String value = request.option(key).as(String.class);
    		if (value != null) {
        		options.add(key, value);
        		request.log().fine("command line options - Key: " + key + " Value: " + value);    			
    		}
    	}
    	if (options.build().containsKey("config") == false && configurationContext.folder() != null) {
    		options.add("config", configurationContext.folder().toAbsolutePath().toString());
    	}
    	return options.build();
    }
      
	private CommandLineInterface getUninstallCLI() { 
		CommandLineInterface.Definition definition = CommandLine.cli()
				.modify()
                .startCommand(UNINSTALL_COMMAND, InstallCommandLineMessages.from("UNINSTALL_DESCRIPTION"));

        //allows the target installers to add additional command line options
		for (final String i : providers.keySet()) {
			final InstallationProvider installProvider = providers.get(i); 
			// Each provider registers its uninstall-specific options on the shared definition
			// before it is closed.
			installProvider.getCommandLineOptions(InstallType.UNINSTALL, definition);
		}
        definition = definition.endCommand();
        return definition.build();
	}
	
	/**
	 * Starts false and stops at the first provider that rejects the options. With no providers
	 * registered the result stays false, so the uninstall is refused.
	 */
	private boolean validOptions(final SecureConfiguration options) throws Exception {
		boolean valid = false;
		
        for (final String key:providers.keySet()) {
        	InstallationProvider installProvider = providers.get(key);
        	valid = installProvider.validOptions(options);
        	if (!valid) {
        		break;
        	}
        }
        return valid;    
	}
    
	/**
	 * Returns a new map of the prompted "config" plus the command-line options when the prompted
	 * settings hold a non-null "config"; otherwise it returns the command-line options unchanged,
	 * including when the settings are null or empty.
	 */
	private SecureConfiguration getDefaultValues(final SecureConfiguration cmdLineOptions, final SecureConfiguration uninstallSettings) {
		SecureConfiguration defaultMap = null;
		if (uninstallSettings != null && !uninstallSettings.isEmpty()) {
			if (uninstallSettings.containsKey("config")) {
				final String config = uninstallSettings.get("config");
				if (config != null) {
					defaultMap = ConfigurationMap.builder().add("config", config).add(cmdLineOptions).build();
				}
			}
		}
		if (defaultMap == null) {
			return cmdLineOptions;
		}
		return defaultMap;
	}
    
    /**
     * Instantiates every type declared to provide InstallationProvider through the instance
     * locator, keyed by the instance's class name.
     */
    private Map<String, InstallationProvider> getProviders(final TypeReflections types, final InstanceLocator instances) {
    	
    	ImmutableMap.Builder<String, InstallationProvider> installProviderMap = Immutables.maps().builder();
    	Set<TypeReflection<? extends InstallationProvider>> installProvTypes = types.selectType(TypeQualifier.provides(InstallationProvider.class));
    	for (TypeReflection<? extends InstallationProvider> t : installProvTypes) {
    		InstallationProvider installProvider = t.instantiator().load(instances);
    		installProviderMap.add(installProvider.getClass().getName(), installProvider);	
    	};  
    	return installProviderMap.build();
    } 
    
	/**
	 * Example: only "config" set, which is the default from getSpecifiedOptions, gives interactive
	 * mode. "config" plus any other option gives silent mode unless "interactive" or "i" is
	 * present.
	 */
	private boolean isInteractive(final CommandLineInterface.Request request, final SecureConfiguration cmdLineOptions) {
		//-interactive or -i has been specified
		boolean interactive = cmdLineOptions.containsKey("interactive") || cmdLineOptions.containsKey("i") ? true : false;
		if (interactive) {
			return true;
		} else {
			//only -config has been specified
			if (cmdLineOptions.toMap().size() == 1 && cmdLineOptions.containsKey("config")) {
				return true;
			}
		}
		return false;
	}
	
	private SecureConfiguration getUsersSecret(final CommandLineInterface.Request request) throws Exception {
		    	
    	// With "password-stdin" the secrets are read from the process stdin and stdout instead of
    	// the system console.
    	boolean useStdin = request.option("password-stdin").isPresent();
    	Secrets secrets = Secrets.getInstance();
    	CommandConsole console = useStdin ? CommandConsole.using(secrets, request.system().in(), request.system().out())
    									:	CommandConsole.using(secrets, request.system().console());
    	SecureConfiguration usersMap = UsersSecret.builder(console, request.log())
											.commandOptions(request.options())
											.installerType(InstallType.UNINSTALL)
											.build()
											.getUsersSecret();
		return usersMap;
	}

}
