package oracle.dbtools.cmdline;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandConsoleRecording;
import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.app.ApplicationLifeCycle;
import oracle.dbtools.common.di.ServiceSet;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigSource;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ConfigurationSourceNotFoundException;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.entrypoint.EntryPointSink;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * Provides access to a command-line interface, handling execution and invocation of commands.
 */
public class CommandLine {
	private final Consumer<CommandLineInterface.ExitStatus> onExit;
	private final List<String> prefixCommands;
	private final Services.Builder services;
	private final SystemState system;

	private CommandLine(SystemState system, Services.Builder services, List<String> prefixCommands, Consumer<CommandLineInterface.ExitStatus> onExit) {
		this.system = system;
		// Every dispatch reuses this builder, so the system state and the Dispatcher type are
		// registered once here rather than per request.
		this.services = services.set(SystemState.class, system).add(Dispatcher.class);
		this.prefixCommands = prefixCommands;
		this.onExit = onExit;
	}

	public void execute(Iterable<String> args) throws Exception {
		// Prefix commands go first so that builder defaults precede the caller's arguments, e.g.
		// prefix ["config"] with args ["list"] gives ["config", "list"].
		List<String> completeArgs = new ArrayList<>(prefixCommands);
		Iterables.add(completeArgs, args);

		ShellCommand shell = ShellCommand.from(system);
		CommandLineInterface.Instance cli = cli().shell(shell).onInvoke().call(this::dispatch);

		EntryPointSink sink = EntryPointSink.using(system);
		Log log = new LogPipe(system.clock(), sink);
		ProductHome productHome = ProductHome.of(system);
		// Arguments are checked against the product home before parsing, and only the validated
		// list reaches the grammar.
		List<String> validatedArgs = productHome.validate(completeArgs);

		CommandLineInterface.ExitStatus exitStatus = cli.execute(log, system, validatedArgs);

		// The exit callback runs only when execute returns normally; an exception thrown earlier
		// skips it.
		onExit.accept(exitStatus);
	}

	public void execute(String... args) throws Exception {
		execute(Arrays.asList(args));
	}

	/**
	 * Modifies this command line interface, returning a builder being able to mutate it. Creating and installing a new type of local services on the way.
	 *
	 * @return the created builder, pre-configured like this command-line interface.
	 */
	public Builder modify() {
		// The services are built and then reopened, so changes made through the returned builder
		// do not alter this instance's builder.
		return new Builder(system, services.build().modify()).onExit(onExit);
	}

	/**
	 * Handles dispatching of requests to the appropriate command provider.
	 */
	private CommandLineInterface.ExitStatus dispatch(CommandLineInterface.Request request) {
		// The application context is closed when dispatch ends, even when the command fails.
		try (ApplicationContext appContext = prepareApplicationContext(request, services)) {
			ConfigurationContext ctx = appContext.services().acquire(ConfigurationContext.class);

			ConfigSource configSource = getConfigSource(request, system);
			String configOCID = getConfigOCID(request, system);

			if(showHeadings(request)) {
				system.console().println(banner(ctx.folder(), configSource, configOCID));
			}

			Log log = appContext.services().acquire(TypeQualifier.named(Log.class, "commandlinelog"));
			CommandLineInterface.ExitStatus status = appContext.services().acquire(Dispatcher.class).execute(request.using(log));
			return status;
		} catch (Exception e) {
			// Any failure, including configuration or banner errors, becomes an error exit status
			// instead of propagating.
			return request.error(e);
		}
	}

	private static ConfigSource getConfigSource(CommandLineInterface.Request request, SystemState system) {
		// The --source option takes precedence over the config.source system property; matching is
		// case-insensitive through upper-casing.
		String providedConfigSource = request.option("source").orElse(system.getProperty("config.source")).as(String.class);
		ConfigSource configSource = ConfigSource.UNKNOWN;
		try {
			if(providedConfigSource != null){
				configSource = ConfigSource.valueOf(providedConfigSource.toUpperCase());
			}
		} catch (IllegalArgumentException e) {
			// An unrecognised source name is reported as a missing configuration source, not as
			// the raw enum lookup error.
			throw new ConfigurationSourceNotFoundException(Version.INSTANCE);
		}
		return configSource;
	}

	private static String getOCIProfile(CommandLineInterface.Request request, SystemState system) {
		return request.option(PROFILE).orElse(system.getProperty("oci.profile")).as(String.class);
	}

