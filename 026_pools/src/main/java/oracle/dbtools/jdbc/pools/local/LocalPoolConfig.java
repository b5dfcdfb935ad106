/*
 * Implements the local pool config command. A static command tree, CONFIG_CLI, declares the
 * subcommands, options and arguments, and execute binds each command path to a private handler
 * that returns an ExitStatus. configureDatabase is bound to the bare config path. It sets the
 * shared poolFolder and quiet fields, then passes control on with request.next(), so the
 * pool-level handlers depend on that state being set in the same run. Handlers read pool values
 * through a LocalPoolLocator over poolFolder and global values through deps.globalSettings(). They
 * check the settings map to decide whether a name is documented, secure or global. Writes go
 * through LocalPoolSettings, the wallet store, deps.remove or UserCredential, and an error carried
 * in the final status is rethrown by execute.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.CommandLineInterface.Argument;
import oracle.dbtools.cmdline.CommandLineInterface.ExitStatus;
import oracle.dbtools.cmdline.CommandLineInterface.Option;
import oracle.dbtools.cmdline.CommandLineInterface.Request;
import oracle.dbtools.cmdline.FormattedLines;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.cmdline.ShellCommand;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.cmdline.io.CommandPromptValue;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.config.db.ValidatedConnectionFactory;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * poolFolder and quiet are instance fields that configureDatabase writes and later handlers read,
 * so concurrent invocations on one instance would share them.
 */
@Provides
@Command(
		name = "config",
		description = @TranslatableText(
				type = JDBCPoolMessages.class,
				id = "LOCAL_POOL_CONFIG_DESCRIPTION"
				),
		processArgs = true)
public class LocalPoolConfig implements CommandProvider {
	/**
	 * Source of the default and base pool folders, the configuration context, the wallet store,
	 * the global settings, a log and removal of global settings. The handlers reach storage
	 * through it.
	 */
	private final LocalPoolConfigDependencies deps;
	private final Log log;
	/**
	 * Folder of the pool the current command acts on. The constructor sets it to the default, and
	 * configureDatabase sets it again on each run. Global settings are found two levels up in a
	 * folder named global: /conf/databases/default gives /conf/global.
	 */
	private Path poolFolder;
	/**
	 * Set from --quiet by configureDatabase. Only getSetting reads it, to suppress the
	 * unknown-setting notice.
	 */
	private boolean quiet;
	/**
	 * Every known ConfigurationSetting, keyed by qualifier name in sorted order. A name missing
	 * here is treated as undocumented, which changes how get, delete and info handle it.
	 */
	private final Map<String, ConfigurationSetting> settings;
	private final SystemState system;

	private static final String CONFIG_COMMAND = "config";
	private static final String ADD_SUBCOMMAND = "add";
	private static final String DELETE_SUBCOMMAND = "delete";
	private static final String GET_SUBCOMMAND = "get";
	private static final String INFO_SUBCOMMAND = "info";
	private static final String LIST_SUBCOMMAND = "list";
	private static final String SECRET_SUBCOMMAND = "secret";
	private static final String SET_SUBCOMMAND = "set";
	private static final String USER_SUBCOMMAND = "user";
	private static final String VERIFY_SUBCOMMAND = "verify";
	
	/**
	 * Option names shared by CONFIG_CLI and the handlers, so the declared names and the looked-up
	 * names stay in step.
	 */
	private static final String DB_POOL_OPTION = "db-pool";
	private static final String GLOBAL_OPTION = "global";
	private static final String QUIET_OPTION = "quiet";
	private static final String SECRET_OPTION = "secret";
	private static final String STDIN_OPTION = "password-stdin";
	private static final String INCLUDE_DEFAULTS_OPTION = "include-defaults";

	/**
	 * Argument names, used both when declaring arguments in CONFIG_CLI and when handlers read them
	 * from the request.
	 */
	private static final String KEY_ARGUMENT = "KEY";
	private static final String NAME_ARGUMENT = "NAME";
	private static final String ROLE_ARGUMENT = "ROLE";
	private static final String SECRET_ARGUMENT = "SECRET";
	private static final String VALUE_ARGUMENT = "VALUE";

	/**
	 * Folder name resolved against the pool folder's grandparent to reach global settings and the
	 * global wallet.
	 */
	private static final String GLOBAL_FOLDER = "global";
	private static final String NEW_LINE = "\n";
	/**
	 * Printed in place of secret values unless get is given --secret. info prints it for every
	 * secure setting.
	 */
	private static final String SECRET_VALUE_MASK = "******";

	/**
	 * BAR marks pool-qualified names such as sales|db.password (see globalSpecialPassword). BAR,
	 * DOT, FORWARD_SLASH and UNDERSCORE are the characters besides letters and digits that
	 * verifySettingName lets through.
	 */
	private static final char BAR = '|';
	private static final char DOT = '.';
	private static final char FORWARD_SLASH = '/';
	private static final char UNDERSCORE = '_';
	
