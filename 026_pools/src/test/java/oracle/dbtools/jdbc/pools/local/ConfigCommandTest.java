/*
 * Runs the config command end to end, through the same command line entry point the program starts
 * with, against a fresh temporary configuration folder for each test. Each run gets its own system
 * state with an empty environment, no system properties, a given standard input and captured
 * output, and its exit status is recorded. The tests then check the exit status, the printed text
 * and the files the command wrote under the folder: pool files, global settings, wallets and the
 * credentials file.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.entrypoint.SystemState;

/**
 * The config command, run from the program's start as main runs it, against a configuration
 * folder of its own.
 */
class ConfigCommandTest {

	/**
	 * JUnit makes a new empty folder for each test, so no setting carries over from one test to
	 * the next.
	 */
	@TempDir
	Path config;

	@Test
	void settingsAreSetReadListedDescribedAndDeleted() throws Exception {
		// Setting a value on a pool that does not exist yet creates its pool.xml under
		// databases/hr.
		Run set = config("", "--db-pool", "hr", "set", "db.username", "SCOTT");
		assertEquals(0, set.status(), set.toString());
		assertTrue(read(pool("hr")).contains("SCOTT"), read(pool("hr")));

		Run global = config("", "set", "--global", "jdbc.MaxLimit", "25");
		assertEquals(0, global.status(), global.toString());
		assertTrue(read(config.resolve("global/settings.xml")).contains("jdbc.MaxLimit"));

		Run get = config("", "--db-pool", "hr", "get", "db.username");
		assertTrue(get.out.contains("SCOTT"), get.toString());

		// The pool's listing shows both its own setting and the global one set above, so list
		// reports the merged settings.
		Run list = config("", "--db-pool", "hr", "list");
		assertTrue(list.out.contains("db.username") && list.out.contains("jdbc.MaxLimit"), list.toString());

		// info is given no pool; it describes the setting itself.
		Run info = config("", "info", "db.username");
		assertEquals(0, info.status(), info.toString());
		assertTrue(info.out.contains("db.username"), info.toString());

		Run delete = config("", "--db-pool", "hr", "delete", "db.username");
		assertEquals(0, delete.status(), delete.toString());
		// After delete the pool file still exists but no longer holds the value.
		assertFalse(read(pool("hr")).contains("SCOTT"));
	}

	@Test
	void unknownKeysAreReportedInvalidNamesAndValuesAreRefused() throws Exception {
		Run unknown = config("", "--db-pool", "hr", "set", "no.such.setting", "x");
		// A well-formed but unknown key does not fail the command: the run ends with status 0 and
		// only prints a notice.
		assertEquals(0, unknown.status(), unknown.toString());
		assertTrue(unknown.all().contains("The setting named: no.such.setting is not known"), unknown.toString());

		Run badName = config("", "--db-pool", "hr", "set", "bad..name", "x");
		// A malformed name, here one with an empty segment, fails the command.
		assertNotEquals(0, badName.status(), badName.toString());
		assertTrue(badName.all().contains("Invalid setting name: bad..name"), badName.toString());

		// A value that does not fit the setting's type, here text for a number, is refused.
		Run badValue = config("", "--db-pool", "hr", "set", "jdbc.MaxLimit", "many");
		assertNotEquals(0, badValue.status(), badValue.toString());

		// Secrets cannot be given through set. The command fails and the value must not reach the
		// pool file, which may not exist at all.
		Run secretBySet = config("", "--db-pool", "hr", "set", "db.password", "plain");
		assertNotEquals(0, secretBySet.status(), secretBySet.toString());
		assertFalse(Files.exists(pool("hr")) && read(pool("hr")).contains("plain"));
	}

	@Test
	void secretsGoToTheWalletAndAreShownOnlyWhenAskedFor() throws Exception {
		config("", "--db-pool", "hr", "set", "db.username", "SCOTT");
		// The secret command reads its value from standard input, given here as one line ending in
		// a newline.
		Run secret = config("t1ger\n", "--db-pool", "hr", "secret", "--password-stdin", "db.password");
		assertEquals(0, secret.status(), secret.toString());
		assertFalse(read(pool("hr")).contains("t1ger"));
		Path wallet = config.resolve("databases/hr/wallet/cwallet.sso");
		assertTrue(Files.exists(wallet));
		// The wallet is read as ISO-8859-1 so that every byte maps to one char and a plain-text
		// search over the raw bytes works.
		assertFalse(new String(Files.readAllBytes(wallet), StandardCharsets.ISO_8859_1).contains("t1ger"));

		// get masks a secret with asterisks unless --secret is given, and list never shows it.
		Run masked = config("", "--db-pool", "hr", "get", "db.password");
		assertTrue(masked.out.contains("******") && !masked.out.contains("t1ger"), masked.toString());
		Run shown = config("", "--db-pool", "hr", "get", "--secret", "db.password");
		assertTrue(shown.out.contains("t1ger"), shown.toString());
		Run list = config("", "--db-pool", "hr", "list");
		assertFalse(list.out.contains("t1ger"), list.toString());
	}

