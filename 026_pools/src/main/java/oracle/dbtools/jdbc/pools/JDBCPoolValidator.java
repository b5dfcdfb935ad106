/*
 * Checks each pool reported by the injected enumerators at startup and logs one summary of where
 * each pool is routed. The injected constructor turns the configuration context into a check flag
 * and a folder path. The core constructor loads a route-to-pool table and a pool-to-routes table
 * from the local loader, but only when no OCI loader is passed. startup asks the pool cache for
 * each locator's validity and logs any problem. It builds one formatted line per pool through
 * getPoolSentence, then logPools sorts the lines and prints them as one block.
 */
package oracle.dbtools.jdbc.pools;

import jakarta.inject.Inject;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.jdbc.pools.local.LocalPathMappings;
import oracle.dbtools.jdbc.pools.local.LocalPoolRequestMappers;
import oracle.dbtools.jdbc.pools.local.LocalTenantMappingLoader;
import oracle.dbtools.jdbc.pools.oci.OCIPoolLocator;
import oracle.dbtools.jdbc.pools.oci.OCITenantMappingLoader;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.RequestMappersProvider;

/**
 * Validates and initializes a collection of JDBC pool locators.
 */
@Provides
@Priority((Integer.MAX_VALUE - 3))
public class JDBCPoolValidator implements Lifecycle {
    /**
     * When false, startup does no checking or logging at all. The injected constructor sets it for
     * a non-legacy configuration that has a folder, or for any OCI configuration.
     */
    private final boolean check;
    private final LocalTenantMappingLoader localMappingLoader;
    private final JDBCPoolCache poolCache;
    private final Iterable<JDBCPoolEnumerator> poolEnumerators;
    private final Log log;
    private final RequestMappers mappers;
    /**
     * Both tables start as empty TreeMaps so getPoolSentence can iterate them when no local
     * mappings load. They are replaced by the loader's tables when mappings are present.
     */
    private Map<RequestMapper, JDBCPoolLocator> pathMappings;
    private Map<JDBCPoolLocator, Set<RequestMapper>> poolPathMappings;
    /**
     * The configuration folder as text, or an empty string when the context has no folder; it is
     * used only in the heading for local pools.
     */
    private final String confPath;

    @Inject
    JDBCPoolValidator(Log log, JDBCPoolCache poolCache, Iterable<JDBCPoolEnumerator> poolEnumerators, ConfigurationContext conf, RequestMappers mappers, LocalTenantMappingLoader loader, OCITenantMappingLoader ociTenantMappingLoader) {
        // Example: a legacy configuration with a folder gives check false unless isOCI() is true,
        // so startup is then skipped.
        this(log, poolCache, poolEnumerators, (!conf.isLegacy() && conf.folder() != null) || conf.isOCI(), mappers, loader,conf.folder() == null ? "" : conf.folder().toString(), ociTenantMappingLoader);
    }

    /**
     * Convenience form for a single enumerator; it builds its own request mappers from a context
     * path string.
     */
    JDBCPoolValidator(Log log, JDBCPoolCache poolCache, JDBCPoolEnumerator poolEnumerator, boolean check, String contextPath, String confFolderPath, LocalTenantMappingLoader loader, OCITenantMappingLoader ociTenantMappingLoader) {
        this(log, poolCache, Arrays.asList(poolEnumerator), check, new RequestMappersProvider(ContextPaths.instance().contextPath(contextPath)), loader, confFolderPath, ociTenantMappingLoader);
    }

    JDBCPoolValidator(Log log, JDBCPoolCache poolCache, Iterable<JDBCPoolEnumerator> poolEnumerators, boolean check, RequestMappers mappers, LocalTenantMappingLoader loader, String conf, OCITenantMappingLoader ociTenantMappingLoader) {
        this.log = log;
        this.poolCache = poolCache;
        this.poolEnumerators = poolEnumerators;
        this.check = check;
        this.mappers = mappers;
        this.localMappingLoader = loader;
        this.confPath = conf;
        this.pathMappings = new TreeMap<>();
        this.poolPathMappings = new TreeMap<>();
        // A null or empty Optional from the loader leaves the empty tables in place.
        if(localMappingLoader != null && ociTenantMappingLoader == null) {
        	Optional<LocalPathMappings> optionalPathMappings = localMappingLoader.getMappings();
        	if(optionalPathMappings != null && optionalPathMappings.isPresent()) {
        		LocalPathMappings localPathMappings = optionalPathMappings.get();
        		this.pathMappings = localPathMappings.getMappingTable();
        		this.poolPathMappings = localPathMappings.getPoolMappingTable();
        	}
        }
    }
    
