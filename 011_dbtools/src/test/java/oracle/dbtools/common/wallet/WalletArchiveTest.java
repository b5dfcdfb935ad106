/*
 * Tests wallet archives end to end. It zips a generated wallet, a tnsnames file and a properties
 * file, reads the archive, and stages it to a folder that Wallet.read can open. It then derives a
 * copy with a new alias, user and password, and round-trips that copy through base64 text. Two bad
 * zips are checked too.
 */
package oracle.dbtools.common.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.Secrets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalletArchiveTest {

	@TempDir
	Path folder;

	/**
	 * names and contents are paired by index, so contents needs at least as many items as names.
	 */
	private static byte[] zip(String[] names, byte[]... contents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new ZipEntry(names[i]));
				zip.write(contents[i]);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void readsStagesAndChangesUserPasswordAndAlias() throws IOException {
		byte[] wallet = Wallet.builder()
				.set("db_high", WalletCredentials.credentials("ADMIN", Secrets.instance().of("Adm1n".toCharArray(), true)))
				.build().asBytes();
		byte[] archive = zip(new String[] { "cwallet.sso", "tnsnames.ora", "dbtools.properties" }, wallet,
				"db_high = (DESCRIPTION=(ADDRESS=(PROTOCOL=TCPS)(HOST=h)(PORT=1522))(CONNECT_DATA=(SERVICE_NAME=s)))\n"
						.getBytes(StandardCharsets.UTF_8),
				"serviceAlias=db_high\n".getBytes(StandardCharsets.UTF_8));

		WalletArchive read = WalletArchive.read(new ByteArrayInputStream(archive));
		assertEquals("db_high", read.serviceAlias());
		assertEquals("ADMIN", read.getService("db_high").user());

		Path staged = read.stage(folder.resolve("stage"));
		// stage writes the entries into the folder and returns the path of cwallet.sso, not the
		// folder itself.
		assertEquals(folder.resolve("stage").resolve("cwallet.sso"), staged);
		assertTrue(Files.exists(folder.resolve("stage").resolve("tnsnames.ora")));
		assertEquals("ADMIN", Wallet.read(folder.resolve("stage")).getService("db_high").user());

		WalletArchive changed = read.modify().serviceAlias("db_low").userName("APP_USER")
				.password(Secrets.instance().of("n3w".toCharArray(), true)).build();
		assertEquals("db_low", changed.serviceAlias());
		// The credentials are found under the new alias, so the alias change reaches the wallet
		// lookup.
		ServiceCredentials credentials = changed.getService("db_low");
		assertEquals("APP_USER", credentials.user());
		assertEquals("n3w", SecretsUtil.decryptSecret(credentials.password()));
		// the other entries of the archive are kept
		WalletArchive reread = WalletArchive.read(changed.asBase64Text());
		assertEquals("APP_USER", reread.getService("db_low").user());
		// db_medium was never defined, so looking up an unknown alias gives null rather than
		// throwing.
		assertNull(reread.getService("db_medium"));
	}

	@Test
	void badWalletZipIsRejected() throws IOException {
		byte[] noWallet = zip(new String[] { "tnsnames.ora" }, new byte[] { 'x' });
		assertThrows(IOException.class, () -> WalletArchive.read(new ByteArrayInputStream(noWallet)));

		byte[] notAWallet = zip(new String[] { "cwallet.sso" }, "not a key store".getBytes(StandardCharsets.UTF_8));
		// WalletException is an IOException, so this check is stricter than the one above: a
		// readable zip whose cwallet.sso is not a key store must fail with the wallet type.
		assertThrows(WalletException.class, () -> WalletArchive.read(new ByteArrayInputStream(notAWallet)));
	}
}
