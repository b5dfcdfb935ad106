/*
 * Builds and queries the table that routes HTTP requests to local database pools by base path.
 * from scans the pools folder one level deep for pool directories that have a paths file and hands
 * each one to a Builder. The Builder files a pool under a per-pool table when its folder has
 * hostnames, and under a default table keyed by its Paths otherwise. The private constructor turns
 * every path into a RequestMapper, drops base paths claimed by more than one default pool and
 * records those pools as invalid. map(request) searches only the default table, while map(request,
 * locator) searches only the given pool's mappers.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * <code>LocalPathMapping</code>s for all pool local pool definitions detected.
 *
 */
public class LocalPathMappings {
    
    /**
     * Default routing table, kept in the order pools were added; map(request) returns the first
     * matching key, so this order decides which pool serves overlapping paths.
     */
    private final Map<RequestMapper, JDBCPoolLocator> pathMappings;
    
    /**
     * Mappers for pools whose folder has hostnames; these pools never enter pathMappings and are
     * reached only through map(request, locator).
     */
    private final Map<JDBCPoolLocator, Set<RequestMapper>> poolPathMappings;
    
    private final Log log;
    
    /**
     * Pools that shared a base path with another default pool; only the clashing path is dropped,
     * so if pool A maps /x and /y and pool B maps /x, then /y still routes to A.
     */
    private final Set<JDBCPoolLocator> invalidPoolLocators;

    private LocalPathMappings(Log log, Map<Paths, JDBCPoolLocator> mappings, RequestMappers mappers, Map<JDBCPoolLocator, Paths> poolMappings) {
        this.log = log;
        final Map<RequestMapper, JDBCPoolLocator> byPath = new LinkedHashMap<>();
        final Map<JDBCPoolLocator, Set<RequestMapper>> byPool = new LinkedHashMap<>();
        final Set<JDBCPoolLocator> invalidatedPools = new HashSet<>();
        // Remembers each mapper already removed for a clash, so that with pools A, B and C all
        // naming /x, C is invalidated too instead of reclaiming /x after A and B cleared it.
        final Set<RequestMapper> conflictingMappers = new HashSet<>();
        
        for(Map.Entry<Paths, JDBCPoolLocator> entry : mappings.entrySet()) {
            final Paths paths = entry.getKey();
            final JDBCPoolLocator locator = entry.getValue();
            for(String path : paths.paths()) {
                // Two paths that yield equal mappers count as duplicates, whether they come from
                // different pools or from the same one.
                final RequestMapper mapper = mappers.basePath(path);
                //N.B: detect and remove duplicates
                if(byPath.containsKey(mapper)) {
                    // Removing the entry rather than overwriting it leaves neither pool on the
                    // contested path.
                    final JDBCPoolLocator existingLocator = byPath.remove(mapper);
                    // Invalidate any pool locators which mention the base conflicting base path
                    invalidatedPools.add(existingLocator);
                    invalidatedPools.add(locator);
                    this.log.warning("The pools named: "+locator.id()+" and "+existingLocator.id()+", contain duplicated entry: "+mapper+" in paths file and will be ignored");
                    conflictingMappers.add(mapper);
                } else if(conflictingMappers.contains(mapper)) {
                    invalidatedPools.add(locator);
                    this.log.warning("The pool named: "+locator.id()+", contains duplicated entry: "+mapper+" in paths file and will be ignored");
                } else {
                    byPath.put(mapper, locator);
                }
            }
        }
        
        for(Map.Entry<JDBCPoolLocator, Paths> entry : poolMappings.entrySet()) {
            final JDBCPoolLocator locator = entry.getKey();
            final Paths paths = entry.getValue();
            final Set<RequestMapper> poolMappers = new HashSet<>();
            for(String path : paths.paths()) {
                final RequestMapper mapper = mappers.basePath(path);
                poolMappers.add(mapper);
            }
            
            // Each distinct mapper of the pool is kept once; repeated paths within one hostname
            // pool are not reported.
            byPool.putIfAbsent(locator, poolMappers);
        }
        
        this.pathMappings = byPath;
        this.poolPathMappings = byPool;
        this.invalidPoolLocators = invalidatedPools;
    }
    
    public Map<RequestMapper, JDBCPoolLocator> getMappingTable() {
        return this.pathMappings;
    }
    
    public Map<JDBCPoolLocator, Set<RequestMapper>> getPoolMappingTable() {
        return this.poolPathMappings;
    }
    
    /**
     * Tries the default mappers in insertion order and returns the first match; it is empty when
     * none match, and hostname pools are never returned here.
     */
    public Optional<LocalPathMapping> map(HttpServletRequest request) {
        for(Map.Entry<RequestMapper, JDBCPoolLocator> entry : this.pathMappings.entrySet()) {
            if(entry.getKey().matches(request)) {
                return Optional.of(new LocalPathMapping(entry.getKey(), entry.getValue()));
            }
        }
        return Optional.empty();
    }
    
