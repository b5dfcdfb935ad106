/*
 * Merges the install settings into any configuration already in the folder. Both XML files are
 * read when present. Each known setting is sorted to global, pool or wallet, and then everything
 * is written back: first global, then pool, and the wallet only when at least one secret was seen.
 * Settings already in the files that the install does not mention are kept.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.install.InteractiveConnectionDetails;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Writes the settings of an install into the configuration folder: the global settings to
 * {@code global/settings.xml}, the pool's settings to {@code databases/<pool>/pool.xml}, and its
 * secrets to the pool's wallet, never in plain text. Only known settings are written, each where
 * its definition says it belongs; the connection settings always go to the pool.
 */
public class LocalConfigSetup {

	private static final String GLOBAL = "global";
	private static final String SETTINGS_XML = "settings.xml";
	private static final String DATABASES = "databases";
	private static final String POOL_XML = "pool.xml";
	/**
	 * Same fallback as InstallNonInteractive, so a missing db-pool points both at the same folder.
	 */
	private static final String DEFAULT_POOL = "default";

	private final Log log;
	/**
	 * Setting definitions by name; they decide whether a name is written at all and whether it is
	 * global or secure.
	 */
	private final Map<String, ConfigurationSetting> settings;
	private final SecureConfiguration installSettings;
	private final StandaloneProvider standaloneProvider;

	public LocalConfigSetup(Log log, Map<String, ConfigurationSetting> settings, SecureConfiguration installSettings,
			StandaloneProvider standaloneProvider) {
		this.log = log;
		this.settings = settings;
		this.installSettings = installSettings;
		this.standaloneProvider = standaloneProvider;
	}

	/**
	 * Adds the install settings to the existing configuration of the folder named by config, for
	 * the pool named by db-pool ("default" if none).
	 */
	public void updateConfiguration() throws IOException {
		final String config = installSettings.get("config");
		if (NullOrEmpty.nullOrEmpty(config)) {
			// A missing config folder fails before any file is read or written.
			throw new IOException(InstallCommandLineMessages.getString("ERR_CONFIG_FOLDER_INVALID"));
		}
		final String dbPool = NullOrEmpty.nullOrEmpty(installSettings.get("db-pool")) ? DEFAULT_POOL : installSettings.get("db-pool");
		final Path configPath = Paths.get(config);
		final Path globalXml = configPath.resolve(GLOBAL).resolve(SETTINGS_XML);
		// For example, config /opt/conf with pool "default" gives
		// /opt/conf/databases/default/pool.xml.
		final Path poolFolder = configPath.resolve(DATABASES).resolve(dbPool);
		final Path poolXml = poolFolder.resolve(POOL_XML);

		final ConfigurationMap.Builder global = read(globalXml).modify();
		final ConfigurationMap.Builder pool = read(poolXml).modify();
		final Wallets wallets = new Wallets(configPath, log);
		// The existing wallet is read up front but only turned into a builder when a secret
		// appears, so an install without secrets leaves the wallet file untouched.
		final Wallet existingWallet = wallets.read(poolFolder);
		Wallet.Builder wallet = null;

		final Set<String> connectionSettings = InteractiveConnectionDetails.CONNECTION_SETTINGS;
		for (String name : installSettings.propertyNames()) {
			final TextOrTextSecret value = installSettings.getTextOrTextSecret(name);
			final ConfigurationSetting setting = settings.get(name);
			// Null values and unknown names are skipped, but the connection settings and
			// db.username are kept even when they have no definition.
			if (value == null || (setting == null && !connectionSettings.contains(name) && !"db.username".equals(name))) {
				continue;
			}
			// A value counts as a secret if it is one or if its definition is marked secure.
			// Removing the name from the pool drops any plain-text copy left in pool.xml.
			if (value.isSecret() || (setting != null && setting.isSecure())) {
				if (wallet == null) {
					wallet = existingWallet != null ? existingWallet.modify() : Wallet.builder();
				}
				setSecret(wallet, name, SecretsUtil.stripEncryptionPrefix(value.getSecret()));
				pool.remove(name);
			} else if (setting != null && setting.isGlobal()) {
				// Only settings whose definition says global go here; undefined connection
				// settings and db.username fall through to the pool.
				global.add(name, value.getText());
			} else {
				pool.add(name, value.getText());
			}
		}

		ConfigurationMap globalSettings = global.build();
		if (standaloneProvider != null) {
			// Removals go to a copy builder while removeEmptySettings reads the unmodified
			// globalSettings.
			final ConfigurationMap.Builder cleaned = globalSettings.modify();
			standaloneProvider.removeEmptySettings(globalSettings, name -> cleaned.remove(name));
			globalSettings = cleaned.build();
		}
		write(globalXml, globalSettings);
		final ConfigurationMap poolSettings = pool.build();
		write(poolXml, poolSettings);
		if (wallet != null) {
			wallets.write(poolFolder, wallet.build());
		}
		log.info(InstallCommandLineMessages.format("INFO_CONFIG_FILES", globalXml, poolXml));
	}

	/**
	 * The pool's password is kept for the pool's database and user, the other secrets under their
	 * own name.
	 */
	private void setSecret(Wallet.Builder wallet, String name, TextSecret secret) {
		if ("db.password".equals(name)) {
			// db.password is stored against the database and user when a database specifier can be
			// derived, with ORDS_PUBLIC_USER when db.username is absent. Otherwise it is stored
			// under its own name.
			final DatabaseSpecifier specifier = DatabaseSpecifier.from(installSettings);
			if (specifier != null) {
				wallet.set(specifier, installSettings.get("db.username", "ORDS_PUBLIC_USER"), secret);
				return;
			}
		}
		wallet.set(name, secret);
	}

	private static ConfigurationMap read(Path xml) throws IOException {
		// A missing file reads as empty, so a first install starts from nothing.
		return Files.exists(xml) ? ConfigurationMap.read(xml) : ConfigurationMap.empty();
	}

	private static void write(Path xml, ConfigurationMap settings) throws IOException {
		// Creates missing parent folders, such as databases/<pool> on a first install, before the
		// file is opened.
		Files.mkdirs(xml.getParent());
		try (OutputStream out = Files.outputStream(xml); InputStream in = settings.asInputStream()) {
			IOStreamsProvider.getInstance().copy(in, out);
		}
	}
}
