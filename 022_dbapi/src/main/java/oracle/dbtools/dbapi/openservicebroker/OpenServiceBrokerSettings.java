/*
 * Declares the setting feature.openservicebroker.exclude, false by default, which decides whether
 * the Open Service Broker is left out. Its description comes from DBAPIMessages.
 */
package oracle.dbtools.dbapi.openservicebroker;

import jakarta.inject.Named;

import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The configuration settings of the Open Service Broker, with their defaults.
 */
@Provides
public abstract class OpenServiceBrokerSettings {

	/**
	 * The constructor is private, so the class is never instantiated and holds only its settings.
	 */
	private OpenServiceBrokerSettings() {
	}

	public static final String EXCLUDE = "feature.openservicebroker.exclude";

	@Named(EXCLUDE)
	private static final ConfigurationSetting _EXCLUDE = ConfigurationSetting.setting(false,
			DBAPIMessages.from(DBAPIMessages.DescripOSBExclude));
}
