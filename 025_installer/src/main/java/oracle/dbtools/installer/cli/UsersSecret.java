/*
 * Collects passwords for the database users named on the command line and returns them as a
 * configuration of user-name and password keys. getUsersSecret asks getUsers which of the admin,
 * proxy, db and gateway user options apply. For each one it prompts through the shared console via
 * secret and adds the resulting keys. A missing user value or an empty password aborts the whole
 * call with an IOException, so no partial map is returned. Instances come from the static builder,
 * which rejects a null console and substitutes an empty option set when none is given.
 */
package oracle.dbtools.installer.cli;

import java.io.EOFException;
import java.io.IOException;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.cmdline.io.CommandPrompt;
import oracle.dbtools.cmdline.io.CommandPromptValue;
import oracle.dbtools.cmdline.io.MissingCommandPromptValueException;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

public class UsersSecret {
	private final CommandConsole console;
	private final SecureConfiguration commandOptions;
	private final InstallType installType;
	private final Log log;
	private static final String NEW_LINE = "\n";
	/**
	 * Name passed to both the transient and the stored password prompts built in secret.
	 */
	private static final String SECURE_NAME = "secureNonInteractive";

	/**
	 * @param console
	 * @param log
	 * @param installOptions
	 * @param installType
	 */
	public UsersSecret(CommandConsole console, Log log, SecureConfiguration installOptions, InstallType installType) {
		this.console = console;
		this.log = log;
		this.commandOptions = installOptions;
		this.installType = installType;
	}

	/**
	 * Get a Map of secrets for users.
	 * 
	 * @return map of secrets for users
	 * @throws Exception
	 */
	public SecureConfiguration getUsersSecret() throws Exception {
		ConfigurationMap.Builder userMap = ConfigurationMap.builder();
		Set<String> userOptions = getUsers();
		// With no applicable user options nothing is prompted and an empty configuration is
		// returned.
		if (userOptions.isEmpty()) {
			return ConfigurationMap.empty();
		}

		for (String option : userOptions) {
			if ("admin-user".equals(option)) {
				// The admin user name goes through UserConnect.checkUsername before use, and a
				// null or empty result is treated like a missing option value
				// (ERR_CMD_OPTION_ARG_MISSING).
				String adminUser = UserConnect.checkUsername(commandOptions.get(option));
				if (!NullOrEmpty.nullOrEmpty(adminUser)) {
					Translatable msg = InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", adminUser);
					// Only the admin password uses the transient prompt type, so secret builds a
					// used-password prompt here and stored-password prompts for the other users;
					// the pair is kept under sys.user and sys.password.
					TextSecret pwd = secret(console, Prompt.Type.TRANSIENT_PASSWORD, msg, option);
					if (!SecretsUtil.isNullOrEmpty(pwd)) {
						userMap.add("sys.user", adminUser);
						userMap.add("sys.password", pwd);
					} else {
						throw new IOException(InstallCommandLineMessages.format("ERR_PASSWORD", option,
								commandOptions.get(option)));
					}
				} else {
					throw new IOException(InstallCommandLineMessages.format("ERR_CMD_OPTION_ARG_MISSING", option));
				}
			} else if ("proxy-user".equals(option)) {
				// The proxy-user value itself is never read here: the password is stored against
				// the fixed public user literal under both db.username and user.name.public.
				Translatable msg = InstallCommandLineMessages.from("PROMPT_PROXY_USER_PASSWORD");
				TextSecret pwd = secret(console, Prompt.Type.PASSWORD, msg, option);
				if (!SecretsUtil.isNullOrEmpty(pwd)) {
					userMap.add("db.username", "ORDS_PUBLIC_USER")
							.add("user.name.public", "ORDS_PUBLIC_USER")
							.add("user.public.password", pwd);
				} else {
					throw new IOException(InstallCommandLineMessages.format("ERR_PASSWORD", option,
							commandOptions.get(option)));
				}
			} else if ("db-user".equals(option)) {
				String dbUser = commandOptions.get(option);
				if (!NullOrEmpty.nullOrEmpty(dbUser)) {
					Translatable msg = InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", dbUser);
					TextSecret pwd = secret(console, Prompt.Type.PASSWORD, msg, option);
					if (!SecretsUtil.isNullOrEmpty(pwd)) {
						// For INSTALL_ADB the given name is kept as typed even if it matches the
						// public user. Otherwise a case-insensitive match, e.g. a lower-case
						// spelling, also fills the public-user keys using the upper-case literal.
						// The password always goes to db.password.
						if (installType !=null && installType == InstallType.INSTALL_ADB) {
							userMap.add("db.username", dbUser);
						} else if ("ORDS_PUBLIC_USER".equalsIgnoreCase(dbUser)) {
							userMap.add("db.username", "ORDS_PUBLIC_USER")
									.add("user.name.public", "ORDS_PUBLIC_USER")
									.add("user.public.password", pwd);
						} else {
							userMap.add("db.username", dbUser);
						}
						userMap.add("db.password", pwd);
					} else {
						throw new IOException(InstallCommandLineMessages.format("ERR_PASSWORD", option,
								commandOptions.get(option)));
					}
				} else {
					throw new IOException(InstallCommandLineMessages.format("ERR_CMD_OPTION_ARG_MISSING", option));
				}
			} else if ("gateway-user".equals(option)) {
				// Only the password is stored for the gateway user, under gateway.password; the
				// name appears only in the prompt text.
				String gatewayUser = commandOptions.get("gateway-user");
				if (!NullOrEmpty.nullOrEmpty(gatewayUser)) {
					Translatable msg = InstallCommandLineMessages.from("PROMPT_GATEWAY_DB_PASSWORD", gatewayUser);
					TextSecret pwd = secret(console, Prompt.Type.PASSWORD, msg, option);
					if (!SecretsUtil.isNullOrEmpty(pwd)) {
						userMap.add("gateway.password", pwd);
					} else {
						throw new IOException(InstallCommandLineMessages.format("ERR_PASSWORD", option,
								commandOptions.get(option)));
					}
				} else {
					throw new IOException(InstallCommandLineMessages.format("ERR_CMD_OPTION_ARG_MISSING", option));
				}
			}
		}
		return userMap.build();
	}

