/*
 * Gathers the dependencies for local pools: the log, the configuration context, the wallets, the
 * global settings and the folder paths derived from the optional conf folder. Global settings are
 * read once in the constructor. When they are a LocalConfiguration, set and remove write through
 * to it, and set also creates the pools folder if it is missing. With no conf folder both folder
 * paths are null; with no local configuration, set and remove do nothing.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Local pool configuration dependencies supplied via dependency inject mechanism.
 */
@Provides
public class LocalPoolConfigDependencies {

    private final ConfigurationContext configurationContext;
    private final Path defaultPoolFolder;
    private final SecureConfiguration globalSettings;
    /**
     * Non-null only when globalSettings is a LocalConfiguration, and then it is that same object
     * cast.
     */
    private final transient LocalConfiguration localConf;
    private final Log log;
    private final Path poolsFolder;
    private final Wallets wallets;
    /**
    * Relative resource path applied to the value supplied under the
    * conf-folder entry, so that pool folders reside underneath the
    * conf-folder.
    */
    static final String JDBC_POOLS_FOLDER = "databases/";
    private static final String DEFAULT_POOL_FOLDER = "default"; 

    @Inject
    public LocalPoolConfigDependencies(CommandLineLog commandLineLog, ConfigurationContext configurationContext, 
                    @Optional @Named("conf-folder") Path confFolder, 
                    Wallets wallets) {
        // Injected entry point: the command-line log serves as the Log, and the conf folder may be
        // absent and so null.
        this((Log)commandLineLog, configurationContext, confFolder, wallets);
    }
    
    public LocalPoolConfigDependencies(Log log, ConfigurationContext configurationContext, Path confFolder, Wallets wallets) {
        this.log = log;
        this.configurationContext = configurationContext;
        // Must run after log and configurationContext are assigned, because the helper reads both
        // fields.
        this.globalSettings = getGlobalSettingsFromConfigurationContext();
        // For example, a conf folder /conf gives a pools folder /conf/databases and a default pool
        // folder /conf/databases/default.
        this.poolsFolder = confFolder == null? null : confFolder.resolve(JDBC_POOLS_FOLDER);
        this.defaultPoolFolder = this.poolsFolder == null? null : this.poolsFolder.resolve(DEFAULT_POOL_FOLDER);
        this.wallets = wallets;
        this.localConf = globalSettings instanceof LocalConfiguration ? (LocalConfiguration) globalSettings : null;
    }
    
    public ConfigurationContext configurationContext() {
        return this.configurationContext;
    }
    
    /**
     * Does nothing when there is no local configuration.
     */
    public void remove(String name) throws IOException {
        if (this.localConf != null) {
            this.localConf.remove(name);
        }
    }

    public void set(String name, String value) throws IOException {
        if (this.localConf != null) {
            this.localConf.set(name, value);
            // Runs after each successful set so that pool folders can be written below the
            // databases folder; it is skipped when no conf folder was given.
            checkDatabasesFolder();
        }
    }
    
    public Path defaultPoolFolder() {
        return this.defaultPoolFolder;
    }
    
    public SecureConfiguration globalSettings() {
        return this.globalSettings;
    }
 
    public Log log() {
        return this.log;
    }
    
    public Path poolsFolder() {
        return this.poolsFolder;
    }
    
    public Wallets wallets() {
        return this.wallets;
    }
    
    private void checkDatabasesFolder() throws IOException {
        if (this.poolsFolder != null && !Files.exists(this.poolsFolder)) {
            Files.mkdirs(this.poolsFolder);
        }
    }
    
    private SecureConfiguration getGlobalSettingsFromConfigurationContext() {
        try {
            return this.configurationContext.globalSettings();
        } catch (IOException e) {
            // A read failure is fatal only in the REMOTE and OCI states, where it is wrapped in an
            // IllegalStateException that aborts construction; in every other state it is logged
            // and an empty map is used, so local operation continues.
            switch (this.configurationContext.state()) {
                case REMOTE:
                    // fallthrough
                case OCI:
                    throw new IllegalStateException(e);
                default:
                    log.warning(e);
                    return ConfigurationMap.empty();
            }
        }
    }
    
}
