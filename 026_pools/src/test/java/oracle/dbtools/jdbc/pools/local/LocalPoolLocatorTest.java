/*
 * Tests how a local pool's configuration is loaded, and how path mappings are built from pool
 * folders, on a temporary configuration folder.
 */
package oracle.dbtools.jdbc.pools.local;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappersProvider;

/**
 * The pool loader of a local configuration: the global settings, then the pool's own settings,
 * then the secrets of the pool's wallet.
 */
class LocalPoolLocatorTest {

	@TempDir
	Path config;

	@Test
	void poolSettingsOverrideGlobalSettingsAndSecretsComeFromTheWallet() throws Exception {
		// The global file sets the limit to 20 and a host name. The pool file sets the limit to 5
		// and a user name, and the password goes only into the pool's wallet.
		write(config.resolve("global/settings.xml"), "jdbc.MaxLimit", "20", "db.hostname", "db.example.com");
		Path pool = config.resolve("databases/hr");
		write(pool.resolve("pool.xml"), "jdbc.MaxLimit", "5", "db.username", "HR");
		Wallets wallets = new Wallets(null, null);
		wallets.write(pool, Wallet.builder().set("db.password", "s3cret".toCharArray()).build());

		// The locator gets the configuration folder, the wallets and the pool folder, and its pool
		// id comes from the folder name, hr.
		LocalPoolLocator locator = new LocalPoolLocator(ConfigurationContext.builder().using(config).build(), wallets, null, pool);
		SecureConfiguration conf = locator.conf();

		assertEquals("hr", locator.id().pool());
		// 5 rather than 20 shows that the pool value wins over the global one, while the host
		// name, set only globally, still comes through.
		assertEquals("5", conf.get("jdbc.MaxLimit"));
		assertEquals("db.example.com", conf.get("db.hostname"));
		assertEquals("HR", conf.get("db.username"));
		// The secret is held encrypted in the configuration and must be decrypted before it can be
		// compared.
		assertEquals("s3cret", SecretsUtil.decryptSecret(conf.getSecret("db.password")));
	}

	@Test
	void aPathThatThreePoolsDeclareIsServedByNone() throws Exception {
		LocalPathMappings.Builder builder = LocalPathMappings.builder(Log.get(LocalPoolLocatorTest.class),
				ConfigurationContext.builder().using(config).build(), new Wallets(null, null), null, new RequestMappersProvider(null), null);
		for (String name : new String[] { "a", "b", "c" }) {
			Path pool = config.resolve("databases/" + name);
			write(pool.resolve("pool.xml"), "db.username", "HR");
			// Every pool lists the same path, /shared.
			Files.writeString(pool.resolve("paths"), "/shared\n");
			builder.add(pool);
		}
		LocalPathMappings mappings = builder.build();
		// A path claimed by more than one pool goes into no mapping, and all three pools are
		// reported as invalid locators.
		assertTrue(mappings.getMappingTable().isEmpty(), mappings.toString());
		assertEquals(3, mappings.getInvalidPoolLocators().size());
	}
}