	private static String getConfigOCID(CommandLineInterface.Request request, SystemState system) {
		// Lookup order is the --ocid option, then the ocid system property, then the ORDS_OCID
		// environment variable, then a scan of the raw arguments.
		return request.option("ocid")
				.orElse(system.getProperty("ocid"))
				.orElse(System.getenv(CONFIG_OCID_ENV_VAR))
				.orElse(getConfigOCID(request))
				.as(String.class);
	}

	/* Scans the raw arguments for the value following the --ocid option.*/
	private static String getConfigOCID(CommandLineInterface.Request request) {
		List<String> args = request.args();
		for (int i = 0; i < args.size(); i++) {
			// A trailing --ocid with no following value is ignored, and the scan returns null.
			if("--ocid".equals(args.get(i)) && i + 1 < args.size()){
				return args.get(i + 1);
			}
		}
		return null;
	}

	private ApplicationContext prepareApplicationContext(CommandLineInterface.Request request, Services.Builder scopeBuilder) throws IOException {
		SystemState system = request.system();
		EntryPointSink sink = EntryPointSink.using(system);
		sink.inject(scopeBuilder);

		LogPipe log = new LogPipe(sink.context().clock(), sink);
		CommandConsole console = console(request);
		ConfigurationContext conf = configurationContext(log, request);
		ShellCommand shellCommand = ShellCommand.from(system);

		ServiceSet services = scopeBuilder.services();
		// Application life cycle services are dropped from this command scope, so they are not
		// started for a command run.
		ServiceSet withoutApplicationLifeCycles = services.modify().ignore(ApplicationLifeCycle.class).build();
		// These bindings are set after the life cycle filter, so the per-request console, logs and
		// streams replace any earlier values.
		scopeBuilder.services(withoutApplicationLifeCycles)
				.set(SystemState.class, system)
				.set(CommandConsole.class, console)
				.set(Console.class, system.console())
				.set(ShellCommand.class, shellCommand)
				.set(Log.class, log)
				.set(TypeQualifier.named(Log.class, "commandlinelog"), new CommandLineLog(console, log))
				.set(TypeQualifier.named(Appendable.class, "stdout"), system.out())
				.set(TypeQualifier.named(Appendable.class, "stderr"), system.err());

		ApplicationContext appContext = new ApplicationContext(conf, scopeBuilder);
		return appContext;
	}

	/**
	 * Returns the command-line grammar this class supports. The command-line interface returned can be used to validate args passed to the main method.
	 */
	public static CommandLineInterface cli() {
		return CLI;
	}

	/**
	 * Default main method making use of the default entry point grammar.
	 *
	 * @param args command-line arguments.
	 * @throws Exception    indicates unhandled errors.
	 */
	public static void main(String... args) throws Exception {
		SystemState system = SystemState.using(Text.reader(System.in), System.out, System.err, args);
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		Services.Builder services = ApplicationContext.using(classLoader);
		// The exit callback ends the JVM on an error or on a non-zero status; a zero status
		// returns normally.
		CommandLine commandLine = using(system).services(services).onExit((status) -> {
			CommandLineLog commandLineLog = getCommandLineLog(system);

			try {
				if (status.error().isPresent()) {
					Throwable error = status.error().get();
					String localizedMsg = error.getLocalizedMessage();
					// Errors with no message still print a fixed hint rather than "null".
					commandLineLog.severe(localizedMsg == null ? UNKNOWN_ERROR : localizedMsg);
					if (system.getVerbosity()==SystemState.Verbosity.FULL) {
						// The full throwable, with its stack, is logged only at FULL verbosity.
						commandLineLog.severe(error);
					}

					System.exit(status.status());
				} else {
					int exitStatus = status.status();
					if (exitStatus != 0) {
						//exit code from command execution
						System.exit(exitStatus);
					}
				}
			} catch (Exception e) {
				// Any failure while reporting the exit status still ends the process with status
				// 1.
				commandLineLog.severe(e.getLocalizedMessage());
				//failed to parse log message or failed to log
				System.exit(1);
			}

		}).build();
		try {
			commandLine.execute(args);
		} catch (Exception e) {
			CommandLineLog consoleLog = getCommandLineLog(system);
			consoleLog.severe(e.getLocalizedMessage());
			// Exceptions escaping execute itself bypass the exit callback and always exit with 1.
			System.exit(1);
		}
	}

