package oracle.dbtools.standalone;

import jakarta.inject.Named;

import java.util.Map;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * MongoDB Node API deamon settings
 */
@Provides
public abstract class MongoSettings {

	/**
	 * Abstract with a private constructor, so it is never instantiated and only its static members
	 * are used.
	 */
	private MongoSettings() {
		super();
	}

	private static final String _PREFIX = "mongo.";
	
	/**
	 *
	 * Path of the MongoDB Node API deamon access log
	 * <p>
	 */
	public static final String MONGO_ACCESS_LOG   = _PREFIX +"access.log";
	/**
	 *
	 * Boolean indicating if the MongoDB API is enabled
	 * <p>
	 * Defaults to {@code false}.
	 * <p>
	 */
	public static final String MONGO_ENABLED 	  = _PREFIX +"enabled";
	/**
	 *
	 * Hostname of the MongoDB Node API deamon.
	 * <p>
	 * Defaults to {@code 0.0.0.0}.
	 * <p>
	 */
	public static final String MONGO_HOST  		  = _PREFIX +"host";
	/**
	 *  
	 * The MongoDB Node API deamon idle timeout (e.g. {@code 10m}, {@code 1h}).
	 * <p>
	 * Defaults to {@code 30m} idle timeout.
	 * <p>
	 */
	public static final String MONGO_IDLE_TIMEOUT = _PREFIX +"idle.timeout";
	/**
	 *
	 * Operational timeout of the MongoDB Node API deamon (e.g. {@code 10m}, {@code 1h}).
	 * <p>
	 * Defaults to {@code 10m} operational timeout.
	 * <p>
	 */
	public static final String MONGO_OP_TIMEOUT   = _PREFIX +"op.timeout";
	/**
	 *
	 * Port of the MongoDB Node API deamon
	 * <p>
	 * Defaults to {@code 27017}.
	 * <p>
	 */
	public static final String MONGO_PORT  		  = _PREFIX +"port";
	/**
	 *
	 * Boolean indicating if the MongoDB Node API deamon is using TLS
	 * <p>
	 * Defaults to {@code true}.
	 * <p>
	 */
	public static final String MONGO_TLS   		  = _PREFIX +"tls";
	/**
	 *
	 * The MongoDB versions to be emulated.
	 * <p>
	 */
	public static final String MONGO_VERSION	  = _PREFIX +"version";
	
	private static final ConfigurationSetting.Builder setting() {
		return setting(String.class);
	}
		
	/**
	 * Every setting built here is marked global.
	 */
	private static final <T> ConfigurationSetting.Builder setting(Class<T> type) {
		return ConfigurationSetting.setting().type( type ).global(true);
	}
	
	private static final <T> ConfigurationSetting.Builder setting(T defaultValue) {
		// The setting type comes from the default's runtime class. For example, 27017 gives
		// Integer, false gives Boolean and a TimeDuration gives TimeDuration. A null default falls
		// back to String.
		return setting().type( defaultValue == null ? String.class : defaultValue.getClass()).defaultValue( defaultValue );
	}
	
	private static final Translatable message(String messageId, Object...arguments) {
		return StandaloneMessages.from(messageId, arguments);
	}
	
	private static final <T> ConfigurationSetting setting(T defaultValue, String messageId,Object...arguments) {
		return setting(defaultValue).description( message(messageId, arguments)).build();
	}
	
	@Named(MongoSettings.MONGO_ACCESS_LOG)
	private static final ConfigurationSetting _MONGO_ACCESS_LOG  		= setting().description(message("MONGO_ACCESS_LOG")).build();
	@Named(MongoSettings.MONGO_ENABLED)
	private static final ConfigurationSetting _MONGO_ENABLED    		= setting(false, "MONGO_ENABLED");
	@Named(MongoSettings.MONGO_HOST)
	private static final ConfigurationSetting _MONGO_HOST       		= setting("0.0.0.0", "MONGO_HOST");
	@Named(MongoSettings.MONGO_IDLE_TIMEOUT)
	private static final ConfigurationSetting _MONGO_IDLE_TIMEOUT		= setting(TimeDuration.parse("30m"), "MONGO_IDLE_TIMEOUT");
	@Named(MongoSettings.MONGO_OP_TIMEOUT)
	private static final ConfigurationSetting _MONGO_OP_TIMEOUT		    = setting(TimeDuration.parse("10m"), "MONGO_OP_TIMEOUT");
	@Named(MongoSettings.MONGO_PORT)
	private static final ConfigurationSetting _MONGO_PORT       		= setting(27017, "MONGO_PORT");
	@Named(MongoSettings.MONGO_TLS)
	private static final ConfigurationSetting _MONGO_TLS        		= setting(true, "MONGO_TLS");
	@Named(MongoSettings.MONGO_VERSION)
	private static final ConfigurationSetting _MONGO_VERSIONS           = setting(String.class).override( true ).description(message("MONGO_VERSION")).build(); 

	/**
	 * Static fields initialize in textual order. This collection from the class must therefore
	 * stay below every setting field, or the later fields would still be null when read.
	 */
	private static final Map<String, ConfigurationSetting> THE_SETTINGS  = ConfigurationSetting.settings( MongoSettings.class );
	
	public static final Map<String, ConfigurationSetting> settings() {
		return THE_SETTINGS;
	}
	
}
