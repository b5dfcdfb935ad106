/*
 * Declares the two options of the extract scripts command and keeps their names in one set, so the
 * same constants define the command and later pick its values out of the parsed line.
 */
package oracle.dbtools.installer.cli;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;

/**
 * The options of the "extract scripts" command.
 */
public final class ExtractOptions {

	static final String INTERACTIVE = "interactive";
	static final String SCRIPT_FOLDER = "script-folder";

	/**
	 * The names of the options, as read back from the command line.
	 */
	public static final Set<String> OPTIONS = Collections
			.unmodifiableSet(new LinkedHashSet<>(List.of(INTERACTIVE, SCRIPT_FOLDER)));

	private ExtractOptions() {
	}

	/**
	 * Adds the options to the command being defined.
	 *
	 * @param definition the command definition
	 */
	public static void getOptions(CommandLineInterface.Definition definition) {
		// Registers interactive as a flag with the short form "i" and script-folder with a folder
		// argument; both names come from the constants, so OPTIONS always matches what was
		// defined.
		definition.option(CommandLineInterface.Option
				.builder(INTERACTIVE, InstallCommandLineMessages.from("DESCRIP_INTERACTIVE_OPTION")).abbrev("i"))
				.option(CommandLineInterface.Option.builder(SCRIPT_FOLDER,
						InstallCommandLineMessages.from("DESCRIP_SCRIPT_FOLDER"), OptionArguments.FOLDER));
	}
}
