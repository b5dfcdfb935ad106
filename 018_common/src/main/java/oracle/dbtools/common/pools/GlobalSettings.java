/*
 * Declares, as a named static field, the global configRefreshInterval setting with its localized
 * description; the class has no behaviour.
 */
package oracle.dbtools.common.pools;

import jakarta.inject.Named;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class GlobalSettings {

	@Named("configRefreshInterval")
	private static final ConfigurationSetting _CONFIG_REFRESH_INTERVAL = ConfigurationSetting
			.setting().description(DbCommonMessages.from("CONFIG_REFRESH_INTERVAL"))
			.global(true).build();
	
}
