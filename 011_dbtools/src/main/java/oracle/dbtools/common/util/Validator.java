/*
 * Checks command-line and configuration values and returns a ValidateRespond outcome rather than
 * throwing. Pool names are matched against one pattern, and setting values are checked by trying
 * to parse them as the setting's declared type. normalize trims values for storage. Failure
 * messages come from CommonMessages keys, with the offending value as argument.
 */
package oracle.dbtools.common.util;

import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * Checks values given on the command line and for configuration settings.
 */
public final class Validator {
	/**
	 * Pool names name a folder and the first segment of request paths: letters, digits,
	 * <code>_</code> and <code>-</code>, starting with a letter or digit.
	 */
	private static final Pattern DB_POOL = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_\\-]*");
	/**
	 * One shared outcome serves every valid check, since a valid outcome holds no message.
	 */
	private static final ValidateRespond VALID = new ValidateRespond(true, null);

	private Validator() {
	}

	/**
	 * The outcome of a check: whether the value is valid, and if not why.
	 */
	public static final class ValidateRespond {
		private final boolean valid;
		private final String message;

		private ValidateRespond(boolean valid, String message) {
			this.valid = valid;
			this.message = message;
		}

		public boolean isValid() {
			return valid;
		}

		/**
		 * @return why the value is not valid, null for a valid value
		 */
		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return valid ? "valid" : "invalid: " + message;
		}
	}

	/**
	 * @return the outcome of a valid value
	 */
	public static ValidateRespond valid() {
		return VALID;
	}

	/**
	 * @return the outcome of an invalid value
	 */
	public static ValidateRespond invalid(String message) {
		return new ValidateRespond(false, message);
	}

	/**
	 * @return whether the text is a valid database pool name
	 */
	public static ValidateRespond isValidDBPool(String name) {
		// A null name is rejected too, and String.valueOf puts the text "null" into the message.
		// For example "lo" and "a_b-2" match, while "-x" and "a.b" do not.
		if (name == null || !DB_POOL.matcher(name).matches()) {
			return invalid(CommonMessages.format("Validator.INVALID_DB_POOL", String.valueOf(name)));
		}
		return valid();
	}

	/**
	 * Checks a value against the type of its setting: booleans, whole numbers, durations and the
	 * constants of enumerations are checked; other values, and values of unknown settings (null),
	 * are valid.
	 */
	public static ValidateRespond isValid(ConfigurationSetting setting, String value) {
		if (setting == null || value == null) {
			return valid();
		}
		Class<?> type = setting.type();
		// Trimming lets " 10 " pass as a number, while messages quote the value as it was given.
		String text = value.trim();
		if (Boolean.class == type || boolean.class == type) {
			// Only true and false, in any case, pass: "TRUE" is valid, "yes" and "1" are not.
			if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
				return invalid(CommonMessages.format("Validator.INVALID_BOOLEAN", value));
			}
		} else if (Integer.class == type || int.class == type || Long.class == type || long.class == type) {
			try {
				if (Integer.class == type || int.class == type) {
					// The result is dropped; parsing only tests form and range, so "3000000000"
					// fails for an int setting but passes for a long one.
					Integer.parseInt(text);
				} else {
					Long.parseLong(text);
				}
			} catch (NumberFormatException e) {
				return invalid(CommonMessages.format("Validator.INVALID_NUMBER", value));
			}
		} else if (TimeDuration.class == type) {
			try {
				TimeDuration.parse(text);
			} catch (IllegalArgumentException e) {
				return invalid(CommonMessages.format("Validator.INVALID_DURATION", value));
			}
		} else if (type != null && type.isEnum()) {
			StringBuilder names = new StringBuilder();
			for (Object constant : type.getEnumConstants()) {
				String name = ((Enum<?>) constant).name();
				if (name.equalsIgnoreCase(text)) {
					return valid();
				}
				names.append(names.length() == 0 ? "" : ", ").append(name.toLowerCase(Locale.ROOT));
			}
			return invalid(CommonMessages.format("Validator.INVALID_CHOICE", value, names));
		}
		return valid();
	}

	/**
	 * @return the value as it is stored: trimmed, booleans in lower case; values of unknown
	 *         settings and secure settings unchanged
	 */
	public static String normalize(ConfigurationSetting setting, String value) {
		// Secure values are returned untrimmed, so spaces inside a secret are kept.
		if (setting == null || value == null || setting.isSecure()) {
			return value;
		}
		Class<?> type = setting.type();
		String text = value.trim();
		if (Boolean.class == type || boolean.class == type) {
			// For example " TRUE " is stored as "true".
			return text.toLowerCase(Locale.ROOT);
		}
		return text;
	}
}
