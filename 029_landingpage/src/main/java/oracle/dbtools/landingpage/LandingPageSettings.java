package oracle.dbtools.landingpage;

import jakarta.inject.Named;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The feature settings the landing page shows the cards of.
 */
@Provides
public abstract class LandingPageSettings {

    private LandingPageSettings() {
    }

    public static final String FEATURE_SDW = "feature.sdw";
    public static final String FEATURE_BAAS = "feature.baas.enabled";

    @Named(FEATURE_SDW)
    private static final ConfigurationSetting _FEATURE_SDW = ConfigurationSetting.setting(false,
            new TranslatableMessage("Specifies whether SQL Developer Web and the resources it uses are enabled"));

    @Named(FEATURE_BAAS)
    private static final ConfigurationSetting _FEATURE_BAAS = ConfigurationSetting.setting(false,
            new TranslatableMessage("Specifies whether the backend as a service feature is enabled"));
}
