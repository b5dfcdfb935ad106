package oracle.dbtools.jdbc.pools.local;

import static oracle.dbtools.common.util.Iterables.first;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;
import static oracle.dbtools.common.util.SecretsUtil.areSecretsEqual;
import static oracle.dbtools.common.util.SecretsUtil.isNullOrEmpty;
import static oracle.dbtools.common.util.SecretsUtil.startWith;
import static oracle.dbtools.common.util.SecretsUtil.subTextSecret;
import static oracle.dbtools.common.util.SecretsUtil.toChar;
import static oracle.dbtools.jdbc.pools.JDBCPoolMessages.format;
import static oracle.dbtools.jdbc.pools.JDBCPoolMessages.from;
import static oracle.dbtools.jdbc.pools.JDBCPoolMessages.getString;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.Validator;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;

/**
 * Update local pool settings for:
 * <ul>
 * <li>config.setting (not secret) &rarr; update global or pool specific setting</li>
 * <li>config.setting (secret) &rarr; update global or pool specific secret</li>
 * <li>config.setting &larr; remove pool specific secret</li>
 * <li>DatabaseSpecifier.password (not secret) &rarr; update pool specific username &amp; pwd
 * secret</li>
 * <li>DatabaseSpecifier.password (secret) &rarr; update pool specific username &amp; pwd secret</li>
 * <li>DatabaseSpecifier.password &larr; remove pool specific username &amp; pwd</li>
 * </ul>
 */
public class LocalPoolSettings {

	private final LocalPoolConfigDependencies deps;
	private final boolean global;
	private final Path poolFolder;
	private final PrintTrait out;
	private final Map<String, ConfigurationSetting> settings;

	static final String CLI_CONFIG_INFO = "ords config info";
	private static final String CLI_CONFIG_SECRET = "ords config secret ";
	private static final String CLI_CONFIG_SET = "ords config set ";
	private static final String GLOBAL_FOLDER = "global";

	private static final String SECRET_VALUE_MASK = "******";

	public LocalPoolSettings(LocalPoolConfigDependencies deps, Map<String, ConfigurationSetting> settings, Path poolFldr,
			boolean global, PrintTrait out) {
		this.deps = deps;
		this.settings = settings;
		// With no pool folder given, the dependencies' default pool folder is used.
		this.poolFolder = poolFldr != null ? poolFldr : deps.defaultPoolFolder();
		this.global = global;
		this.out = out;
	}

