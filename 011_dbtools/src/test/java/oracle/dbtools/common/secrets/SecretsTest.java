/*
 * Checks the shared Secrets. encrypt gives {SSO}-prefixed text that decrypts back to the same
 * characters, non-ASCII ones included. Text without the prefix counts as plain and decrypts to
 * itself. Prefixed text that cannot be decrypted raises IOException.
 */
package oracle.dbtools.common.secrets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SecretsTest {

	@Test
	void encryptedValueDecryptsToTheValueAndPlainTextIsRecognised() throws IOException {
		Secrets secrets = Secrets.getInstance();

		String cipherText = secrets.encrypt("pa55 wörd".toCharArray());

		assertTrue(cipherText.startsWith("{SSO}"));
		assertTrue(secrets.isEncrypted(cipherText));
		assertArrayEquals("pa55 wörd".toCharArray(), secrets.decrypt(cipherText));
		assertFalse(secrets.isEncrypted("pa55"));
		assertArrayEquals("pa55".toCharArray(), secrets.decrypt("pa55"));
	}

	@Test
	void damagedCipherTextIsRejected() {
		assertThrows(IOException.class, () -> Secrets.getInstance().decrypt("{SSO}AAAA"));
	}
}
