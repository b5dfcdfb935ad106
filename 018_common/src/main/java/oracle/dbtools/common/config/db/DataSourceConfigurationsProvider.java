/*
 * Reads pool settings from a configuration folder and serves them through a loading cache keyed by
 * pool identifier, so each pool file is parsed once until an update. conf, dataSourceIdentifiers
 * and defaults read the folder, and retrieveConfiguration copies all of it into a zip. An Updater
 * from startUpdate writes or deletes files; its finish empties the cache and reports which pools
 * changed. With no folder injected, conf returns null, listing and export do nothing, and updates
 * fail.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.zip.ZipBuilder;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The pool configurations of a configuration folder in the legacy layout: the shared defaults in
 * {@code defaults.xml} and one file per pool in the {@code conf} sub folder, named after the pool
 * and its type (for example {@code conf/apex_pu.xml}). Passwords may be held in the wallet of the
 * {@code global} sub folder. Loaded configurations are cached until an update finishes.
 */
@Provides
@ApplicationScoped
public class DataSourceConfigurationsProvider implements DataSourceConfigurations {

    static final String CONF_FOLDER = "conf";
    static final String DEFAULTS = "defaults.xml";
    static final String GLOBAL_FOLDER = "global";
    private static final String FILE_SUFFIX = ".xml";

    /**
     * Keyed by pool identifiers only, so lookups that differ only in container or schema share one
     * entry; entries stay until an updater's finish invalidates them.
     */
    private final LoadingCache<DataSourceIdentifier, SecureConfiguration> confs;
    private final Path folder;
    private final Log log;

    @Inject
    DataSourceConfigurationsProvider(Log log, @Optional @Named("conf-folder") Path folder, @Optional Wallets wallets,
            @Optional @Named("resource.templates.enabled") Boolean resourceTemplatesEnabled) {
        // A missing resource templates flag counts as false, and the wallet is read once, here,
        // from the global sub folder.
        this(log, folder, wallet(log, folder, wallets), Boolean.TRUE.equals(resourceTemplatesEnabled));
    }

    DataSourceConfigurationsProvider(Log log, Path folder, Wallet wallet, boolean resourceTemplatesEnabled) {
        this.log = log;
        this.folder = folder;
        // Paths are fixed at construction; a null folder leaves the loader without paths, but conf
        // never consults the cache in that case.
        Path defaults = folder == null ? null : folder.resolve(DEFAULTS);
        Path poolFolder = folder == null ? null : folder.resolve(CONF_FOLDER);
        this.confs = CacheBuilder.newBuilder()
                .build(new ConfigurationLoader(log, defaults, poolFolder, wallet, resourceTemplatesEnabled));
    }

    /**
     * A null identifier gives the defaults. A pool without a configuration file gives null.
     */
    @Override
    public SecureConfiguration conf(DataSourceIdentifier id) {
        if (folder == null) {
            return null;
        }
        // Example: conf(null) reads defaults.xml afresh, bypassing the cache.
        if (id == null) {
            return defaults();
        }
        try {
            return confs.get(id.poolIdentifier());
        } catch (ExecutionException | UncheckedExecutionException e) {
            // A missing pool file gives null without a log entry; any other load failure is logged
            // and also gives null.
            if (!(e.getCause() instanceof NoSuchFileException)) {
                log.warning(e.getCause());
            }
            return null;
        }
    }