	/**
	 * Use this constructor to build a {@link LocalPoolConfig}
	 * @param log
	 *            a logging instance to pass information to standard out
	 */
	@Inject
	LocalPoolConfig(
			@Named("commandlinelog") Log log, 
			SystemState system, 
			LocalPoolConfigDependencies deps,
			TypeReflections types) {
		this.log = log;
		this.system = system;
		this.deps = deps;
		
		// Gives the pool-level handlers a folder before configureDatabase runs; configureDatabase
		// overwrites it on each run anyway.
		this.poolFolder = deps.defaultPoolFolder();
		
		// Collects every qualified ConfigurationSetting singleton. When two share a qualifier
		// name, the merge function keeps the first. TreeMap sorts the names, so the info listing
		// comes out in alphabetical order.
		Map<String, ConfigurationSetting> settings = 
				types.singletons()
				.qualifiedInstances(ConfigurationSetting.class)
				.stream()
				.collect(
						Collectors.toMap(
								q -> q.qualifier().name(),
								q -> q.get(), 
								(setting1, setting2) -> setting1,
								TreeMap::new));
		this.settings = settings;
		
	}
	
	@Override
	public int execute(Iterable<String> args) throws Exception{
		ShellCommand shell = ShellCommand.from(system);
		// Binds each command path to its handler. The bare config path goes to configureDatabase,
		// whose request.next() passes control down; user forwards to its own nested subcommands
		// the same way.
		CommandLineInterface.Instance cli =
				CONFIG_CLI
				.shell(shell)
				.onInvoke(CONFIG_COMMAND).call(this::configureDatabase)
				.onInvoke(CONFIG_COMMAND, INFO_SUBCOMMAND).call(this::info)
				.onInvoke(CONFIG_COMMAND, GET_SUBCOMMAND).call(this::getSetting)
				.onInvoke(CONFIG_COMMAND, SECRET_SUBCOMMAND).call(this::storeSecret)
				.onInvoke(CONFIG_COMMAND, SET_SUBCOMMAND).call(this::setSetting)
				.onInvoke(CONFIG_COMMAND, LIST_SUBCOMMAND).call(this::listSettings)
				.onInvoke(CONFIG_COMMAND, DELETE_SUBCOMMAND).call(this::removeSetting)
				.onInvoke(CONFIG_COMMAND, VERIFY_SUBCOMMAND).call(this::verifyConnection)
				.onInvoke(CONFIG_COMMAND, USER_SUBCOMMAND).call(this::user)
				.onInvoke(CONFIG_COMMAND, USER_SUBCOMMAND, ADD_SUBCOMMAND).call(this::addUser)
				.onInvoke(CONFIG_COMMAND, USER_SUBCOMMAND, GET_SUBCOMMAND).call(this::getUser)
				.onInvoke(CONFIG_COMMAND, USER_SUBCOMMAND, DELETE_SUBCOMMAND).call(this::removeUser)
				.onInvoke(CONFIG_COMMAND, USER_SUBCOMMAND, LIST_SUBCOMMAND).call(this::listUsers)
				;
		
		// Runs the command tree against the arguments, logging through the injected command-line
		// log.
		ExitStatus status = cli.command(CONFIG_COMMAND).execute(log, system, args);
		// A handler failure carried in the status is rethrown rather than returned as a code, so
		// the caller sees the original exception. A Throwable that is not an Exception is cast to
		// Error.
		if (status.error().isPresent()) {
			Throwable t = status.error().get();
			if (t instanceof Exception) {
				throw (Exception)t;
			}
			throw (Error)t;
		}
		// Without an error, the handler's status code is returned.
		return status.status();
	}

	/**
	 * Bound to the bare config path. It prints usage for --help or when nothing follows, instead
	 * of continuing to a subcommand.
	 */
	private ExitStatus configureDatabase(Request request) {
		if (request.isHelpOptionPresent() || request.args().isEmpty()) {
			return request.usage();
		}
		
		// --db-pool is resolved under poolsFolder, so --db-pool sales gives poolsFolder/sales.
		// Without it the default folder is restored, so a value from an earlier run does not carry
		// over.
		Path database = request.option(DB_POOL_OPTION).as(Path.class);
		if (database == null) {
			this.poolFolder = deps.defaultPoolFolder();
		} else {
			this.poolFolder = deps.poolsFolder().resolve(database);
		}
		// quiet changes only when the option is present. Otherwise it keeps its prior value, which
		// is false on a new instance.
		if (request.option(QUIET_OPTION).isPresent()) {
			this.quiet = request.option(QUIET_OPTION).as(Boolean.class);
		}
		// Hands control to the next handler, which now sees the updated poolFolder and quiet.
		return request.next();
	}
	
