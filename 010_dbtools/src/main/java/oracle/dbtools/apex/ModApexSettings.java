/*
 * Declares the configuration keys, their default values and the setting definitions used by the
 * database gateway. Each @Named static ConfigurationSetting pairs a key string with a default
 * value or an empty setting, plus a translated description or an UNDOCUMENTED status. Some
 * settings are marked global. The public key constants are what other code passes to
 * SecureConfiguration.get, as ModApexContext does for the pre- and post-process procedure lists.
 * The public defaults can be reused by cache code outside this class.
 */
package oracle.dbtools.apex;

import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

@Provides
@SuppressWarnings("UnnecessaryParentheses")
public abstract class ModApexSettings {

	/**
	 * Looks up a translatable message by id through ApexMessages.from. Some settings call
	 * ApexMessages.from directly, which builds the same kind of message.
	 */
	private static final Translatable message(String messageId, Object ... arguments) {
		return ApexMessages.from(messageId, arguments);
	}
  
  public static final String  CACHE_EXPIRE_AFTER_ACCESS_OWA_JDBC_URL = "cache.expireAfterAccessOWAJDBCURL";
  public static final String  CACHE_EXPIRE_AFTER_WRITE_PROCEDURE = "cache.expireAfterWriteProcedure";
  public static final String  CACHE_EXPIRE_AFTER_ACCESS_PROCEDURE = "cache.expireAfterAccessProcedure";
  public static final String  CACHE_MAX_OWA_JDBC_URL = "cache.maxOWAJDBCURL";
  public static final String  CACHE_MAX_OWA_PROCEDURE = "cache.maxOWAProcedures";
  public static final String  SECURITY_DISABLEDEFAULTEXCLUSIONLIST = "security.disableDefaultExclusionList";
  public static final String  SECURITY_REQUESTAUTHENTICATIONFUNCTION = "security.requestAuthenticationFunction";
  public static final String  SECURITY_EXCLUSIONLIST = "security.exclusionList";
  public static final String  SECURITY_INCLUSIONLIST = "security.inclusionList";
  public static final String  MAX_VALIDATED_PROCEDURES = "security.maxEntries";
  public static final String  VALIDATED_PROCEDURES_EXPIRATION = "security.validationCacheExpiration";
  public static final String  VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS  = "security.validationCacheExpireAfterAccess ";
  public static final String  VALIDATION_FUNCTION = "security.requestValidationFunction";
  public static final String  VALIDATION_FUNCTION_TYPE = "security.validationFunctionType";
  public static final String  PROCEDURE_PREPROCESS = "procedure.preProcess";
  public static final String  PROCEDURE_POSTPROCESS = "procedure.postProcess";
  
	/**
	 * Default OWA JDBC URL cache access expiry of 30 minutes, used by the setting declared below.
	 */
	public static final TimeDuration  _DEFAULT_EXPIRE_AFTER_ACCESS_OWA_JDBC_URL_CACHE = new TimeDuration(30, TimeUnit.MINUTES);
  /**
   * Write-expiry for the procedure cache defaults to a disabled TimeDuration, while access expiry
   * defaults to 120 minutes.
   */
  public static final TimeDuration  _DEFAULT_EXPIRE_AFTER_WRITE_PROCEDURE_CACHE = TimeDuration.disabled();
  public static final TimeDuration  _DEFAULT_EXPIRE_AFTER_ACCESS_PROCEDURE_CACHE = new TimeDuration(120, TimeUnit.MINUTES);
	/**
	 * Private default of 2000 entries, used only as the default for security.maxEntries.
	 */
	private static final int  _DEFAULT_MAXENTRIES = 2000;
  /**
   * Validation cache write-expiry defaults to disabled; its access expiry defaults to 120 minutes.
   */
  private static final TimeDuration  _DEFAULT_VALIDATED_PROCEDURES_EXPIRATION = TimeDuration.disabled();
  private static final TimeDuration  _DEFAULT_VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS = new TimeDuration(120, TimeUnit.MINUTES);
	/**
	 * Public entry limits: 10000 for the OWA JDBC URL cache and 1000 for the OWA procedure cache.
	 */
	public static final int  _DEFAULT_MAX_OWA_JDBC_URL_CACHE = 10000 ;
	public static final int  _DEFAULT_MAX_OWA_PROCEDURE_CACHE = 1000 ;
	/**
	 * Default validation function type, plsql, used when security.validationFunctionType is not
	 * set.
	 */
	public static final String  _DEFAULT_VALIDATION_FUNCTION_TYPE = "plsql";
  
