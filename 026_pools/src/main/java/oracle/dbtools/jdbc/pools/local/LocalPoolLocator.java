/*
 * Locates one local pool from its folder and loads that pool's configuration. pool.xml in the
 * folder is layered over the global settings taken from the configuration context and paired with
 * the folder's wallet. That result, and the processed settings built from it, are held in atomic
 * loaders; the constructor already triggers the first load. The write helpers assume a fixed
 * layout: the pool folder sits two levels below the config folder, beside a "global" folder
 * holding settings.xml. They rewrite pool.xml one key at a time and create an empty settings.xml
 * or the databases folder when either is absent.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.jdbc.pools.PathLocator;
import oracle.dbtools.jdbc.pools.ProcessedConfigurationSettingsLoader;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Standard XML implementation of a {@link JDBCPoolLocator}.
 */
public class LocalPoolLocator implements JDBCPoolLocator, PathLocator {

  /**
   * Wraps ConfigurationLoader; conf() and configurator() both read the merged pool configuration
   * through it.
   */
  private final AtomicLoader<LocalPoolConfiguration> conf;
  /**
   * Built from the configuration that conf() returned during construction, or from an empty map if
   * that call threw UnrecoverableException.
   */
  private final AtomicLoader<Map<String, Object>> processedConfigurationSettings;
  private final ConfigurationContext configurationContext;

  //Marking the transient keyword does not remove the serializable warning
  // specifically  id field isn't Serializable is marked as transient
  // yet the warning was still present . Hence suppressing the warning
  @SuppressWarnings("java:S1948")
  private final transient DataSourceIdentifier id;
  private final ConfigurationLoader loader;
  private final transient LocalResourceModules localModules;

  /**
   * Static and shared by all instances, so each constructor overwrites it with its own context's
   * log. ConfigurationLoader.checkSecrets and the global settings lookup log through it, which is
   * why it is set before the loader is built.
   */
  private static Log log;
    private final Path poolFolder;
  private final String poolName;
  private final Wallets wallets;
  static final String POOL_CONF_FILE = "pool.xml";

  private static final String GLOBAL = "global";
  private static final String GLOBAL_CONF_FILE = "settings.xml";
	private ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;

  public LocalPoolLocator(ConfigurationContext configurationContext, Wallets wallets,
      LocalResourceModules localModules, Path poolFolder,ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
    this.localModules = localModules;
    this.poolFolder = poolFolder;
    // The last path segment is lowercased, so a folder .../databases/Default yields the pool name
    // "default". That name feeds the identifier, equality and the pool-open error message.
    poolName = poolFolder.getFileName().toString().toLowerCase();
    DataSourceIdentifier poolIdentifier = DataSourceIdentifier.builder(poolName).poolType(PoolType.LOCAL).build();
    this.id = poolIdentifier;
    this.wallets = wallets;
    // Assigned before the loader below is created, because the global settings it merges are read
    // from this field.
    this.configurationContext = getLatestConfigurationContext(configurationContext);
    log = configurationContext.log();
    loader = new ConfigurationLoader(wallets, poolFolder, getGlobalSettingsFromConfigurationContext());
    conf = new AtomicLoader<>(loader);
    this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
    // Calls conf(), so pool.xml is read while the constructor runs. If that throws
    // UnrecoverableException, the processed settings start from an empty map instead.
    SecureConfiguration localPoolConfiguration = getLocalPoolConfiguration();
    ProcessedConfigurationSettingsLoader processedConfigSettingsLoader = new ProcessedConfigurationSettingsLoader(
			localPoolConfiguration, processedConfigurationSettingsProvider);
    processedConfigurationSettings = new AtomicLoader<>(processedConfigSettingsLoader);

  }
  
  public LocalPoolLocator(ConfigurationContext configurationContext, Wallets wallets,
      LocalResourceModules localModules, Path poolFolder) {
	  // Delegates with no processed settings provider.
	  this(configurationContext, wallets,
		      localModules, poolFolder,null);
	  }

  private ConfigurationContext getLatestConfigurationContext(ConfigurationContext configurationContext) {
    // The newer context is kept only if its global settings can be read. On IOException the
    // warning is logged and the caller's context is used unchanged.
    ConfigurationContext updatedConfigurationContext = configurationContext.ensureLatest();
    try {
      updatedConfigurationContext.globalSettings();
      return updatedConfigurationContext;
    } catch (IOException e) {
      configurationContext.log().warning(e);
      return configurationContext;
    }
  }

