/*
 * Builds the settings for a non-interactive install, install adb, repair or uninstall from the
 * parsed command line options. A Builder fixes the options and the install type. Each public entry
 * point first calls installParameters, which layers fixed product values, the stored pool
 * connection, mapped options, flags and the runtime user into one map. The entry point then adds
 * what its type needs and hands the map to the matching setup class, except that a config-only
 * install returns before any setup class runs. The command line options are only read, never
 * changed.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.install.InteractiveConnectionDetails;
import oracle.dbtools.installer.container.AdbSetup;
import oracle.dbtools.installer.container.InstallUpgradeSetup;
import oracle.dbtools.installer.container.RepairSetup;
import oracle.dbtools.installer.container.UninstallSetup;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Turns the command line options of a non-interactive install, install adb, repair or uninstall
 * into the installer's settings, reading what it needs from the database.
 */
public class InstallNonInteractive extends BaseCLI {

	/**
	 * Used when db-pool is missing or empty; LocalConfigSetup falls back to the same name, so both
	 * read and write the same pool folder.
	 */
	private static final String DEFAULT_POOL = "default";
	/**
	 * The runtime user that gets a reused or generated password; it is matched ignoring case.
	 */
	private static final String RUNTIME_USER = "ORDS_PUBLIC_USER";

	/**
	 * Command line options copied to install parameters, by option name.
	 */
	private static final Map<String, String> OPTION_KEYS = Map.ofEntries(
			Map.entry("db-hostname", "db.hostname"), Map.entry("db-port", "db.port"),
			Map.entry("db-servicename", "db.servicename"), Map.entry("db-sid", "db.sid"),
			Map.entry("db-tns-alias", "db.tnsAliasName"), Map.entry("db-tns-dir", "db.tnsDirectory"),
			Map.entry("db-custom-url", "db.customURL"), Map.entry("gateway-user", "gateway.user"),
			Map.entry("gateway-mode", "plsql.gateway.mode"), Map.entry("schema-tablespace", "schema.tablespace.default"),
			Map.entry("schema-temp-tablespace", "schema.tablespace.temp"),
			Map.entry("proxy-user-tablespace", "user.tablespace.default"),
			Map.entry("proxy-user-temp-tablespace", "user.tablespace.temp"), Map.entry("wallet", "db.wallet.zip.path"),
			Map.entry("wallet-service-name", "db.wallet.zip.service"));

	/**
	 * The command line options that give the database connection.
	 */
	private static final Set<String> CONNECTION_OPTIONS = Set.of("db-hostname", "db-port", "db-servicename", "db-sid",
			"db-tns-alias", "db-tns-dir", "db-custom-url");

	private final CommandConsole console;
	private final Log log;
	/**
	 * Never null: the Builder swaps a missing map for an empty one.
	 */
	private final SecureConfiguration cmdOptions;
	private final InstallType installType;

	private InstallNonInteractive(CommandConsole console, Log log, SecureConfiguration cmdOptions, InstallType installType) {
		this.console = console;
		this.log = log;
		this.cmdOptions = cmdOptions;
		this.installType = installType;
	}

