/*
 * Holds where an application's settings come from (an OCI configuration OCID, a remote URI, a
 * local folder or a legacy folder), together with the wallet, the secrets folder and override
 * properties. The Builder works these out from merged properties, servlet context values and
 * explicit calls, looks for a default wallet on disk, and builds a context with final fields. Each
 * context wraps a ConfigurationLoader in an AtomicLoader, so reading the settings waits until
 * globalSettings is called. refresh and ensureLatest return a new context with a new loader
 * instead of changing this one.
 */
package oracle.dbtools.conf;

import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigningFilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.common.util.RefreshableResource;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.oci.OCIConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;

/**
 * Represents the ORDS configuration context available to a web application. The
 * context is the collection of files that the application should consult when
 * instantiating and initializing. The individual files should be lazy-loaded
 * and cached.
 *
 * The context can be reloaded, and it is possible to do existance checks before
 * determining whether to use the context.
 */
public class ConfigurationContext {
  /**
   * Deferred settings loader; a different loader only comes with a new context.
   */
  private final AtomicLoader<SecureConfiguration> conf;
  private final FileSystem fileSystem;
  private final Path legacy;
  private final Path local;
  private final Log log;
  /**
   * Rebuilt through ConfigurationMap.builder in the constructor; the loader receives this rebuilt
   * form.
   */
  private final SecureConfiguration overrides;
  private final URI remote;
  private final Path secrets;
  private final Wallet wallet;
  private final WebClients webClients;
  private final ConfigSource configSource;
  private final String configOCID;
  private final String profileName;

  /**
   * Keys read by Builder.using(ContextPath, ConfigurationMap) and the loader, e.g. config.dir
   * selects a legacy folder and config.url a remote or file URI.
   */
  public static final String CONFIG_DIR_PROP = "config.dir";
  public static final String CONFIG_REQUIRED = "config.required";
  public static final String CONFIG_URL_PROP = "config.url";
  public static final String CONFIG_SOURCE = "config.source";
  public static final String OCI_PROFILE_NAME_PROP = "oci.profile";
  public static final String CONFIG_OCID_PROP = "ocid";
  public static final String OCI_PROFILE_FILE_PATH_PROP = "oci.profile.file.path";
  public static final String CONFIG_WALLET_PROP = "config.wallet";
  /**
   * When present, relative config.dir and config.wallet paths resolve against this directory
   * instead of the process directory.
   */
  private static final String CWD_PROP = "user.dir";
  /**
   * Wallet file name looked up in the secrets folder; it is tried before the configuration
   * folder's global/wallet/cwallet.sso.
   */
  private static final String DEFAULT_SECRET_WALLET = "global.wallet";
  private static final String DEFAULT_WALLET_LOCATION = "global/wallet/";
  
  
  private ConfigurationContext(Log log, WebClients webClients, FileSystem fileSystem, Path legacy, Path local, Path secrets, URI remote,
                               Wallet wallet, SecureConfiguration overrides, ConfigSource configSource, String configOCID, String profileName) {
    this.log = log;
    this.webClients = webClients;
    this.fileSystem = fileSystem;
    this.legacy = legacy;
    this.local = local;
    // Secrets are kept only when a local folder is set, so with no local folder resolveSecret
    // always returns null.
    this.secrets = local == null ? null : secrets;
    this.remote = remote;
    this.wallet = wallet;
    this.overrides = ConfigurationMap.builder().add(overrides).build();
    this.configSource = configSource;
    this.configOCID = configOCID;
    this.profileName = profileName;
    // The loader gets the same overrides map that is stored in this context.
    this.conf = new AtomicLoader<>(new ConfigurationLoader(webClients, wallet, local, log, remote, legacy, this.overrides, configSource, configOCID, profileName));
  }
  