	@Test
	void usersAreAddedShownListedAndDeletedInTheCredentialsFile() throws Exception {
		// Adds a user whose password comes from standard input and whose roles are given as one
		// comma-separated argument.
		Run add = config("pa55word\n", "user", "add", "--password-stdin", "bob", "SQL Developer,Admin");
		assertEquals(0, add.status(), add.toString());
		Path credentials = config.resolve("global/credentials");
		assertTrue(Files.exists(credentials));
		assertFalse(read(credentials).contains("pa55word"));

		Run get = config("", "user", "get", "bob");
		// get prints the roles joined with a comma and a space.
		assertTrue(get.out.contains("bob") && get.out.contains("SQL Developer, Admin"), get.toString());
		Run list = config("", "user", "list");
		assertTrue(list.out.contains("bob"), list.toString());

		Run delete = config("", "user", "delete", "bob");
		assertEquals(0, delete.status(), delete.toString());
		// Getting a deleted user fails with a non-zero status.
		assertNotEquals(0, config("", "user", "get", "bob").status());
	}

	@Test
	void verifyConnectsToAnEmulatedPoolAndReportsAPoolWithIncompleteSettings() throws Exception {
		config("", "--db-pool", "emu", "set", "db.connectionType", "emulator");
		config("", "--db-pool", "emu", "set", "db.username", "ORDS_PUBLIC_USER");
		// The emulator connection type needs only a user name to verify, and the output names the
		// pool as connected and reports an installed version.
		Run emulated = config("", "--db-pool", "emu", "verify");
		assertEquals(0, emulated.status(), emulated.toString());
		assertTrue(emulated.out.contains("emu connected") && emulated.out.contains("The installed version is:"), emulated.toString());

		config("", "--db-pool", "broken", "set", "db.connectionType", "customurl");
		// A custom URL pool with no URL set cannot connect, so verify fails and says so.
		Run incomplete = config("", "--db-pool", "broken", "verify");
		assertNotEquals(0, incomplete.status(), incomplete.toString());
		assertTrue(incomplete.out.contains("broken could not connect"), incomplete.toString());
	}

	@Test
	void helpOfASubCommandIsItsOwnUsage() throws Exception {
		Run set = config("", "set", "--help");
		assertEquals(0, set.status(), set.toString());
		// The sub-command's help shows its own usage line and no list of commands, which tells it
		// apart from the parent command's help.
		assertTrue(set.out.contains(" config set [OPTIONS]") && !set.out.contains("Commands:"), set.toString());
		assertTrue(config("", "user", "add", "--help").out.contains(" config user add [OPTIONS]"));
	}

	@Test
	void databaseToolsConnectionPoolIsMadeByTheCloudHelper() throws Exception {
		config("", "--db-pool", "oci", "set", "db.connectionType", "databaseToolsConnection");
		config("", "--db-pool", "oci", "set", "db.databaseToolsConnection", "ocid1.databasetoolsconnection.oc1..x");
		Run verify = config("", "--db-pool", "oci", "verify");
		// Verify fails because no real connection can be made here, but the failure must not say
		// that this connection type cannot create connections, which shows the type was handled.
		assertNotEquals(0, verify.status(), verify.toString());
		assertFalse(verify.all().contains("cannot create database connections"), verify.toString());
	}

	private Path pool(String name) {
		return config.resolve("databases").resolve(name).resolve("pool.xml");
	}

	private static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Runs {@code --config FOLDER config ARGS} with the given standard input.
	 */
	private Run config(String stdin, String... args) throws Exception {
		// The argument list is --config, the folder, config, then the test's own arguments.
		List<String> all = new ArrayList<>(Arrays.asList("--config", config.toString(), "config"));
		all.addAll(Arrays.asList(args));
		String[] argv = all.toArray(new String[0]);
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		// An empty environment and empty properties keep the settings of the machine running the
		// tests out of the outcome.
		SystemState system = SystemState.builder(argv).environment(Map.of()).properties(new Properties())
				.fileSystem(FileSystems.getDefault()).in(new StringReader(stdin)).out(out).err(err).redirectConsole().build();
		AtomicReference<CommandLineInterface.ExitStatus> status = new AtomicReference<>();
		// Services are loaded through this test's class loader, and the exit status is captured
		// through onExit.
		CommandLine.using(system).services(ApplicationContext.using(ConfigCommandTest.class.getClassLoader())).onExit(status::set)
				.build().execute(argv);
		// The Run keeps whatever status onExit received, together with both outputs.
		return new Run(status.get(), out.toString(), err.toString());
	}

	private static final class Run {
		final String err;
		final String out;
		final CommandLineInterface.ExitStatus status;

		Run(CommandLineInterface.ExitStatus status, String out, String err) {
			this.status = status;
			this.out = out;
			this.err = err;
		}

		/**
		 * Joins the output, the error output and the message of any exit error, so a test can
		 * search all of them at once.
		 */
		String all() {
			return out + err + (status.error().isPresent() ? status.error().get().getMessage() : "");
		}

		int status() {
			return status.status();
		}

		@Override
		public String toString() {
			StringWriter trace = new StringWriter();
			status.error().ifPresent(e -> e.printStackTrace(new java.io.PrintWriter(trace)));
			// Adds the stack trace of any exit error, so a failed assertion shows why the command
			// failed.
			return status + "\n" + out + "\n" + err + "\n" + trace;
		}
	}
}
