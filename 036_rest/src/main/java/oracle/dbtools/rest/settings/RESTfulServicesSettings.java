/*
 * Lists configuration keys for REST services as public String constants and pairs each with a
 * private static @Named ConfigurationSetting. That setting carries the key's description, looked
 * up from RestServicesMessages, and where given a default, global scope, type or documentation
 * status. The @Named value ties each descriptor to its key. The same key names appear as @Named
 * injection points elsewhere, such as the SSO header names read by JDBCSingleSignOnAuthenticator.
 */
package oracle.dbtools.rest.settings;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.RestServicesMessages;

@Provides
public abstract class RESTfulServicesSettings {

	public static final String REST_PRE_HOOK = "procedure.rest.preHook";
	/**
	 * If false, static XML module definitions will be disabled.
	 */
	public static final String STATIC_XML_MODULES_ENABLED = "restXMLModules.active";
    public static final String FEATURE_PREDISPATCH_TASKS = "feature.predispatchTasks";
    /**
     * If true, requests under /_/par/ are authenticated by their pre-authenticated request token.
     */
    public static final String SECURITY_PAR_ENABLED = "security.par.enabled";
	/**
	 * No default value; only a description is attached.
	 */
	@Named(REST_PRE_HOOK)
	private static final ConfigurationSetting _REST_PRE_HOOK = ConfigurationSetting.setting()
			.description(RestServicesMessages.from("DESCRIP_REST_PREHOOK")).build();

	public static final String PUBLIC_PROPERTIES_URL = "public.properties.url";
	/**
	 * Marked global and has no default value.
	 */
	@Named(PUBLIC_PROPERTIES_URL)
	private static final ConfigurationSetting _PUBLIC_PROPERTIES_URL = ConfigurationSetting.setting()
			.description(RestServicesMessages.from("DESCRIP_PUBLIC_PROPERTIES_URL"))
			.global(true)
			.build();	
	/**
	 * Default true, so XML modules stay enabled unless the setting is given as false.
	 */
	@Named(STATIC_XML_MODULES_ENABLED)
	private static final ConfigurationSetting _STATIC_XML_MODULES_ENABLED = ConfigurationSetting.setting(true,RestServicesMessages.from("DESCRIP_STATIC_XML_MODULES_ENABLED"))
			.modify().global(true).build();
    /**
     * Default false, global and UNDOCUMENTED.
     */
    @Named(FEATURE_PREDISPATCH_TASKS)
    private static final ConfigurationSetting _FEATURE_PREDISPATCH_TASKS = ConfigurationSetting.setting(false, RestServicesMessages.from("DESCRIP_FEATURE_PREDISPATCH_TASKS"))
            .modify().global(true).status(ConfigurationStatus.UNDOCUMENTED).build();

    /**
     * Default false, built from the two-argument form with no further flags.
     */
    @Named(SECURITY_PAR_ENABLED)
    private static final ConfigurationSetting _SECURITY_PAR_ENABLED = ConfigurationSetting.setting(false, RestServicesMessages.from("DESCRIP_SECURITY_PAR_ENABLED"));

    /**
     * Injected as principalHeaderName into JDBCSingleSignOnAuthenticator; leaving it empty
     * disables that authenticator.
     */
    @Named("security.sso.principalHeader")
    private static final ConfigurationSetting _SSO_PRINCIPAL_HEADER = ConfigurationSetting.setting()
            .description(RestServicesMessages.from("DESCRIP_SSO_PRINCIPAL_HEADER")).build();

    /**
     * Injected as userHeaderName into JDBCSingleSignOnAuthenticator; its header carries the schema
     * name, optionally prefixed "SCHEMA:".
     */
    @Named("security.sso.usersHeader")
    private static final ConfigurationSetting _SSO_USERS_HEADER = ConfigurationSetting.setting()
            .description(RestServicesMessages.from("DESCRIP_SSO_USERS_HEADER")).build();

    @Named("owa.trace.sql")
    private static final ConfigurationSetting _OWA_TRACE_SQL = ConfigurationSetting.setting(false,
            RestServicesMessages.from(RestServicesMessages.DESCRIP_OWA_TRACE_SQL));

    /**
     * Any value, even false, turns the experimental options on.
     */
    @Named("js.allowExperimentalOptions")
    private static final ConfigurationSetting _JS_ALLOW_EXPERIMENTAL_OPTIONS = ConfigurationSetting.setting()
            .description(RestServicesMessages.from("DESCRIP_JS_ALLOW_EXPERIMENTAL_OPTIONS")).status(ConfigurationStatus.UNDOCUMENTED).build();

    /**
     * Default true, UNDOCUMENTED.
     */
    @Named("js.blockOnError")
    private static final ConfigurationSetting _JS_BLOCK_ON_ERROR = ConfigurationSetting.setting(true,
            RestServicesMessages.from("DESCRIP_JS_BLOCK_ON_ERROR")).modify().status(ConfigurationStatus.UNDOCUMENTED).build();

    /**
     * Kept with DEPRECATED status.
     */
    @Named("task.schema")
    private static final ConfigurationSetting _TASK_SCHEMA = ConfigurationSetting.setting()
            .description(RestServicesMessages.from("DESCRIP_TASK_SCHEMA")).status(ConfigurationStatus.DEPRECATED).build();

    /**
     * Without a value, jdbc.maxRows applies.
     */
    @Named("misc.pagination.maxRows")
    private static final ConfigurationSetting _MISC_PAGINATION_MAX_ROWS = ConfigurationSetting.setting().type(Integer.class)
            .description(RestServicesMessages.from("DESCRIP_MISC_PAGINATION_MAX_ROWS")).build();
}
