/*
 * Resolves the JDBC pool for a request's host by asking etcd for that host's mapping. locator
 * turns the host into a request through the etcd configuration, and processRequest sends it with a
 * fresh random ECID and reads a 200 body into an EtcdPoolLocator. A 401 maps the host again and
 * recurses with a higher retry count. Any other status or a socket timeout becomes an
 * EtcdMappingException. A not-found exception is only logged, so the lookup yields an empty
 * result, while other mapping exceptions propagate.
 */
package oracle.dbtools.jdbc.pools.etcd;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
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
@ApplicationScoped
@Priority(1002)
public class EtcdTenantMappingLoader extends JDBCTenantMappingLoaderBase implements TenantMappingLoader, JDBCDataSourceLoader {

	private final ConfigurationContext configurationContext;
	private final EtcdConfiguration etcdConfiguration;
	private final EtcdMappingReader reader = new EtcdMappingReader();
	private final SecureEntropy secureEntropy;
	/**
	 * Retries allowed after the first call: counts 0, 1 and 2 are sent, so at most three requests
	 * go out before a count of 3 returns empty.
	 */
	private final static int MAX_RETRY_COUNT = 2;
	private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;
	
	@Inject
	public EtcdTenantMappingLoader(Log log, JDBCTenantMappings mappings, @Optional EtcdConfiguration etcdConfiguration, ConfigurationContext configurationContext, SecureEntropy secureEntropy, ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
		super(log, mappings);
		this.etcdConfiguration = etcdConfiguration;
		this.configurationContext = configurationContext;
		this.secureEntropy = secureEntropy;
		this.processedConfigurationSettingsProvider=processedConfigurationSettingsProvider;
	}

	@Override
	public java.util.Optional<JDBCPoolLocator> locator(TenantMappingIdentifier id) throws IOException {
		// The etcd configuration is injected as optional, so without it every host yields an empty
		// result.
		if (etcdConfiguration != null) {
			try {
				String host = TenantMappingIdentifier.host(id);
				WebRequest hostMappingRequest = etcdConfiguration.mapHost(host, false);
				// Recursion starts at retry count 0.
				return processRequest(hostMappingRequest, host, 0);
			} catch (EtcdMappingException e) {
				// Only a not-found exception returns here and falls through to the empty result;
				// any other one is rethrown.
				handleEtcdURLMappingException(e);
			}
		}
		return java.util.Optional.empty();
	}

	private void handleEtcdURLMappingException(EtcdMappingException e) throws EtcdMappingException {
		// Cannot find the host in etcd
		if (e.isNotFound()) {
			e.log(log());
		} else {
			throw e;
		}
	}

	private JDBCPoolLocator locator(EtcdMapping mapping, HttpEntityVersion entityVersion) {
		return new EtcdPoolLocator(mapping, entityVersion, configurationContext,processedConfigurationSettingsProvider);
	}

	private java.util.Optional<JDBCPoolLocator> processRequest(
			WebRequest hostMappingRequest, String host, int retryCount) throws IOException {
		if (hostMappingRequest != null) {
			// Trace: three 401s in a row take the count from 0 to 1, 2 and then 3, and 3 > 2 ends
			// with empty rather than an exception.
			if (retryCount > MAX_RETRY_COUNT) { return java.util.Optional.empty(); }
			// A new identifier for each attempt, so a retried request is tagged differently from
			// the one it replaces.
			String ecid = secureEntropy.randomIdentifier();
			WebRequest withECID = hostMappingRequest.modify().ecid(ecid).build();
			try {
				WebResponse response = withECID.call();
				if (response.status() == 200) {
					// try-with-resources closes the response body even when parsing or the
					// not-found throw fails.
					try (InputStream content = response.body()) {
						EtcdMappingResponse etcdMappingResponse = reader.readMappingResultFromEtcd(content);
						// A 200 response with no readable mapping counts as not found, which the
						// caller only logs.
						if (etcdMappingResponse == null) {
							throw new EtcdMappingNotFoundException(host, response);
						}
						EtcdMapping mapping = etcdMappingResponse.getEtcdMapping();
						JDBCPoolLocator locator = locator(mapping, etcdMappingResponse.getHttpEntityVersion());
						return java.util.Optional.of(locator);
					}
				} else if (response.status() == 401) {
					// Unauthorized, so map the host again and retry.
					WebRequest mapped = etcdConfiguration.mapHost(host, true);	
					return processRequest(mapped, host, retryCount+1);
				} else {
					throw new EtcdMappingException(host, response);		
				}
			} catch (SocketTimeoutException timeoutException) {
				// The request carrying the ECID is kept so the exception records which attempt
				// timed out.
				throw new EtcdMappingException(host, withECID, timeoutException);
			}
		}
		return java.util.Optional.empty();
	}
}