    public void startup() {
        if (check) {
            // configured becomes true as soon as any locator is seen, even one whose validity
            // comes back null. "No pools configured yet" therefore appears only when the
            // enumerators yield no locators.
            boolean configured=false;
            boolean isInstanceConfigPool = false;
            List<String> poolSentences = new ArrayList<>();
            for (JDBCPoolEnumerator enumerator: poolEnumerators) {
                for (JDBCPoolLocator locator: enumerator.poolLocators()) {
                    
                	// Overwritten for every locator, so the heading's choice between remote and
                	// local follows the last locator enumerated.
                	isInstanceConfigPool = (locator instanceof OCIPoolLocator) ? true : false;
                    
                    configured=true;
                    DataSourceIdentifier id = locator.id();
                    final MaybeValid<JDBCPool> pool = poolCache.poolValidity(locator);
                    
                    // A null validity skips the pool entirely, and no summary line is added for
                    // it.
                    if (pool == null) {
                        log.warning("The pool named:" + id + " is invalid and will be ignored");
                        continue;
                    }
                    Validity status = pool.validity();
                    
                    // Added before the switch, so missing and invalid pools still appear in the
                    // summary with their status name.
                    poolSentences.add(getPoolSentence(locator, id, status));
                    
                    switch (status) {
                    case VALID:
                        log.fine("The pool named: " + id + " is valid");
                        configured=true;
                        break;
                    case NOT_PRESENT:
                        log.warning("The pool named: " + id + " is missing and will be ignored: " + pool.error().getMessage());
                        log.fine(pool.error());
                        break;
                    case INVALID:
                        //
                        // A template pool is not signalled directly, so check whether the reason it is invalid
                        // is that it is a template
                        //
                        boolean isTemplatePool = isTemplatePool(pool.error());
                        // A template pool is logged at fine level only, not as a warning, and
                        // counts as configured.
                        if (isTemplatePool) {
                            log.fine("The pool named: " + id + " is a template pool");
                            configured=true;
                            break;
                        }
                        log.warning("The pool named: " + id + " is invalid and will be ignored: " + pool.error().getMessage());
                        log.fine(pool.error());
                        break;
                    }  
                }
            }
            if (!configured) {
               log.info("No pools configured yet");
            } else {
            	logPools(poolSentences, log, isInstanceConfigPool);
            }
        }
    }
    
    /**
     * The heading names either the instance configuration document or confPath plus "databases".
     * For example, "/opt/conf" gives "/opt/conf/databases" where the file separator is "/". Each
     * sentence already begins with a newline, so appending them yields one line per pool.
     */
    private void logPools(List<String> poolSentences, Log log, boolean isInstanceConfigPool) {
    	
        String poolType = (isInstanceConfigPool) ? "remote" : "local";
        
        StringBuilder validPoolInfo = new StringBuilder("\n\nMapped " + poolType + " pools from " + ((isInstanceConfigPool) ? "ORDS Instance Configuration document" : confPath + File.separator + "databases") + ":");
        // Sorts the caller's list in place, so the summary is in alphabetical order of the
        // formatted lines.
        Collections.sort(poolSentences);
        for (String poolSentence : poolSentences) {
        	validPoolInfo.append(poolSentence);
        }
        validPoolInfo.append("\n\n");        
        
        log.info(validPoolInfo.toString());
    }
    
