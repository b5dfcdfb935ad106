/*
 * Collects checks and conversions shared by the command line steps. Each helper returns a small
 * SecureConfiguration that callers merge into their parameters, and an empty map means nothing to
 * add. The folder helpers resolve a path to absolute form, check or create it and report its state
 * under folder.status, and promptFolder repeats that check through the console. getConfiguration
 * assembles a pool's settings from the configuration folder and its wallet, and pdbOptions maps
 * container flags to install keys. The remaining helpers derive password limits, user checks and
 * settings from values read out of the database.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.conn.VerifyConnection;
import oracle.dbtools.installer.utils.PasswordHelper;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Helpers shared by the interactive and non-interactive command line work: folders, the
 * configuration of a pool, the container options and the database users.
 */
public abstract class BaseCLI {

	/** folder.status of a folder that already existed */
	public static final String FOLDER_EXISTS = "folder.exists";
	/** folder.status of a folder created here */
	public static final String FOLDER_CREATED = "folder.created";
	/** folder.status of a folder that does not exist and was not created */
	public static final String FOLDER_NOT_EXIST = "folder.not.exist";

	/**
	 * Number of answers promptFolder accepts before giving up.
	 */
	private static final int MAX_TRIES = 5;
	private static final String DATABASES = "databases";
	private static final String GLOBAL = "global";
	private static final String POOL_XML = "pool.xml";
	private static final String SETTINGS_XML = "settings.xml";

	/**
	 * Checks a folder, creating it if asked.
	 *
	 * @param log          the log
	 * @param folder       the folder, may be relative to the working directory
	 * @param key          the key its absolute path is returned under
	 * @param createFolder whether to create a folder that does not exist
	 * @return the folder's absolute path under key and its state under folder.status; empty if no
	 *         folder is given
	 * @throws IOException if the path is not a writable folder, or cannot be created
	 */
	protected SecureConfiguration getFolder(Log log, String folder, String key, boolean createFolder) throws IOException {
		if (NullOrEmpty.nullOrEmpty(folder)) {
			return ConfigurationMap.empty();
		}
		// Normalizing before making the path absolute removes dot segments, so ./a/../b becomes b
		// under the working directory.
		final Path path = Paths.get(folder).normalize().toAbsolutePath();
		final String status;
		if (Files.exists(path)) {
			// An existing path must be a writable directory; a file or a read-only folder fails
			// instead of being reported with a status.
			if (!Files.isDirectory(path)) {
				throw new IOException(InstallCommandLineMessages.format("ERR_FOLDER_INVALID", path));
			}
			if (!java.nio.file.Files.isWritable(path)) {
				throw new IOException(InstallCommandLineMessages.format("ERR_FOLDER_NOT_WRITABLE", path));
			}
			status = FOLDER_EXISTS;
		} else if (createFolder) {
			Files.mkdirs(path);
			log.info(InstallCommandLineMessages.format("FOLDER_CREATED", path));
			status = FOLDER_CREATED;
		} else {
			// With createFolder false, a missing folder is not an error; the caller decides from
			// folder.status.
			status = FOLDER_NOT_EXIST;
		}
		return ConfigurationMap.builder().add(key, path.toString()).add("folder.status", status).build();
	}

	protected SecureConfiguration getFolder(Log log, String folder, String key, Boolean createFolder) throws IOException {
		// A null Boolean counts as false, so the folder is not created.
		return getFolder(log, folder, key, createFolder != null && createFolder.booleanValue());
	}

	/**
	 * Asks for a folder until a usable one is given, five times at most.
	 *
	 * @param prompt        the prompt
	 * @param defaultFolder the folder offered
	 * @param key           the key its absolute path is returned under
	 * @param createFolder  whether to create a folder that does not exist
	 * @return as {@link #getFolder(Log, String, String, boolean)}
	 * @throws IOException after five unusable answers
	 */
	protected SecureConfiguration promptFolder(CommandConsole console, Log log, Prompt prompt, String defaultFolder, String key,
			boolean createFolder) throws IOException {
		for (int tries = 1; tries <= MAX_TRIES; tries++) {
			final TextOrTextSecret answer = prompt.prompt(console, defaultFolder);
			final String folder = answer != null ? answer.getText() : null;
			// An empty answer uses up one of the five tries, the same as an unusable folder.
			if (NullOrEmpty.nullOrEmpty(folder)) {
				console.println(InstallCommandLineMessages.from("ERR_OPTION_VALUE_MISSING", key));
				continue;
			}
			try {
				return getFolder(log, folder, key, createFolder);
			} catch (IOException e) {
				// The error is shown and the loop asks again rather than ending the prompt.
				console.println(oracle.dbtools.common.Translatables.notTranslatable(e.getMessage()));
			}
		}
		throw new IOException(InstallCommandLineMessages.format("ERR_MAX_TRIES_FOLDER", key));
	}

