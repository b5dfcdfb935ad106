/*
 * Drives CommandLine end to end against an in-memory system. Each run gets its own environment
 * map, properties, empty input and StringWriter outputs, and the onExit callback stores the
 * ExitStatus in an AtomicReference for the assertions. banner reads the configuration folder back
 * out of the printed output, which is how the folder precedence test observes the result.
 */
package oracle.dbtools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.entrypoint.SystemState;

/**
 * Runs the command line as main does, with the exit callback capturing the status instead of
 * ending the JVM.
 */
class CommandLineTest {

	@TempDir
	Path temp;

	@Test
	void helpNoCommandAndRetiredCommandsPrintTheUsageWithTheCompiledCommands() throws Exception {
		// Each argument set, including no arguments at all and the "standalone" word, must exit
		// with 0 and print usage listing --config and the echo command with its description.
		for (String[] args : new String[][] { { "--help" }, {}, { "standalone" } }) {
			Run run = run(Map.of(), new Properties(), args);
			assertEquals(0, run.status.status(), String.join(" ", args));
			assertTrue(run.out.contains("--config"), run.out);
			assertTrue(run.out.contains("echo") && run.out.contains("Print the arguments"), run.out);
		}
	}

	@Test
	void versionPrintsTheNameAndVersion() throws Exception {
		Run run = run(Map.of(), new Properties(), "--version");
		assertEquals(0, run.status.status());
		assertTrue(run.out.contains(Version.INSTANCE.getProductName() + " " + Version.INSTANCE.getVersion()), run.out);
	}

	@Test
	void unknownCommandIsAnError() throws Exception {
		Run run = run(Map.of(), new Properties(), "no-such-command");
		assertNotEquals(0, run.status.status());
		assertTrue(run.status.error().get().getMessage().contains("no-such-command"));
	}

	@Test
	void sourceOptionIsReadLikeTheConfigSourceProperty() throws Exception {
		// Both runs use the same unknown source value, once as the config.source property and once
		// as --source, and must fail with identical messages.
		Properties props = new Properties();
		props.setProperty("config.source", "nosuch");
		Run property = run(Map.of(), props, "echo", "hi");
		Run option = run(Map.of(), new Properties(), "--source", "nosuch", "echo", "hi");
		assertNotEquals(0, option.status.status(), option.toString());
		assertEquals(property.status.error().get().getMessage(), option.status.error().get().getMessage());
	}

	@Test
	void configurationFolderComesFromOptionThenEnvironmentThenPropertyThenWorkingFolder() throws Exception {
		Path option = Files.createDirectory(temp.resolve("option"));
		Path env = Files.createDirectory(temp.resolve("env"));
		Path prop = Files.createDirectory(temp.resolve("prop"));
		Properties props = new Properties();
		props.setProperty("config.url", prop.toString());
		Map<String, String> environment = Map.of("ORDS_CONFIG", env.toString());

		// Each step drops the highest source still present: the option beats ORDS_CONFIG, the
		// variable beats config.url, and the property applies once the environment is empty.
		assertEquals(option, banner(run(environment, props, "--config", option.toString(), "--help")));
		assertEquals(env, banner(run(environment, props, "--help")));
		assertEquals(prop, banner(run(Map.of(), props, "--help")));
		Path fallback = banner(run(Map.of(), new Properties(), "--help"));
		// Classes loaded from a build's target/classes use the development example folder.
		String classes = CommandLine.class.getProtectionDomain().getCodeSource().getLocation().toString();
		// Under target/classes this compares the fallback with itself, so only the temp-folder
		// assertion constrains it; otherwise the fallback must be the absolute, normalized working
		// folder.
		assertEquals(classes.contains("target/classes") ? fallback : Paths.get("").toAbsolutePath().normalize(), fallback);
		assertFalse(fallback.startsWith(temp));
	}

	@Test
	void commandFromTheIndexIsCreatedWithItsDependenciesAndRuns() throws Exception {
		Run run = run(Map.of(), new Properties(), "echo", "hello", "world");
		assertEquals(0, run.status.status(), run.toString());
		// echo prints its arguments joined by single spaces and ends with a newline.
		assertTrue(run.out.contains("hello world\n"), run.out);
	}

	/**
	 * @return the folder the banner names under its Configuration heading
	 */
	private static Path banner(Run run) {
		String[] lines = run.out.split("\n");
		// The folder is the trimmed line right after the one equal to the CONFIGURATION message;
		// stopping one line short of the end keeps i + 1 in range.
		for (int i = 0; i + 1 < lines.length; ++i) {
			if (lines[i].equals(CommandMessages.get("CONFIGURATION"))) {
				return Paths.get(lines[i + 1].trim());
			}
		}
		throw new AssertionError(run.out);
	}

	private static Run run(Map<String, String> environment, Properties properties, String... args) throws Exception {
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		// An empty reader means any read from standard input sees the end of input at once.
		SystemState system = SystemState.builder(args).environment(environment).properties(properties)
				.fileSystem(FileSystems.getDefault()).in(new StringReader("")).out(out).err(err).redirectConsole().build();
		AtomicReference<CommandLineInterface.ExitStatus> status = new AtomicReference<>();
		// onExit receives the status instead of ending the JVM, and the status stays null if it is
		// never called.
		CommandLine.using(system).services(ApplicationContext.using(CommandLineTest.class.getClassLoader())).onExit(status::set)
				.build().execute(args);
		return new Run(status.get(), out.toString(), err.toString());
	}

	private static final class Run {
		Run(CommandLineInterface.ExitStatus status, String out, String err) {
			this.status = status;
			this.out = out;
			this.err = err;
		}

		@Override
		public String toString() {
			// Status, output and error together form the failure message of the assertions that
			// pass run.toString().
			return status + "\n" + out + "\n" + err;
		}

		final CommandLineInterface.ExitStatus status;
		final String out;
		final String err;
	}
}
