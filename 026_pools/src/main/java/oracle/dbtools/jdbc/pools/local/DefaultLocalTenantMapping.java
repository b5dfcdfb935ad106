/*
 * Maps requests onto connection pools kept as sub-folders of a local pools folder. Explicit path
 * mappings win in both doFilter and resolve. Otherwise the base class works through a cache keyed
 * by URL prefix, whose misses are filled by load. load treats the prefix "default" as the optional
 * default pool folder and matches any other prefix to a pool folder, ignoring case. poolLocators
 * lists every pool folder and drops folder names that repeat ignoring case. It records those paths
 * in invalidPoolPaths, and isMappable consults that set afterwards.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.jdbc.pools.JDBCTenantMapping;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;
import oracle.dbtools.url.mapping.tenant.TenantMappingDispatcher;

/**
 * Manages the pool folders
 * 
 */
public class DefaultLocalTenantMapping extends DatabaseTenantMappingBase {

	private final ConfigurationContext configContext;
	/**
	 * Both this and defaultPoolMapper stay null unless the default pool folder existed at
	 * construction; load checks both.
	 */
	private final LocalPoolLocator defaultPoolLocator;
	private final RequestMapper defaultPoolMapper;
	private final LocalResourceModules localModules;
	private final LocalPoolRequestMappers mappers;
	
	private final LocalPathMappings pathMappings;
	private final Path poolsFolder;
	private final Path defaultPoolFolder;
	private final JDBCTenantMappings tenantMappings;
	private final Wallets wallets;

	DefaultLocalTenantMapping(
			LocalDependencies deps, 
			LocalPathMappings pathMappings, 
			RequestMappers requestMappers, 
			TenantMappingCacheFactory cacheFactory) {
		super(deps.log(), cacheFactory);
		
		this.tenantMappings = deps.tenantMappings();
		this.configContext = deps.configurationContext();
		this.poolsFolder = deps.poolsFolder();
		this.mappers = new LocalPoolRequestMappers(deps.log(), requestMappers);
		this.pathMappings = pathMappings;
		this.wallets = deps.wallets();
		this.localModules = deps.localModules();
		// The cache computes entries lazily through load, so the default pool and folders are read
		// only on first lookup.
		this.cache = cacheFactory.getTenantMappingCache(this::load);
		LocalPoolLocator locator = null;
		RequestMapper mapper = null;
		this.processedConfigurationSettingsProvider =deps.processedConfigurationSettingsProvider();
		defaultPoolFolder = deps.defaultPoolFolder();
		if (Files.exists(defaultPoolFolder)) {
			locator = locator(defaultPoolFolder);
			mapper = requestMappers.anyPath();
		}
		defaultPoolLocator = locator;
		defaultPoolMapper = mapper;
		// The dispatcher gets refresh so it can reload the cached default entry.
		this.defaultTenantMappingdispatcher = new TenantMappingDispatcher<DatabaseTenantMapping>(log, this::refresh);
	}

	@Override
	public DatabaseURLMapping databaseMapping() {
		try {
			DatabaseTenantMapping defaultPool = getDefaultTenantMapping();
			if (defaultPool == null) { return null; }
			// The default entry is built by load from tenantMappings, and its result is cast to
			// the base type here to reach databaseMapping.
			return ((DatabaseTenantMappingBase) defaultPool).databaseMapping();
		} catch (IOException e) {
			// A failed cache lookup is reported the same as no default pool: null.
			return null;
		}
	}
	
	private DatabaseTenantMapping getDefaultTenantMapping() throws IOException {
		// The boolean passed to the cache is forwarded as is; a missing entry gives null.
		java.util.Optional<DatabaseTenantMapping> child = cache.mapping(DEFAULT_POOL_PREFIX, true);
		if (child.isPresent()) { return child.get(); }
		return null;
	}