	/**
	 * Given a pool location, validates if it is usable and returns the ORDS
	 * version if successful
	 * 
	 * @return ORDS version for a successfull message, error message if failed
	 */
	private ExitStatus verifyConnection(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		// Locator over the selected pool; its name appears in every message below.
		LocalPoolLocator locator = 
				new LocalPoolLocator(deps.configurationContext(), deps.wallets(), null, poolFolder);
		try {
			// Fails early, naming the pool, when the folder is missing, before any connection
			// attempt.
			if (!fileExist(this.poolFolder)) {
				return request.error(
						new Exception(
								JDBCPoolMessages.format("LISTING_POOL_NOT_EXIST", locator.name())));
			}
			// Builds and checks a connection from the pool's own settings. On failure it prints a
			// line naming the pool and returns the factory's error text wrapped in an exception.
			ValidatedConnectionFactory factory = 
					ValidatedConnectionFactory.from(locator.poolSpecificSettings());
			if (!factory.isValid()) {
				request.out().println(
						JDBCPoolMessages.format("ERROR_POOL_CONNECTION", locator.name()));
				return request.error(new Exception(factory.error()));
			}
			request.out().println(JDBCPoolMessages.format("VALID_POOL_CONNECTION", locator.name()));
			
			// A non-null second element means the version lookup failed; otherwise the first
			// element holds the version string.
			Pair<String, Exception> version = 
					ValidatedConnectionFactory.getOrdsVersion(locator.poolSpecificSettings());
			if (version.second() != null) {
				request.out().println(JDBCPoolMessages.from("ERROR_ORDS_VERSION"));
				return request.error(version.second());
			}
			request.out().println(JDBCPoolMessages.format("SUCCESS_ORDS_VERSION", version.first()));
			return request.ok();
		} catch (IOException e) {
			return request.error(e);
		}
	}
	/**
	 * Prints one setting's value. Where the value is read depends on --global, on whether the name
	 * is a documented setting marked global, and on whether it is a pool-qualified password name.
	 */
	private ExitStatus getSetting(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(KEY_ARGUMENT).isPresent()) {
			try {
				String name = request.argument(KEY_ARGUMENT).as(String.class);
				boolean globalOption = request.option(GLOBAL_OPTION).as(Boolean.class);
				// Malformed names are rejected before any file is touched. The exception becomes
				// an error status in the catch below.
				if (!verifySettingName(name)) {
					throw new IllegalArgumentException(JDBCPoolMessages.format("INVALID_SETTING_NAME", name));
				}
				PrintTrait out = request.out();
				LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), 
						deps.wallets(), null, this.poolFolder);
				SecureConfiguration conf = locator.conf();
				// A missing pool folder matters only for pool-level reads; with --global the pool
				// folder need not exist.
				if (!globalOption && !fileExist(this.poolFolder)) {
					throw new PoolFileNotExistException(
							"get",
							name, 
							locator.name(), 
							poolFolder);
				}
				ConfigurationSetting setting = settings.get(name);
				boolean documented = setting != null;
				// if environment global option sits in a global folder
				boolean global = (globalOption || (documented && setting.isGlobal()));
				// The unknown-name notice is skipped for documented names, for pool-qualified
				// passwords and when --quiet was set. It only informs and does not stop the
				// lookup.
				if (!quiet && !documented && !globalSpecialPassword(name)) {
					log.info(JDBCPoolMessages.from(
							"LOCAL_POOL_CONFIG_UKNOWN_SETTING",
							name,
							"ords config info").toString());
				}
				boolean exist = false;
				// Existence is checked in the store chosen by global. Global settings count a name
				// as present when the lookup is non-null; pool settings need an exact name match.
				if (global) {
					exist = deps.globalSettings().getTextOrTextSecret(name)!=null;
				} else {
					exist = settingExist(locator.poolSpecificSettings().propertyNames(), name);
				}
				if (!exist) {
					// The error names the global folder when --global was given, and the pool name
					// and folder otherwise.
					if (globalOption) {
						// Grandparent of the pool folder plus global: /conf/databases/default
						// becomes /conf/global.
						Path globalFolder = this.poolFolder.getParent().getParent().resolve(GLOBAL_FOLDER);
						throw new SettingNotFoundException(
								"get",
								name, 
								globalFolder);
					} else {
						throw new SettingNotFoundException(
								"get",
								name, 
								locator.name(), 
								poolFolder);
					}
				}
				
