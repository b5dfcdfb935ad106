/*
 * Declares the feature.baas.enabled configuration setting, default false, for injection by name.
 * The public constant lets other code look the setting up without repeating the key.
 */
package oracle.dbtools.landingpage;

import jakarta.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The feature settings the landing page shows the cards of. feature.sdw is declared with the SQL
 * workshop's settings (SDWSettings).
 */
@Provides
public abstract class LandingPageSettings {

    private LandingPageSettings() {
    }

    public static final String FEATURE_BAAS = "feature.baas.enabled";

    @Named(FEATURE_BAAS)
    private static final ConfigurationSetting _FEATURE_BAAS = ConfigurationSetting.setting(false,
            new TranslatableMessage("Specifies whether the backend as a service feature is enabled"));
}
