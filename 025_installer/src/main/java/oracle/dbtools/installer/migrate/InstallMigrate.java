/*
 * Migration runs in two steps. The static isMigrateConfigAllowed throws InstallerException when
 * the legacy folder, its context or the target folder cannot be used. An instance built through
 * Builder then does the copy in migrateLegacyConfigurations. Both steps find the legacy folder the
 * same way through legacyFolder. The copy runs in a fixed order: global settings first, then each
 * pool with its wallet and marker file, then the global wallet. Each legacy setting name passes
 * through the StandaloneProvider when there is one and is filtered by the known settings map. The
 * per-pool marker files stay until cleanupMigrateConfigureFile deletes them.
 */
package oracle.dbtools.installer.migrate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.LocalConfigStructure;
import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Moves a legacy configuration (a folder with {@code defaults.xml} and {@code conf/<pool>.xml})
 * into a configuration folder: the global settings to {@code global/settings.xml}, each pool to
 * {@code databases/<pool>/pool.xml} with its secrets in the pool's wallet, and the global wallet.
 * The legacy {@code apex} pool becomes {@code default}, and a {@code <pool>_pu} file (the runtime
 * user of a pool) is merged into its pool. Setting names are mapped from their legacy names, and
 * only known settings are kept.
 */
public class InstallMigrate {

	/** The marker left in each migrated pool folder, naming the legacy folder it came from */
	static final String MIGRATE_MARKER = "_migrate";

	/**
	 * This context folder is tried under the legacy path when no context is given and the legacy
	 * path itself holds no defaults.xml.
	 */
	private static final String DEFAULT_CONTEXT = "ords";
	private static final String DEFAULTS = "defaults";
	private static final String CONF = "conf";
	private static final String XML = ".xml";
	private static final String LEGACY_APEX_POOL = "apex";
	private static final String DEFAULT_POOL = "default";
	/**
	 * A legacy file such as sales_pu.xml is merged into pool sales, and apex_pu.xml goes to pool
	 * default.
	 */
	private static final String PU_SUFFIX = "_pu";

	private final Log log;
	private final StandaloneProvider standaloneProvider;
	private final Path config;
	private final Path legacyConfig;
	private final String legacyContext;
	private final boolean checkConfigFolder;
	/**
	 * Known settings by current name; when the map is empty, copySettings keeps every non-secret
	 * setting.
	 */
	private final Map<String, ConfigurationSetting> settings;

	/**
	 * settings is never null here, because Builder starts with an empty map and using() turns null
	 * into an empty map.
	 */
	private InstallMigrate(Builder b) {
		this.log = b.log;
		this.standaloneProvider = b.standaloneProvider;
		this.config = b.config;
		this.legacyConfig = b.legacyConfig;
		this.legacyContext = b.legacyContext;
		this.checkConfigFolder = b.checkConfigFolder;
		this.settings = b.settings;
	}

	/**
	 * Checks whether a legacy configuration can be migrated.
	 *
	 * @param log               the log
	 * @param configPath        the configuration folder migrated to
	 * @param legacyPath        the legacy configuration folder, null when none is given
	 * @param legacyContext     the context (sub folder) of the legacy configuration, or null
	 * @param checkConfigFolder whether the configuration folder must not hold a configuration yet
	 * @param legacyRequired    whether a legacy configuration must be given
	 * @return true if it can be migrated, false if no legacy configuration is given
	 * @throws InstallerException telling why it cannot be migrated
	 */
	public static boolean isMigrateConfigAllowed(Log log, Path configPath, Path legacyPath, String legacyContext,
			boolean checkConfigFolder, boolean legacyRequired) {
		// A missing legacy path is an error only when the caller requires one; otherwise false
		// means there is nothing to migrate.
		if (legacyPath == null) {
			if (legacyRequired) {
				throw new InstallerException(InstallCommandLineMessages.getString("MIGRATE_EMPTY_BASE_PATH"));
			}
			return false;
		}
		if (!Files.isDirectory(legacyPath)) {
			throw new InstallerException(InstallCommandLineMessages.format("MIGRATE_LEGACY_CONFIG_NOT_EXIST", legacyPath));
		}
		// Resolving the folder throws when neither the given context nor the default context holds
		// a legacy configuration, so the checks below only see a real legacy folder.
		final Path legacyFolder = legacyFolder(legacyPath, legacyContext);
		if (configPath == null) {
			throw new InstallerException(InstallCommandLineMessages.format("MIGRATE_CONFIG_PATH_NOT_EXIST", ""));
		}
		// Both paths are made absolute and normalized, so ./conf and /home/x/conf compare equal
		// when run from /home/x; migrating a folder onto itself is refused.
		if (configPath.toAbsolutePath().normalize().equals(legacyFolder.toAbsolutePath().normalize())) {
			throw new InstallerException(InstallCommandLineMessages.format("ERR_NO_MIGRATE_LEGACY_EXISTS", configPath));
		}
		if (checkConfigFolder && isConfigured(configPath)) {
			throw new InstallerException(InstallCommandLineMessages.format("ERR_MIGRATE_EXISTING_CONFIG", configPath));
		}
		log.fine("isMigrateConfigAllowed, legacy configuration " + legacyFolder + " to " + configPath);
		return true;
	}