	private static CommandLineLog getCommandLineLog(SystemState system) {
		EntryPointSink sink = EntryPointSink.using(system);
		Log log = new LogPipe(system.clock(), sink);
		return new CommandLineLog(system.console(), log);
	}

	/**
	 * Returns a builder used to construct a new command line interface used by an application.
	 *
	 */
	public static Builder using(SystemState system) {
		return new Builder(system, null);
	}

	private static ConfigurationContext configurationContext(Log log, CommandLineInterface.Request request) throws WalletException, IOException {
		SystemState system = request.system();
		// System properties are installed as configuration overrides before the location and
		// source are applied.
		ConfigurationContext.Builder conf = ConfigurationContext.builder().override(ConfigurationMap.from(system.getProperties()));

		URI uri = configUri(log, request);
		conf.using(uri);
		ConfigSource configSource = getConfigSource(request, system);
		conf.configSource(configSource);
		String profile = getOCIProfile(request, system);
		conf.profileName(profile);
		String configOCID = getConfigOCID(request, system);
		conf.configOCID(configOCID);

		Path walletPath = request.option("wallet").orElse(system.getProperty("config.wallet")).as(Path.class);
		// A wallet is read only when --wallet or config.wallet is given; a read failure propagates
		// as WalletException.
		if (walletPath != null) {
			Wallet globalWallet = Wallet.read(walletPath);
			conf.wallet(globalWallet);
		}

		TextSecret secrets = request.option("secrets")
				.as(TextSecret.class);
		if (secrets != null) {
			conf.override("secrets-folder", new SecretImpl(secrets));
		}

		return conf.build();
	}

	// Determine the config URI
	// First consider the --config option otherwise get the default.
	// In this case we look for an environment variable (ORDS_CONFIG).
	// Next we look at a system property config.url
	// If the config url is still not resolved the current folder is assumed
	public static final String CONFIG_OCID_ENV_VAR = "ORDS_OCID";
	private static final String CONFIG_ENV_VAR = "ORDS_CONFIG";
	private static final String CONFIG_URL_PROP = "config.url";
	public static final String PROFILE = "profile";

	private static URI configUri(Log log, CommandLineInterface.Request request) throws IOException{

		SystemState system = request.system();
		URI uri = null;
		// Use the --config option if specified to obtain the config uri
		uri = request.option("config").as(URI.class);
	
		if (uri != null) {
			log.fine(CommandMessages.format("CONFIG_USE_OPTION", uri.getPath()));
			// Check the environment variable
		} else {
			uri = getConfigEnvVariable(log, system);
			// Look at the config.url system property.
			if(uri == null){

				uri = getConfigSystemProperty(log, system);
			}
		}
		if (uri == null) {
			// Fall back to the development examples folder or the current folder
			String location = null;
			CodeSource codeSource = CommandLine.class.getProtectionDomain().getCodeSource();
			URL codeLocationURL = codeSource == null ? null : codeSource.getLocation();
			URI codeLocation = codeLocationURL == null ? null : URIs.create(codeLocationURL.toExternalForm());
			// When the classes load from a target/classes directory, the examples configuration
			// folder three levels up is used instead of the working directory.
			if (codeLocation != null && codeLocation.toASCIIString().indexOf("target/classes")!=-1) {
				// Running in development (relative to target/classes)
				URI defaultDevLocation = codeLocation.resolve("../../../examples/confs/ords-app");
				location = defaultDevLocation.getPath();
			}

			if (location == null) {
				// The working directory fallback is normalised to a path, so "." never appears in
				// the logged location.
				location = system.getPath(".").toUri().normalize().getPath().toString();
			} 
			log.fine(CommandMessages.format("CONFIG_USE_CWD", location));
			uri = URIs.create(location);
		}

		// Check the config location is not just off the product e.g. <product>/config/
		ProductHome where = ProductHome.of(SystemState.getInstance());
		Path parent = where.productHome().toAbsolutePath();
		final PathURIs uris = PathURIs.using(system.fileSystem());
		URI parentUri = parent.toUri();
		Optional<Path> optParentPath = uris.of(parentUri);
		if(optParentPath.isPresent()) {
		    final Path parentPath = optParentPath.get(); 
			final Optional<Path> optChildPath = uris.of(uri);
			if( optChildPath.isPresent() ) {
				final Path childPath = optChildPath.get().toAbsolutePath();
				log.fine("configUri(), childPath=" + childPath + " parentPath=" + parentPath); //$NON-NLS-1$ //$NON-NLS-2$
				// A configuration folder inside the product home only produces a warning; the URI
				// is still returned.
				if (childPath.startsWith(parentPath)) {
					log.warning(CommandMessages.format("CONFIG_FLDR_IN_PRODUCT_FOLDER", childPath));
				}
			}
		}

		return uri;
	}