    /**
     * Finds the pool by a linear scan using equals, then tries its mappers in HashSet order, so
     * when several match, which one is returned is not fixed; it is empty when the pool has no
     * entry or nothing matches.
     */
    public Optional<LocalPathMapping> map(HttpServletRequest request, JDBCPoolLocator locator) {
        for(Map.Entry<JDBCPoolLocator, Set<RequestMapper>> entry : this.poolPathMappings.entrySet()) {
            if(entry.getKey().equals(locator)) {
                Set<RequestMapper> mappers = entry.getValue();
                if(mappers != null) {
                    for(RequestMapper mapper : mappers) {
                        if(mapper.matches(request)) {
                            return Optional.of(new LocalPathMapping(mapper, locator));
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }
    
    /**
     * True for any pool in the hostname table, even one with no paths; pools that exist only in
     * the default table give false.
     */
    public boolean hasLocalPathMappings(JDBCPoolLocator locator) {
        for(Map.Entry<JDBCPoolLocator, Set<RequestMapper>> entry : this.poolPathMappings.entrySet()) {
            if(entry.getKey().equals(locator)) { return true; }
        }
        
        return false;
    }
    
    /**
     * The set itself is returned, not a copy.
     */
    public Set<JDBCPoolLocator> getInvalidPoolLocators() {
        return this.invalidPoolLocators;
    }
    
    @Override
    public String toString() {
      return "paths:["+this.pathMappings+"]"+", poolPathMappings:["+this.poolPathMappings+"]";  
    }

    static Builder builder(Log log, ConfigurationContext configurationContext, 
                    Wallets wallets, LocalResourceModules localModules, 
                    RequestMappers mappers, 
                    ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
        return new Builder(log, configurationContext, wallets, localModules, mappers, processedConfigurationSettingsProvider);
    }

    /**
     * Returns null rather than an empty table when no pools folder is configured, so callers must
     * check for it; an IOException from listing the folder propagates.
     */
    static LocalPathMappings from(LocalDependencies deps, RequestMappers mappers) throws IOException {
        final Log log = deps.log();
        final Path poolsFolder = deps.poolsFolder();
        if(poolsFolder != null) {
            final Builder pathBuilder = builder(deps.log(), deps.configurationContext(), deps.wallets(), deps.localModules(), mappers, deps.processedConfigurationSettingsProvider());
            // For each pool folder discovered directly below <pools folder>, perform a mapping
            try (Stream<Path> matches = Files.find(poolsFolder, 1, LocalPathMappings::isTenantedPoolFolder)) {
                 // forEachOrdered keeps the listing order, which becomes the builder maps'
                 // insertion order and so the match precedence in map(request).
                 matches.forEachOrdered(f-> {
                    try {
                        pathBuilder.add(f);
                    } catch (IOException e) {
                        log.warning(e);
                    }
                });         
                return pathBuilder.build();
            }
        }
        return null;
    }
    
    private static boolean isTenantedPoolFolder(final Path entry, BasicFileAttributes attributes) {
        // A child counts only if it is a directory, passes the pool-folder check and has a paths
        // file; pool folders without paths are never mapped.
        return attributes.isDirectory() && LocalPoolLocator.isPoolFolder(entry) && Paths.hasPaths(entry);
    }
    
    static class Builder {
        
        private final ConfigurationContext configurationContext;
        private final LocalResourceModules localModules;
        private final Log log;
        private final RequestMappers mappers;
        /**
         * Keyed by Paths, so if a second pool's Paths equals an earlier one, putIfAbsent drops it
         * silently and it never reaches the duplicate check.
         */
        private final Map<Paths, JDBCPoolLocator> defaultPathMappings;
        private final Map<JDBCPoolLocator, Paths> poolMappings;
        private final Wallets wallets;
        private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;
        
        private Builder(Log log, ConfigurationContext configurationContext, Wallets wallets, LocalResourceModules localModules, RequestMappers mappers, ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
            this.log = log;
            this.configurationContext = configurationContext;
            this.wallets = wallets;
            this.localModules = localModules;
            this.mappers = mappers;
            this.defaultPathMappings = new LinkedHashMap<>();
            this.poolMappings = new LinkedHashMap<>();
            this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
        }
        
        public Builder add(Path poolFolder) throws IOException {
           try {
                final LocalPoolLocator locator = new LocalPoolLocator(this.configurationContext, wallets, this.localModules, poolFolder, this.processedConfigurationSettingsProvider);
                // A folder whose locator is not a pool folder is skipped without a log entry.
                if(!locator.isPoolFolder()) { return this; } // missing or empty conf, pool does not exist
                final Paths paths = Paths.read(poolFolder, this.log);
                // The presence of hostnames alone decides which table the pool's paths go into.
                if(Hostnames.hasHostnames(poolFolder)) {
                   return addPoolPaths(paths, locator);
                } else {
                    return addDefaultPaths(paths, locator);
                }
            } catch(IOException e ) {
                // A read failure is logged and the folder is skipped, so one unreadable pool does
                // not stop the scan of the rest.
                this.log.severe("Error while attempting to read: "+poolFolder.toAbsolutePath().toString());
                this.log.severe(e);
                return this;
            }
        }
        
        private Builder addPoolPaths(Paths paths, LocalPoolLocator locator) {
            this.poolMappings.putIfAbsent(locator, paths);
            return this;
        }
        
        public Builder addDefaultPaths(Paths paths, JDBCPoolLocator locator) {
            this.defaultPathMappings.putIfAbsent(paths, locator);
            return this;
        }
        
        public LocalPathMappings build() {
            return new LocalPathMappings(this.log, this.defaultPathMappings, this.mappers, this.poolMappings);
        }
    }

}
