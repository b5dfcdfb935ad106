/*
 * Skeleton SecureConfiguration whose subclasses supply only values(). Every lookup, iteration,
 * size and map conversion reads that array. String accessors unwrap entries to their text, secret
 * accessors return a TextSecret, and toString hides secret entries. Equality and hash code go to
 * static helpers in oracle.dbtools.conf.ConfigurationBase, so every subclass compares the same
 * way.
 */
package oracle.dbtools.common.config;

import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

public abstract class ConfigurationBase extends AssociativeArrays.Base<String, TextOrTextSecret> implements SecureConfiguration {

	protected ConfigurationBase() {}
	
	@Override
	public boolean equals(Object obj) {
		return oracle.dbtools.conf.ConfigurationBase.equals(this, obj);
	}
	
	@Override
	public TextOrTextSecret get(Object name) {
		return getTextOrTextSecret(name.toString());
	}
	
	@Override
	public String get(String name) {
		return get(name, null);
	}

	/**
	 * A missing entry and an entry whose text is null both yield defaultValue.
	 */
	@Override
	public String get(String name, String defaultValue) {
		TextOrTextSecret textOrTextSecret = values().get(name);
		String value = (textOrTextSecret != null ? values().get(name).getText() : null);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public String getPassword(String name) {
		String value = get(name, null);
		// Only values with a leading @ are decoded: "@xyz" becomes "xyz" and is passed to
		// Passwords.comingIn. Any other value is returned as stored.
		if (value != null && value.startsWith("@")) {
			value = value.substring(1);
			value = Passwords.comingIn(value);
		}
		return value;
	}

	@Override
	public TextSecret getSecret(String name) {
		// Null when the name has no entry; otherwise the secret, with any encryption prefix
		// removed by SecretsUtil.
		TextSecret secret = (getTextOrTextSecret(name) != null ? getTextOrTextSecret(name).getSecret() : null);
		return SecretsUtil.stripEncryptionPrefix(secret);
	}

	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
		return values().get(name);
	}

	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return oracle.dbtools.common.util.AssociativeArrays.toMap(values());
	}
	

	@Override
	public int hashCode() {
		return oracle.dbtools.conf.ConfigurationBase.hashCode(this);
	}

	@Override
	public Iterator<String> iterator() {
		return values().iterator();
	}

	@Override
	public Iterable<String> propertyNames() {
		return values();
	}

	@Override
	public int size() {
		return values().size();
	}

	/**
	 * Called on every access, so a subclass may compute the array anew each time rather than hold
	 * it.
	 */
	protected abstract AssociativeArray<String, TextOrTextSecret> values();
	
	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{");
		Iterator<String> iter = propertyNames().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			TextOrTextSecret value = getTextOrTextSecret(name);
			b.append(name);
			b.append("=");
			if (value != null) {
				// Secret values print as asterisks, so toString never shows secret text. A null
				// value prints with nothing after the equals sign, e.g. {a=1, b=}.
				if (value.isSecret()) {
					b.append("*********");
				} else {
					b.append(value.getText());
				}
			}
			if (iter.hasNext()) {
				b.append(", ");
			}
		}
		b.append("}");
		return b.toString();
	}
	
}