	/**
	 * True when the folder already holds either a pool configuration or a global configuration.
	 */
	private static boolean isConfigured(Path configPath) {
		return LocalConfigStructure.isPoolConfigured(configPath) || LocalConfigStructure.isGlobalConfigured(configPath);
	}

	/**
	 * The folder holding the legacy defaults.xml: the context folder when a context is given, else
	 * the legacy folder itself or its default context folder.
	 */
	private static Path legacyFolder(Path legacyPath, String legacyContext) {
		if (!NullOrEmpty.nullOrEmpty(legacyContext)) {
			// The leading slash is dropped so that /ords resolves as ords inside legacyPath;
			// resolving an absolute path would return it unchanged instead.
			final String context = legacyContext.startsWith("/") ? legacyContext.substring(1) : legacyContext;
			final Path folder = legacyPath.resolve(context);
			if (!LegacyConfiguration.isConfigured(folder)) {
				throw new InstallerException(InstallCommandLineMessages.format("MIGRATE_CTX_LEGACY_NOT_EXIST", legacyContext, legacyPath));
			}
			return folder;
		}
		// Without a context, the legacy path itself is used when it holds defaults.xml, otherwise
		// its ords sub folder, and it is an error when neither holds one.
		if (LegacyConfiguration.isConfigured(legacyPath)) {
			return legacyPath;
		}
		final Path folder = legacyPath.resolve(DEFAULT_CONTEXT);
		if (!LegacyConfiguration.isConfigured(folder)) {
			throw new InstallerException(InstallCommandLineMessages.format("MIGRATE_DEFAULT_CTX_LEGACY_NOT_EXIST", legacyPath));
		}
		return folder;
	}

