/*
 * Tests a file-backed realm. Users created through it are written as salted SHA-512 lines, and the
 * test checks them by recomputing the hash. A second realm over the same file reads the users back
 * and checks passwords and roles. A removal reaches the file, and a malformed hash fails on
 * lookup.
 */
package oracle.dbtools.common.credentials;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCredentialsStoreTest {

	@TempDir
	Path folder;

	private static TextSecret secret(String text) {
		return Secrets.instance().of(text.toCharArray(), true);
	}

	@Test
	void addsReadsChecksAndRemovesUsers() throws Exception {
		// The conf folder does not exist yet, so writing the first user must create it.
		Path file = folder.resolve("conf/credentials");
		Realm realm = FileCredentialsStore.realm("test", file);
		String password = "s3cret pass!";

		realm.createUser("alice", secret(password), "SQL Developer", "OAuth Client Developer");
		realm.createUser("bob", secret("other"));

		// each line is name;{SSHA-512}base64(SHA-512(password + salt) + salt);roles
		List<String> lines = Files.readAllLines(file);
		String alice = lines.stream().filter(l -> l.startsWith("alice;")).findFirst().get();
		String[] fields = alice.split(";");
		assertEquals("SQL Developer,OAuth Client Developer", fields[2]);
		assertTrue(fields[1].startsWith("{SSHA-512}"));
		byte[] stored = Base64.getDecoder().decode(fields[1].substring("{SSHA-512}".length()));
		// The stored bytes are the digest followed by the salt, so everything past HASH_LENGTH is
		// the salt.
		byte[] salt = Arrays.copyOfRange(stored, SSHA.HASH_LENGTH, stored.length);
		MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
		// Hashes the UTF-8 password and then the salt; the result must equal the first HASH_LENGTH
		// stored bytes.
		sha512.update(password.getBytes(StandardCharsets.UTF_8));
		sha512.update(salt);
		assertArrayEquals(sha512.digest(), Arrays.copyOf(stored, SSHA.HASH_LENGTH));

		// a new store reads the file
		Realm reread = FileCredentialsStore.realm("test", file);
		User user = reread.user("alice");
		assertTrue(user.validate(secret(password)));
		assertFalse(user.validate(secret("wrong")));
		assertTrue(user.isInRole("SQL Developer"));
		assertEquals(2, reread.users().size());

		assertTrue(reread.removeUser("bob"));
		// A second removal of the same user returns false; the new realm below shows that the
		// removal was written to the file.
		assertFalse(reread.removeUser("bob"));
		assertNull(FileCredentialsStore.realm("test", file).user("bob"));
	}

	@Test
	void malformedSSHALineIsRejected() throws Exception {
		Path file = Files.writeString(folder.resolve("credentials"), "# users\ncarol;{SSHA-512}not*base64;admin\n");
		Realm realm = FileCredentialsStore.realm("test", file);

		// Building the realm over this file does not throw; the malformed hash only fails when
		// carol is looked up.
		assertThrows(IllegalArgumentException.class, () -> realm.user("carol"));
	}
}