				boolean secretOption = request.option(SECRET_OPTION).as(Boolean.class); // --secret option
				String value = null;
				// A documented secure setting prints the mask unless --secret is given, in which
				// case the secret is decrypted from the chosen store. A non-secure setting prints
				// its plain value.
				if (documented) {
					if (setting.isSecure()) {
						if (secretOption) {// --secret option
							TextSecret secret = global ?
									deps.globalSettings().getSecret(name)
									: conf.getSecret(name);
							value = SecretsUtil.decryptSecret(secret);
						} else {
							value = SECRET_VALUE_MASK;
						}
					} else {
						value = global ? 
								deps.globalSettings().get(name)
								: conf.get(name);
					}
				} else if (globalSpecialPassword(name)) { // db.password global
					if (secretOption) {// --secret option
						TextSecret secret = deps.globalSettings().getSecret(name);
						value = SecretsUtil.decryptSecret(secret);
					} else {
						value = SECRET_VALUE_MASK;
					}
				} else {  // undocumented setting  
					// For names outside the settings map, --global alone picks the store, since
					// there is no isGlobal flag to consult.
					TextOrTextSecret undocumentedSetting = globalOption ? 
							deps.globalSettings().getTextOrTextSecret(name) 
							: conf.getTextOrTextSecret(name);
					// Only a value held as a secret is assigned here; it is masked unless --secret
					// is given.
					if (undocumentedSetting != null && undocumentedSetting.isSecret()) {
						TextSecret secret = undocumentedSetting.getSecret();
						// given no value found then with decrypted value is null
						String decryptValue = SecretsUtil.decryptSecret(secret);
						if (decryptValue != null) {
							value = secretOption ? decryptValue  // --secret option
								: SECRET_VALUE_MASK;
						}		  
					}
				}
				// A null value still ends in success, just with no output line.
				if (value!=null) {
					out.println(value);
				}
				return request.ok();
			} catch (Exception e) {
				return request.error(e);
			}
		} else {
			return request.missingArgument(KEY_ARGUMENT);
		}
	}
	
	/**
	 * True for names ending in |db.password, such as sales|db.password. Plain db.password has no
	 * bar and gives false, and so does null.
	 */
	private boolean globalSpecialPassword(String name) {
		if(name!=null && name.endsWith(BAR + "db.password")) {
			return true;
		}
		return false;
	}

	/**
	 * With KEY, prints a detail block for one setting. Without it, lists every setting whose
	 * status is not UNDOCUMENTED, with its description. Any failure, including an invalid name,
	 * becomes an error status.
	 */
	private ExitStatus info(Request request) {
		try {
			request.log().fine("info command line: " + request.toString());

			if (request.isHelpOptionPresent()) {
				return request.usage();
			}

			if (request.argument(KEY_ARGUMENT).isPresent()) {
				String name = request.argument(KEY_ARGUMENT).as(String.class);
				if (!verifySettingName(name)) {
					throw new IllegalArgumentException(JDBCPoolMessages.format("INVALID_SETTING_NAME", name));
				}
				LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), 
						deps.wallets(), null, this.poolFolder);
				ConfigurationSetting setting = settings.get(name);
				// A name missing from the map is shown as not sensitive, not global and with no
				// default.
				boolean sensitive = setting == null ? false : setting.isSecure();
				boolean global = setting == null ? false : setting.isGlobal();
				Object defaultValue = setting == null ? null : setting.defaultValue();
				// Label column width starts at 11 and grows to the longest translated label. With
				// a 13-character label, fmt becomes %13s: %s%n and all labels right-align to that
				// column.
				int maxLabelLen = 11;
				String labelSetting = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_SETTING");
				if (labelSetting.length() > maxLabelLen) maxLabelLen = labelSetting.length();
				String labelDescrip = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_DESC");
				// The description falls back to an unknown-setting message when the name is not in
				// the map. It falls back to an undocumented message when the name is in the map
				// but has no description.
				Translatable description = setting == null ? 
						JDBCPoolMessages.from(
								"LOCAL_POOL_CONFIG_INFO_UNKNOWN",
								name)

						:  setting.description() == null ? 
								JDBCPoolMessages.from(
										"LOCAL_POOL_CONFIG_INFO_UNDOCUMENTED",
										name)
								: setting.description();

				if (labelDescrip.length() > maxLabelLen) maxLabelLen = labelDescrip.length();
				// The value comes from global settings only for settings marked global; every
				// other name is looked up in the pool config.
				SecureConfiguration conf = global ? deps.globalSettings() : locator.conf();
				String labelValue = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_VALUE");
				// Secure values are masked here in every case, since info has no --secret option.
				String settingValue = sensitive ? SECRET_VALUE_MASK : conf.get(name);
				if (labelValue.length() > maxLabelLen) maxLabelLen = labelValue.length();
				String labelDefault = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_DEFAULT");
				if (labelDefault.length() > maxLabelLen) maxLabelLen = labelDefault.length();
				String labelSensitive = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_SENSITIVE");
				if (labelSensitive.length() > maxLabelLen) maxLabelLen = labelSensitive.length();
				String labelGlobal = JDBCPoolMessages.get("LOCAL_POOL_CONFIG_INFO_GLOBAL");
				if (labelGlobal.length() > maxLabelLen) maxLabelLen = labelGlobal.length();
				String fmt ="%"+String.valueOf(maxLabelLen)+"s: %s%n";
				// Header line naming the normalized pool folder the detail refers to.
				String poolPath = JDBCPoolMessages.format(
						"LOCAL_POOL_CONFIG_INFO_OVERVIEW",
						this.poolFolder.normalize());
				StringBuilder b = new StringBuilder();
				b.append(NEW_LINE).append(poolPath).append(NEW_LINE);
				b.append(String.format(fmt, labelSetting, name));
				b.append(String.format(fmt, labelDescrip, description.toString(Locale.getDefault()))).append(NEW_LINE);
				// A null value or default is shown as the translated none text through
				// valueOrNone.
				b.append(String.format(fmt, labelValue, valueOrNone(settingValue)));
				b.append(String.format(fmt, labelDefault, valueOrNone(defaultValue)));
				b.append(String.format(fmt, labelSensitive, yesNo(sensitive)));
				b.append(String.format(fmt, labelGlobal, yesNo(global)));
				request.out().println(b.toString());
				return request.ok();
			} else {
				// Listing mode. Each name is left-aligned in a 33-character column, and its text
				// goes through FormattedLines, which was built over the same builder that is
				// printed at the end.
				StringBuilder b = new StringBuilder();
				b.append(JDBCPoolMessages.from("LOCAL_POOL_CONFIG_INFO_SETTINGS"));
				b.append(":\n\n");
				FormattedLines lines = new FormattedLines(b);
				for (Map.Entry<String, ConfigurationSetting> setting : settings.entrySet()) {
					if (setting.getValue().status() != ConfigurationStatus.UNDOCUMENTED) {
						b.append(String.format("%1$-33s", setting.getKey()));
						Translatable description = setting.getValue().description();
						StringBuffer text = new StringBuffer();
						// Deprecated settings get a translated prefix and a space before their
						// description.
						if (setting.getValue().status() == ConfigurationStatus.DEPRECATED) {
							text.append(JDBCPoolMessages.from("DEPRECATED").toString());
							text.append(" ");
						}
						if (description == null) {
							text.append(JDBCPoolMessages.from("NO_DESCRIPTION").toString());
						} else {
							text.append(description.toString(Locale.getDefault()));
						}
						lines.displayFormattedLine(text.toString(), 30);
						b.append(NEW_LINE);
					}
				}
				request.out().println(b.toString());
				return request.ok();
			}
		} catch (Exception e) {
			return request.error(e);
		}
	}

	/**
	 * Delegates listing of the selected pool's settings to ListSettings. --include-defaults is a
	 * presence flag with no value.
	 */
	private ExitStatus listSettings(Request request) {
		if(request.isHelpOptionPresent()) {
			return request.usage();
		}
		
		boolean includeDefaults = request.option(INCLUDE_DEFAULTS_OPTION).isPresent();
		
		try {
			LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), 
					deps.wallets(), null, poolFolder);
			ListSettings.builder(request.log(), request.out())
			.settings(settings)
			.poolLocator(locator)
			.poolFolder(this.poolFolder)
			.showDefaults(includeDefaults)
			.build().list();
			
			return request.ok();
		} catch (Exception e) {
			return request.error(e);
		}
	}

	/**
	 * Removes a secret from a wallet: the global wallet with --global, otherwise the selected
	 * pool's. It is called from removeSetting and prints its own message, so the caller returns
	 * its status directly.
	 */
	private ExitStatus removeSecret(Request request) {
		try {
			LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), 
					deps.wallets(), null, poolFolder);
			String secretName = request.argument(KEY_ARGUMENT).as(String.class);
			boolean globalOption = request.option(GLOBAL_OPTION).as(Boolean.class);
			// Only the exact name db.password takes the specifier path; a pool-qualified password
			// is removed by name.
			boolean isDatabasePassword = "db.password".equals(secretName);
			SecureConfiguration conf = locator.conf();

			Path folder = globalOption ? this.poolFolder.getParent().getParent().resolve(GLOBAL_FOLDER) : this.poolFolder;
			// With no wallet on disk an empty builder is used, so a wallet is still written after
			// the removal.
			Wallet existing = this.deps.wallets().read(folder);
			Wallet.Builder modified = (existing == null) ? Wallet.builder() : existing.modify();
			
			if (isDatabasePassword) {
				// look for a specifier 
				DatabaseSpecifier fromConf = DatabaseSpecifier.from(conf);
				// The specifier comes from the pool config. Failing that, it comes from the
				// wallet's service alias, but only when the wallet has exactly one, since several
				// aliases leave no single choice.
				DatabaseSpecifier specifier = 
						( fromConf == null
								&& existing != null
								&& existing.serviceAliases().size() == 1 ) 
						? DatabaseSpecifier.from(Iterables.first(existing.serviceAliases()))
						: fromConf; 
				
				// Without a specifier the entry is removed by name. With one, the entry for that
				// specifier and user is removed, the user being db.username, or ORDS_PUBLIC_USER
				// when that is unset.
				if (specifier == null) {
					modified.remove(secretName);
				} else {
					String user = conf.get("db.username", "ORDS_PUBLIC_USER");
					modified.remove(specifier, user);
				}
				// The modified wallet is written back in both branches; without the write the
				// removal would not reach storage.
				this.deps.wallets().write(folder, modified.build());
			}else {
				modified.remove(secretName);
				this.deps.wallets().write(folder, modified.build());
			}
			request.out().println(
					JDBCPoolMessages.from("LOCAL_POOL_CONFIG_DELETE_MESSAGE",
							secretName,
							locator.name()));
			return request.ok();			
		} catch (Exception e) {
			return request.error(e);
		}		
	}

	/**
	 * Deletes a setting. Documented secure pool settings and pool-qualified passwords go through
	 * removeSecret. Other pool settings are removed from the pool's config, and global ones
	 * through deps.remove.
	 */
	private ExitStatus removeSetting(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(KEY_ARGUMENT).isPresent()) {
			try {
				String name = request.argument(KEY_ARGUMENT).as(String.class);
				boolean globalOption = request.option(GLOBAL_OPTION).as(Boolean.class);
				if (!verifySettingName(name)) {
					throw new IllegalArgumentException(JDBCPoolMessages.format("INVALID_SETTING_NAME", name));
				}
				// Uses the log from deps, not the injected command-line log. The notice below is
				// not gated by --quiet.
				Log log = deps.log();
				LocalPoolLocator locator = 
						new LocalPoolLocator(deps.configurationContext(), deps.wallets(), null, poolFolder);
				// As in get, the pool folder must exist only when --global is absent.
				if (!globalOption && !fileExist(this.poolFolder)) {
					throw new PoolFileNotExistException(
							"delete",
							name, 
							locator.name(), 
							poolFolder);
				}
				ConfigurationSetting setting = settings.get(name);
				boolean documented = setting != null;
				// if environment global option sits in a global folder
				boolean global = globalOption || (documented && setting.isGlobal());
				
				if ((setting == null) && !globalSpecialPassword(name)) {
					log.info(JDBCPoolMessages.from(
							"LOCAL_POOL_CONFIG_UKNOWN_SETTING",
							name,
							request.shell(CONFIG_COMMAND,
							INFO_SUBCOMMAND)).toString());
				}
				boolean exist = false;
				// Global existence is a containsKey check, while get tests for a non-null value.
				if (global) {
					exist = deps.globalSettings().containsKey(name);
				} else {
					exist = settingExist(locator.poolSpecificSettings().propertyNames(), name);
				}
				if (!exist) {
					if (global) {
						Path globalFolder = this.poolFolder.getParent().getParent().resolve(GLOBAL_FOLDER);
						throw new SettingNotFoundException(
								"delete",
								name, 
								globalFolder);
					} else {
						throw new SettingNotFoundException(
								"delete",
								name, 
								locator.name(), 
								poolFolder);
					}
				}
				// A name is pool-level only when it is neither global nor a pool-qualified
				// password; everything else takes the global branch below.
				boolean isPoolSpecific = !global && !globalSpecialPassword(name); // global flag is on or database password
				if (isPoolSpecific) {
					boolean isSecret = 
							(setting == null) ? false : setting.isSecure();
					// Documented secure settings are held in the wallet, so removeSecret handles
					// them and its status is returned as is.
					if (isSecret) {
						return removeSecret(request);
					}
					// remove direct from property file
					locator.remove(name);
					request.out().println(
							JDBCPoolMessages.from(
									"LOCAL_POOL_CONFIG_DELETE_MESSAGE",
									name,
									locator.name()));
				}else {					
					// remove direct from global property file
					if(globalSpecialPassword(name)) {
						return removeSecret(request);
					} else {
						// A plain global setting is removed from the global store through deps.
						deps.remove(name);
					}
					request.out().println(
							JDBCPoolMessages.from(
									"LOCAL_POOL_CONFIG_DELETE_GLOBAL_MESSAGE",
									name));
				}
				return request.ok();
			} catch (Exception e) {
				return request.error(e);
			}
		} else {
			return request.missingArgument(KEY_ARGUMENT);
		}
	}
	
	/**
	 * Stores a plain value. KEY and VALUE must both be present. An empty key or a null value
	 * raises an exception that the catch turns into an error status.
	 */
	private ExitStatus setSetting(Request request) {
		request.log().fine("setSetting command line: " + request.toString());
		
		if(request.isHelpOptionPresent()) {
			return request.usage();
		}
		
		if(!request.argument(KEY_ARGUMENT).isPresent()) {
			return request.missingArgument(KEY_ARGUMENT);
		}
		
		if(!request.argument(VALUE_ARGUMENT).isPresent()) {
			return request.missingArgument(VALUE_ARGUMENT);
		}
		
		try {
			String name = request.argument(KEY_ARGUMENT).as(String.class);
			String value = request.argument(VALUE_ARGUMENT).as(String.class);
			boolean globalOption = request.option(GLOBAL_OPTION).as(Boolean.class);
			
			if (NullOrEmpty.nullOrEmpty(name)) {
				throw new IllegalArgumentException(JDBCPoolMessages.getString("CONFIG_SET_KEY_MISSING"));
			}
			
			if (value == null) {
				throw new IllegalArgumentException(JDBCPoolMessages.getString("CONFIG_SET_VALUE_MISSING"));
			}		
				
			//New settings replaces the old one
			LocalPoolSettings localPool = LocalPoolSettings.builder(deps, settings)
					.poolFolder(this.poolFolder)
					.global(globalOption)
					.out(request.out())
					.build();
			// The builder receives this run's poolFolder and the --global flag, and writes its
			// output to the request's stream.
			localPool.updateSetting(name, value, true);

		} catch (Exception e) {
			return request.error(e);
		}

		return request.ok();
	}

	/**
	 * Reads a secret through a password prompt and saves it. With --password-stdin the value is
	 * read from the process input stream rather than the console, so it can be piped in.
	 */
	private ExitStatus storeSecret(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(SECRET_ARGUMENT).isPresent()) {
			request.checkArgsContainsOptions();
			boolean globalOption = request.option(GLOBAL_OPTION).as(Boolean.class);
			boolean useStdin = request.option(STDIN_OPTION).isPresent();
			Secrets secrets = Secrets.getInstance();
			CommandConsole console = useStdin 
					? CommandConsole.using(secrets, request.system().in(), request.system().out())
					: CommandConsole.using(secrets, request.system().console());
			try {
				String secretName = request.argument(SECRET_ARGUMENT).as(String.class);
				// Both db.password and pool-qualified passwords get the database-password prompt
				// text; other names get the generic prompt.
				boolean isDatabasePassword = "db.password".equals(secretName) || globalSpecialPassword(secretName);
				
				String msgId = isDatabasePassword ? "LOCAL_POOL_CONFIG_SECRET_DATABASE_PASSWORD" : "LOCAL_POOL_CONFIG_SECRET_PROMPT";
				CommandPrompt<char[]> passwordPrompt = CommandPrompt.storedPassword(secretName, JDBCPoolMessages.from(msgId, secretName));
				CommandPromptValue<char[]> password = console.get(passwordPrompt);
				
				//New secret overwrites the old one
				LocalPoolSettings localPoolSetting = 
						LocalPoolSettings.builder(deps, settings).poolFolder(this.poolFolder)
						.global(globalOption)
						.out(request.out())
						.build();
				// The char array read from the prompt is converted to a TextSecret before it is
				// stored.
				localPoolSetting.updateSecret(secretName, SecretsUtil.toTextSecret(password.get(), true));
			} catch (Exception e) {
				return request.error(e);
			}
			return request.ok();
		} else {
			return request.missingArgument(SECRET_ARGUMENT);
		}
	}
	
	/**
	 * Intermediate node for the user subcommands. It prints usage for --help or when nothing
	 * follows, otherwise it passes control on.
	 */
	private ExitStatus user(Request request) {
		if(request.isHelpOptionPresent() || request.args().isEmpty()) {
			return request.usage();
		}
		return request.next();
	}
	
	/**
	 * Creates a user with one or more roles and a password read from the console or standard
	 * input. NAME and ROLE must both be present.
	 */
	private ExitStatus addUser(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(NAME_ARGUMENT).isPresent()) {
			if (request.argument(ROLE_ARGUMENT).isPresent()) {
				request.checkArgsContainsOptions();
				String name = request.argument(NAME_ARGUMENT).as(String.class);
				String roles = request.argument(ROLE_ARGUMENT).as(String.class);
				
				// User records sit under the parent of poolsFolder rather than under a pool, so
				// --db-pool does not affect them.
				Path basePath = deps.poolsFolder().getParent();
				CommandPrompt<char[]> passwordPrompt = null;
				boolean useStdin = request.option(STDIN_OPTION).isPresent();
				try {
					Secrets secrets = Secrets.getInstance();
					CommandConsole console = useStdin
							? CommandConsole.using(secrets, request.system().in(), request.system().out())
							: CommandConsole.using(secrets, request.system().console());
					passwordPrompt = CommandPrompt.storedPassword(name, JDBCPoolMessages.from("USER_PASSWORD_PROMPT", name));
					CommandPromptValue<char[]> password = null;
					try {
						// A NullPointerException while reading becomes RedirectStdinException when
						// --password-stdin was given; otherwise it is rethrown unchanged.
						password = console.get(passwordPrompt);
					}catch (NullPointerException ex) {
						if(useStdin) {
							throw new RedirectStdinException();
						}
						throw ex;
					}
					
					// Roles are comma-separated and not trimmed. a,b gives a and b, while a, b
					// gives a and " b" with a leading space.
					String[] usrRoles = roles.contains(",") ? roles.split(",") : new String[] {roles};
					
					TextSecret credential = SecretsUtil.toTextSecret(password.get(), true);
					UserCredential.builder(log,request.out())
					.name(name)
					.path(basePath)
					.build().createUser(credential, usrRoles);
					
				} catch (Exception e) {
					return request.error(e);
				}
				return request.ok();
			} else {
				return request.missingArgument(ROLE_ARGUMENT);
			}
		} else {
			return request.missingArgument(NAME_ARGUMENT);
		}
	}
	
	/**
	 * Prints one user's record through UserCredential, using the same base path as addUser.
	 */
	private ExitStatus getUser(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(NAME_ARGUMENT).isPresent()) {
			request.checkArgsContainsOptions();
			String name = request.argument(NAME_ARGUMENT).as(String.class);
			// Base path is the parent of poolsFolder, so the selected pool plays no part.
			Path basePath = deps.poolsFolder().getParent();
			
			try {
				UserCredential.builder(log,request.out()).name(name).path(basePath).build().getUser();
			}catch (Exception e) {
				return request.error(e);
			}
			return request.ok();
		} else {
			return request.missingArgument(NAME_ARGUMENT);
		}
	}
	
	/**
	 * Removes the named user through UserCredential under the parent of poolsFolder.
	 */
	private ExitStatus removeUser(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		if (request.argument(NAME_ARGUMENT).isPresent()) {
			request.checkArgsContainsOptions();
			String name = request.argument(NAME_ARGUMENT).as(String.class);
			Path basePath = deps.poolsFolder().getParent();
			
			try {
				UserCredential.builder(log,request.out())
					.name(name)
					.path(basePath)
					.build()
					.removeUser();
			}catch (Exception e) {
				return request.error(e);
			}
			return request.ok();
		} else {
			return request.missingArgument(NAME_ARGUMENT);
		}
	}
	
	/**
	 * Lists all users under the parent of poolsFolder. It needs no argument, so only --help stops
	 * it.
	 */
	private ExitStatus listUsers(Request request) {
		if (request.isHelpOptionPresent()) {
			return request.usage();
		}
		Path basePath = deps.poolsFolder().getParent();
		try {
			UserCredential.builder(log,request.out()).path(basePath).build().listUsers();
		} catch (Exception e) {
			return request.error(e);
		}
		return request.ok();
	}
	
	/**
	 * Files.exists returns false both when the path is absent and when its existence cannot be
	 * determined.
	 */
	private boolean fileExist(Path path) throws IOException {
		if (Files.exists(path)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Linear, case-sensitive scan. An empty list of names gives false.
	 */
	private boolean settingExist(Iterable<String> settingNames, String name) {
		boolean exist = false;
		for (String settingName : settingNames) {
			if (name.equals(settingName)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * Null becomes the translated none text; any other value is returned unchanged for
	 * String.format.
	 */
	private Object valueOrNone(Object value) {
		if (value == null) {
			return JDBCPoolMessages.from("LOCAL_POOL_CONFIG_INFO_NONE");
		} else {
			return value;
		}
	}
	
	/**
	 * Translated yes or no text for the Sensitive and Global lines of the info block.
	 */
	private final Translatable yesNo(boolean yesNo) {
		if (yesNo) {
			return JDBCPoolMessages.from("LOCAL_POOL_CONFIG_INFO_YES");
		} else {
			return JDBCPoolMessages.from("LOCAL_POOL_CONFIG_INFO_NO");
		}
	}
	/**
	 * Both checks must pass. The loop rejects any character that is not a cased letter, a digit,
	 * '.', '_', '|' or '/'. The regex then needs runs of ASCII letters, digits and '|' joined by
	 * at most one separator, so db.username and sales|db.password pass, while .db, db. and
	 * db..name fail. An empty name passes the loop but fails the regex.
	 */
	private boolean verifySettingName(String name) {
		/*
		 * There are many patterns that can be used for matching ORDS setting names.
		 * One is to enumerate every possible character. Another is to use regular
		 * expressions. An extension of that is to construct an alternation to match
		 * specific situations. Here we'll use a combination of a char array, regex
		 * matcher, and alternation.
		 */
		char[] tmpName = name.toCharArray();
		boolean valid = true;
		for(char c : tmpName) {
			// Character.isLowerCase, isUpperCase and isDigit also accept non-ASCII letters and
			// digits; the ASCII-only regex rejects those afterwards.
			if(!(Character.isLowerCase(c) || Character.isUpperCase(c)) && DOT != c && UNDERSCORE != c && BAR != c && FORWARD_SLASH != c && !Character.isDigit(c)) {
				valid = false;
				break;
			}
		}
		if(valid) {
			// The regex would take '$' as a separator, but the loop above has already rejected
			// '$', so a name containing it never passes.
			String regEx = "^[a-zA-Z0-9\\|]+((\\.?|_?|\\|?|\\/?|\\$?)[a-zA-Z0-9\\|]+)*$";
			if(name.matches(regEx)) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Command tree. config takes --db-pool and --quiet and contains verify, info, get, list,
	 * secret, set, delete and user, with user holding add, delete, get and list. Each startCommand
	 * opens a level that the matching endCommand closes; the last three close list, user and
	 * config.
	 */
	private static final CommandLineInterface CONFIG_CLI = CommandLine.cli().modify()
			.startCommand(CONFIG_COMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_DESCRIPTION"))
			.option(Option.builder(DB_POOL_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_DATABASE_OPTION"), OptionArguments.DB_POOL))
			.option(Option.builder(QUIET_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_QUIET_OPTION")))
			.startCommand(VERIFY_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_VERIFY_DESCRIPTION"))
			.endCommand()
			.startCommand(INFO_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_INFO_DESCRIPTION"))
			.argument(CommandLineInterface.Argument.builder(KEY_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_KEY_ARGUMENT")))
			.endCommand()
			.startCommand(GET_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GET_DESCRIPTION", SECRET_VALUE_MASK))
			.option(Option.builder(GLOBAL_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GLOBAL_OPTION_GET")))
			.option(Option.builder(SECRET_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GET_SECRET_OPTION")))
			.argument(CommandLineInterface.Argument.builder(KEY_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_KEY_ARGUMENT")))
			.endCommand()
			.startCommand(LIST_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_LIST_DESCRIPTION"))
			.option(Option.builder(INCLUDE_DEFAULTS_OPTION, JDBCPoolMessages.from("LIST_INCLUDE_GLOBAL_DESCRIPTION")))
			.endCommand()
			.startCommand(SECRET_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SECRET_DESCRIPTION", "db.password"))
			.option(Option.builder(GLOBAL_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GLOBAL_OPTION_SECRET")))
			.option(Option.builder(STDIN_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SECRET_STDIN_OPTION", CommandLineInterface.CommandPath.of("ords", CONFIG_COMMAND, SECRET_SUBCOMMAND), "STDIN")))
			.argument(CommandLineInterface.Argument.builder(SECRET_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SECRET_ARGUMENT")))
			.endCommand()
			.startCommand(SET_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SET_DESCRIPTION", SECRET_SUBCOMMAND))
			.option(Option.builder(GLOBAL_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GLOBAL_OPTION_GET")))
			.argument(CommandLineInterface.Argument.builder(KEY_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_KEY_ARGUMENT")))
			.argument(CommandLineInterface.Argument.builder(VALUE_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_VALUE_ARGUMENT")))
			.endCommand()
			.startCommand(DELETE_SUBCOMMAND, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_DELETE_DESCRIPTION"))
			.option(Option.builder(GLOBAL_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_GLOBAL_OPTION_GET")))
			.argument(CommandLineInterface.Argument.builder(KEY_ARGUMENT, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_KEY_ARGUMENT")))
			.endCommand() 
			.startCommand(USER_SUBCOMMAND, JDBCPoolMessages.from("USER_DESCRIPTION"))
			.startCommand(ADD_SUBCOMMAND, JDBCPoolMessages.from("USER_ADD_DESCRIPTION"))
			.option(Option.builder(STDIN_OPTION, JDBCPoolMessages.from("LOCAL_POOL_CONFIG_SECRET_STDIN_OPTION", CommandLineInterface.CommandPath.of("ords", CONFIG_COMMAND, USER_SUBCOMMAND,ADD_SUBCOMMAND), "STDIN")))
			.argument(Argument.builder(NAME_ARGUMENT, JDBCPoolMessages.from("USER_NAME_ARGUMENT")))
			.argument(Argument.builder(ROLE_ARGUMENT, JDBCPoolMessages.from("USER_ROLE_ARGUMENT")))
			.endCommand()
			.startCommand(DELETE_SUBCOMMAND, JDBCPoolMessages.from("USER_DELETE_DESCRIPTION"))
			.argument(Argument.builder(NAME_ARGUMENT, JDBCPoolMessages.from("USER_NAME_ARGUMENT")))
			.endCommand()
			.startCommand(GET_SUBCOMMAND, JDBCPoolMessages.from("USER_GET_DESCRIPTION"))
			.argument(Argument.builder(NAME_ARGUMENT, JDBCPoolMessages.from("USER_NAME_ARGUMENT")))
			.endCommand()
			.startCommand(LIST_SUBCOMMAND, JDBCPoolMessages.from("USER_LIST_DESCRIPTION"))
			.endCommand()
			.endCommand()
			.endCommand()
			.build();
}
