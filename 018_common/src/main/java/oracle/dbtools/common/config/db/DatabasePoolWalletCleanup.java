/*
 * At shutdown, empties the folder named by db.wallet.cache, but only when that setting is given
 * and names a directory; startup does nothing. Entries are deleted one at a time. A failed
 * deletion is logged at fine level and does not stop the rest.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Pool wallets (such as cloud wallet archives) are unpacked into the db.wallet.cache folder while
 * the pools run; the unpacked copies are removed at shutdown.
 */
@Provides({ DatabasePoolWalletCleanup.class, Lifecycle.class })
public class DatabasePoolWalletCleanup implements Lifecycle {
    private final Path cache;
    private final Log log;

    @Inject
    DatabasePoolWalletCleanup(Log log, @Optional @Named("db.wallet.cache") String walletCacheFolder) {
        this.log = log;
        // Without the setting, cache stays null and shutdown returns at once.
        this.cache = walletCacheFolder == null ? null : Paths.get(walletCacheFolder);
    }

    /**
     * Deletes the contents of the wallet cache folder, deepest entries first.
     */
    @Override
    public void shutdown() {
        if (cache == null || !Files.isDirectory(cache)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(cache)) {
            // Reverse path order puts every child before its parent; for example, cache/w/x.sso
            // comes before cache/w, so directories are emptied before their own deletion. The
            // cache folder itself is filtered out and kept.
            walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(cache)).forEach(this::delete);
        } catch (IOException e) {
            log.fine(e);
        }
    }

    @Override
    public void startup() {
        // nothing to do until shutdown
    }

    private void delete(Path path) {
        try {
            // An entry already gone is not an error; any other IOException is logged and the walk
            // goes on.
            Files.deleteIfExists(path);
        } catch (IOException e) {
            log.fine(e);
        }
    }
}
