/*
 * Declares the two global settings that switch the database API on and switch its management
 * services off, both defaulting to false. The public key constants name them, and the same keys
 * appear in servlet EnabledBy and DisabledBy annotations.
 */
package oracle.dbtools.dbapi;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The global configuration settings of the DB API, with their defaults.
 */
@Provides
public abstract class DBAPISettings {

	/**
	 * The class is abstract with a private constructor, so it is never instantiated; only its
	 * static fields matter.
	 */
	private DBAPISettings() {
	}

	public static final String DATABASE_API_ENABLED = "database.api.enabled";
	public static final String MANAGEMENT_SERVICES_DISABLED = "database.api.management.services.disabled";

	/**
	 * Each setting is built from its default and a translated description, and is marked global.
	 */
	@Named(DATABASE_API_ENABLED)
	private static final ConfigurationSetting _DATABASE_API_ENABLED = ConfigurationSetting.setting(false,
			DBAPIMessages.from(DBAPIMessages.DescripFeatureDBAPI)).modify().global(true).build();

	@Named(MANAGEMENT_SERVICES_DISABLED)
	private static final ConfigurationSetting _MANAGEMENT_SERVICES_DISABLED = ConfigurationSetting.setting(false,
			DBAPIMessages.from(DBAPIMessages.DescripDisableDBAPIAdmin)).modify().global(true).build();
}