	/**
	 * Update setting.
	 *
	 * @param name        name
	 * @param valueIn     value
	 * @param showNoChanges 
	 * 		If true, report when the value is unchanged. 
	 * @throws IllegalArgumentException name is null or empty, or valueIn is null.
	 * @throws IOException              IO error (e.g., write error)
	 */
	public void updateSetting(String name, String valueIn, boolean showNoChanges) throws Exception {
		if (nullOrEmpty(name)) {
			throw new IllegalArgumentException(getString("MISSING_KEY_ARGUMENT"));
		} else if (valueIn == null) {
			throw new IllegalArgumentException(format("MISSING_VALUE_ARGUMENT", name));
		}

		// validate the name
		ConfigurationSetting setting = settings.get(name);

		// check for a secret setting
		boolean isSecret = setting != null && setting.isSecure();
		// Secure settings are rejected here; the error message points the user to the config
		// secret command instead.
		if (isSecret) {
			String arg1 = CLI_CONFIG_SET + name;
			String arg2 = CLI_CONFIG_SECRET + name;
			throw new IllegalArgumentException(from("SET_SECRET_NOT_ALLOWED", arg1, arg2).toString());
		}

		if (setting == null) {
			// Unknown names must be alphanumeric or '|' segments joined by at most one '.', '_',
			// '|', '/' or '$'. For example "jdbc.MaxLimit" and "a|db.password" pass, while "a..b"
			// and ".x" fail.
			String regEx = "^[a-zA-Z0-9\\|]+((\\.?|_?|\\|?|\\/?|\\$?)[a-zA-Z0-9\\|]+)*$";
			if (!name.matches(regEx)) {
				throw new IllegalArgumentException(format("INVALID_SETTING_NAME", name));
			}
			out(from("LOCAL_POOL_CONFIG_UKNOWN_SETTING", name, CLI_CONFIG_INFO).toString());
		} else {
			// validate the valueIn
			if (!nullOrEmpty(valueIn)) {
				Validator.ValidateRespond resp = Validator.isValid(setting, valueIn);
				if (!resp.isValid()) {
					throw new IllegalArgumentException(format("INVALID_SETTING_VALUE", name, valueIn, resp.getMessage()));
				}
			}
		}

		// A setting marked global always goes to the global file, even when a pool folder was
		// chosen.
		boolean isPoolSpecific = !global && (setting == null || !setting.isGlobal());

		// create the local pool locator
		LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), deps.wallets(), null, poolFolder);

		String value = Validator.normalize(setting, valueIn);

		if (isPoolSpecific) {
			String existingVal = locator.conf().get(name);
			// Writes only when the normalized value differs from the current effective value,
			// which for a pool locator already includes inherited global values.
			if (!value.equals(existingVal)) {
				locator.set(name, value);
				out(format("LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE", name, value, locator.name()));
			} else if (showNoChanges) {
				out(format("LOCAL_CONFIG_NO_UPDATES", name, locator.name()));
			}
		} else {
			String existingVal = deps.globalSettings().get(name);
			if (!value.equals(existingVal)) {
				deps.set(name, value);
				out(format("LOCAL_POOL_CONFIG_SET_GLOBAL_MESSAGE", name, value));
			} else if (showNoChanges) {
				out(format("LOCAL_CONFIG_GLOBAL_NO_UPDATES", name));
			}
		}
	}

	/**
	 * Update secret for system specific key: a password.
	 *
	 * @param settingName name
	 * @param secret      secret
	 * @throws IOException              IO error (e.g., write error)
	 */
	public void updateSecret(String settingName, TextSecret secret) throws IOException {
		updateSecret(settingName, secret, null);
	}

	/**
	 * Update secret for system specific key: a password.
	 *
	 * @param settingName name
	 * @param secret      secret
	 * @param username    username (or null)
	 * @throws IOException              IO error (e.g., write error)
	 */
	public void updateSecret(String settingName, TextSecret secret, String username) throws IOException {
		LocalPoolLocator poolLocator = new LocalPoolLocator(deps.configurationContext(), deps.wallets(), null,
				poolFolder);

		String secretName = settingName;

		// get the appropriate folder
		Path folder = global ? globalFolder() : poolFolder;

		Wallet existing = deps.wallets().read(folder);
		Wallet.Builder modified = existing == null ? Wallet.builder() : existing.modify();

		// A leading '@' is stripped, so "@secret" and "secret" store the same password.
		TextSecret password = startWith(secret, '@') ? subTextSecret(secret, 1) : secret;

		boolean isDatabasePassword = "db.password".equals(secretName);

		boolean updateWallet = false;
		if (isDatabasePassword) {
			SecureConfiguration conf = poolLocator.conf();
			DatabaseSpecifier fromConf = DatabaseSpecifier.from(conf);
			// With no database specifier in the configuration, a wallet holding exactly one
			// service alias supplies it; with zero or several aliases the secret is stored under
			// its plain name.
			DatabaseSpecifier specifier = (fromConf == null && existing != null && existing.serviceAliases().size() == 1) ?
					DatabaseSpecifier.from(first(existing.serviceAliases())) : fromConf;
			if (specifier == null) {
				// update the secret only. Username could be specified from the command line
				if (!samePassword(existing, secretName, null, password)) {
					modified.set(secretName, password);
					updateWallet = true;
				}
			} else {
				// The username falls back to db.username and then to ORDS_PUBLIC_USER when the
				// caller passes none.
				String user = (username != null ? username : conf.get("db.username", "ORDS_PUBLIC_USER"));
				if (!samePassword(existing, specifier.specifier(), user, password)) {
					modified.set(specifier, user, password);
					updateWallet = true;
				}
			}
		} else {
			ConfigurationSetting setting = settings.get(settingName);
			if (setting == null && !specialSecureSetting(settingName)) {
				out(from("LOCAL_POOL_CONFIG_UKNOWN_SETTING", settingName, CLI_CONFIG_INFO).toString());
			}
			if (!samePassword(existing, secretName, null, password)) {
				modified.set(secretName, toChar(password));
				updateWallet = true;
			}
		}

		if (updateWallet) {
			// The output shows "global" or the pool name, and the secret itself is masked.
			String name = global ? GLOBAL_FOLDER : poolLocator.name();
			deps.wallets().write(folder, modified.build());
			// if something changes (for security) we need to make sure the settings.xml exists
			poolLocator.checkGlobalSettingsFile();
			poolLocator.checkDatabasesFolder();
			out(format("LOCAL_POOL_CONFIG_SET_POOL_SPECIFIC_MESSAGE", secretName, SECRET_VALUE_MASK, name));
		}
	}

	private Path globalFolder() {
		return poolFolder.getParent().getParent().resolve(GLOBAL_FOLDER);
	}

	private boolean specialSecureSetting(String settingName) {
		// special cases of settings including db aliases or tns names which result in a |db.password
		if (settingName != null && settingName.endsWith("|db.password")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Remove secret for system specific key: a password.
	 *
	 * @param settingName name
	 * @throws IOException              IO error (e.g., write error)
	 */
	public void removeSecret(String settingName) throws Exception {
		LocalPoolLocator locator = new LocalPoolLocator(deps.configurationContext(), deps.wallets(), null, poolFolder);
		String secretName = settingName;
		boolean isDatabasePassword = "db.password".equals(secretName);
		SecureConfiguration conf = locator.conf();
		// Always works on the pool wallet, even when the global flag is set.
		Wallet existing = deps.wallets().read(poolFolder);
		Wallet.Builder modified = existing == null ? Wallet.builder() : existing.modify();
		if (isDatabasePassword) {
			DatabaseSpecifier fromConf = DatabaseSpecifier.from(conf);
			DatabaseSpecifier specifier = (fromConf == null && existing != null && existing.serviceAliases().size() == 1) ?
					DatabaseSpecifier.from(first(existing.serviceAliases())) : fromConf;
			if (specifier == null) {
				modified.remove(secretName);
			} else {
				// Unlike updateSecret, there is no username parameter, so the entry removed is the
				// one for the configured or default user.
				String user = conf.get("db.username", "ORDS_PUBLIC_USER");
				modified.remove(specifier, user);
			}
		} else {
			modified.remove(secretName);
		}
		// The wallet is written back even when nothing was removed; with no wallet present, an
		// empty one is created.
		deps.wallets().write(poolFolder, modified.build());
	}

		/**
		 * Treats a missing wallet, a missing or empty entry, or an IllegalArgumentException from
		 * lookup as different, so these cases always lead to a write.
		 */
		private boolean samePassword(Wallet existing, String alias, String username, TextSecret encryptedPwd)
			throws WalletException {
		if (existing == null) {
			return false;
		}
		// Strips '@' again, so callers may pass either the raw or the already-stripped secret.
		TextSecret password = (startWith(encryptedPwd, '@')) ? subTextSecret(encryptedPwd, 1) : encryptedPwd;
		try {
			TextSecret secret = (nullOrEmpty(username)) ? existing.getSecret(alias) : existing.getSecret(alias, username);
			if (isNullOrEmpty(secret)) {
				return false;
			}
			return areSecretsEqual(secret, password);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private void out(String msg) throws IOException {
		// With no printer, messages go to the info log.
		if (out != null) {
			out.println(msg);
		} else {
			deps.log().info(msg);
		}
	}

	/**
	 * Create a builder with required dependencies and settings.
	 *
	 * @param deps     dependencies
	 * @param settings config settings
	 * @return new builder instance
	 * @throws Exception if settings are null or empty, or deps is null
	 */
	public static Builder builder(LocalPoolConfigDependencies deps, Map<String, ConfigurationSetting> settings)
			throws Exception {
		// Fails fast here so that build() always receives non-null dependencies and a non-empty
		// settings map.
		if (settings == null || settings.isEmpty()) {
			throw new IllegalArgumentException("The configuration settings cannot be null or empty.");
		} else if (deps == null) {
			throw new IllegalArgumentException("The dependencies cannot be null or empty.");
		}
		return new Builder(deps, settings);
	}

	/**
	 * Builder to create {@link LocalPoolSettings} instances.
	 */
	public static class Builder {
		private boolean global;
		private Path poolFldr;
		private PrintTrait out;
		private final LocalPoolConfigDependencies deps;
		private final Map<String, ConfigurationSetting> settings;

		Builder(LocalPoolConfigDependencies deps, Map<String, ConfigurationSetting> settings) {
			this.deps = deps;
			this.settings = settings;
		}

		/**
		 * Build the {@link LocalPoolSettings} instance.
		 *
		 * @return instance
		 */
		public LocalPoolSettings build() {
			return new LocalPoolSettings(deps, settings, poolFldr, global, out);
		}

		/**
		 * Set a pool folder to make {@code name} pool specific
		 *
		 * @param poolFldr path
		 * @return builder
		 */
		public Builder poolFolder(Path poolFldr) {
			this.poolFldr = poolFldr;
			return this;
		}

		/**
		 * Sets the flag to make {@code name} global specific.
		 *
		 * @param global true for global specific (false for pool specific)
		 * @return builder
		 */
		public Builder global(boolean global) {
			this.global = global;
			return this;
		}

		/**
		 * Sets the output print trait.
		 *
		 * @param out printer
		 * @return builder
		 */
		public Builder out(PrintTrait out) {
			this.out = out;
			return this;
		}
	}
}