  /**
   * The cache settings below are global and marked UNDOCUMENTED, each taking its default from the
   * constants above.
   */
  @Named(CACHE_EXPIRE_AFTER_ACCESS_OWA_JDBC_URL)
	private static final ConfigurationSetting _CACHE_EXPIRE_AFTER_ACCESS_OWA_JDBC_URL = ConfigurationSetting.setting(_DEFAULT_EXPIRE_AFTER_ACCESS_OWA_JDBC_URL_CACHE)
			.modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

  @Named(CACHE_MAX_OWA_JDBC_URL)
  private static final ConfigurationSetting _CACHE_MAX_OWA_JDBC_URL = ConfigurationSetting.setting(_DEFAULT_MAX_OWA_JDBC_URL_CACHE).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

  @Named(CACHE_EXPIRE_AFTER_WRITE_PROCEDURE)
  private static final ConfigurationSetting _CACHE_EXPIRE_AFTER_WRITE_PROCEDURE = ConfigurationSetting.setting(_DEFAULT_EXPIRE_AFTER_WRITE_PROCEDURE_CACHE ).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

  @Named(CACHE_EXPIRE_AFTER_ACCESS_PROCEDURE)
  private static final ConfigurationSetting _CACHE_EXPIRE_AFTER_ACCESS_PROCEDURE = ConfigurationSetting.setting(_DEFAULT_EXPIRE_AFTER_ACCESS_PROCEDURE_CACHE).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();
  
  @Named(CACHE_MAX_OWA_PROCEDURE)
  private static final ConfigurationSetting _CACHE_MAX_OWA_PROCEDURE = ConfigurationSetting.setting(_DEFAULT_MAX_OWA_PROCEDURE_CACHE).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

	/**
	 * Boolean setting defaulting to false, with a translated description.
	 */
	@Named(SECURITY_DISABLEDEFAULTEXCLUSIONLIST)
	private static final ConfigurationSetting _SECURITY_DISABLEDEFAULTEXCLUSIONLIST = ConfigurationSetting.setting(false)
			.modify().description(ApexMessages.from("SECURITY_DISABLEDEFAULTEXCLUSIONLIST_DESCRIPTION")).build();

	/**
	 * The security list and function settings have no default value, only a description, so a
	 * lookup stays unset until configured.
	 */
	@Named(SECURITY_REQUESTAUTHENTICATIONFUNCTION)
	private static final ConfigurationSetting _SECURITY_REQUESTAUTHENTICATIONFUNCTION = ConfigurationSetting.setting()
			.description(ApexMessages.from("SECURITY_REQUESTAUTHENTICATIONFUNCTION_DESCRIPTION")).build();

	@Named(SECURITY_EXCLUSIONLIST)
	private static final ConfigurationSetting _SECURITY_EXCLUSIONLIST = ConfigurationSetting.setting()
			.description(ApexMessages.from("SECURITY_EXCLUSIONLIST_DESCRIPTION")).build();

	@Named(SECURITY_INCLUSIONLIST)
	private static final ConfigurationSetting _SECURITY_INCLUSIONLIST = ConfigurationSetting.setting()
			.description(ApexMessages.from("SECURITY_INCLUSIONLIST_DESCRIPTION")).build();
  
  /**
   * Global entry limit for the validated procedures cache, defaulting to 2000 and carrying a
   * translated description.
   */
  @Named(MAX_VALIDATED_PROCEDURES)
  private static final ConfigurationSetting _MAX_VALIDATED_PROCEDURES = ConfigurationSetting.setting(_DEFAULT_MAXENTRIES)
      .modify().global(true).description(ApexMessages.from("MAX_ENTRIES_DESCRIPTION")).build();