  /**
   * Ensure the context corresponds to the latest configuration.
   *
   * This refreshes the context, if the configuration is located in a local
   * folder.
   *
   * @return the context to use for accessing the ORDS configuration settings.
   */
  public ConfigurationContext ensureLatest() {
    // Only LOCAL and LEGACY contexts are rebuilt; OCI, REMOTE and NONE contexts return this.
    if (folder() != null) {
      return refresh();
    }
    
    return this;
  }

  public Path folder() {
    // Follows state(), so a context with both an OCID and a local path reports OCI and yields null
    // here.
    switch (state()) {
    case LOCAL:
      return local;
    case LEGACY:
      return legacy;
    default:
      return null;
    }
  }

  /**
   * Retrieve the global settings.
   *
   * @return the global settings of the context.
   * @throws IOException
   *           if there was a problem reading the settings.
   */
  public SecureConfiguration globalSettings() throws IOException {
    try {
      return conf.get();
    } catch (UnrecoverableException e) {
      // Loader failures arrive wrapped in UnrecoverableException; an IOException cause is
      // unwrapped so callers see the declared checked exception, and anything else is rethrown
      // unchanged.
      Throwable cause = e.getCause();
      if (cause instanceof IOException) {
        throw ((IOException) cause);
      }
      
      throw e;
    }

  }
  
  
  public boolean isLegacy() {
    return ConfigurationState.LEGACY == state();
  }
  
  public boolean isOCI() {
    return ConfigurationState.OCI == state();
  }
  
  public Log log() {
    return log;
  }

  /**
   * This returns a copy of the context that in turn can be used for
   * construction of another configuration context.
   *
   * @return the context with this and other settings copied.
   */
  public ConfigurationContext.Builder modify() {
    // Carries over the log, filesystem, paths, wallet, overrides and OCI settings; secrets and
    // webClients are not copied, so the builder's defaults apply. legacy is assigned directly
    // because legacy(...) needs a ContextPath and would clear local and remote.
    Builder b = builder().log(log).fileSystem(fileSystem).using(local).using(remote).wallet(wallet).override(overrides).configSource(this.configSource).profileName(this.profileName)
                         .configOCID(this.configOCID);
    b.legacy = this.legacy;
    return b;
  }

  public ConfigurationContext refresh() {
    // Remote contexts are returned unchanged; for others a refreshable wallet is reloaded first,
    // with failures only logged, and a new context with a new loader is built from the same
    // inputs.
    if (remote == null) {
      if (wallet != null && wallet instanceof RefreshableResource) {
        try {
          ((RefreshableResource)wallet).refresh();
        }
        catch (IOException ex) {
          FallbackLog.log().warning(ex);
        }
      }
      return new ConfigurationContext(log, webClients, fileSystem, legacy, local, secrets, remote, wallet, overrides, configSource, configOCID, profileName);
    }
    
    return this;
  }
  
  public Path resolve(ContextPath contextPath) {
    // Without a legacy path this is just folder(), the local path or null; with one, the context
    // path is resolved against the legacy path's parent folder.
    if (legacy == null) {
      return folder();
    }

    return contextPath.resolve(legacy.getParent());
  }

  /**
   * Resolve a secret specified by its relative value.
   * 
   * @param relativePath
   *          the relative path being resolved.
   * 
   * @return the filesystem path for this secret, or <code>null</code> if it does
   *         not exist.
   */
  public Path resolveSecret(String relativePath) {
    if (secrets != null) {
      // Normalizing and then requiring the result to start with the secrets folder keeps ".."
      // segments inside it, e.g. "../x" lands beside the folder and gives null; a path that does
      // not exist also gives null.
      Path resolved = secrets.resolve(relativePath).normalize();
      if (resolved.startsWith(secrets) && Files.exists(resolved)) {
        return resolved;
      }
    }

    return null;
  }

