/*
 * Declares the global, undocumented setting feature.serviceconsole, false by default, which the
 * servlet names in its EnabledBy annotation.
 */
package oracle.dbtools.serviceconsole;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides configuration settings for Service Console.
 * 
 */
@Provides
public abstract class ServiceConsoleSettings {

	/**
	 * The Named value must match the EnabledBy string exactly for the servlet to be tied to this
	 * switch.
	 */
	@Named("feature.serviceconsole")
	private static final ConfigurationSetting _SERVICE_CONSOLE_ENABLED = ConfigurationSetting.setting(false, ServiceConsoleMessages.from("DescripFeatureServiceConsole"))
		.modify()
		.status(ConfigurationStatus.UNDOCUMENTED)
		.global(true)
		.build();

}
