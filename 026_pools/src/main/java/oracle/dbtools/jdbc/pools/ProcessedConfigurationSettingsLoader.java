/*
 * Computes the processed configuration settings for one configuration when called, as a Callable
 * so that the work can be deferred to whoever runs it.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.ProcessedConfigurationSettingsProvider;

public class ProcessedConfigurationSettingsLoader implements Callable<Map<String, Object>> {
	private final SecureConfiguration conf;
	private final ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider;

	public ProcessedConfigurationSettingsLoader(SecureConfiguration conf,
			ProcessedConfigurationSettingsProvider processedConfigurationSettingsProvider) {
		this.conf = conf;
		this.processedConfigurationSettingsProvider = processedConfigurationSettingsProvider;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		// A null provider is allowed and yields Collections.emptyMap(), which is immutable, so
		// callers must not add entries to the result.
		if (processedConfigurationSettingsProvider == null) {
			return Collections.emptyMap();
		}
		return processedConfigurationSettingsProvider.processedConfiguration(conf);
	}

}