	/**
	 * @param console
	 * @param passwordType
	 * @param msg
	 * @param cmdOption
	 * @throws Exception
	 */
	private TextSecret secret(final CommandConsole console, final Prompt.Type passwordType, final Translatable msg, String cmdOption) throws Exception {
		// Returns null when the console yields no value, which the caller treats as an empty
		// password. Otherwise the characters become a TextSecret that is passed through
		// SecretsUtil.addEncryptionPrefix. Prompt failures are turned into IOExceptions whose text
		// starts with a newline.
		boolean isTransient = Prompt.Type.TRANSIENT_PASSWORD == passwordType;
		try {
			CommandPrompt<char[]> passwordInput = (isTransient ? CommandPrompt.usedPassword(SECURE_NAME, msg)
					: CommandPrompt.storedPassword(SECURE_NAME, msg));
			CommandPromptValue<char[]> password = console.get(passwordInput);
			if (password == null) {
				return null;
			}
			final TextSecret pwd = SecretsUtil.toTextSecret(password.get(), true);
			return SecretsUtil.addEncryptionPrefix(pwd);
		} catch (EOFException exEOF) {
			throw new IOException(NEW_LINE + InstallCommandLineMessages.format("ERR_PASWORD_MISSING", cmdOption));
		} catch (MissingCommandPromptValueException | NullPointerException ex) {
			if (commandOptions.containsKey("password-stdin")) {
				throw new IOException(NEW_LINE + InstallCommandLineMessages.format("ERR_PASWORD_MISSING", cmdOption));
			} else {
				throw new IOException(NEW_LINE + InstallCommandLineMessages.format("ERR_PASSWORD_STDIN", cmdOption));
			}
		} catch (final Exception e) {
			final String arg = commandOptions.get(cmdOption);
			log.severe(NEW_LINE + InstallCommandLineMessages.format("ERR_PASSWORD", cmdOption, (arg==null)?"":arg));
			throw e;
		}
	}

	/**
	 * Get set of users (db-user, proxy-user, admin-user & gateway-user).
	 * 
	 * @return set of users
	 */
	private Set<String> getUsers() {
		ImmutableSet.Builder<String> optionsMap = Immutables.<String> sets().builder();
		// Only keys present in the configuration are considered, whatever their values.
		// gateway-user counts only for INSTALL_ADB or when gateway-mode is direct (compared
		// case-insensitively), so a proxied or disabled gateway needs no password.
		for (String key : commandOptions.toMap().keySet()) {
			if ("admin-user".equals(key)
					|| "proxy-user".equals(key)
					|| "db-user".equals(key)
					|| ("gateway-user".equals(key)
							&& installType == InstallType.INSTALL_ADB)
					|| ("gateway-user".equals(key)
							&& "direct".equalsIgnoreCase(commandOptions.get("gateway-mode")))) {

				optionsMap.add(key);
				log.fine("** Added user="+key);
			}
		}
		return optionsMap.build();
	}

	/**
	 * @param console
	 *            command line console, cannot be null
	 * @param log
	 * @return builder
	 * @throws IOException
	 */
	public static Builder builder(final CommandConsole console, final Log log) throws IOException {
		// A null console fails here with ERR_CONSOLE_MISSING, so the prompts in secret always have
		// a console to read from.
		if (console == null) {
			throw new IOException(InstallCommandLineMessages.get("ERR_CONSOLE_MISSING"));
		}
		return new Builder(console, log);
	}

	public static class Builder {
		/**
		 * Both fields stay null until set; build replaces a null option set with an empty
		 * configuration, while installType may remain null.
		 */
		SecureConfiguration cmdOptions;
		InstallType installType;

		private final CommandConsole console;
		private final Log log;

		/**
		 * @param console
		 *            command line console, mandatory
		 * @param log
		 */
		Builder(final CommandConsole console, final Log log) {
			this.console = console;
			this.log = log;
		}

		/**
		 * @return UsersSecret, not null
		 */
		public UsersSecret build() {
			// With an empty configuration getUsersSecret finds no users and returns an empty map.
			if (cmdOptions == null) {
				cmdOptions = ConfigurationMap.empty();
			}

			return new UsersSecret(console, log, cmdOptions, installType);
		}

		/**
		 * @param cmdOptions
		 *            command line options
		 * @return this, not null
		 */
		public Builder commandOptions(final SecureConfiguration cmdOptions) {
			this.cmdOptions = cmdOptions;
			return this;
		}

		public Builder installerType(final InstallType installType) {
			this.installType = installType;
			return this;
		}

	}

}
