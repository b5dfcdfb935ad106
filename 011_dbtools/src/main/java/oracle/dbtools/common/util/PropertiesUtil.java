/*
 * Converts between a map of plain-or-secret text values and java.util.Properties, in both
 * directions. Going to Properties, secret values are decrypted to plain text and null values are
 * dropped. Going back, a String value whose key is a secure setting becomes a secret, other
 * Strings become plain text, and a nested Properties value is flattened into the top-level map.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.core.secrets.TextSecret;

public class PropertiesUtil {

	public static Properties from(final Map<String, TextOrTextSecret> configuration) {
		// Null or empty input still yields an empty, usable SortedProperties rather than null.
		if (configuration == null || configuration.isEmpty())
			return new SortedProperties();

		Properties properties = new SortedProperties();
		for (Entry<String, TextOrTextSecret> prop : configuration.entrySet()) {
			String key = prop.getKey();
			TextOrTextSecret textOrTextSecret = prop.getValue();
			String plainTextValue = null;
			if (textOrTextSecret != null) {
				if (textOrTextSecret.isSecret()) {
					TextSecret secret = textOrTextSecret.getSecret();
					plainTextValue = SecretsUtil.decryptSecret(secret);
				} else {
					plainTextValue = textOrTextSecret.getText();
				}
			}
			// Entries whose value or decrypted text is null are skipped, since Properties does not
			// accept null values.
			if (plainTextValue != null)
				properties.put(key, plainTextValue);
		}
		return properties;
	}
	
	public static Properties from(final SecureConfiguration configuration) {
		return from(configuration.toMap());
	}

	
	public static Map<String, TextOrTextSecret> from(final Properties properties) {
		if (properties == null || properties.isEmpty())
			return Collections.emptyMap();

		Map<String, TextOrTextSecret> copy = new LinkedHashMap<>();
		for (Entry<Object, Object> entry : properties.entrySet()) {
			
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			// The outer key of a nested Properties is not stored. A nested key equal to one
			// already copied overwrites it.
			if (value instanceof Properties) {
				Properties nestedProperty = new SortedProperties((Properties) value);
				for (Entry<Object, Object> nestedEntry : nestedProperty.entrySet()) {
					String nestedKey = String.valueOf(nestedEntry.getKey());
					Object nestedValue = nestedEntry.getValue();
					addKeyValue(copy, nestedKey, nestedValue);
				}
			} else {
				addKeyValue(copy, key, value);
			}
		}
		// Entries keep the order they were visited in, and callers cannot modify the returned map.
		return Collections.unmodifiableMap(copy);
	}
	
	private static void addKeyValue(Map<String, TextOrTextSecret> copy,
			String key, Object value) {
		// A null value is kept as an explicit null entry, unlike the reverse conversion.
		if (value == null) {
			copy.put(key, null);
			return;
		}
		// Only TextOrTextSecret or String values are accepted, and any other type aborts the whole
		// conversion.
		if (!(value instanceof TextOrTextSecret) && !(value instanceof String)) {
			throw new UnsupportedOperationException(value.getClass() + " is not supported ");
		}
		TextOrTextSecret textOrTextSecret = value instanceof String
				? SensitiveCredentials.isSecureSetting(key)
						? new SecretImpl(SecretsUtil.toTextSecret(((String) value).toCharArray(), true))
						: new TextImpl((String) value)
				: (TextOrTextSecret) value;
		copy.put(key, textOrTextSecret);
	}

}