    @Override
    public Iterable<DataSourceIdentifier> dataSourceIdentifiers() {
        List<DataSourceIdentifier> ids = new ArrayList<>();
        Path poolFolder = folder == null ? null : folder.resolve(CONF_FOLDER);
        if (poolFolder == null || !Files.isDirectory(poolFolder)) {
            return ids;
        }
        // Only files ending in .xml directly inside conf are considered; sub folders are not
        // searched.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(poolFolder, "*" + FILE_SUFFIX)) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                // Example: apex_pu.xml gives apex_pu, which PoolType splits into the base pool
                // name and its pool type.
                String name = fileName.substring(0, fileName.length() - FILE_SUFFIX.length());
                ids.add(DataSourceIdentifier.builder(PoolType.basePoolName(name)).poolType(PoolType.poolType(name)).build());
            }
        } catch (IOException e) {
            // A listing error is logged, and the identifiers read before it are still returned.
            log.warning(e);
        }
        // Sorting by configuration name gives an order that does not depend on the directory
        // listing.
        Collections.sort(ids, (a, b) -> a.toString().compareTo(b.toString()));
        return ids;
    }

    /**
     * Adds every file of the configuration folder to the archive, under its relative path.
     */
    public void retrieveConfiguration(ZipBuilder zip) throws IOException {
        if (folder == null || !Files.isDirectory(folder)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        // Files are gathered first, so the walk stream is closed before any content is copied.
        try (Stream<Path> walk = Files.walk(folder)) {
            walk.filter(Files::isRegularFile).forEach(files::add);
        }
        for (Path file : files) {
            try (InputStream content = Files.newInputStream(file)) {
                // Entry names use forward slashes on every platform, for example conf/apex_pu.xml.
                zip.addEntry(folder.relativize(file).toString().replace('\\', '/'), content);
            }
        }
    }

    /**
     * Starts a set of changes to the files of the configuration folder.
     */
    public Updater startUpdate() {
        return new Updater();
    }

    /**
     * Requires a configuration folder, which conf checks before calling it; the file is read
     * afresh each time and never cached.
     */
    public SecureConfiguration defaults() {
        Path defaults = folder.resolve(DEFAULTS);
        // A missing file and an unreadable one both give empty settings; only the unreadable one
        // is logged as a warning.
        if (!Files.exists(defaults)) {
            return ConfigurationMap.empty();
        }
        try {
            SortedProperties props = new SortedProperties();
            ConfigFiles.load(props, defaults);
            return ConfigurationMap.from(props);
        } catch (IOException e) {
            log.warning(e);
            return ConfigurationMap.empty();
        }
    }

    private static Wallet wallet(Log log, Path folder, Wallets wallets) {
        // Without a folder or wallet reader there is no wallet; a read failure is logged only at
        // fine level and also gives none.
        if (folder == null || wallets == null) {
            return null;
        }
        try {
            return wallets.read(folder.resolve(GLOBAL_FOLDER));
        } catch (IOException e) {
            log.fine(e);
            return null;
        }
    }

    /**
     * Writes and removes files of the configuration folder, named by their path relative to it.
     * Finishing drops every cached configuration and reports the pools whose files changed.
     */
    public class Updater {
        /**
         * Pools touched so far, without duplicates, in the order they were first touched.
         */
        private final Set<DataSourceIdentifier> changed = new LinkedHashSet<>();
        /**
         * Set once defaults.xml or anything under global is touched, and never cleared for this
         * updater.
         */
        private boolean defaultsChanged;

        /**
         * @return the pools whose files changed, or null when the defaults changed, which affects
         *         every pool
         */
        public List<DataSourceIdentifier> finish() {
            // The whole cache is emptied whatever changed, so the next conf call rereads the
            // files.
            confs.invalidateAll();
            if (defaultsChanged) {
                return null;
            }
            return new ArrayList<>(changed);
        }

        public boolean removeConfigurationResource(String name) throws IOException {
            Path file = resolve(name);
            // The change is recorded even when the file did not exist.
            noteChange(name);
            return Files.deleteIfExists(file);
        }

        public boolean storeConfigurationResource(String name, InputStream content) throws IOException {
            Path file = resolve(name);
            // Missing parent folders, such as conf on a first write, are created.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                content.transferTo(out);
            }
            noteChange(name);
            return true;
        }

        private void noteChange(String name) {
            String normalized = name.replace('\\', '/');
            // Example: conf/apex_pu.xml records pool apex_pu, while defaults.xml or global/x marks
            // every pool as changed; any other name records nothing, though finish still empties
            // the cache.
            if (normalized.equals(DEFAULTS) || normalized.startsWith(GLOBAL_FOLDER + "/")) {
                defaultsChanged = true;
            } else if (normalized.startsWith(CONF_FOLDER + "/") && normalized.endsWith(FILE_SUFFIX)) {
                // Skips the "conf/" prefix and the ".xml" suffix, so "conf/apex_pu.xml" becomes
                // "apex_pu".
                String confName = normalized.substring(CONF_FOLDER.length() + 1, normalized.length() - FILE_SUFFIX.length());
                changed.add(DataSourceIdentifier.builder(PoolType.basePoolName(confName)).poolType(PoolType.poolType(confName)).build());
            }
        }

        /**
         * Names must stay inside the configuration folder.
         */
        private Path resolve(String name) throws IOException {
            if (folder == null) {
                throw new IOException("No configuration folder");
            }
            // Normalizing collapses .. segments, so a name such as ../other.xml resolves outside
            // the folder and is rejected by the check below.
            Path file = folder.resolve(name).normalize();
            if (!file.startsWith(folder.normalize())) {
                throw new IOException("Not a configuration resource: " + name);
            }
            return file;
        }
    }
}