	/**
	 * The settings of an install (INSTALL) or autonomous database install (INSTALL_ADB). With
	 * config-only nothing is read from the database.
	 */
	public SecureConfiguration installerNonInteractive() throws Exception {
		// Runs for every type, but for INSTALL_ADB it skips the connection type and the runtime
		// user.
		final SecureConfiguration params = installParameters();
		if (installType == InstallType.INSTALL_ADB) {
			final ConfigurationMap.Builder adb = ConfigurationMap.builder().add(params);
			// The ADB default user is ORDS_PUBLIC_USER2, not the RUNTIME_USER that INSTALL uses.
			final String dbUser = params.get("db.username");
			if (NullOrEmpty.nullOrEmpty(dbUser)) {
				adb.add("db.username", "ORDS_PUBLIC_USER2");
			}
			if (params.getSecret("db.password") == null) {
				// The generated password belongs to the user chosen above; for example, with no
				// db.username the password is made for ORDS_PUBLIC_USER2. A password already given
				// is kept.
				adb.add("db.password", generateEncryptPassword(NullOrEmpty.nullOrEmpty(dbUser) ? "ORDS_PUBLIC_USER2" : dbUser));
			}
			final String gatewayUser = params.get("gateway.user");
			// A gateway password is only generated when a gateway user is given and no password
			// came with it.
			if (!NullOrEmpty.nullOrEmpty(gatewayUser) && params.getSecret("gateway.password") == null) {
				adb.add("gateway.password", generateEncryptPassword(gatewayUser));
			}
			final SecureConfiguration adbParams = adb.build();
			final SecureConfiguration schemaParams = AdbSetup.builder(console, log).build().adbParameters(adbParams, true);
			// The result is the ADB setup's parameters plus the validation-function and
			// database-domain results, each derived from those parameters.
			return ConfigurationMap.builder().add(schemaParams).add(checkValidationFunction(log, schemaParams))
					.add(checkDbDomain(schemaParams)).build();
		}
		// installParameters stores config-only as "true" whenever the flag is present, so
		// parseBoolean matches; this branch returns before any setup class runs.
		if (Boolean.parseBoolean(params.get("config-only"))) {
			return params;
		}
		return InstallUpgradeSetup.builder(console, log).build().installUpgradeParameters(params);
	}

	/**
	 * The settings of a repair.
	 */
	public SecureConfiguration repairCmdOptions() throws Exception {
		return RepairSetup.builder(console, log).build().repairParameters(installParameters());
	}

	/**
	 * The settings of an uninstall; force removes the product even when schemas use it.
	 */
	public SecureConfiguration uninstallCmdOptions() throws Exception {
		final ConfigurationMap.Builder params = ConfigurationMap.builder().add(installParameters());
		// force is a flag: only its presence is checked, and it is passed on as "true".
		if (cmdOptions.containsKey("force")) {
			params.add("force", "true");
		}
		return UninstallSetup.builder(console, log).build().uninstallParameters(params.build());
	}

