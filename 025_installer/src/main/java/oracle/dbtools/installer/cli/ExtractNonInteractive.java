/*
 * Builds the extract settings without prompting, using only the command-line options. The nested
 * Builder takes the log and options, falling back to an empty map, and returns the instance.
 * extractCmdOptions then logs the title lines and reads "script-folder". If that is missing it
 * uses the shared default folder and logs that choice. It hands the folder to the inherited
 * getFolder and wraps the result in a fresh configuration map.
 */
package oracle.dbtools.installer.cli;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A ExtractNonInteractive implements the non interactive command line work for extract
 *
 */
public class ExtractNonInteractive extends BaseCLI {

	private final SecureConfiguration cmdOptions;
	private final Log log;

	private ExtractNonInteractive(final Log log, final SecureConfiguration cmdOptions) {
		this.log = log;
		this.cmdOptions = cmdOptions;
	}

	/**
	 * Only cmdOptions is compared, so two instances built with different logs but equal options
	 * are equal.
	 */
	@Override
	public boolean equals(final Object obj) {

		// self check
		if (this == obj) {
			return true;
		}

		// null and type check
		if (!(obj instanceof ExtractNonInteractive)) {
			return false;
		}

		ExtractNonInteractive other = (ExtractNonInteractive) obj;

		// all attributes must match
		return Objects.equals(this.cmdOptions, other.cmdOptions);

	}

	/**
	 * Hashes the same single field that equals compares, keeping the two consistent.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.cmdOptions);
	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();

		builder.append("ExtractNonInteractive [");
		// The label reads "defaultSettings", but the value printed is the command options map.
		builder.append("defaultSettings=").append(this.cmdOptions);
		builder.append("]");

		String result = builder.toString();

		return result;
	}

	/**
	 * The returned map is newly built and holds only the entries produced for the script folder.
	 */
	public SecureConfiguration extractCmdOptions() throws Exception {

		displayExtractTitle();

		ConfigurationMap.Builder extractMap = ConfigurationMap.builder();

		SecureConfiguration scriptFolderMap = scriptFolderOption();
		extractMap.add(scriptFolderMap);

		return extractMap.build();
	}

	// attributes

	private SecureConfiguration scriptFolderOption() throws IOException {

		String scriptFolder = getCommandOptions().get("script-folder");

		if (NullOrEmpty.nullOrEmpty(scriptFolder)) {
			// The fallback is resolved against the working directory: with a working directory of
			// /home/u, "./scripts" normalizes to "scripts" and becomes /home/u/scripts.
			scriptFolder = Paths.get(".", ExtractPrompts.DEFAULT_SCRIPT_FOLDER_NAME).normalize().toAbsolutePath().toString();
			this.log.info(InstallCommandLineMessages.format("INFO_DEFAULT_SCRIPT_FOLDER", scriptFolder));
		}
		SecureConfiguration logFolderMap = getFolder(this.log, scriptFolder, "script-folder", Boolean.TRUE);
		return ConfigurationMap.builder().add(logFolderMap).build();
	}

	private SecureConfiguration getCommandOptions() {
		return this.cmdOptions;
	}

	// helpers

	private void displayExtractTitle() throws IOException {

		this.log.info(InstallCommandLineMessages.format("NONINTERACTIVE_EXTRACT_TITLE", Version.INSTANCE.getProductName()));
		this.log.info(InstallCommandLineMessages.getString("EXTRACT_SUBTITLE"));

	}
	
	// builder

	public static Builder builder(final Log log) throws IOException {
		return new Builder(log);
	}

	public static class Builder {

		private final Log log;
		private SecureConfiguration cmdOptions;

		Builder(final Log log) {
			this.log = log;
		}

		public ExtractNonInteractive build() {

			// A null here, whether never set or passed explicitly to cmdOptions, becomes an empty
			// map, so the get call in scriptFolderOption never runs on null.
			if (cmdOptions == null) {
				this.cmdOptions = ConfigurationMap.empty();
			}

			return new ExtractNonInteractive(this.log, this.cmdOptions);

		}

		public Builder cmdOptions(final SecureConfiguration settings) {
			this.cmdOptions = settings;
			return this;
		}

	}

}
