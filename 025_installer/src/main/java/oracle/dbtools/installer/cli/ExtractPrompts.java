/*
 * Prompts the user on a console for the extract settings, mirroring the non-interactive extract
 * path. The builder refuses a null console and stores the options given through defaultValues,
 * using an empty map when none are given. extractPrompts prints the title and asks for the script
 * folder. It offers the "script-folder" option as the default, or the absolute "scripts" folder
 * under the working directory, and returns the answer wrapped in a new configuration map.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.nio.file.Paths;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A ExtractPrompts implements prompting for extract
 *
 */
public class ExtractPrompts extends BaseCLI {
	
	private final CommandConsole console;
	private final Log log;
	private final SecureConfiguration cmdOptions;
	
	private ExtractPrompts(final CommandConsole console, final Log log, final SecureConfiguration cmdOptions) {

		this.console = console;
		this.log = log;
		this.cmdOptions = cmdOptions;
		
	}
	
	public SecureConfiguration extractPrompts() throws IOException {
		
		//title
		displayExtractTitle();
		
		SecureConfiguration folderMap = promptScriptFolder();
		
		return ConfigurationMap.builder()
						.add(folderMap)
						.build();

	}
	
	// properties
	
	private static final Prompt SCRIPT_FOLDER_PROMPT = Prompt.builder().instruction(InstallCommandLineMessages.from("PROMPT_SCRIPT_FOLDER")).build();
	/**
	 * Public because the non-interactive extract path uses the same name, so both modes fall back
	 * to the same folder.
	 */
	public static final String DEFAULT_SCRIPT_FOLDER_NAME =  "scripts";
	
	private SecureConfiguration promptScriptFolder() throws IOException {
	
		// The command-line value serves only as the suggested answer, and the user can still
		// replace it at the prompt.
		String defaultScriptFolder = getDefaultCmdOptions().get("script-folder");
		
		if(NullOrEmpty.nullOrEmpty(defaultScriptFolder)) {
			defaultScriptFolder = Paths.get(".", DEFAULT_SCRIPT_FOLDER_NAME).normalize().toAbsolutePath().toString();
		}
		
		// The same key "script-folder" is used as in the non-interactive path, so later code reads
		// one setting regardless of mode.
		SecureConfiguration scriptFolderMap = promptFolder(this.console, this.log, SCRIPT_FOLDER_PROMPT, defaultScriptFolder, "script-folder", true);
		return ConfigurationMap.builder().add(scriptFolderMap).build();

	}
	
	// helpers
	
	private void displayExtractTitle() throws IOException {

		this.console.println(InstallCommandLineMessages.from("PROMPT_EXTRACT_TITLE", Version.INSTANCE.getProductName()));
		this.console.println(InstallCommandLineMessages.from("EXTRACT_SUBTITLE"));

	}

	private SecureConfiguration getDefaultCmdOptions() {
		return this.cmdOptions;
	}

	// builder

	public static Builder builder(final CommandConsole console, final Log log) throws IOException {

		// check
		if (console == null) {
			// The console is checked when the builder is created, so a missing console fails
			// before any options are supplied or a prompt is attempted.
			throw new IOException(InstallCommandLineMessages.getString("ERR_CONSOLE_MISSING"));
		}

		return new Builder(console, log);
	}

	public static class Builder {

		private SecureConfiguration cmdOptions;
		private final CommandConsole console;
		private final Log log;

		Builder(final CommandConsole console, final Log log) {
			this.console = console;
			this.log = log;
		}

		public ExtractPrompts build() {

			// Falling back to an empty map keeps getDefaultCmdOptions from returning null when
			// defaultValues was not called or was passed null.
			if (cmdOptions == null) {
				this.cmdOptions = ConfigurationMap.empty();
			}

			return new ExtractPrompts(this.console, this.log, this.cmdOptions);

		}

		/**
		 * Named defaultValues because these options become the defaults offered at the prompts.
		 */
		public Builder defaultValues(final SecureConfiguration cmdOptions) {
			this.cmdOptions = cmdOptions;
			return this;
		}

	}
	
}