	// Look at the environment variable ORDS_CONFIG to obtain the config uri if set
	private static URI getConfigEnvVariable(Log log, SystemState system) throws IOException {
		String configEnvVar = system.getenv().get(CONFIG_ENV_VAR);
		if (configEnvVar != null) {
			URI uri = URIs.create(configEnvVar);
			log.fine(CommandMessages.format("CONFIG_USE_ENV_VAR", uri.getPath(), CONFIG_ENV_VAR));
			return uri;
		}
		return null;
	}

	// Use the config.url system property to obtain the config uri if set
	private static URI getConfigSystemProperty(Log log, SystemState system) throws IOException {
		String configLoc = system.getProperty(CONFIG_URL_PROP);
		if(configLoc != null) {
			final URI uri = URIs.create(configLoc);
			if(uri !=null) {
				log.fine(CommandMessages.format("CONFIG_USE_SYS_PROP", uri.getPath(), CONFIG_URL_PROP));
				return uri;
			}
		}
		return null;
	}

	/**
	 * Obtains the console to use for this command invocation. Will use the recording if currently available, the recording is free to emit errors,
	 * prompt and confirm output to the caller other output must still be managed.
	 */
	private CommandConsole console(CommandLineInterface.Request request) throws IOException {
		Path recording = recording(request);
		if (recording != null) {
			// A recorded console script replaces interactive input, while ordinary output still
			// goes to the request's output.
			return CommandConsole.using(CommandConsoleRecording.read(system.secrets(), recording)).modify().output(request.out()).build();
		}

		Console console = system.console();
		// Without a console, an empty reader is used, so any prompt sees immediate end of input
		// instead of blocking.
		if (console == null) return CommandConsole.using(system.secrets(), new StringReader(""), request.out());
		return CommandConsole.using(system.secrets(), console);
	}

	/* Path of a recorded console script supplied through the --automated option, if any.*/
	private Path recording(CommandLineInterface.Request request) {
		Path path = request.option(AUTOMATED_INSTALL_OPTION).as(Path.class);
		return path;
	}

	private String releaseType() {
		return CommandMessages.get("PRODUCTION");
	}

