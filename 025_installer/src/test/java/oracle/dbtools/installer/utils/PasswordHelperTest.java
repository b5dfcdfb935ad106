/*
 * Checks that PasswordHelper generates passwords that pass the OCI validator and leave out the
 * user name. It also checks the repeated-character limit and a too-short password.
 */
package oracle.dbtools.installer.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.security.PasswordValidatorException;

class PasswordHelperTest {

	@Test
	void generatedPasswordsMeetTheRulesAndLeaveOutTheUser() throws Exception {
		// Passwords are random, so the checks repeat 20 times to cover more than one draw.
		for (int i = 0; i < 20; i++) {
			TextSecret secret = PasswordHelper.generatePassword("ADMIN");
			String text = SecretsUtil.decryptSecret(secret);
			// The decrypted text is an '@' marker followed by the 20 password characters, which is
			// why the checks below drop the first character.
			assertEquals('@', text.charAt(0), "marked as encrypted");
			char[] password = text.substring(1).toCharArray();
			assertEquals(20, password.length);
			assertDoesNotThrow(() -> PasswordHelper.OCI_VALIDATOR.validate(password));
			// Compares in upper case, so the user name must be absent whatever its case.
			assertFalse(text.substring(1).toUpperCase().contains("ADMIN"));
		}
	}

	@Test
	void rejectsFourRepeatedCharacters() throws Exception {
		// Four identical characters in a row are rejected, and three are accepted; the default
		// validator returns true rather than nothing.
		assertThrows(PasswordValidatorException.class, () -> new PasswordHelper().validate("abbbbc".toCharArray()));
		assertEquals(true, new PasswordHelper().validate("abbbc".toCharArray()));
		// The OCI validator rejects a seven-character password, even though it has upper and lower
		// case, a digit and a sign.
		assertThrows(PasswordValidatorException.class, () -> PasswordHelper.OCI_VALIDATOR.validate("Short1!".toCharArray()));
	}
}
