/*
 * Declares pool-level configuration settings as named static fields: db.credentialsSource, typed
 * by DirectConnectionCredentialsSource with default POOL, and an undocumented mapping setting.
 */
package oracle.dbtools.common.pools;

import jakarta.inject.Named;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class PoolSettings {

	/**
	 * Public so that readers of the setting use the same key it is declared under.
	 */
	public static final String DIRECT_CONNECTION_CREDENTIALS_SOURCE = "db.credentialsSource";
	
	@Named(DIRECT_CONNECTION_CREDENTIALS_SOURCE)
	private static final ConfigurationSetting _DIRECT_CONNECTION_CREDENTIALS_SOURCE = ConfigurationSetting
		.setting(DirectConnectionCredentialsSource.class, DirectConnectionCredentialsSource.POOL, DbCommonMessages
		.from("DIRECT_CONNECTION_CREDENTIALS_SOURCE_DESCRIPTION"));


	@Named("mapping")
	private static final ConfigurationSetting _POOL_MAPPING = ConfigurationSetting.setting().status(
			ConfigurationStatus.UNDOCUMENTED).build();
	
}
