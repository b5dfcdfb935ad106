/*
 * Declares configuration settings as private static fields that the dependency-injection framework
 * finds through @Provides and the @Named key on each field. The public string constants are the
 * keys callers use to look those settings up.
 */
package oracle.dbtools.conf;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Declare settings for ORDS configuration.
 */
@Provides
public abstract class ConfSettings {
  public static final String USE_WALLET = "conf.use.wallet";
  public static final String USE_GLOBAL_WALLET = "conf.use.global.wallet";
  
  public static final String MISC_DEFAULTPAGE = "misc.defaultPage";
  public static final String MISC_DEFAULTPAGE_LANDING_VALUE = "landing";
  /**
   * Same value as the landing constant, so the default page is "landing" unless it is configured
   * otherwise.
   */
  public static final String DEFAULT_MISC_DEFAULTPAGE = MISC_DEFAULTPAGE_LANDING_VALUE;
  
  /**
   * Only a key is declared here; no setting field in this class carries it.
   */
  public static final String CONF_SERVLET_DISABLED = "conf.servlet.disabled";
  
  /**
   * Private constructor on an abstract class, so the class is never instantiated and only carries
   * static declarations.
   */
  private ConfSettings() {
  }
  
  /**
   * Builds a translatable description from a message identifier and optional arguments.
   */
  private static final Translatable message(String messageId, Object... arguments) {
    return ORDSConfigMessages.from(messageId, arguments);
  }

  /**
   * Defaults to false and is marked global and UNDOCUMENTED; it has no description.
   */
  @Named(USE_WALLET)
  private static final ConfigurationSetting _USE_WALLET = ConfigurationSetting
    .setting(false)
    .modify()
      .global(true)
      .status(ConfigurationStatus.UNDOCUMENTED)
    .build();

  /**
   * Declared without modify(), so no status or global flag is set here, unlike the two wallet
   * settings.
   */
  @Named(MISC_DEFAULTPAGE)
  private static final ConfigurationSetting _MISC_DEFAULTPAGE = ConfigurationSetting
    .setting(MISC_DEFAULTPAGE_LANDING_VALUE, message("MISC_DEFAULTPAGE_DESCRIPTION"));

  /**
   * Marks a pool configuration that uses the global wallet; set by the configuration itself.
   */
  @Named(USE_GLOBAL_WALLET)
  private static final ConfigurationSetting _USE_GLOBAL_WALLET = ConfigurationSetting
    .setting(false)
    .modify()
      .status(ConfigurationStatus.UNDOCUMENTED)
    .build();

}
