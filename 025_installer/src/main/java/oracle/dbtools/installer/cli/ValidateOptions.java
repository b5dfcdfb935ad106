/*
 * Checks a set of command-line options for combinations the installer rejects: an invalid pool
 * name, mixed connection styles, contradictory pluggable database flags, bad gateway settings, a
 * disallowed migration source, an unusable log folder and options not accepted in interactive
 * mode. isValidOptions runs each check in turn and appends every non-empty message to one buffer.
 * If anything was found it logs the combined text at severe level and returns false, so all
 * problems are reported together instead of stopping at the first. The migration check is also
 * public and static for use without an instance. Instances come from the builder, which supplies
 * an empty configuration when no options are set.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.ProductHome;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Validator;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.migrate.InstallMigrate;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

public class ValidateOptions {
	private final SecureConfiguration cmdLineOptions;
	private final Log log;

	private ValidateOptions(final Log log, final SecureConfiguration cmdLineOptions) {
		this.log = log;
		this.cmdLineOptions = cmdLineOptions;
	}

	/**
	 * @return boolean true if passed options are acceptable
	 * @throws Exception
	 */
	public boolean isValidOptions() throws Exception {
		StringBuilder errors = new StringBuilder(20);
		String errMsg = null;

		// The pool name is checked only when db-pool is present, so an explicitly empty value is
		// reported as missing while leaving the option out is not an error.
		if (cmdLineOptions.containsKey("db-pool")) {
			errMsg = validateDbPoolName();
			if (!NullOrEmpty.nullOrEmpty(errMsg)) {
				errors.append(errMsg);
			}
		}

		errMsg = validateConnectionOptions();
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		errMsg = validateContainerOptions();
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		errMsg = validatePlSqlGatewayOptions();
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		errMsg = validateMigrateOptions(log, cmdLineOptions);
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		errMsg = validateLogFolderOption();
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		errMsg = validateInteractiveOptions();
		if (!NullOrEmpty.nullOrEmpty(errMsg)) {
			errors.append(errMsg);
		}

		// Errors are logged, not thrown; the caller learns of failure only from the false result.
		if (errors.length() > 0) {
			showErrorMessages(errors.toString());
			return false;
		}

		return true;
	}

	/**
	 * Validate gateway options
	 *
	 * @return String containing any errors from validating the gateway options
	 */
	private String validatePlSqlGatewayOptions() {
		// Returns at most one message. An unrecognised gateway-mode (anything but direct, proxied
		// or disabled, case-insensitive) returns at once; otherwise the db-user checks below can
		// replace a gateway-user message.
		String errMsg = null;
		String gatewayUser = cmdLineOptions.get("gateway-user");
		String gatewayMode = cmdLineOptions.get("gateway-mode");
		String dbUser = cmdLineOptions.get("db-user");

		if (!NullOrEmpty.nullOrEmpty(gatewayMode) && !"direct".equalsIgnoreCase(gatewayMode)
				&& !"proxied".equalsIgnoreCase(gatewayMode)
				&& !"disabled".equalsIgnoreCase(gatewayMode)) {
			errMsg = InstallCommandLineMessages.format("ERR_GATEWAY_MODE_INVALID", gatewayMode) + NEW_LINE;
			return errMsg;

		} else if (NullOrEmpty.nullOrEmpty(gatewayUser)) {
			if ("direct".equalsIgnoreCase(gatewayMode) || "proxied".equalsIgnoreCase(gatewayMode)) {
				errMsg = InstallCommandLineMessages.format("ERR_GATEWAY_USER_MISSING", gatewayMode) + NEW_LINE;
			}

		} else if ("ORDS_PUBLIC_USER".equalsIgnoreCase(gatewayUser) || "SYS".equalsIgnoreCase(gatewayUser) || "SYSTEM".equalsIgnoreCase(gatewayUser)) {
			errMsg = InstallCommandLineMessages.format("ERR_GATEWAY_USER_INVALD", gatewayUser) + NEW_LINE;
		}

		// Example: db-user system with gateway-mode direct yields only
		// ERR_GATEWAY_INVALID_DIRECT_DB_USER, since that assignment comes last.
		if (!NullOrEmpty.nullOrEmpty(dbUser)) {
			if ("SYS".equalsIgnoreCase(dbUser) || "SYSTEM".equalsIgnoreCase(dbUser)) {
				errMsg = InstallCommandLineMessages.format("ERR_DB_USER_INVALD", dbUser) + NEW_LINE;
			}
			if ("direct".equalsIgnoreCase(gatewayMode) && !NullOrEmpty.nullOrEmpty(dbUser)) {
				errMsg = InstallCommandLineMessages.format("ERR_GATEWAY_INVALID_DIRECT_DB_USER", dbUser) + NEW_LINE;
			}
		}

		return errMsg;
	}

	/**
	 * Validate db-pool name option
	 *
	 * @return String containing any errors from validating the db-pool option
	 */
	private String validateDbPoolName() {
		String dbPoolName = cmdLineOptions.get("db-pool");
		String errMsg = null;

		if (NullOrEmpty.nullOrEmpty(dbPoolName)) {
			errMsg = InstallCommandLineMessages.format("ERR_MISSING_VALUE", "db-pool") + NEW_LINE;
		} else {
			// The DB_POOL argument type decides whether the name is acceptable, and its message is
			// used as is.
			Validator.ValidateRespond resp = CommandLineInterface.Argument.Type.DB_POOL.validate(dbPoolName);
			if (!resp.isValid()) {
				errMsg = resp.getMessage() + NEW_LINE;
			}
		}

		return errMsg;
	}

	/**
	 * Validate connection options when not running interactive mode.
	 *
	 * @return String containing any errors from validating the connection options
	 */
	private String validateConnectionOptions() {
		// Connection options are cross-checked only outside interactive mode, as decided by
		// InstallUtils.isInteractiveMode.
		final boolean interactive = InstallUtils.isInteractiveMode(cmdLineOptions);
		String errMsg = null;
		if (!interactive) {
			StringBuilder sb = new StringBuilder();
			boolean basic = false;
			boolean tns = false;
			boolean custom = false;
			// Each key is sorted into one of three styles: basic host, port, service or SID; TNS
			// alias and directory; or a custom URL.
			for (String name : cmdLineOptions.toMap().keySet()) {
				if (BASIC_CONN_OPTIONS.contains(name)) {
					basic = true;
				} else if (TNS_CONN_OPTIONS.contains(name)) {
					tns = true;
				} else if ("db-custom-url".equals(name)) {
					custom = true;
				}
			}
			// Example: db-hostname plus db-tns-alias gives 1 + 0 + 1 = 2, more than one style, so
			// it is reported. Several keys of one style still count once.
			int connTypeTotal = (basic ? 1 : 0) + (custom ? 1 : 0) + (tns ? 1 : 0);
			if (connTypeTotal > 1) {
				sb.append(InstallCommandLineMessages.getString("ERR_CONN_DIFFERENT_TYPES")).append(NEW_LINE);
			}

			// Service name and SID are both basic-style keys, so the style count cannot catch this
			// clash and it needs its own test.
			if (cmdLineOptions.containsKey("db-servicename")
					&& cmdLineOptions.containsKey("db-sid")) {
				sb.append(InstallCommandLineMessages.getString("ERR_DB_SERVICNAME_SID")).append(NEW_LINE);
			}

			if (sb.length() > 0) {
				errMsg = sb.toString();
			}
		}

		return errMsg;
	}

	/**
	 * Validate that the pluggable database options do not contradict each other.
	 *
	 * @return String containing any errors from validating the container options
	 */
	private String validateContainerOptions() {
		String errMsg = null;
		// pdb-open-readwrite-all cannot be combined with any of the other three pdb options listed
		// here.
		if (cmdLineOptions.containsKey("pdb-open-readwrite-all")
				&& (cmdLineOptions.containsKey("pdb-open-readwrite")
						|| cmdLineOptions.containsKey("pdb-skip-closed")
						|| cmdLineOptions.containsKey("pdb-skip-readonly"))) {
			errMsg = InstallCommandLineMessages.getString("ERR_PDB_OPTION_CONTRADICTORY") + NEW_LINE;
		}

		return errMsg;
	}

	/**
	 * Validate migration source configuration plus context values
	 * 
	 * @param log
	 * @param cmdOptions
	 * @return boolean true if migration source is valid/allowed
	 */
	public static boolean isValidMigrateOptions(final Log log, final SecureConfiguration cmdOptions) {
		// True only when validateMigrateOptions returns null or empty text.
		String errMsg = validateMigrateOptions(log, cmdOptions);

		if (NullOrEmpty.nullOrEmpty(errMsg)) {
			return true;
		}

		return false;
	}

	/**
	 * Validate migration source configuration plus context values and
	 * return message if invalid.
	 * 
	 * @param log
	 * @param cmdOptions
	 * @return String containing any errors from validating the migration
	 *         options
	 */
	public static String validateMigrateOptions(final Log log, final SecureConfiguration cmdOptions) {
		String errMsg = null;
		// Nothing is checked unless legacy-config is set, and then the config option must also be
		// present.
		final String migrateSourceConfig = cmdOptions.get("legacy-config");
		if (!NullOrEmpty.nullOrEmpty(migrateSourceConfig)) {
			final String configFolder = cmdOptions.get("config");
			final Path configPath = (configFolder != null ?  Paths.get(configFolder) : null);
			if(configPath == null) {
				errMsg = InstallCommandLineMessages.format("MIGRATE_CONFIG_PATH_NOT_EXIST", "")
						+ NEW_LINE;
			} else {
				Path migrateSourcePath = (migrateSourceConfig != null ?  Paths.get(migrateSourceConfig) : null);
				String migrateContext = cmdOptions.get("legacy-context");
				try {
					// The decision comes from InstallMigrate.isMigrateConfigAllowed with both
					// trailing flags false. A false result adds no error; only an exception's
					// localized message becomes the error text.
					boolean migrate = InstallMigrate.isMigrateConfigAllowed(log, configPath, migrateSourcePath, migrateContext, false, false);
					if (migrate) {
						log.fine("Allowed to migrate source configuration " + configPath.toString());
					}
				} catch (Exception e) {
					errMsg = e.getLocalizedMessage();
				}
			}
		}

		return errMsg;
	}

	/**
	 * Validate the log folder option if passed.
	 *
	 * @return String containing any errors from validating the log folder
	 *         option
	 * @throws IOException
	 */
	private String validateLogFolderOption() throws IOException {
		String errMsg = null;
		final String logFolder = cmdLineOptions.get("log-folder");
		if (!NullOrEmpty.nullOrEmpty(logFolder)) {
			// The path is normalised and made absolute through SystemState before the prefix test,
			// so relative or dotted paths compare by whole path elements. A folder inside the
			// product home is allowed but noted at info level.
			final Path logPath = SystemState.getInstance().getPath(logFolder).normalize().toAbsolutePath();
			final ProductHome product = ProductHome.of(SystemState.getInstance());
			final Path prodHomePath = product.productHome().toAbsolutePath();
			if (logPath.startsWith(prodHomePath)) {
				log.info(InstallCommandLineMessages.format("LOG_FOLDER_IN_PRODUCT_FOLDER", logPath.toString()));
			}

			try {
				// A false result and an IOException get different messages, the second carrying
				// the exception text; neither message ends with a newline.
				boolean validFolder = InstallUtils.validateCreateFolder(null, log, logFolder);
				if (!validFolder) {
					errMsg = InstallCommandLineMessages.format("ERR_VALIDATE_LOG_FLDR", logFolder);
				}
			} catch (final IOException e) {
				errMsg = InstallCommandLineMessages.format("ERR_VALIDATE_LOG_FLDR2", logFolder, e.getLocalizedMessage());
			}
		}

		return errMsg;
	}

	/**
	 * Validate options when running interactive mode.
	 *
	 * @return String containing any errors from validating the interactive mode
	 *         options
	 */
	private String validateInteractiveOptions() {
		String errMsg = null;
		// Either the interactive key or the key i triggers this check.
		if (cmdLineOptions.containsKey("interactive") || cmdLineOptions.containsKey("i")) {
			StringBuilder sb = new StringBuilder();
			// Builds a comma-separated list of offending options with their double-dash prefix,
			// such as --password-stdin, --admin-user, in the set's iteration order.
			for (String option : INVALID_INTERACTIVE_OPTIONS) {
				if (cmdLineOptions.containsKey(option)) {
					if (sb.length() == 0) {
						sb.append(DOUBLE_DASH + option);
					} else {
						sb.append(", " + DOUBLE_DASH + option);
					}
				}
			}

			boolean dbOnly = cmdLineOptions.containsKey("db-only");
			boolean configOnly = cmdLineOptions.containsKey("config-only");
			// db-only and config-only together are appended as one more offending pair after any
			// others.
			if (dbOnly && configOnly) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(DOUBLE_DASH + "db-only" + ", " + DOUBLE_DASH + "config-only");
			}

			if (sb.length() > 0) {
				// The newline is placed inside the formatted argument rather than after the whole
				// message.
				sb.append(NEW_LINE);
				errMsg = InstallCommandLineMessages.format("ERR_INVALID_INTERACTIVE_OPTIONS", sb.toString());
			}
		}

		return errMsg;
	}

	/**
	 * Show validation error messages
	 *
	 * @param errors
	 * @throws IOException
	 */
	private void showErrorMessages(String errors) throws IOException {
		// Only logs at severe level; nothing is printed to the console or thrown here.
		log.severe(errors);
	}

	/**
	 * db-servicename and db-sid both belong to the basic style, which is why their clash is tested
	 * separately.
	 */
	private static final Set<String> BASIC_CONN_OPTIONS = Immutables.<String> sets().builder().add(
			Iterables.iterable("db-hostname", "db-port", "db-servicename",
					"db-sid"))
			.build();
	/**
	 * Options refused whenever interactive mode is requested.
	 */
	private static final Set<String> INVALID_INTERACTIVE_OPTIONS = Immutables.<String> sets().builder()
			.add(Iterables.iterable("password-stdin", "proxy-user", "admin-user")).build();
	private static final Set<String> TNS_CONN_OPTIONS = Immutables.<String> sets().builder()
			.add(Iterables.iterable("db-tns-alias", "db-tns-dir")).build();
	private static String DOUBLE_DASH = "--";
	private static String NEW_LINE = "\n";

	/**
	 * @param log
	 * @return builder
	 * @throws IOException
	 */
	public static Builder builder(final Log log) throws IOException {
		return new Builder(log);
	}

	public static class Builder {
		private SecureConfiguration cmdLineOptions;
		private final Log log;

		/**
		 * @param log
		 */
		Builder(final Log log) {
			this.log = log;
		}

		/**
		 * @return ValidateOptions, not null
		 */
		public ValidateOptions build() {
			// An unset option set becomes an empty configuration, so every validator finds no keys
			// and isValidOptions returns true.
			if (cmdLineOptions == null) {
				cmdLineOptions = ConfigurationMap.empty();
			}

			return new ValidateOptions(log, cmdLineOptions);
		}

		/**
		 * @param cliOptions
		 *            command line options
		 * @return this, not null
		 */
		public Builder options(final SecureConfiguration cliOptions) {
			this.cmdLineOptions = cliOptions;
			return this;
		}

	}
}