	private String banner(Path configFolder, ConfigSource configSource, String configOCID) throws IOException {
		DateTimeFormatter dateTimeFmt = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss yyyy");
		DateTimeFormatter yearFmt = DateTimeFormatter.ofPattern("yyyy");

		LocalDateTime localDateTime = LocalDateTime.now();
		String currDateTime = localDateTime.format(dateTimeFmt);
		String currYear = localDateTime.format(yearFmt);
		String prodAbbrev = Version.INSTANCE.getProductAbbreviation().toUpperCase();
		String fullVersion = Version.INSTANCE.getVersion();
		String versionYyQtr = fullVersion.substring(0, fullVersion.indexOf(".", 4));

		String bannerHeader = CommandMessages.format("BANNER_HEADER", prodAbbrev, versionYyQtr, releaseType(),
				currDateTime);
		String bannerCopyRight = CommandMessages.format("BANNER_COPYRIGHT", currYear);
		String configHdr = CommandMessages.get("CONFIGURATION");

		String configPath = null;
		// A local folder takes priority; otherwise the label shows the configuration source: ETCD,
		// then a non-empty OCID, then remote.
		if (configFolder != null) {
			final PathURIs pathUris = PathURIs.using(system.fileSystem());
			URI uri = configFolder.toUri();
			Optional<Path> optPath = pathUris.of(uri);
			if(optPath.isPresent()) {
			    // The normalised path is shown when the URI maps to this file system; otherwise
			    // the folder's own string form is used.
			    configPath = optPath.get().normalize().toString();
			}else {
				configPath = configFolder.toString();
			}
		} else if (configSource.equals(ConfigSource.ETCD)) {
			configPath = "ETCD Configuration";
		} else if (configOCID != null && !configOCID.isEmpty()) {
			configPath = "OCI Instance Configuration";
		} else {
			configPath = "Remote Configuration";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(NEW_LINE).append(bannerHeader).append(NEW_LINE).append(NEW_LINE);
		sb.append(bannerCopyRight).append(NEW_LINE).append(NEW_LINE);
		sb.append(configHdr).append(NEW_LINE).append("  ").append(configPath).append(NEW_LINE);
		return sb.toString();
	}

	/**
	 * Returns false when a config command is run with the --quiet option, so that the banner is not printed.
	 */
	private boolean showHeadings(CommandLineInterface.Request request) {
		List<String> args = request.args();
		// With two or fewer arguments the banner is always shown, so "config --quiet" alone still
		// prints it.
		if (args == null || args.size() <= 2) {
			return true;
		}

		String cmd = args.get(0);
		if ((cmd != null) && (cmd.equals("config")) && (args.contains("--quiet")) ) {
			return false;
		}

		return true;
	}

	private static final String _PRODUCT = Version.INSTANCE.getProductName();

	private static final String AUTOMATED_INSTALL_OPTION = "--automated";
	private static final String _VERSION = "version";
	private static final int ERROR = 1;


	private static final String UNKNOWN_ERROR = "Unknown error: Run at log level fine to see error";

	//tag::entryPoint[]
	private static final CommandLineInterface CLI = CommandLineInterface.rootCommand(CommandMessages.from("PRODUCT_ENTRYPOINT_DESCRPTION", _PRODUCT))
			.option(CommandLineInterface.Option.builder("config", CommandMessages.from("CONFIG_OPTION", _PRODUCT), OptionArguments.FOLDER))
			.option(CommandLineInterface.Option.builder("debug", CommandMessages.from("DEBUG_OPTION", "--verbose")))
			.option(CommandLineInterface.Option.builder("java-options", CommandMessages.from("JAVA_OPTIONS_OPTION"), OptionArguments.JAVA_OPTIONS))
			.option(CommandLineInterface.Option.builder("help", CommandMessages.from("HELP_OPTION")).abbrev("h"))
			.option(CommandLineInterface.Option.builder("verbose", CommandMessages.from("VERBOSE_OPTION", _PRODUCT)).abbrev("v"))
			.option(CommandLineInterface.Option.builder(_VERSION, CommandMessages.from("VERSION_OPTION")))
			.option(CommandLineInterface.Option.builder("source", CommandMessages.from("SOURCE_OPTION"), OptionArguments.STRING))
			.option(CommandLineInterface.Option.builder(PROFILE, CommandMessages.from("PROFILE_OPTION"), OptionArguments.STRING))
			.option(CommandLineInterface.Option.builder("ocid", CommandMessages.from("OCID_OPTION"), OptionArguments.CONFIG_OCID))
			.option(option(GlobalOptions.secrets(), OptionArguments.FOLDER))
			.option(option(GlobalOptions.timing(), null))
			.option(option(GlobalOptions.wallet(), OptionArguments.FOLDER))
			.build();
	//end::entryPoint[]

	/* An option of GlobalOptions in the grammar, taking the argument when it has one. */
	private static CommandLineInterface.Option.Builder option(GlobalOption option, CommandLineInterface.Argument argument) {
		return CommandLineInterface.Option.builder(option.name(), option.description(), option.hasArgument() ? argument : null);
	}

	/**
	 * Main handler of commands, which dispatches requests to the appropriate command provider. Parses arguments and figures out which module
	 * should process the remained of arguments and handle other system level arguments.
	 */
	@Provides
	static class Dispatcher {
		private final TypeLocator types;
		private final InstanceLocator instances;

		@Inject
		Dispatcher(TypeLocator types, InstanceLocator instances) {
			this.types = types;
			this.instances = instances;
		}

		CommandLineInterface.ExitStatus execute(CommandLineInterface.Request request) throws Exception {
			// Help and version are checked before the command name, so they win over any command
			// given alongside them.
			if (request.isHelpOptionPresent()) return usage(request);
			if (request.option(_VERSION).isPresent()) {
				return version(request);
			}

			if(request.option("verbose").isPresent()) {
				request.system().setVerbosity(SystemState.Verbosity.FULL);
			}
			String command = Iterables.first(request.args());
			if (command == null) return usage(request);

			// Retired command names print usage instead of reporting an unknown command.
			if (LEGACY_COMMANDS.contains(command)) return usage(request);

			Map<String, TypeReflection<? extends CommandProvider>> commands = types
					.selectType(TypeQualifier.provides(CommandProvider.class))
					.stream()
					.collect(Collectors.toMap(t -> t.getAnnotation(Command.class).name(), t -> t));

			TypeReflection<? extends CommandProvider> commandProviderType = commands.get(command);
			if (commandProviderType != null) {
				CommandProvider commandProvider = commandProviderType.instantiator().load(instances);
				// A provider whose annotation disables argument processing is never run here and
				// falls through to the unknown command error.
				if (commandProviderType.getAnnotation(Command.class).processArgs()) {
					// The command name itself is dropped, so the provider receives only the
					// arguments after it.
					Iterable<String> args = Iterables.subsequent(request.args());
					return CommandLineInterface.ExitStatus.of(request, commandProvider.execute(args));
				}
			}

			throw request.unknown(command);
		}

		private static final Set<String> LEGACY_COMMANDS = Immutables.sets().builder().add(Iterables.iterable(
				"configdir", "help", "http-wallet", "install-legacy", "map-url", "mkstore",
				"oam-config", "orapki", "plugin", "schema", "set-properties", "set-property",
				"setup", "standalone", "static", "user", "validate", "version", "uninstall-legacy"
		)).build();

		private CommandLineInterface.ExitStatus usage(CommandLineInterface.Request request) {
			CommandLineInterface command = withSubCommands(request.command());
			String usage = command.help(Locale.getDefault(), request.shell());
			PrintTrait console = request.out();
			try {
				console.append(usage);
				console.append(NEW_LINE);
				return request.ok();
			} catch (IOException e) {
				return request.error(e);
			}
		}

		private CommandLineInterface withSubCommands(CommandLineInterface command) {
			CommandLineInterface.Definition def = command.modify();
			for (TypeReflection<? extends CommandProvider> type : types.selectType(TypeQualifier.provides(CommandProvider.class))) {
				Command cmd = type.getAnnotation(Command.class);
				String name = cmd.name();
				// Legacy and undocumented commands are left out of the help listing, although
				// undocumented ones can still be dispatched.
				if(!LEGACY_COMMANDS.contains(name) && cmd.documented()) {
					Translatable description = Translatables.valueOf(cmd.description());

					def.startCommand(name, description).endCommand();
				}
			}
			return def.build();
		}

		// Prints the product name and version
		private CommandLineInterface.ExitStatus version(CommandLineInterface.Request request) {
			try {
				PrintTrait console = request.out();
				console.append(Version.INSTANCE.getProductName() + " " + Version.INSTANCE.getVersion());
				console.append(NEW_LINE);
				return request.ok();
			} catch (IOException e) {
				return request.error(e);
			}
		}
	}

	private static final String NEW_LINE = "\n";

	/**
	 * Builder of command line entry points, used to build new {@link CommandLine} instances.
	 */
	public static class Builder {
		private Consumer<CommandLineInterface.ExitStatus> onExit;
		private List<String> prefixCommands;
		private Services.Builder services;
		private SystemState system;

		private Builder(SystemState system, Services.Builder services) {
			this.system = system;
			// A null services builder from using(system) is replaced by a fresh one, so build
			// never receives null.
			this.services = services == null ? Services.builder() : services;
			this.onExit = (e) -> { };
			this.prefixCommands = Collections.emptyList();
		}

		public CommandLine build() {
			return new CommandLine(system, services, prefixCommands, onExit);
		}

		/**
		 * Installs a callback to be notified upon termination of the command-line execution.
		 *
		 * @param onExit an invoked callback notified upon termination.
		 * @return this builder modified to call the installed callback upon termination.
		 */
		public Builder onExit(Consumer<CommandLineInterface.ExitStatus> onExit){
			this.onExit = onExit;
			return this;
		}
		public Services.Builder services() {
			return services;
		}


		public Builder services(Services.Builder services) {
			this.services = services;
			return this;
		}

		public Builder system(SystemState system){
			this.system = system;
			return this;
		}

		/**
		 * Installs default commands to run, which are prefixed to the args passed before being parsed by this command-line interface.
		 *
		 * @param prefixCommands the default commands to prefix before any passed command args.
		 * @return this builder modified to use the default commands before any provided args.
		 */
		public Builder with(Collection<String> prefixCommands){
			// The collection is copied, so later changes to the caller's collection do not affect
			// this builder.
			this.prefixCommands = new ArrayList<>(prefixCommands);
			return this;
		}
		public Builder with(String... prefixCommands){
			return with(Arrays.asList(prefixCommands));
		}
	}
}
