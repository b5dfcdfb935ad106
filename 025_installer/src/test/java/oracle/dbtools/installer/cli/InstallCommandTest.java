/*
 * Runs the installer's commands the way main runs them, against a configuration folder that
 * belongs to the test. Every command goes through the run helper, which builds a SystemState from
 * the arguments, standard input and properties, then executes a CommandLine. The helper captures
 * standard output and the exit status, and the assertions read both. Commands run in one test
 * share that configuration folder, so settings written by an earlier config command are seen by a
 * later install. One test instead drives InteractiveTnsConn directly through a CommandConsole fed
 * from a string.
 */
package oracle.dbtools.installer.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.cmdline.CommandLine;
import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.cli.install.InteractiveTnsConn;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The installer's commands, run from the program's start as main runs them, against a
 * configuration folder of their own.
 */
class InstallCommandTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh folder, and the
	 * shared configuration folder conf sits inside it.
	 */
	@TempDir
	Path temp;

	@Test
	void helpAndSettingDescriptionsAreSentences() throws Exception {
		Run help = run("", new Properties(), "install", "--help");
		// Matches help lines of the form "--name <arg>   description": group 1 is the option name
		// and group 2 is its description text.
		Matcher option = Pattern.compile("--([a-z-]+)(?: <[^>]+>)?\\s+(\\S.*)").matcher(help.out);
		int options = 0;
		while (option.find()) {
			options++;
			// Fails when a description only restates its option name, for example "--admin-user"
			// described as "Admin user", which lower-cases to "admin user".
			assertNotEquals(option.group(1).replace('-', ' '), option.group(2).toLowerCase(), option.group());
		}
		// More than 20 matches shows the pattern really fits the help layout, so the loop above
		// checked something.
		assertTrue(options > 20, help.out);
		Run info = run("", new Properties(), "config", "info", "db.port");
		// An exclamation mark would point to message text like the !KEY! fallback that
		// JDBCPoolMessages gives for a missing bundle key.
		assertFalse(info.out.contains("!"), info.out);
	}

	@Test
	void installOnTheEmulatorConnectsAndStopsAtThePlSqlOfTheRealDatabase() throws Exception {
		// These two config calls write the pool "emu" into the shared configuration folder, so the
		// install below can name it with --db-pool.
		run("", new Properties(), "config", "--db-pool", "emu", "set", "db.connectionType", "emulator");
		run("", new Properties(), "config", "--db-pool", "emu", "set", "db.customURL", "jdbc:emulator:INSTALLPOOL");
		// Connects once through a custom URL given on the command line and once through the
		// configured pool, and expects the same outcome both ways.
		for (String[] connection : new String[][] { { "--db-custom-url", "jdbc:emulator:INSTALLURL" }, { "--db-pool", "emu" } }) {
			// With --password-stdin, the password is read from the supplied standard input, which
			// holds the same line twice.
			Run install = run("secret\nsecret\n", new Properties(), "install", connection[0], connection[1], "--admin-user", "ADMIN",
					"--password-stdin");
			// A non-zero exit is expected here; the check below only shows that the failure came
			// after a connection was made.
			assertNotEquals(0, install.status.status(), install.toString());
			// the database, reached over the connection made, refuses the first PL/SQL block of CdbPdbInfo
			Throwable refused = install.status.error().get().getCause();
			// The cause has to be a syntax error at "begin", raised from a CdbPdbInfo frame, so
			// the emulator was reached and ran SQL before it refused.
			assertTrue(refused instanceof SQLSyntaxErrorException && refused.getMessage().startsWith("Syntax error: Encountered \"begin\"")
					&& Arrays.stream(refused.getStackTrace()).anyMatch(f -> f.getClassName().endsWith(".CdbPdbInfo")), install.toString());
		}
	}

	@Test
	void aTnsAliasTypedInIsFoundWhateverTheCaseOfTheFile() throws Exception {
		StringBuilder entries = new StringBuilder();
		// Writes ten entries, db1 to db10, each naming its own service.
		for (int i = 1; i <= 10; i++) {
			entries.append("db").append(i).append(" = (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s")
					.append(i).append(")))\n");
		}
		Path tnsnames = Files.writeString(temp.resolve("tnsnames.ora"), entries);
		StringWriter out = new StringWriter();
		// more entries than are listed: the alias is typed in
		CommandConsole console = CommandConsole.using(Secrets.getInstance(), new StringReader("S\ndb10\n"), out);

		// tnsEntriesPromptValue reads the console input lines "S" and "db10" and returns the
		// chosen settings.
		SecureConfiguration chosen = InteractiveTnsConn.builder(console, Log.get(InstallCommandTest.class)).build()
				.tnsEntriesPromptValue(tnsnames, false, false);

		// The alias is stored under db.tnsAliasName; the console output is passed as the message
		// so a failure shows the prompts.
		assertEquals("db10", chosen.get("db.tnsAliasName"), out.toString());
	}

	@Test
	void warCopiesTheProductWarWithTheConfigurationFolder() throws Exception {
		Path home = Files.createDirectory(temp.resolve("home"));
		// Builds a minimal product war in a fake home: the real web.xml, read by a path relative
		// to the working directory, plus an empty jar entry.
		try (ZipOutputStream war = new ZipOutputStream(Files.newOutputStream(home.resolve("backend.war")))) {
			war.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			war.write(Files.readAllBytes(Path.of("008_dbtools/src/main/webapp/WEB-INF/web.xml")));
			war.putNextEntry(new ZipEntry("WEB-INF/lib/program.jar"));
		}
		Properties props = new Properties();
		// This property points the war command at the fake home instead of an installed product.
		props.setProperty("oracle.dbtools.cmdline.home", home.toString());
		Path out = temp.resolve("out.war");
		Run war = run("", props, "war", out.toString());
		assertEquals(0, war.status.status(), war.toString());
		try (ZipFile zip = new ZipFile(out.toFile())) {
			assertTrue(zip.getEntry("WEB-INF/lib/program.jar") != null);
			String webXml = new String(zip.getInputStream(zip.getEntry("WEB-INF/web.xml")).readAllBytes());
			// The copied web.xml must name config.url and the absolute path of this test's
			// configuration folder.
			assertTrue(webXml.contains("config.url") && webXml.contains(temp.resolve("conf").toString()), webXml);
			Matcher listener = Pattern.compile("<listener-class>(.+)</listener-class>").matcher(webXml);
			assertTrue(listener.find());
			// Throws if the listener class named in web.xml is not on the test class path.
			Class.forName(listener.group(1));
		}
	}

	@Test
	void extractWithNothingToExtractFails() throws Exception {
		// The script folder is never created, so the command has nothing to extract.
		Run extract = run("", new Properties(), "extract", "scripts", "--script-folder", temp.resolve("scripts").toString());
		// The exit status must be exactly 1, and the output must say the scripts folder is
		// missing.
		assertEquals(1, extract.status.status(), extract.toString());
		assertTrue(extract.out.contains("holding the installer scripts does not exist"), extract.toString());
	}

	private Run run(String stdin, Properties properties, String... args) throws Exception {
		// Puts --config in front of every command, so all commands in a test use the same folder
		// under temp.
		List<String> all = new ArrayList<>(Arrays.asList("--config", temp.resolve("conf").toString()));
		all.addAll(Arrays.asList(args));
		String[] argv = all.toArray(new String[0]);
		StringWriter out = new StringWriter();
		// Runs with an empty environment, the given properties and standard input from the string;
		// standard output is captured and standard error is thrown away.
		SystemState system = SystemState.builder(argv).environment(Map.of()).properties(properties)
				.fileSystem(FileSystems.getDefault()).in(new StringReader(stdin)).out(out).err(new StringWriter()).redirectConsole()
				.build();
		AtomicReference<CommandLineInterface.ExitStatus> status = new AtomicReference<>();
		// The same argv builds the SystemState and is passed to execute; onExit stores the exit
		// status for the assertions.
		CommandLine.using(system).services(ApplicationContext.using(InstallCommandTest.class.getClassLoader())).onExit(status::set)
				.build().execute(argv);
		return new Run(status.get(), out.toString());
	}

	/**
	 * Pairs an exit status with the captured output; toString joins them so assertion messages
	 * show both.
	 */
	private static final class Run {
		Run(CommandLineInterface.ExitStatus status, String out) {
			this.status = status;
			this.out = out;
		}

		@Override
		public String toString() {
			return status + "\n" + out;
		}

		final CommandLineInterface.ExitStatus status;
		final String out;
	}
}
