package oracle.dbtools.common.secrets;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Base64;

import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * A value provider for SSO strings.  Example:
 *
 * <pre>
 *   String myCipherText = "{SSO}<base 64 text>";
 *
 *   if (Secrets.getInstance().isEncrypted(myCipherText)) {
 *      char[] password = Secrets.getInstance().decrypt(myCipherText);
 *   } else {
 *      char[] value = myCipherText.toCharArray();
 *   }
 *
 * </pre>
 */
@Provides
public class Secrets {

	@Inject
	protected Secrets() {
	}

	/**
	 * Returns the secret value
	 * @param cipherText The text to process
	 * @return char[] The secret
	 * @throws IOException
	 */
	public char[] decrypt(CharSequence cipherText) throws IOException {
		String text = cipherText.toString();
		char[] secret = new char[0];
		if (isEncrypted(cipherText)) {
			// Encrypted text is "{SSO}" followed by Base64 of a wallet's bytes. The Java Base64
			// decoder accepts the unpadded form that encrypt produces.
			byte[] bytes = Base64.getDecoder().decode(text.substring(SSO_PREFIX.length()));
			Wallet wallet = Wallet.read(IOStreamsProvider.getInstance().asInputStream(bytes));
			TextOrTextSecret textOrTextSecret = wallet.getTextOrTextSecret(SECRET_ALIAS);
			// If the wallet has no entry under the alias, the method returns an empty array rather
			// than null.
			if (textOrTextSecret != null) {
				secret = textOrTextSecret.isSecret() ? SecretsUtil.toChar(textOrTextSecret.getSecret()):textOrTextSecret.getText().toCharArray();
			}
		} else {
			// Text without the prefix is returned as its characters unchanged, so callers can pass
			// either form.
			return text.toCharArray();
		}
		return secret;
	}

	/**
	 * Encrypts the supplied char[]
	 * @param text
	 * @return
	 * @throws IOException
	 */
	public String encrypt(char[] text) throws IOException {
		StringBuilder value = new StringBuilder();
		value.append(SSO_PREFIX);
		// Padding is dropped, so the output never ends in '='. Decoding still works because
		// decrypt uses the standard decoder.
		String cipherText = Base64.getEncoder().withoutPadding().encodeToString(Wallet.builder().set(SECRET_ALIAS, text).build().asBytes());
		value.append(cipherText);
		return value.toString();
	}

	/**
	 * Returns true if the text is in the expected encrypted form.
	 * @param cipherText
	 * @return
	 */
	public boolean isEncrypted(CharSequence cipherText) {
		String value = cipherText.toString();

		return value.startsWith(SSO_PREFIX);
	}
	
	/**
	 * Return the singleton instance
	 * @return
	 */
	public static Secrets getInstance() {
		return INSTANCE;
	}
	
	private static final Secrets INSTANCE = new Secrets();
	
	/**
	 * decrypt looks up this same alias, so changing it makes earlier encrypted values return an
	 * empty secret.
	 */
	private static final String SECRET_ALIAS = "p";

	private static final String SSO_PREFIX = "{SSO}";
}
