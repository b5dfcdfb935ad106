/*
 * Declares two configuration settings under the names feature.sdw and security.sso.sign.out, given
 * by their @Named annotations. The private constructor together with the abstract modifier means
 * the class is never instantiated.
 */
package oracle.dbtools.sdw.util;

import jakarta.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of the SQL workshop services: whether they are enabled, and where a user signed in
 * through single sign on is sent to sign out.
 */
@Provides
public abstract class SDWSettings {

	private SDWSettings() {
	}

	/**
	 * The setting defaults to false, so the services stay off unless configuration sets it to
	 * true.
	 */
	@Named("feature.sdw")
	private static final ConfigurationSetting _FEATURE_SDW = ConfigurationSetting.setting(false,
			new TranslatableMessage("Specifies whether SQL Developer Web and the resources it uses are enabled"));

	/**
	 * Built with a description only and no default value, unlike the feature flag above.
	 */
	@Named("security.sso.sign.out")
	private static final ConfigurationSetting _SSO_SIGN_OUT = ConfigurationSetting.setting().description(
			new TranslatableMessage("Specifies the URL a user signed in through single sign on is sent to when signing out of SQL Developer Web")).build();
}
