/*
 * Builds the pool stack by hand for each test over a fresh folder: a defaults file setting
 * jdbc.MaxLimit to 3 and a conf/apex_pu.xml that connects to the emulator as ORDS_PUBLIC_USER.
 * DatabasePools hands out pools by DataSourceIdentifier, the configurations provider reports file
 * changes through its Updater, and the destroyer removes pools from the shared UCP manager. Tests
 * tell which configuration a pool runs on by asking a borrowed connection for its session user.
 */
package oracle.dbtools.common.config.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Clock;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.admin.UniversalConnectionPoolManager;

/**
 * Pools of the legacy configuration layout, on the Oracle emulator.
 */
class DatabasePoolsTest {

	@TempDir
	Path folder;

	private final Log log = Log.get(DatabasePoolsTest.class);
	private final Clock clock = Clock.systemUTC();
	private DataSourceConfigurationsProvider confs;
	private DatabasePoolDestroyer destroyer;
	private UniversalConnectionPoolManager manager;
	private DatabasePools pools;

	@BeforeEach
	void pools() throws Exception {
		write(folder.resolve("defaults.xml"), props("jdbc.MaxLimit", "3"));
		// The identifier apex resolves to this file, and the wallet keys later use the same
		// apex_pu name.
		write(folder.resolve("conf/apex_pu.xml"), props("db.connectionType", "emulator", "db.username", "ORDS_PUBLIC_USER"));
		confs = new DataSourceConfigurationsProvider(log, folder, null, false);
		manager = new UniversalConnectionPoolManagerProvider(log);
		destroyer = new DatabasePoolDestroyer(log, clock, manager);
		ConfiguredPoolDataSourceImplLoader loader = new ConfiguredPoolDataSourceImplLoader(log, ConfigurationMap.empty(),
				new DatabaseURLs(), new Connections(log), destroyer, null);
		pools = new DatabasePools(log, clock, confs, loader, TimeDuration.parse("1s"), null);
	}

	@Test
	void poolIsCreatedFromItsConfigurationAndHandsOutConnections() throws Exception {
		DataSourceIdentifier id = DataSourceIdentifier.builder("apex").build();
		DatabasePool pool = pools.dataSource(id);
		// A second request gives back the same cached pool.
		assertSame(pool, pools.dataSource(id));
		assertEquals("ORDS_PUBLIC_USER", user(pool));
		assertTrue(pool.descriptor().toString().contains("schema=ORDS_PUBLIC_USER"), pool.descriptor().toString());
		// user() has already borrowed and returned one connection, which now waits in the pool as
		// its only available one.
		assertEquals(1, pool.getStatistics().getAvailableConnectionsCount());
		// A name with no configuration file is refused rather than given an empty pool.
		assertThrows(ConfigurationDoesNotExistException.class, () -> pools.dataSource(DataSourceIdentifier.builder("nope").build()));
	}

	@Test
	void poolIsRebuiltWhenItsConfigurationChangesAndDestroyedOnRequest() throws Exception {
		DataSourceIdentifier id = DataSourceIdentifier.builder("apex").build();
		DatabasePool pool = pools.dataSource(id);
		pool.refresh();
		// With its configuration unchanged, refresh does not rebuild the pool, so the count stays
		// at 0.
		assertEquals(0, pool.refreshCount());

		DataSourceConfigurationsProvider.Updater update = confs.startUpdate();
		update.storeConfigurationResource("conf/apex_pu.xml",
				new ByteArrayInputStream(props("db.connectionType", "emulator", "db.username", "HR")));
		// finish reports the one changed configuration.
		assertEquals(1, update.finish().size());
		pool.refresh();
		// The changed file makes refresh rebuild the pool once, and new connections log in as HR.
		assertEquals(1, pool.refreshCount());
		assertEquals("HR", user(pool));

		pools.destroy(id);
		assertNull(pools.cached(id));
		// Destroying a pool drops it from the cache and invalidates the old object, so the next
		// request builds a new pool.
		assertFalse(pool.isValid());
		assertTrue(pools.dataSource(id) != pool);
	}