  public ConfigurationState state() {
    // Precedence is OCI, then REMOTE, LOCAL, LEGACY, else NONE; an empty OCID counts as absent.
    if (configOCID != null && !configOCID.isEmpty()) {
      return ConfigurationState.OCI;
    }
    else if (remote != null) {
      return ConfigurationState.REMOTE;
    }
    else if (local != null) {
      return ConfigurationState.LOCAL;
    }
    else if (legacy != null) {
      return ConfigurationState.LEGACY;
    }
    
    return ConfigurationState.NONE;
  }
  
  public URI uri() {
    return remote;
  }

  public Wallet wallet() {
    return wallet;
  }
  
  public ConfigSource configSource() {
    return configSource;
  }
  
  /**
   * Create a default builder for configuration contexts.
   *
   * @return the configuration builder.
   */
  public final static ConfigurationContext.Builder builder() {
    return new ConfigurationContext.Builder();
  }


  /**
   * Generate configuration contexts.
   */
  public static class Builder {
    private FileSystem fileSystem = null;
    private Path legacy;
    private Path local;
    private Log log = FallbackLog.log();
    private final ConfigurationMap.Builder overridesBuilder = ConfigurationMap.builder();
    private URI remote;
    private Path secrets;
    private Wallet wallet;
    private ConfigSource configSource;
    private String profileName;
    private String configOCID;
    /**
     * Defaults to the shared WebClients instance unless webClients(...) replaces it.
     */
    private WebClients webClients = WebClients.getInstance();
    
    /**
     * Maps URIs to local paths on the chosen filesystem; fileSystem(...) keeps it in step.
     */
    private transient PathURIs pathURIs = PathURIs.using(null);
    
    private Builder() {
    }

    public ConfigurationContext build() {
      Wallet wallet = this.wallet;
      ConfigSource configSource = this.configSource;
      // An explicit wallet wins. Otherwise, when a folder is set (local before legacy), the
      // secrets folder's global.wallet is tried first, then <folder>/global/wallet/ if it holds
      // cwallet.sso. A read failure is logged and the context is built without a wallet.
      if (wallet == null && (legacy != null || local != null)) {
        Path path = local == null ? legacy : local;
        Path walletFolder = path.resolve(DEFAULT_WALLET_LOCATION);
        Path walletFile = walletFolder.resolve("cwallet.sso");
        Path secretsWallet = secrets == null ? null : secrets.resolve(DEFAULT_SECRET_WALLET);
        if (secretsWallet != null && Files.exists(secretsWallet)) {
          try {
            wallet = readWallet(secretsWallet);
          }
          catch (IOException e) {
            log.severe("Error reading wallet: " + secretsWallet);
            log.severe(e);
          }
        }
        else if (Files.exists(walletFile)) {
          try {
            wallet = readWallet(walletFolder);
          }
          catch (IOException e) {
            log.severe("Error reading wallet: " + walletFolder.toAbsolutePath());
            log.severe(e);
          }
        }
      }
      return new ConfigurationContext(log, webClients, fileSystem, legacy, local, secrets, remote, wallet, overridesBuilder.build(), configSource, configOCID, profileName);
    }
    
    private  static Wallet readWallet(Path walletResource)
        throws IOException {
      // A directory is read as a wallet folder; anything else is opened as a single wallet file,
      // and the stream is closed after reading.
      if (Files.isDirectory(walletResource)) {
        return Wallet.read(walletResource);
      }
      
      try (InputStream in = Files.newInputStream(walletResource)) {
        Wallet wallet = Wallet.read(in);
        return wallet;
      }
    }
    
    /**
     * Use the specified filesystem for locating the ORDS local configuration
     * folder.
     *
     * @param fileSystem
     *          the filesystem or <code>null</code> if the default filesystem is to
     *          be used.
     *
     * @return the configuration builder for chaining.
     */
    public Builder fileSystem(FileSystem fileSystem) {
      this.fileSystem = fileSystem;
      this.pathURIs = PathURIs.using(fileSystem);
      return this;
    }

