/*
 * Resolves a tenant mapping identifier to a pool locator by asking a remote configuration server.
 * Without an injected RemoteConfiguration, or when it supplies no request for the host, the result
 * is empty. Otherwise the request gets a fresh random ecid and, when present, the resource id as a
 * header, and is then sent. A 200 body is parsed into a RemoteMapping and wrapped in a
 * RemotePoolLocator. A 404 is logged and yields empty, while other failures are thrown as
 * RemoteURLMappingException.
 */
package oracle.dbtools.jdbc.pools.remote;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappingLoaderBase;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

@Provides
@ApplicationScoped @Priority(1001)
public class RemoteTenantMappingLoader extends JDBCTenantMappingLoaderBase implements TenantMappingLoader, JDBCDataSourceLoader {

	/**
	 * One reader is created per loader and reused for every response.
	 */
	private final RemoteMappingReader reader;
	private final RemoteConfiguration remoteConfiguration;
	private final ConfigurationContext configurationContext;
	private final SecureEntropy secureEntropy;
	private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;

	@Inject
	RemoteTenantMappingLoader(final Log log, final JDBCTenantMappings mappings, @Optional RemoteConfiguration remoteConfiguration, final ConfigurationContext configurationContext, final SecureEntropy secureEntropy, final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
		super(log, mappings);
		this.remoteConfiguration = remoteConfiguration;
		this.reader = new RemoteMappingReader();
		this.configurationContext = configurationContext;
		this.secureEntropy = secureEntropy;
		this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
	}
	
	@Override
	public java.util.Optional<JDBCPoolLocator> locator(final TenantMappingIdentifier id) throws IOException {
		// Without a remote configuration this loader never maps anything and always returns empty.
		if (this.remoteConfiguration != null) {
			try {
				final String host = TenantMappingIdentifier.host(id);
				final String resourceId = TenantMappingIdentifier.resourceId(id);
				
				final WebRequest hostMappingRequest = this.remoteConfiguration.mapHost(host);
				// A null request from mapHost means this host is not resolved remotely, so the
				// method falls through to empty.
				if (hostMappingRequest != null) {
					// A new random identifier is drawn for each lookup and set as the request's
					// ecid.
					final String ecid = this.secureEntropy.randomIdentifier();
					final oracle.dbtools.web.client.WebRequest.Builder webRequestBuilder = hostMappingRequest.modify();
					webRequestBuilder.ecid(ecid);
					// The header is only added when the identifier carries a resource id.
					if(resourceId != null) {
						webRequestBuilder.setHeader("resource-id-header", resourceId);
					}
					final WebRequest withECID = webRequestBuilder.build();
					try {
						final WebResponse response = withECID.call();
						// Any status other than exactly 200, including other 2xx codes, becomes an
						// exception holding the response.
						if (response.status() != 200) {
							throw new RemoteURLMappingException(host, response);
						} else {
							// The body stream is closed by try-with-resources once the mapping has
							// been read, even if parsing fails.
							try (InputStream content = response.body()) {
								final RemoteMapping mapping = this.reader.readMappingResult(content);
								// The response's entity version is passed on so the locator's
								// configuration is tagged with it.
								final JDBCPoolLocator locator = this.locator(mapping, response.entityVersion());
								return java.util.Optional.of(locator);
							}
						}
					} catch (final SocketTimeoutException timeoutException) {
						// A timeout becomes a mapping exception built from the request, with no
						// response, so it is not treated as not-found.
						throw new RemoteURLMappingException(host, withECID, timeoutException);
					}
				}
			} catch (RemoteURLMappingException e) {
				// Only a 404 is absorbed: it is logged and the method returns empty. Other
				// statuses and timeouts propagate, as does any other IOException.
				if(!e.isNotFound()) {
					throw e;
				} else {
					e.log(log());					
				}
			}
		}
		return java.util.Optional.empty();

	}
	
	/**
	 * Each lookup builds a new locator that shares this loader's configuration context and
	 * settings provider.
	 */
	private JDBCPoolLocator locator(final RemoteMapping mapping, final HttpEntityVersion entityVersion) {
		return new RemotePoolLocator(mapping, entityVersion, this.configurationContext, this.processedConfigurationSettingsProvider);
	}

	
}