    /**
     * For a PathLocator, the route pattern is derived from the pool folder. Each line holds the
     * context path plus pattern with any trailing '*' removed, then the pool name and the status,
     * padded to 35, 30 and 10 columns, then any host lines. OCI locators are delegated; any other
     * locator type yields an empty string.
     */
    private String getPoolSentence(JDBCPoolLocator locator, DataSourceIdentifier id, Validity status) {
    	StringBuilder poolInfo = new StringBuilder();
    	LocalPoolRequestMappers m = new LocalPoolRequestMappers(log,mappers);
    	
    	if(locator instanceof PathLocator) {
    		// Local DB Pool
        	Path configPath = ((PathLocator)locator).getPoolFolder();
        	RequestMapper mapper = m.mapper(configPath);
        	String mappedPath = mapper.getPattern();
        	
            // Falls back to "/ords" as the context path when no mappers were supplied.
            String contextPath = (mappers != null) ? mappers.getContextPath() : "/ords";
            if(mappedPath.startsWith("/default")) {
            	mappedPath = mappedPath.substring(8);
            }
            
            // Add any configured host mappings for pool
            StringBuilder hosts = new StringBuilder();
            
            // Host lines are built once and appended after every line written for this pool.
            if(mapper.isHostMapping()) {
            	for(String host : mapper.hosts()) {
                	hosts.append(String.format("\n    host => %-30s", host));
                }
            }
            
            // Set by a match in either override table below; if set, it suppresses the default
            // line.
            boolean hasPathOverrides = false;
            // Check for any configured path overrides
            for(RequestMapper key : pathMappings.keySet()) {
            	JDBCPoolLocator pathLocator = pathMappings.get(key);
            	String poolPath = contextPath + key.getPattern();
            	// Matches by identifier rather than by locator instance, so any locator with the
            	// same id counts.
            	if(id.equals(pathLocator.id())) {
            		hasPathOverrides = true;
            		String formattedLine = String.format("\n  %-35s => %-30s => %-10s",formatPool(poolPath),pathLocator.id().pool(),status.name());
            		poolInfo.append(formattedLine);
            		poolInfo.append(hosts);
            	}
            }
            
            // Check for any configured pool overrides
            for(JDBCPoolLocator poolLocator : poolPathMappings.keySet()) {
            	// A pool found in both tables gets lines from each loop, one per route pattern.
            	if(poolLocator.id().equals(locator.id())) {
            		for(RequestMapper key : poolPathMappings.get(poolLocator)) {
                    	String poolPath = contextPath + key.getPattern();
                    	hasPathOverrides = true;
                    	String formattedLine = String.format("\n  %-35s => %-30s => %-10s",formatPool(poolPath),id.pool(),status.name());
                		poolInfo.append(formattedLine);
                		poolInfo.append(hosts);
                    }
            	}
            }
            
            // No mapped pools or path overrides, write std pool info
            if(!hasPathOverrides) {
            	// Default line, using the pattern derived from the pool folder.
            	String poolPath = contextPath + mappedPath;
            	String formattedLine = String.format("\n  %-35s => %-30s => %-10s",formatPool(poolPath),id.pool(),status.name());
            	poolInfo.append(formattedLine);
            	poolInfo.append(hosts);
            }
    	} else if(locator instanceof OCIPoolLocator) {
    		return getRemotePoolSentence((OCIPoolLocator) locator, id, status);
    	}
    
    	return poolInfo.toString();
    }
    
    /**
     * Writes one line with a fixed label, the pool name and the status. A mapping line follows
     * only when the pool config has a non-null mapping.
     */
    private String getRemotePoolSentence(OCIPoolLocator locator, DataSourceIdentifier id, Validity status) {
    	StringBuilder poolInfo = new StringBuilder();
    	
    	String host = locator.getPoolConfig().getMapping();

        DataSourceIdentifier dataSourceId = locator.id();        
        String formattedLine = String.format("\n  %-35s => %-30s => %-10s", "ORDS Instance Configuration Pool" , dataSourceId.pool() , status.name());
        poolInfo.append(formattedLine);
        
        // Add any configured mappings for the pool
        if (host != null) {
        	poolInfo.append(String.format("\n    mapping => %-30s", host));
        }
    		
    	return poolInfo.toString();
    }
    
    public String formatPool(String pool) {
    	// Removes additional '*' if it exists at the end of the provided pool
    	String formatted = pool;
    	if(pool.endsWith("*")) { 
    		formatted = pool.substring(0, pool.length() - 1);
    	}
    	return formatted;
    }
    
    /**
     * A template configuration shows up only as a ConnectionPoolException carrying
     * CONFIGURATION_IS_TEMPLATE. Any other exception type or error code gives false, including a
     * null error.
     */
    private boolean isTemplatePool(Throwable error) {
        return error instanceof ConnectionPoolException && ((ConnectionPoolException)error).error() == ServiceUnavailableError.CONFIGURATION_IS_TEMPLATE;
    }

    /**
     * Does nothing on shutdown.
     */
    public void shutdown() {

    }

    
}