    /**
     * A non-null path becomes the legacy source: the context path is resolved against it, its
     * filesystem is adopted, and local and remote are cleared. Null clears the legacy path and the
     * filesystem field only.
     */
    public Builder legacy(Path path, ContextPath contextPath) {
      this.legacy = path;
      if (path == null) {
        fileSystem = null;
      }
      else {
        this.legacy = contextPath.resolve(path);
        fileSystem = path.getFileSystem();
        local = null;
        remote = null;
      }

      return this;
    }
    
    public Builder log(Log log) {
      this.log = log;
      return this;
    }

    public Builder override(SecureConfiguration properties)  {
      // Copies every entry of the given configuration into the pending overrides, one name at a
      // time.
      for (Map.Entry<String,TextOrTextSecret> entry : properties.toMap().entrySet()) {
        String name = entry.getKey();
        TextOrTextSecret value = entry.getValue();
        override(name, value);
      }
      return this;
    }
    
    public Builder override(String name, TextOrTextSecret value) {
      overridesBuilder.add(name, value);
      return this;
    }
    
    public Builder override(String... properties) {
      overridesBuilder.add(ConfigurationMap.from(properties));
      return this;
    }

    public Builder removeOverride(String name) {
      overridesBuilder.remove(name);
      return this;
    }

    /**
     * true records config.required as the text "true"; false removes the override, which
     * configurationRequired then reads as not required.
     */
    public Builder requireConfiguration(boolean requireConfiguration) {
      if (requireConfiguration) {
        return override(CONFIG_REQUIRED, new TextImpl(Boolean.TRUE.toString()));
      }

      return removeOverride(CONFIG_REQUIRED);
    }

    public Builder secrets(Path secrets) {
      this.secrets = secrets;
      return this;
    }
    
    /**
     * Reads the merged overrides in a fixed order: config.wallet is loaded if present, then the
     * first of config.url, config.source and config.dir that is set decides the source and
     * returns.
     */
    public Builder using(ContextPath contextPath, ConfigurationMap props)
        throws ConfigurationNotSpecifiedException {
      override(props);

      // Snapshot of all overrides so far, including props, from which the keys below are read.
      ConfigurationMap properties = overridesBuilder.build();
      boolean configurationRequired = configurationRequired(properties);
      
      String cwdText = properties.get(CWD_PROP);
      String walletText = properties.get(CONFIG_WALLET_PROP);
      // A wallet that fails to load is logged and the builder carries on without it.
      if (walletText != null) {
        Path walletFolder = absolutePath(cwdText, walletText);
        try {
           Wallet wallet = Wallet.read(walletFolder);
           wallet(wallet);
        } catch (IOException e) {
           log.severe("Error accessing wallet located at: " + walletFolder);
           log.severe(e);
        }
      }

      String urlText = properties.get(CONFIG_URL_PROP);
      if (urlText != null) {
        // A URI that maps to a local folder becomes the local source in using(URI); any other
        // becomes the remote source.
        URI uri = URIs.create(urlText);
        return using(uri);
        }
      
      String sourceText = properties.get(CONFIG_SOURCE);
      if (sourceText != null) {
        // Only the source kind is set here; lookup is by upper-cased name, e.g. "etcd" gives ETCD,
        // and an unknown name makes valueOf throw IllegalArgumentException.
        return configSource(ConfigSource.valueOf(sourceText.toUpperCase()));
      }

      String pathText = properties.get(CONFIG_DIR_PROP);
      // With no config.dir: an existing remote is reapplied, an existing local or legacy choice is
      // kept, and if none exists the builder throws when config.required is true or else clears
      // local.
      if (pathText == null) {
        if (remote == null) {
          if (legacy == null && local == null) {
            if (configurationRequired) {
              throw new ConfigurationNotSpecifiedException(Version.INSTANCE);
            }
            
            return using((Path) null);
          }
          else {
            return this;
          }
        } //end remote == null
        else {
          return using(remote);
        }
      }
      
      // config.dir is treated as a legacy location, resolved against user.dir when that property
      // is set.
      Path path = absolutePath(cwdText, pathText);
      return legacy(path, contextPath);
    }
    
    
    /**
     * A non-null folder becomes the local source: remote and legacy are cleared and the path's
     * filesystem is adopted. Null clears local and resets the filesystem.
     */
    public Builder using(Path path) {
      local = path;
      if (path == null) {
        fileSystem(null);
      }
      else {
        fileSystem(path.getFileSystem());
        remote = null;
        legacy = null;
      }

      return this;
    }

