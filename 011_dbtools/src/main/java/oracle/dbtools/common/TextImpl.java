/*
 * Holds a setting value as plain text that is never treated as a secret; it can still be handed
 * out as a TextSecret when a caller asks for one.
 */
package oracle.dbtools.common;

import java.util.Objects;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * A plain text setting value.
 */
public final class TextImpl implements TextOrTextSecret {
	private final String text;

	public TextImpl(String text) {
		this.text = text;
	}

	@Override
	public boolean isSecret() {
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public TextSecret getSecret() {
		// A null text gives TextSecret.none(); otherwise a new secret is made from the characters
		// on every call.
		return text == null ? TextSecret.none() : Secrets.instance().of(text.toCharArray(), true);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only non-secret values can be equal, compared by text, so null equals null.
		if (obj instanceof TextOrTextSecret && !((TextOrTextSecret) obj).isSecret()) {
			return Objects.equals(text, ((TextOrTextSecret) obj).getText());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(text);
	}

	@Override
	public String toString() {
		// Prints "null" for a null text.
		return String.valueOf(text);
	}
}