	/**
	 * Reads the settings of a pool of a configuration folder: the global settings, overridden by
	 * the pool's, and the pool's password from its wallet.
	 *
	 * @param log       the log
	 * @param configLoc the configuration folder
	 * @param dbPool    the pool name
	 * @return the settings, or null if the pool has none
	 */
	protected SecureConfiguration getConfiguration(Log log, String configLoc, String dbPool) throws IOException {
		if (NullOrEmpty.nullOrEmpty(configLoc) || NullOrEmpty.nullOrEmpty(dbPool)) {
			return null;
		}
		final Path configPath = Paths.get(configLoc);
		final Path poolFolder = configPath.resolve(DATABASES).resolve(dbPool);
		final Path poolXml = poolFolder.resolve(POOL_XML);
		// Without pool.xml the pool counts as not configured, even when global settings exist.
		if (!Files.exists(poolXml)) {
			log.fine("getConfiguration, no settings for pool " + dbPool + " in " + configPath);
			return null;
		}
		final ConfigurationMap.Builder conf = ConfigurationMap.builder();
		final Path settingsXml = configPath.resolve(GLOBAL).resolve(SETTINGS_XML);
		if (Files.exists(settingsXml)) {
			conf.add(ConfigurationMap.read(settingsXml));
		}
		final ConfigurationMap pool = ConfigurationMap.read(poolXml);
		conf.add(pool);
		final Wallet wallet = new Wallets(configPath, log).read(poolFolder);
		// The wallet is used only when pool.xml has no db.password of its own, so a password set
		// in the pool wins.
		if (wallet != null && !pool.containsKey("db.password")) {
			TextSecret password = null;
			// The lookup first uses the database specifier built from the settings gathered so
			// far, with the pool's db.username or ORDS_PUBLIC_USER when none is set. It then falls
			// back to a plain db.password wallet entry.
			final DatabaseSpecifier specifier = DatabaseSpecifier.from(conf.build());
			if (specifier != null) {
				password = wallet.getSecret(specifier.specifier(), pool.get("db.username", "ORDS_PUBLIC_USER"));
			}
			if (password == null) {
				password = wallet.getSecret("db.password");
			}
			if (password != null) {
				conf.add("db.password", password);
			}
		}
		return conf.build();
	}

	/**
	 * Turns the container command line options into install parameters.
	 *
	 * @param cmdOptions the command line options
	 * @return pdb.open.asneeded, pdb.open.readwrite, pdb.skip.closed, pdb.skip.readonly and
	 *         pdb.exclude for the options given
	 */
	protected SecureConfiguration pdbOptions(SecureConfiguration cmdOptions) {
		final ConfigurationMap.Builder pdbMap = ConfigurationMap.builder();
		// Flag options count by presence alone, while value options are passed on only when
		// non-empty; pdb-exclude with an empty value adds nothing.
		if (cmdOptions.containsKey("pdb-open-readwrite-all")) {
			pdbMap.add("pdb.open.asneeded", "true");
		}
		final String openReadWrite = cmdOptions.get("pdb-open-readwrite");
		if (!NullOrEmpty.nullOrEmpty(openReadWrite)) {
			pdbMap.add("pdb.open.readwrite", openReadWrite);
		}
		if (cmdOptions.containsKey("pdb-skip-closed")) {
			pdbMap.add("pdb.skip.closed", "true");
		}
		if (cmdOptions.containsKey("pdb-skip-readonly")) {
			pdbMap.add("pdb.skip.readonly", "true");
		}
		final String exclude = cmdOptions.get("pdb-exclude");
		if (!NullOrEmpty.nullOrEmpty(exclude)) {
			pdbMap.add("pdb.exclude", exclude);
		}
		if (cmdOptions.containsKey("pdb-skip-disable-lockdown")) {
			pdbMap.add("pdb.disable.lockdown", "true");
		}
		return pdbMap.build();
	}

	// ADB users