	/**
	 * The install parameters common to every install type, from the command line options.
	 */
	private SecureConfiguration installParameters() throws IOException {
		// The raw command line options go in first, so every option stays in the map next to the
		// fixed product and schema values.
		final ConfigurationMap.Builder params = ConfigurationMap.builder().add(cmdOptions)
				.add("product.name", Version.INSTANCE.getProductName())
				.add("product.abbreviation", Version.INSTANCE.getProductAbbreviation())
				.add("product.version", Version.INSTANCE.getVersion())
				.add("schema.name", "ORDS_METADATA")
				.add("exclude.user.public", "FALSE")
				.add("install.mode", "install.silent");

		params.add(getFolder(log, cmdOptions.get("config"), "config", true));
		// A missing or empty db-pool becomes "default", and the chosen name is written back so
		// later steps see a value.
		final String dbPool = NullOrEmpty.nullOrEmpty(cmdOptions.get("db-pool")) ? DEFAULT_POOL : cmdOptions.get("db-pool");
		params.add("db-pool", dbPool);
		// An existing pool connects as configured, unless the command line gives the connection
		final SecureConfiguration pool = getConfiguration(log, cmdOptions.get("config"), dbPool);
		// A single connection option is enough to ignore the stored connection. For example,
		// giving only db-port copies none of the pool's stored host or service settings.
		if (pool != null && CONNECTION_OPTIONS.stream().noneMatch(cmdOptions::containsKey)) {
			for (String key : InteractiveConnectionDetails.CONNECTION_SETTINGS) {
				// Empty stored values are not copied, so they cannot add blank connection keys.
				if (!NullOrEmpty.nullOrEmpty(pool.get(key))) {
					params.add(key, pool.get(key));
				}
			}
		}
		if (!NullOrEmpty.nullOrEmpty(cmdOptions.get("log-folder"))) {
			params.add(getFolder(log, cmdOptions.get("log-folder"), "log.folder", true));
		}
		// Each option is copied under its install key only when it is non-empty; for example,
		// db-port 1521 becomes db.port=1521, and an empty db-sid adds nothing.
		for (Map.Entry<String, String> option : OPTION_KEYS.entrySet()) {
			final String value = cmdOptions.get(option.getKey());
			if (!NullOrEmpty.nullOrEmpty(value)) {
				params.add(option.getValue(), value);
			}
		}
		// These flags are recorded as "true" from their presence alone, whatever value the option
		// carried.
		if (cmdOptions.containsKey("db-only")) {
			params.add("db-only", "true");
		}
		if (cmdOptions.containsKey("config-only")) {
			params.add("config-only", "true");
		}
		if (cmdOptions.containsKey("bequeath-connect")) {
			params.add("bequeath-connect", "true");
		}
		params.add(pdbOptions(cmdOptions));

		// A snapshot is taken before the connection type and runtime user are added. Later reads
		// of built do not see those additions, which is why runtimeUser is kept in a local
		// variable rather than read back.
		SecureConfiguration built = params.build();
		if (installType != InstallType.INSTALL_ADB) {
			// The connection type is worked out from the snapshot's connection settings; ADB
			// installs skip this step.
			params.add("db.connectionType", InteractiveConnectionDetails.connectionType(built));
		}
		if (installType == InstallType.INSTALL) {
			// The runtime user: the proxy user, or the database user given, else ORDS_PUBLIC_USER
			// with a generated password
			String runtimeUser = built.get("db.username");
			if (NullOrEmpty.nullOrEmpty(runtimeUser)) {
				runtimeUser = RUNTIME_USER;
				params.add("db.username", runtimeUser);
			}
			params.add("runtime.user", runtimeUser);
			// The comparison ignores case, so a db.username of ords_public_user also takes this
			// branch.
			if (RUNTIME_USER.equalsIgnoreCase(runtimeUser)) {
				params.add("user.name.public", RUNTIME_USER);
				// The password is chosen in order: user.public.password, then db.password, then a
				// generated one. The same value is stored under both keys, so the runtime user and
				// the pool log in with one password.
				TextSecret password = built.getSecret("user.public.password");
				if (password == null) {
					password = built.getSecret("db.password");
				}
				if (password == null) {
					password = generateEncryptPassword(RUNTIME_USER);
				}
				params.add("user.public.password", password).add("db.password", password);
			}
			// Always set for INSTALL: the generate-password marker is appended to the
			// encrypted-password indicator.
			params.add("ords.schema.password",
					SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, InstallConstants.GENERATE_PASSWORD));
		}
		// This final build includes everything added after the snapshot.
		return params.build();
	}

	public static Builder builder(final CommandConsole console, final Log log) throws IOException {
		return new Builder(console, log);
	}

	public static class Builder {
		private final CommandConsole console;
		private final Log log;
		private SecureConfiguration cmdOptions;
		/**
		 * Defaults to INSTALL when installType is never called.
		 */
		private InstallType installType = InstallType.INSTALL;

		Builder(final CommandConsole console, final Log log) {
			this.console = console;
			this.log = log;
		}

		public Builder cmdOptions(final SecureConfiguration cmdOptions) {
			this.cmdOptions = cmdOptions;
			return this;
		}

		public Builder installType(final InstallType installType) {
			this.installType = installType;
			return this;
		}

		public InstallNonInteractive build() {
			// A missing options map becomes empty, so the option lookups in installParameters do
			// not fail on null.
			if (cmdOptions == null) {
				cmdOptions = ConfigurationMap.empty();
			}
			return new InstallNonInteractive(console, log, cmdOptions, installType);
		}
	}
}