	@Test
	void aChangeWhosePoolCannotBeLoadedKeepsTheCurrentPool() throws Exception {
		DatabasePool pool = pools.dataSource(DataSourceIdentifier.builder("apex").build());
		DataSourceConfigurationsProvider.Updater update = confs.startUpdate();
		update.storeConfigurationResource("conf/apex_pu.xml",
				new ByteArrayInputStream(props("db.connectionType", "emulator", "db.username", "SYS AS SYSDBA")));
		update.finish();
		// The pool for SYS AS SYSDBA cannot be loaded, so refresh throws and the old pool keeps
		// serving as ORDS_PUBLIC_USER, with no rebuild counted.
		assertThrows(IllegalStateException.class, pool::refresh);
		assertEquals("ORDS_PUBLIC_USER", user(pool));
		assertEquals(0, pool.refreshCount());
	}

	@Test
	void destroyWaitsForBorrowedConnectionsUntilTheGracefulTimeout() throws Exception {
		DatabasePool pool = pools.dataSource(DataSourceIdentifier.builder("apex").build());
		String name = pool.conf().uniquePoolName();
		try (Connection borrowed = pool.getConnection()) {
			DatabasePoolDestroyTask patient = destroyer.destroyPoolTask(name, new TimeDuration(1, TimeUnit.HOURS));
			// With a connection still borrowed and an hour to wait, the first attempt leaves the
			// pool in place as PENDING.
			assertFalse(patient.attemptToDestroy());
			assertEquals(DatabasePoolDestroyTask.DestroyStatus.PENDING, patient.status());
			DatabasePoolDestroyTask impatient = destroyer.destroyPoolTask(name, new TimeDuration(0, TimeUnit.MILLISECONDS));
			// The sleep lets the zero timeout pass, so the next attempt forces the destroy despite
			// the borrowed connection.
			Thread.sleep(5);
			assertTrue(impatient.attemptToDestroy());
			assertEquals(DatabasePoolDestroyTask.DestroyStatus.FORCED_DESTROY, impatient.status());
		}
		// The forced destroy removed the pool's name from the shared UCP manager.
		assertFalse(java.util.Arrays.asList(manager.getConnectionPoolNames()).contains(name));
		// Once the pool is gone, a new task for its name reports NOT_FOUND.
		assertEquals(DatabasePoolDestroyTask.DestroyStatus.NOT_FOUND, destroyer.destroyPoolTask(name, null).forceDestroy().status());
	}

	@Test
	void storingOnePoolKeepsTheWalletEntriesOfTheDefaultsAndOtherPools() throws Exception {
		// This overwrites the defaults written in pools(), turning on wallet use.
		write(folder.resolve("defaults.xml"), props("conf.use.wallet", "true"));
		Wallets wallets = new Wallets(folder, log);
		// The global wallet starts with a default password and apex's own, which storing hr must
		// keep.
		wallets.write(Paths.get("global"), Wallet.builder().set("db.password", "shared".toCharArray())
				.set("apex_pu|db.password", "apex-secret".toCharArray()).build());
		DatabasePoolsConfigurationUpdates updates = new DatabasePoolsConfigurationUpdates(confs, pools, wallets);
		try (DataSourceConfigurationUpdates.Updater updater = updates.start(confs.defaults())) {
			updater.store(DataSourceIdentifier.builder("hr").build(),
					ConfigurationMap.from("db.username", "HR", "db.password", "hr-secret"));
		}
		Wallet wallet = wallets.read(Paths.get("global"));
		assertEquals("shared", wallet.get("db.password"));
		assertEquals("apex-secret", wallet.get("apex_pu|db.password"));
		// hr's password is stored under the hr_pu| key next to the untouched entries.
		assertEquals("hr-secret", wallet.get("hr_pu|db.password"));
	}

	private static String user(DatabasePool pool) throws Exception {
		// Connection, statement and result set are all closed, so the connection goes back to the
		// pool.
		try (Connection conn = pool.getConnection(); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select sys_context('userenv', 'session_user') from dual")) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static byte[] props(String... pairs) throws Exception {
		Properties props = new Properties();
		// Arguments are taken as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			props.setProperty(pairs[i], pairs[i + 1]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The XML properties format is what the configuration files above are written in.
		props.storeToXML(out, null);
		return out.toByteArray();
	}

	private static void write(Path file, byte[] content) throws Exception {
		// Creates missing folders such as conf. An existing file is replaced, as the wallet test
		// relies on for defaults.xml.
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			out.write(content);
		}
	}
}
