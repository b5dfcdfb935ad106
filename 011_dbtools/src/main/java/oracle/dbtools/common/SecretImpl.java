/*
 * Wraps a TextSecret as a setting value that is always treated as secret. Its text is decrypted
 * only on request, and printing it shows a mask.
 */
package oracle.dbtools.common;

import java.util.Arrays;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * A secret setting value. Its text is never shown by {@link #toString()}.
 */
public final class SecretImpl implements TextOrTextSecret {
	private final TextSecret secret;

	public SecretImpl(TextSecret secret) {
		this.secret = secret;
	}

	@Override
	public boolean isSecret() {
		return true;
	}

	@Override
	public String getText() {
		// Decrypts anew on every call, and the result is a String that cannot be erased.
		return SecretsUtil.decryptSecret(secret);
	}

	@Override
	public TextSecret getSecret() {
		return secret;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only another secret can be equal, so a TextImpl with the same text never equals a
		// SecretImpl.
		if (obj instanceof TextOrTextSecret && ((TextOrTextSecret) obj).isSecret()) {
			TextSecret other = ((TextOrTextSecret) obj).getSecret();
			// Two missing secrets are equal; a missing secret never equals a present one.
			if (secret == null || other == null) {
				return secret == other;
			}
			return SecretsUtil.areSecretsEqual(secret, other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Derived from the secret's contents through map with Arrays.hashCode, or 0 when there is
		// no secret.
		return secret == null ? 0 : secret.map(Arrays::hashCode);
	}

	@Override
	public String toString() {
		return "*********";
	}
}