  @Named(VALIDATED_PROCEDURES_EXPIRATION)
  private static final ConfigurationSetting _VALIDATED_PROCEDURES_EXPIRATION = ConfigurationSetting.setting(_DEFAULT_VALIDATED_PROCEDURES_EXPIRATION).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

  @Named( VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS )
  private static final ConfigurationSetting _VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS = ConfigurationSetting.setting(_DEFAULT_VALIDATED_PROCEDURES_EXPIRE_AFTER_ACCESS).modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();  
  
  @Named(VALIDATION_FUNCTION)
  private static final ConfigurationSetting _VALIDATION_FUNCTION = ConfigurationSetting.setting()
      .description(message("VALIDATION_FUNCTION_DESCRIPTION")).build();

  /**
   * Built with the two-argument setting(default, description) form instead of a modify chain.
   */
  @Named(VALIDATION_FUNCTION_TYPE)
  private static final ConfigurationSetting _VALIDATION_FUNCTION_TYPE = ConfigurationSetting.setting(_DEFAULT_VALIDATION_FUNCTION_TYPE,
	  message("VALIDATION_FUNCTION_TYPE_DESCRIPTION"));

  /**
   * Read by ModApexContext.getPreProcessProcedures as a comma-separated list of procedure names;
   * the post-process setting below is read the same way.
   */
  @Named(PROCEDURE_PREPROCESS)
  private static final ConfigurationSetting _PROCEDURE_PREPROCESS = ConfigurationSetting.setting()
      .description(message("PROCEDURE_PREPROCESS_DESCRIPTION")).build();

  @Named(PROCEDURE_POSTPROCESS)
  private static final ConfigurationSetting _PROCEDURE_POSTPROCESS = ConfigurationSetting.setting().description(message("PROCEDURE_POSTPROCESS_DESCRIPTION")).build();
	
	/**
	 * The three icap settings are global and have no default value.
	 */
	@Named( "icap.port" )
	private static final ConfigurationSetting _ICAP_PORT = ConfigurationSetting.setting().global( true ).description( ApexMessages.from( "ICAP_PORT_DESCRIPTION" ) ).build();
	
	@Named( "icap.server" )
	private static final ConfigurationSetting _ICAP_SERVER = ConfigurationSetting.setting().global( true ).description( ApexMessages.from( "ICAP_SERVER_DESCRIPTION" ) ).build();
	
	@Named( "icap.secure.port" )
  private static final ConfigurationSetting _ICAP_SECURE_PORT = ConfigurationSetting.setting().global( true ).description( ApexMessages.from( "ICAP_SECURE_PORT_DESCRIPTION" ) ).build();

  /**
   * Comma separated names of the extra processors registered at start up.
   */
  @Named("apex.extensions")
  private static final ConfigurationSetting _APEX_EXTENSIONS = ConfigurationSetting.setting().description(message("APEX_EXTENSIONS_DESCRIPTION")).global(true).build();

  /**
   * Boolean settings built with setting(default, description): this one defaults to true, and the
   * three below default to false.
   */
  @Named("icap.prview")
  private static final ConfigurationSetting _ICAP_PREVIEW = ConfigurationSetting.setting(true, message("ICAP_PREVIEW_DESCRIPTION"));

  @Named("debug.debugger")
  private static final ConfigurationSetting _DEBUG_DEBUGGER = ConfigurationSetting.setting(false, message("DEBUG_DEBUGGER_DESCRIPTION"));

  @Named("error.keepErrorMessages")
  private static final ConfigurationSetting _ERROR_KEEP_ERROR_MESSAGES = ConfigurationSetting.setting(false, message("ERROR_KEEP_ERROR_MESSAGES_DESCRIPTION"));

  @Named("log.logging")
  private static final ConfigurationSetting _LOG_LOGGING = ConfigurationSetting.setting(false, message("LOG_LOGGING_DESCRIPTION"));
}
