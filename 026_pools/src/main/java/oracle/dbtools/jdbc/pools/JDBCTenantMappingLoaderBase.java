/*
 * Builds tenant mappings from pool locators. A subclass only supplies locator, which finds the
 * pool locator for a request. load turns that locator into a mapping through JDBCTenantMappings.
 * dataSource goes one step further and asks JDBCTenantMappings for the data source of that
 * mapping. No locator means empty results at every step.
 */
package oracle.dbtools.jdbc.pools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * A tenant mapping loader that finds a pool locator for a request and maps the request to that
 * pool.
 */
public abstract class JDBCTenantMappingLoaderBase implements TenantMappingLoader {
	private final Log log;
	private final JDBCTenantMappings mappings;

	protected JDBCTenantMappingLoaderBase(Log log, JDBCTenantMappings mappings) {
		this.log = log;
		this.mappings = mappings;
	}

	@Override
	public Optional<JDBCDataSource> dataSource(TenantMappingIdentifier id) {
		Optional<TenantMapping> mapping;
		try {
			mapping = load(id);
		} catch (IOException e) {
			// dataSource cannot throw checked exceptions, so an I/O failure from load is rethrown
			// unchecked.
			throw new UncheckedIOException(e);
		}
		// Empty when no locator was found; otherwise the data source comes from the loaded
		// mapping.
		return mapping.isPresent() ? Optional.of(mappings.dataSource(mapping.get())) : Optional.empty();
	}

	@Override
	public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException {
		Optional<JDBCPoolLocator> locator = locator(id);
		// Empty when the subclass has no locator for this id.
		return locator.isPresent() ? Optional.of(mappings.mapping(id, locator.get())) : Optional.empty();
	}

	/**
	 * @return the locator of the pool for the request, if this loader has one
	 */
	public abstract Optional<JDBCPoolLocator> locator(TenantMappingIdentifier id) throws IOException;

	protected Log log() {
		return log;
	}

	protected JDBCTenantMappings mappings() {
		return mappings;
	}
}