	/**
	 * Migrates the legacy configuration.
	 */
	public void migrateLegacyConfigurations() throws IOException {
		// The folder lookup and the existing-configuration check run again here, so a migration is
		// still guarded when isMigrateConfigAllowed was never called.
		final Path legacyFolder = legacyFolder(legacyConfig, legacyContext);
		if (checkConfigFolder && isConfigured(config)) {
			throw new InstallerException(InstallCommandLineMessages.format("ERR_MIGRATE_EXISTING_CONFIG", config));
		}
		log.info(InstallCommandLineMessages.format("INFO_MIGRATE_CONFIG", legacyFolder, config));

		// global settings
		final ConfigurationMap.Builder global = ConfigurationMap.builder();
		// Global settings are copied with no wallet, so a secret in defaults.xml is dropped here;
		// the global wallet is moved separately at the end.
		copySettings(ConfigurationMap.read(legacyFolder.resolve(LegacyConfiguration.name(DEFAULTS))), global, null);
		// When a context was given, it is stored as the context path setting with exactly one
		// leading slash: ords and /ords both become /ords. This happens only if the provider maps
		// the legacy setting name to a non-null name.
		if (!NullOrEmpty.nullOrEmpty(legacyContext) && standaloneProvider != null) {
			final String contextSetting = standaloneProvider.fromLegacySetting(standaloneProvider.getContextPathLegacySetting());
			if (contextSetting != null) {
				global.add(contextSetting, legacyContext.startsWith("/") ? legacyContext : "/" + legacyContext);
			}
		}
		ConfigurationMap globalSettings = global.build();
		if (standaloneProvider != null) {
			// The provider passes the names of empty settings to the callback; they are removed
			// from a modifiable copy, which then replaces globalSettings.
			final ConfigurationMap.Builder cleaned = globalSettings.modify();
			standaloneProvider.removeEmptySettings(globalSettings, name -> cleaned.remove(name));
			globalSettings = cleaned.build();
		}
		// write creates the global folder when it is missing.
		write(config.resolve("global").resolve("settings.xml"), globalSettings);

		// pools, the runtime user files merged into their pool after it, whatever the listing order:
		// their user is the pool's user
		final Map<String, ConfigurationMap.Builder> pools = new LinkedHashMap<>();
		// Keyed by the migrated pool name, like pools, so every pool has a wallet builder,
		// possibly an empty one.
		final Map<String, Wallet.Builder> secrets = new LinkedHashMap<>();
		final Path confFolder = legacyFolder.resolve(CONF);
		if (Files.isDirectory(confFolder)) {
			// Only *.xml files directly inside conf are listed, and a directory stream gives no
			// defined order, hence the sort below.
			try (DirectoryStream<Path> listed = java.nio.file.Files.newDirectoryStream(confFolder, "*" + XML)) {
				final List<Path> files = new ArrayList<>();
				listed.forEach(files::add);
				// A boolean sort key puts false first, so plain pool files come before _pu files:
				// apex_pu.xml is copied after apex.xml into pool default. The stable sort keeps
				// the listing order within each group.
				files.sort(Comparator.comparing(file -> file.getFileName().toString().endsWith(PU_SUFFIX + XML)));
				for (Path file : files) {
					final String legacyName = file.getFileName().toString();
					// The .xml suffix is cut before mapping: apex_pu.xml gives apex_pu, which
					// poolName turns into default.
					final String pool = poolName(legacyName.substring(0, legacyName.length() - XML.length()));
					// A pool file and its _pu file share one settings builder and one wallet
					// builder, so both end up in the same pool.
					final ConfigurationMap.Builder poolSettings = pools.computeIfAbsent(pool, p -> ConfigurationMap.builder());
					final Wallet.Builder poolSecrets = secrets.computeIfAbsent(pool, p -> Wallet.builder());
					copySettings(ConfigurationMap.read(file), poolSettings, poolSecrets);
					log.fine("migrateLegacyConfigurations, " + file + " to pool " + pool);
				}
			}
		}
		// One Wallets instance, bound to the configuration folder, writes each pool's wallet into
		// the pool folder it is given.
		final Wallets wallets = new Wallets(config, log);
		for (Map.Entry<String, ConfigurationMap.Builder> pool : pools.entrySet()) {
			final Path poolFolder = config.resolve("databases").resolve(pool.getKey());
			final ConfigurationMap poolSettings = pool.getValue().build();
			write(poolFolder.resolve("pool.xml"), poolSettings);
			final Wallet wallet = secrets.get(pool.getKey()).build();
			// A wallet is written only for pools that had secrets; other pools get just pool.xml
			// and the marker.
			if (!wallet.secrets().isEmpty()) {
				wallets.write(poolFolder, rekeyPassword(wallet, poolSettings));
			}
			// The marker holds the absolute legacy folder as UTF-8 text and is overwritten when a
			// pool is migrated again.
			try (OutputStream out = Files.outputStream(poolFolder.resolve(MIGRATE_MARKER))) {
				out.write(legacyFolder.toAbsolutePath().toString().getBytes(StandardCharsets.UTF_8));
			}
		}

		// The global wallet goes last, from the legacy folder to the configuration folder, after
		// every pool folder has been written.
		GlobalWallet.builder(log).legacyPath(legacyFolder).localPath(config).build().migrate();
		log.info(InstallCommandLineMessages.format("MIGRATE_LEGACY_COMPLETED", legacyFolder, config));
	}

	/**
	 * Copies the known settings, under their current names; secrets go to the wallet when one is
	 * given, else they are left out.
	 */
	private void copySettings(ConfigurationMap legacy, ConfigurationMap.Builder target, Wallet.Builder wallet) {
		for (String legacyName : legacy.propertyNames()) {
			// Without a provider, or when the provider does not know the legacy name, the legacy
			// name is kept unchanged.
			String name = standaloneProvider != null ? standaloneProvider.fromLegacySetting(legacyName) : legacyName;
			if (name == null) {
				name = legacyName;
			}
			// Secrets are recognised by their lower-case name and never reach the target settings:
			// pool secrets go to the wallet, and they are dropped when wallet is null, as for
			// global settings.
			if (ConfigurationBase.isSecret(name.toLowerCase())) {
				if (wallet != null) {
					wallet.set(name, legacy.getSecret(legacyName));
				}
				continue;
			}
			// With a non-empty known settings map, a setting is kept only when it is listed or its
			// name starts with db., so pool database settings pass even when they are not listed.
			if (!settings.isEmpty() && !settings.containsKey(name) && !name.startsWith("db.")) {
				log.fine("copySettings, unknown setting " + legacyName + " left out");
				continue;
			}
			target.add(name, legacy.get(legacyName));
		}
	}

