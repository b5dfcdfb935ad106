/*
 * Typed reader over one named SecureConfiguration. Each accessor reads the raw text and falls back
 * to the given default only when the key is absent. Text is converted by PrimitiveTypes or
 * TimeDuration.parse, while secrets and passwords pass straight through from the configuration.
 * confName and log are used only for the sizing message that intValue can produce.
 */
package oracle.dbtools.common.config.db;

import java.util.Locale;
import java.util.logging.Level;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

class ConfigurationValues {

	ConfigurationValues(String confName, SecureConfiguration conf, Log log) {
		this.confName = confName;
		this.conf = conf;
		this.log = log;
	}

	boolean booleanValue(String name, boolean defaultValue) {
		boolean value = defaultValue;
		String text = conf.get(name);
		if (text != null) {
			value = PrimitiveTypes.valueOf(text, Boolean.class);
		}
		return value;
	}
	
	String get(String name) {
		return conf.get(name);
	}
	
	@Deprecated
	String getPassword(String name) {
		return conf.getPassword(name);
	}

	TextSecret getSecret(String name) {
		return conf.getSecret(name);
	}

	/**
	 * A message is built when level is not OFF, the name is not jdbc.InitialLimit and the value is
	 * at or below the default. With a default of 10, a missing key or a configured 10 produces the
	 * message, while a configured 20 does not.
	 */
	int intValue(Level level, String name, int defaultValue) {
		int value = defaultValue;
		String text = conf.get(name);
		if (text != null) {
			value = PrimitiveTypes.valueOf(text, Integer.class);
		}
		if ((!Level.OFF.equals(level)) && value <= defaultValue && !"jdbc.InitialLimit".equals(name)) {
			TranslatableMessage usingDefaultValue = new TranslatableMessage(DbCommonMessages.class, "ConfigurationValues.0", "*** {0} in configuration {1} is using the a value of {2}, this setting may not be sized adequately for a production environment ***", new Object[] {name, confName, value });
			String msg = usingDefaultValue.toString(Locale.getDefault());
			log(level, msg);
		}
		return value;
	}
	
	private void log(Level level, String msg) {
		// only WARNING is reported, other levels are ignored
		if (Level.WARNING.equals(level)) {
			log.warning(msg);
		}

	}

	TimeDuration duration(String name, TimeDuration defaultValue) {
		TimeDuration value = defaultValue;
		String text = conf.get(name);
		if (text != null) {
			value = TimeDuration.parse(text);
		}
		return value;
	}
	
	/**
	 * Passes Level.OFF, so this overload never builds or logs the sizing message.
	 */
	int intValue(String name, int defaultValue) {
		return intValue(Level.OFF, name, defaultValue);
	}
	
	private final String confName;
	private final SecureConfiguration conf;
	private final Log log;
		
}