    public Builder using(ServletContext servletContext, Properties properties)
        throws ConfigurationNotSpecifiedException {
      // Combines the given properties with values taken from the servlet context and resolves them
      // under the servlet's context path.
      ConfigurationMap env = ConfigurationMap.from(properties);
      ConfigurationMap ctx = ConfigurationMap.from(servletContext);
      ConfigurationMap merged = env.modify().add(ctx).build();
      return using(servletContext.getContextPath(), merged);
    }

    public Builder using(String contextPath, ConfigurationMap properties)
      throws ConfigurationNotSpecifiedException {
      ContextPath ctxPath = ContextPaths.instance().contextPath(contextPath);
      return using(ctxPath, properties);
    }

    public Builder using(String contextPath, Properties properties)
        throws ConfigurationNotSpecifiedException {
      ConfigurationMap env = ConfigurationMap.from(properties);
      return using(contextPath, env);
    }

    /**
     * A URI that pathURIs maps to a folder is used as the local source; any other URI becomes
     * remote and clears local. A null URI leaves the builder unchanged.
     */
    public Builder using(URI uri) {
      if (uri != null) {
        Optional<Path> localFolder = pathURIs.of(uri);
        if (localFolder.isPresent()) {
          return using(localFolder.get());
        }

        remote = uri;
        local = null;
      }

      return this;
    }
    
    public Builder wallet(Wallet wallet) {
      this.wallet = wallet;
      return this;
    }

    public Builder configSource(ConfigSource configSource) {
      this.configSource = configSource;
      return this;
    }
    
    public Builder profileName(String profileName) {
      this.profileName = profileName;
      return this;
    }
    
    public Builder configOCID(String configOCID) {
      this.configOCID = configOCID;
      return this;
    }
    
    public Builder webClients(WebClients webClients) {
      this.webClients = webClients;
      return this;
    }

    private Path absolutePath(String cwdText, String pathText) {
      // Without user.dir the path is made absolute against the process directory, normalized and
      // resolved to its real path; if that fails, for example because the path does not exist, the
      // path is returned as given. With user.dir it is resolved against that directory and
      // normalized without touching the disk.
      if (cwdText == null) {
        Path path = path(pathText);
        try {
          return path.toAbsolutePath().normalize().toRealPath();
        }
        catch (IOException e) {
          return path;
        }
      }

      Path cwd = path(cwdText);
      return cwd.resolve(pathText).normalize();
    }

    private boolean configurationRequired(ConfigurationMap properties) {
      String text = properties.get(CONFIG_REQUIRED);
      // Absent means not required; Boolean.valueOf reads any text other than "true" (in any case)
      // as false.
      return text == null ? false : Boolean.valueOf(text);
    }

    private Path path(String pathText) {
      // Uses the builder's filesystem when one is set, otherwise the default filesystem.
      return fileSystem == null ? Paths.get(pathText) : fileSystem.getPath(pathText);
    }
  }

  /**
   * Represents where the configuration settings are sourced from. Legacy
   * represents where the ORDS configuration setting are part of a legacy ORDS
   * Global configuration. Local represents where the configuration files for a
   * web application are in individual sub-folders underneath the ORDS
   * configuration.
   */
  public static enum ConfigurationState {
    LEGACY,
    LOCAL,
    NONE,
    REMOTE,
    OCI
  }
  