  @Override
  public SecureConfiguration conf() {
    return conf.get();
  }

  @Override
  public Optional<DataSourceConfigurator> configurator() {
    return Optional.of(conf.get());
  }

  @Override
  public DataSourceIdentifier id() {
    return id;
  }
	/**
	 * @return True for if there is a pool config in this instance
	 */
	public boolean isPoolFolder() {
		return isPoolFolder(poolFolder);
	}

	@Override
	public Path getPoolFolder() {
		return poolFolder;
	}

	@Override
	public Map<String, Object> processedConfigurationSettings() {
		return processedConfigurationSettings.get();
	}

  public boolean isGlobalFolder() {
    // Requires at least two ancestors. For config/databases/default the config folder is config,
    // so the file checked is config/global/settings.xml.
    Path configFolder = poolFolder.getParent().getParent();
    Path globalFile = configFolder.resolve(GLOBAL).resolve(GLOBAL_CONF_FILE);
    return Files.isRegularFile(globalFile);
  }


  public String name() {
    return poolName;
  }

  @Override
  public JDBCPoolFilter poolFilter() {
    // With no local modules there is nothing to filter on, so the NONE filter applies.
    return (localModules == null ? JDBCPoolFilter.NONE : localModules.filter(poolFolder));
  }

  @Override
  public String toString() {
    return "LocalPoolLocator [id=" + id + ", poolFolder=" + poolFolder + "]";
  }

  /**
   * Reads pool.xml alone, without merging global settings, and pairs it with the pool folder's
   * wallet.
   */
  SecureConfiguration poolSpecificSettings() throws IOException {
    Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
    ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
    Wallet wallet = wallets.read(poolFolder);
    return new LocalPoolConfiguration(conf, wallet);
  }

  /**
   * Reads settings.xml straight from the global folder rather than through the configuration
   * context, with the global folder's wallet.
   */
  SecureConfiguration globalSpecificSettings() throws IOException {
    Path configFolder = poolFolder.getParent().getParent();
    Path globalFolder = configFolder.resolve(GLOBAL);
    Path globalFile = globalFolder.resolve(GLOBAL_CONF_FILE);
    ConfigurationMap globalConf = ConfigurationMap.read(globalFile);
    Wallet wallet = wallets.read(globalFolder);
    return new LocalPoolConfiguration(globalConf, wallet);
  }

  /**
   * Simple method that removes {@code name} from the pool specific configuration file.
   *
   * @param name  name
   * @throws IOException IO error (e.g., write error)
   */
  public void remove(String name) throws IOException {
    // Read-modify-write of the whole file: the file is written back whether or not the name was
    // present.
    Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
    ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
    write(conf.modify().remove(name).build(), ucpConfigurationFile);
  }

  /**
   * Simple method that updates {@code value} in the pool specific configuration file.
   *
   * @param name  name
   * @param value value
   * @throws IOException IO error (e.g., write error)
   */
  public void set(String name, String value) throws IOException {
    Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
    ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
    write(conf.modify().add(name, value).build(), ucpConfigurationFile);
    // A pool-specific write also makes sure the global settings.xml exists.
    checkGlobalSettingsFile();
  }

  public void checkGlobalSettingsFile() throws IOException {
    if (poolFolder != null) {
      Path globalFolder = poolFolder.getParent().getParent().resolve(GLOBAL);
      Path globalFile = globalFolder.resolve(GLOBAL_CONF_FILE);
      // The global file is only created when absent, so existing global settings are never
      // replaced here.
      if (!oracle.dbtools.common.util.Files.exists(globalFile)) {
        ConfigurationMap conf = ConfigurationMap.empty();
        write(conf, globalFile);
      }
    }
  }

  public void checkDatabasesFolder() throws IOException {
    if (poolFolder != null) {
      // The databases folder is the pool folder's parent; it is created with any missing
      // ancestors.
      Path databasesFolder = poolFolder.getParent();
      if (!oracle.dbtools.common.util.Files.exists(databasesFolder)) {
        oracle.dbtools.common.util.Files.mkdirs(databasesFolder);
      }
    }
  }