	public JDBCPoolLocator defaultPoolLocator() {
		return defaultPoolLocator;
	}

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		JDBCTenantMapping pathMapping = mapUrlPath(request);
		if (pathMapping != null) {
			pathMapping.doFilter(request, response, chain);
		} else {
			// Falls back to the base class filtering, which ends in dispatchSelf for the default
			// pool.
			super.doFilter(request, response, chain);
		}
	}
	
	public Set<JDBCPoolLocator> poolLocators() {
		try (Stream<Path> children = java.nio.file.Files.list(poolsFolder)) {
			List<Path> paths = children
					.filter(Files::isDirectory)
					.filter(LocalPoolLocator::isPoolFolder)
					.collect(Collectors.toList());
			// Counts folders by lower-cased name, e.g. "Sales" and "sales" both give {"sales"=2}.
			Map<String, Long> map = paths
					.stream()
					.collect(Collectors.groupingBy(s -> s.getFileName().toString().toLowerCase(), Collectors.counting()));
			Set<JDBCPoolLocator> invalidPoolLocators = pathMappings.getInvalidPoolLocators();
			// Duplicates are dropped first, then any locator that the path mappings report as
			// invalid.
			return paths
					.stream()
					.filter(p -> isValidPool(map, p))
					.map(this::locator)
					.filter(locator -> !invalidPoolLocators.contains(locator))
					.collect(Collectors.toSet());
		} catch (IOException e) {
			// A listing failure is rethrown unchecked, so callers see no IOException.
			throw new IllegalStateException(e);
		}
	}
	
	private boolean isValidPool(Map<String, Long> map, Path path) {
		// Keep track of invalid pools in case they are not identified during the transformation to locators. 
		boolean isSingle = map.get(path.getFileName().toString().toLowerCase()) == 1;
		if (!isSingle) {
			log.warning(JDBCPoolMessages.format("WARNING_POOL_DUPLICATE", path));
			invalidPoolPaths.add(path);
		}
		return isSingle;
	}


	/**
	 * Explicit path mappings take precedence, as in doFilter; the base resolution is used only
	 * when no path mapping matches.
	 */
	@Override
	public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
		JDBCTenantMapping pathMapping = mapUrlPath(request);
		if (pathMapping != null) {
			return pathMapping.databaseMapping();
		}
		return super.resolve(request);
	}	
	

	
	protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The default mapping can be null when no default pool exists; the dispatcher receives it
		// as is.
		defaultTenantMappingdispatcher.dispatch(getDefaultTenantMapping(), request, response, chain);
	}
	
	protected Optional<DatabaseTenantMapping> load(String prefix) {
		if (prefix != null) {
			// "default" is handled here only when the default folder existed at construction;
			// otherwise it is looked up under the pools folder like any prefix.
			if (prefix.equals(DEFAULT_POOL_PREFIX) && defaultPoolMapper != null && defaultPoolLocator != null) {
				// A fresh locator is built for the default folder rather than reusing
				// defaultPoolLocator, paired with the any-path mapper.
				JDBCTenantMapping mapping = tenantMappings.mapping(defaultPoolMapper, locator(defaultPoolFolder));
				return Optional.of(mapping);
			}
		try {
			Path maybePoolFolder = resolvePoolFolder(prefix);	
			if (isMappable(maybePoolFolder)) { 
					JDBCTenantMapping mapping = mapPoolFolder(maybePoolFolder);
					return Optional.of(mapping);
			}
			} catch (InvalidPathException e) {
				// A prefix the file system cannot turn into a path is logged and yields empty
				// rather than failing the request.
				log.finest("Prefix is not a valid path: " + prefix);
			}
		}
		return Optional.empty(); 
	}


	/**
	 * Resolve a pool folder based on the case-insensitive user-supplied prefix. An exact match is preferred;
	 * otherwise the first folder whose name matches ignoring case is used.
	 */
	private Path resolvePoolFolder(String prefix) {	
		// The exact, case-sensitive name is tried first; a listing is needed only when it is
		// missing.
		Path maybePoolFolder = poolsFolder.resolve(prefix);
		if (Files.exists(maybePoolFolder)) { return maybePoolFolder; }
		try (Stream<Path>stream = java.nio.file.Files.list(poolsFolder)) {
			// If no name matches, the nonexistent exact path comes back, and load passes it to
			// isMappable.
			return stream.filter(poolFolder -> poolFolder.getFileName().toString().equalsIgnoreCase(prefix)).findFirst().orElse(maybePoolFolder);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}


	private boolean isMappable(Path maybePoolFolder) {
		return
				LocalPoolLocator.isPoolFolder(maybePoolFolder) && 
				!Hostnames.hasHostnames(maybePoolFolder) && 
				!invalidPoolPaths.contains(maybePoolFolder);
	}


	private LocalPoolLocator locator(Path poolFolder) {
		return new LocalPoolLocator(configContext, wallets, localModules, poolFolder,processedConfigurationSettingsProvider);
	}


	private JDBCTenantMapping mapPoolFolder(Path poolFolder) {
		LocalPoolLocator locator = locator(poolFolder);
		RequestMapper mapper = mappers.mapper(poolFolder);
		return tenantMappings.mapping(mapper, locator);
	}
	
	
	
	private JDBCTenantMapping mapUrlPath(HttpServletRequest request) {
		Optional<LocalPathMapping> match = pathMappings.map(request);
		if (match.isPresent()) {
			// Each match builds its mapping from the matched entry's own mapper and locator, with
			// no cache in between.
			return tenantMappings.mapping(match.get().getMapper(), match.get().getPoolLocator());
		}
		return null;
	}
	
	private final Optional<DatabaseTenantMapping> refresh(HttpServletRequest request, DatabaseTenantMapping existing) {
		// Refreshes only the default entry, whatever request triggered it.
		return this.cache.refresh(DEFAULT_POOL_PREFIX, existing);
	}

	/**
	 * Filled only by isValidPool during poolLocators, and never cleared.
	 */
	private final HashSet<Path>invalidPoolPaths = new HashSet<>();
	protected final transient TenantMappingCache<String, DatabaseTenantMapping> cache;
	/**
	 * Cache key of the default pool entry, matched exactly by load.
	 */
	private static final String DEFAULT_POOL_PREFIX = "default";
	protected final transient TenantMappingDispatcher<DatabaseTenantMapping> defaultTenantMappingdispatcher;
	private ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;
	
}