  /**
  * Loads the settings for a context.
  */
  private static final class ConfigurationLoader implements Callable<SecureConfiguration> {
    private final Path legacy;

    private final Path local;

    private final Log log;

    private final SecureConfiguration overrides;

    private final URI remote;
    
    private final Wallet wallet;
    
    private final WebClients webClients;
    
    private final ConfigSource configSource;
    
    private final String profileName;
    
    private final String configOCID;
    
    /**
     * Config file path used together with profileName to build the request signer.
     */
    private static final String CONFIGURATION_PATH = "~/.oci/config";

    private ConfigurationLoader(WebClients webClients, Wallet wallet, Path local, Log log, URI remote, 
                                Path legacy, SecureConfiguration overrides, ConfigSource configSource, String configOCID, String profileName) {
      this.webClients = webClients;
      this.wallet = wallet;
      this.local = local;
      this.log = log;
      this.remote = remote;
      this.legacy = legacy;
      this.overrides = overrides;
      // An explicit source wins; otherwise the config.source override is parsed by upper-cased
      // name. With neither, the source is UNKNOWN, which sends call() to its default branch.
      if (configSource == null) {
        if (overrides.get(CONFIG_SOURCE) == null) {
          this.configSource = ConfigSource.UNKNOWN;
        }
        else {
          this.configSource = ConfigSource.valueOf(overrides.get(CONFIG_SOURCE).toUpperCase());
        }
      }
      else {
        this.configSource = configSource;
      }
      // An explicit OCID and profile name win; otherwise the ocid and oci.profile overrides are
      // used, and either may stay null.
      this.configOCID = Optional.ofNullable(configOCID).orElse(overrides.get(CONFIG_OCID_PROP));
      this.profileName = Optional.ofNullable(profileName).orElse(overrides.get(OCI_PROFILE_NAME_PROP));
    }

    
    /**
     * Load the configuration settings for the context.
     *
     * @return the configuration settings.
     * @throws IOException if an error occurred reading the configuration file(s)
     */
    @Override
    public SecureConfiguration call() throws IOException {
      // Starts as a map of the overrides alone, which is what is returned when the default branch
      // finds no OCID, remote or folder.
      SecureConfiguration conf = ConfigurationMap.from((Map) overrides.toMap());
      switch (configSource) {
      case REMOTE:
        // An explicit REMOTE or ETCD source uses the remote URI even if an OCID or folder is also
        // set.
        conf = new RemoteConfiguration(log, webClients, remote, wallet, overrides);
        break;
        
        case ETCD:
          conf = new EtcdConfiguration(log, webClients, remote, wallet, overrides);
          break;


        default:
          // process OCI configuration if configuration is OCID

          if (configOCID != null) {
            RequestSigningFilter requestSigningFilter;

            // With a profile name the signer comes from that profile in the config file; without
            // one, the host's instance-principal credentials are used.
            if (profileName != null) {
              requestSigningFilter = RequestSigningFilter.fromConfigFile(CONFIGURATION_PATH, profileName);
            }
            else {
              InstancePrincipalsAuthenticationDetailsProvider provider = InstancePrincipalsAuthenticationDetailsProvider.builder().build();
              requestSigningFilter = RequestSigningFilter.fromAuthProvider(provider);
            }

            conf = new OCIConfiguration(log, overrides, requestSigningFilter, remote, configOCID);
          }
          else if (remote != null) {
            conf = new RemoteConfiguration(log, webClients, remote, wallet, overrides);
          }
          else if (local != null) {
            conf = new LocalConfiguration(log, local, wallet, overrides);
          }
          else if (legacy != null) {
            conf = new LocalConfiguration(log, legacy, wallet, overrides);
          }
          break;
      }

      return conf;
    }
  }
}