  private void write(ConfigurationMap settings, Path path) throws IOException {
    // The serialized settings replace the file's content, and try-with-resources closes both
    // streams even when the copy fails.
    try (OutputStream out = oracle.dbtools.common.util.Files.outputStream(path); InputStream in = settings.asInputStream()) {
      IOStreamsProvider.getInstance().copy(in, out);
    }
  }

  static boolean isPoolFolder(Path path) {
    // A folder counts as a pool only if pool.xml is a regular file in it.
    Path ucpConfigurationFile = path.resolve(LocalPoolLocator.POOL_CONF_FILE);
    return Files.isRegularFile(ucpConfigurationFile);
  }

  private SecureConfiguration getGlobalSettingsFromConfigurationContext() {
    try {
      return configurationContext.globalSettings();
    } catch (IOException e) {
      // In REMOTE or OCI state, unreadable global settings are fatal. In any other state the error
      // is logged as severe and the pool proceeds with empty global settings.
      return switch (configurationContext.state()) {
        case REMOTE -> throw new IllegalStateException(e);
        case OCI -> throw new IllegalStateException(e);
        default -> {
          log.severe(e);
          yield ConfigurationMap.empty();
        }
      };
    }
  }

  private static ConfigurationMap merge(SecureConfiguration globalSettings, ConfigurationMap conf) {
    // Starts from a cleared builder of the pool map, adds the global entries first and then the
    // pool entries, so pool.xml values are applied after the global ones.
    ConfigurationMap merged = conf.modify().clear().add(globalSettings).add(conf).build();
    return merged;
  }

  /**
   * The load task behind the conf loader. It needs the wallets, the pool folder and global
   * settings captured once, at construction.
   */
  private static final class ConfigurationLoader implements Callable<LocalPoolConfiguration> {

    private final SecureConfiguration globalSettings;
    private final Path poolFolder;
    private final Wallets wallets;

    private ConfigurationLoader(Wallets wallets, Path poolFolder, SecureConfiguration globalSettings) {
      this.wallets = wallets;
      this.poolFolder = poolFolder;
      this.globalSettings = globalSettings;
    }

    @Override
    public LocalPoolConfiguration call() throws IOException {
      try {
        Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
        ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
        // Only warns, once per secret-looking property found in plain XML; loading continues.
        checkSecrets(conf.propertyNames(), ucpConfigurationFile);
        ConfigurationMap merged = merge(globalSettings, conf);
        Wallet wallet = wallets.read(poolFolder);
        return new LocalPoolConfiguration(merged, wallet);
      } catch (IOException exc) {
        // IO errors whose message mentions pool.xml are replaced with a message naming the pool,
        // e.g. "for pool default". Any other IOException is rethrown as it was.
        if (exc.getMessage().contains(LocalPoolLocator.POOL_CONF_FILE)) {
          throw new IOException(
            "Could not open configuration file " + POOL_CONF_FILE + " for pool " + poolFolder.getFileName().toString().toLowerCase());
        }
        throw exc;
      }
    }
    
    private void checkSecrets(Iterable<String> propertyNames, Path fileLocation) {
      for (String propertyName : propertyNames) {
        // Names are lowercased before the secret check, so mixed-case keys are matched the same
        // way.
        if (ConfigurationBase.isSecret(propertyName.toLowerCase())) {
          log.warning(
              JDBCPoolMessages.format("WARNING_XML_CONTAINS_SECRETS", fileLocation, propertyName));
        }
      }
    }

  }

  @Override
  public Optional<HasConfiguration> ensureLatest() {
    // Builds a new locator that re-resolves the context and reloads the files; this instance keeps
    // its loaded state.
    return Optional.of(new LocalPoolLocator(configurationContext, wallets, localModules, poolFolder, processedConfigurationSettingsProvider));
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal locators hash alike.
    return Objects.hash(id, poolFolder, poolName);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    LocalPoolLocator other = (LocalPoolLocator) obj;
    return Objects.equals(id, other.id) && Objects.equals(poolFolder, other.poolFolder)
        && Objects.equals(poolName, other.poolName);
  }

  /**
   * Converts an UnrecoverableException from the first load into an empty configuration, so
   * construction can still finish.
   */
  private SecureConfiguration getLocalPoolConfiguration() {
    try {
      return conf();
    } catch (UnrecoverableException e) {
      return ConfigurationMap.empty();
    }
  }

  }