	/**
	 * The pool's password is kept for the pool's database and user when its database is known.
	 */
	private Wallet rekeyPassword(Wallet wallet, ConfigurationMap poolSettings) throws IOException {
		// A null specifier means the database cannot be told from the pool settings; the wallet is
		// then returned unchanged, as it is when it has no db.password.
		final DatabaseSpecifier specifier = DatabaseSpecifier.from(poolSettings);
		if (specifier == null || !wallet.contains("db.password")) {
			return wallet;
		}
		// The plain db.password entry is replaced by one keyed on the database and user. The user
		// falls back to ORDS_PUBLIC_USER when db.username is not set.
		return wallet.modify().remove("db.password")
				.set(specifier, poolSettings.get("db.username", "ORDS_PUBLIC_USER"), wallet.getSecret("db.password")).build();
	}

	private static String poolName(String legacyName) {
		// Only a trailing _pu is cut, and apex is mapped after the cut: apex_pu becomes default
		// and hr_pu becomes hr.
		String name = legacyName.endsWith(PU_SUFFIX) ? legacyName.substring(0, legacyName.length() - PU_SUFFIX.length()) : legacyName;
		return LEGACY_APEX_POOL.equals(name) ? DEFAULT_POOL : name;
	}

	private static void write(Path xml, ConfigurationMap settings) throws IOException {
		// Parent folders are created first, so files can be written into a configuration folder
		// that does not exist yet.
		Files.mkdirs(xml.getParent());
		// Try-with-resources closes both streams even when the copy fails.
		try (OutputStream out = Files.outputStream(xml); InputStream in = settings.asInputStream()) {
			IOStreamsProvider.getInstance().copy(in, out);
		}
	}

	/**
	 * Removes the migration marker of a pool once it is installed.
	 *
	 * @param configPath the configuration folder
	 * @param dbPool     the pool, "default" if null
	 */
	public static void cleanupMigrateConfigureFile(Path configPath, String dbPool) throws IOException {
		// A null or empty pool name means the default pool. deleteIfExists makes the call do
		// nothing when there is no marker.
		final Path marker = configPath.resolve("databases").resolve(NullOrEmpty.nullOrEmpty(dbPool) ? DEFAULT_POOL : dbPool)
				.resolve(MIGRATE_MARKER);
		java.nio.file.Files.deleteIfExists(marker);
	}

	public static Builder builder(Log log, StandaloneProvider standaloneProvider) {
		return new Builder(log, standaloneProvider);
	}

	/**
	 * Only log and standaloneProvider are fixed when the builder is created. config and
	 * legacyConfig must be set before migrateLegacyConfigurations, because it resolves paths
	 * against both.
	 */
	public static class Builder {
		private final Log log;
		private final StandaloneProvider standaloneProvider;
		private Path config;
		private Path legacyConfig;
		private String legacyContext;
		private boolean checkConfigFolder;
		private Map<String, ConfigurationSetting> settings = Collections.emptyMap();

		Builder(Log log, StandaloneProvider standaloneProvider) {
			this.log = log;
			this.standaloneProvider = standaloneProvider;
		}

		public Builder config(Path config) {
			this.config = config;
			return this;
		}

		public Builder legacyConfig(Path legacyConfig) {
			this.legacyConfig = legacyConfig;
			return this;
		}

		public Builder legacyContext(String legacyContext) {
			this.legacyContext = legacyContext;
			return this;
		}

		public Builder checkConfigFolder(boolean checkConfigFolder) {
			this.checkConfigFolder = checkConfigFolder;
			return this;
		}

		/**
		 * @param settings the known settings, by name; empty to keep every setting
		 */
		public Builder using(Map<String, ConfigurationSetting> settings) {
			// Null becomes an empty map, so copySettings can always call isEmpty on it.
			this.settings = settings == null ? Collections.emptyMap() : settings;
			return this;
		}

		public InstallMigrate build() {
			return new InstallMigrate(this);
		}
	}
}
