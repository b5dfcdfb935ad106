/*
 * Converts the raw text or secret stored for one configuration setting into the Java type that
 * setting declares.
 */
package oracle.dbtools.conf;

import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

public class ConfigurationSettingsUtils {

	public static Object valueOf(Log log, String name, ConfigurationSetting setting, TextOrTextSecret textOrTextSecret) {
		final Class<?> type = setting.type();
		Object value = null;
		// Secret values and secure settings are converted from the secret itself. Enums match the
		// upper-cased text, so "basic" gives the constant BASIC, and an unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		if (textOrTextSecret.isSecret() || setting.isSecure()) {
			value = PrimitiveTypes.valueOf(textOrTextSecret.getSecret(), type);
		} else if (Enum.class.isAssignableFrom(type)) {
			@SuppressWarnings("unchecked")
			Class<Enum> enumType = (Class<Enum>) type;
			value = Enum.valueOf(enumType, textOrTextSecret.getText().toUpperCase());
		} else if (TimeDuration.class == type) {
			try {
				value = TimeDuration.parse(textOrTextSecret.getText());				
			} catch (IllegalArgumentException e) {
				// A bad duration yields null, so the caller skips it; the text "-1" is dropped
				// without a warning.
				if (log != null && !"-1".equals(textOrTextSecret.getText())) {
					log.warning("Ignoring syntactically incorrect time duration value for setting: " + name);				
				}
			}
		} else {
			value = PrimitiveTypes.valueOf(textOrTextSecret.getText(), type);
		}
		return value;
	}

}
