/*
 * A read-only view of named settings in which a value may be plain or secret. An implementation
 * needs only get and propertyNames; every default method is built on those two. By default every
 * value is wrapped as plain text, so only an implementation that overrides getTextOrTextSecret can
 * hand back a real secret.
 */
package oracle.dbtools.common;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * A set of named settings, some of which may be secrets. Secret values are only handed out as
 * {@link TextSecret}s or {@link TextOrTextSecret}s, never printed.
 */
public interface SecureConfiguration {

	/**
	 * @param name the setting name
	 * @return the value as text, or <code>null</code> if the setting is absent
	 */
	String get(String name);

	/**
	 * @param name         the setting name
	 * @param defaultValue the value when the setting is absent
	 * @return the value as text, or <code>defaultValue</code> if the setting is absent
	 */
	default String get(String name, String defaultValue) {
		// Only an absent setting (null) falls back; an empty string is returned as it is.
		String value = get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * @param name the setting name
	 * @return the secret's text, or <code>null</code> if the setting is absent
	 * @deprecated use {@link #getSecret(String)}, a String cannot be erased
	 */
	@Deprecated
	default String getPassword(String name) {
		// Goes through getSecret, so it follows whatever getTextOrTextSecret returns.
		return SecretsUtil.decryptSecret(getSecret(name));
	}

	/**
	 * @param name the setting name
	 * @return the value as a secret, or <code>null</code> if the setting is absent
	 */
	default TextSecret getSecret(String name) {
		TextOrTextSecret value = getTextOrTextSecret(name);
		// A plain value is turned into a secret by its getSecret.
		return value == null ? null : value.getSecret();
	}

	/**
	 * @param name the setting name
	 * @return the value, or <code>null</code> if the setting is absent
	 */
	default TextOrTextSecret getTextOrTextSecret(String name) {
		String value = get(name);
		// Plain text by default, even for names that hold passwords.
		return value == null ? null : new TextImpl(value);
	}

	/**
	 * @param name the setting name
	 * @return true if the setting is present
	 */
	default boolean containsKey(String name) {
		// Goes through getTextOrTextSecret rather than get, so an override that returns a secret
		// for a name also makes it present.
		return getTextOrTextSecret(name) != null;
	}

	/**
	 * @return true if no setting is present
	 */
	default boolean isEmpty() {
		// Looks only at whether any name exists, not at the values.
		return !propertyNames().iterator().hasNext();
	}

	/**
	 * @return the names of the settings present
	 */
	Iterable<String> propertyNames();

	/**
	 * @return the settings as a map, in the order of {@link #propertyNames()}
	 */
	default Map<String, TextOrTextSecret> toMap() {
		// A LinkedHashMap keeps the propertyNames order; a listed name whose value comes back null
		// is mapped to null.
		Map<String, TextOrTextSecret> map = new LinkedHashMap<>();
		for (String name : propertyNames()) {
			map.put(name, getTextOrTextSecret(name));
		}
		return map;
	}
}