	/**
	 * @param dbReleaseYear the database major release
	 * @return the longest password the database accepts: 1024 from release 23, else 30
	 */
	protected int getMaxPasswordLength(String dbReleaseYear) {
		try {
			// " 23 " gives 1024 and "19" gives 30; null or text that is not a number reaches the
			// catch and also gives 30.
			return Integer.parseInt(dbReleaseYear.trim()) >= 23 ? 1024 : 30;
		} catch (RuntimeException e) {
			return 30;
		}
	}

	/**
	 * @param username the user the password is for, kept out of the password
	 * @return a generated password, marked as encrypted
	 */
	protected TextSecret generateEncryptPassword(String username) {
		return PasswordHelper.generatePassword(username);
	}

	/**
	 * @param username a user name
	 * @return true for a runtime or gateway user the customer may manage in an autonomous
	 *         database: not the database's own users nor the product's managed ones
	 */
	protected boolean validCustManagedOrdsUser(String username) {
		if (NullOrEmpty.nullOrEmpty(username)) {
			return false;
		}
		// The name is compared trimmed and upper-cased in the root locale, so " admin " is refused
		// and app_user is accepted.
		switch (username.trim().toUpperCase(Locale.ROOT)) {
		case "ORDS_PUBLIC_USER":
		case "ORDS_METADATA":
		case "ADMIN":
		case "SYS":
		case "SYSTEM":
			return false;
		default:
			return true;
		}
	}

	/**
	 * Checks that an existing database user can log in with the password given for it. A user to
	 * be created, or one whose password is generated, is taken as it is.
	 *
	 * @param log          the log
	 * @param schemaParams the parameters read from the database
	 * @param userType     db.username or gateway.user
	 * @return the user and its password, under userType and db.password or gateway.password
	 */
	protected SecureConfiguration verifyAdbDatabaseUser(Log log, SecureConfiguration schemaParams, String userType) throws Exception {
		final String username = schemaParams.get(userType);
		final String passwordKey = "gateway.user".equals(userType) ? "gateway.password" : "db.password";
		// gateway.user selects the gateway keys; any other userType uses db.password and
		// runtime.user.process.type.
		final String processType = schemaParams.get("gateway.user".equals(userType) ? "gateway.user.process.type" : "runtime.user.process.type");
		if (NullOrEmpty.nullOrEmpty(username)) {
			return ConfigurationMap.empty();
		}
		final TextSecret password = schemaParams.getSecret(passwordKey);
		// Only an existing user being updated with prompt-password set is checked against the
		// database, and whatever verifyUser returns becomes the result.
		if ("update".equals(processType) && Boolean.parseBoolean(schemaParams.get("prompt-password"))) {
			return VerifyConnection.builder(null, log).connectionParameters(schemaParams).username(username)
					.encryptedPassword(password).userType(userType).passwordKey(passwordKey).useAdbConnection(true)
					.interactive(false).build().verifyUser();
		}
		final ConfigurationMap.Builder user = ConfigurationMap.builder().add(userType, username);
		// A missing password is left out instead of being stored as null.
		if (password != null) {
			user.add(passwordKey, password);
		}
		return user.build();
	}

	/**
	 * @return security.requestValidationFunction when APEX is installed, so requests to the PL/SQL
	 *         gateway are checked by it; else nothing
	 */
	protected SecureConfiguration checkValidationFunction(Log log, SecureConfiguration schemaParams) {
		// Any non-empty apex.release counts as installed.
		if (!NullOrEmpty.nullOrEmpty(schemaParams.get("apex.release"))) {
			log.fine("checkValidationFunction, APEX release " + schemaParams.get("apex.release"));
			return ConfigurationMap.builder()
					.add("security.requestValidationFunction", "ords_util.authorize_plsql_gateway").build();
		}
		return ConfigurationMap.empty();
	}

	/**
	 * @return db.serviceNameSuffix when the database has a domain, so the service names of its PDBs
	 *         carry it; else nothing
	 */
	protected SecureConfiguration checkDbDomain(SecureConfiguration schemaParams) {
		final String domain = schemaParams.get("cdb.db.domain");
		if (NullOrEmpty.nullOrEmpty(domain)) {
			return ConfigurationMap.empty();
		}
		// The suffix always starts with a single dot: dom gives .dom, and .dom stays .dom.
		return ConfigurationMap.builder().add("db.serviceNameSuffix", domain.startsWith(".") ? domain : "." + domain).build();
	}
}
