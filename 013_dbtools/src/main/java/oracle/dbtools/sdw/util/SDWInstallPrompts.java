package oracle.dbtools.sdw.util;

import java.io.IOException;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

/**
 * Runs the interactive feature menu and returns the settings of the chosen option.
 */
public class SDWInstallPrompts {
	private final CommandConsole console;
	private final Log log;
	private final SecureConfiguration defaultSettings;

	private SDWInstallPrompts(final CommandConsole console, final Log log, final SecureConfiguration defaultSettings) {
		this.console = console;
		this.log = log;
		this.defaultSettings = defaultSettings;
	}
	
	public SecureConfiguration sdwInstallPrompts() throws IOException {
		final SecureConfiguration featureMap = promptAdditionalFeatures();
		return ConfigurationMap.builder()
				.add(featureMap)
				.build();
	}
	
	/**
	 * Returns the menu number to offer as default, from "1" to "5". Command line options take
	 * precedence; configuration keys are read only when all three options are null or empty. For
	 * example, feature-rest-enabled-sql=true with the other two unset gives "3".
	 */
	private String getDefaultOption() {
		// Derive the default menu choice from the given command line options or configuration settings
		String featureSdw = defaultSettings.get("feature-sdw");
		String featureRestEnabled = defaultSettings.get("feature-rest-enabled-sql");
		String featureDbApi = defaultSettings.get("feature-db-api");

		if (NullOrEmpty.nullOrEmpty(featureSdw)
				&& NullOrEmpty.nullOrEmpty(featureRestEnabled)
				&& NullOrEmpty.nullOrEmpty(featureDbApi)) {
			// If command line options are not used then check the configuration settings
			featureSdw = defaultSettings.get("feature.sdw");
			featureRestEnabled = defaultSettings.get("restEnabledSql.active");
			featureDbApi = defaultSettings.get("database.api.enabled");

			if (NullOrEmpty.nullOrEmpty(featureSdw)
					&& NullOrEmpty.nullOrEmpty(featureRestEnabled)
					&& NullOrEmpty.nullOrEmpty(featureDbApi)) {
				// If none of the settings is set, then the default value for prompt will be 1
				return OPTION_FEATURE_SDW;
			}
		}

		// Values are lower cased so that "TRUE" or "False" match like their lower case forms.
		featureSdw = featureSdw != null ? featureSdw.toLowerCase() : featureSdw;
		featureRestEnabled = featureRestEnabled != null ? featureRestEnabled.toLowerCase() : featureRestEnabled;
		featureDbApi = featureDbApi != null ? featureDbApi.toLowerCase() : featureDbApi;

		// A missing dependent value counts as true when SDW is true; SDW true with either
		// dependent set to false falls through to "5".
		if ("true".equals(featureSdw)
				&& (NullOrEmpty.nullOrEmpty(featureRestEnabled) || "true".equals(featureRestEnabled))
				&& (NullOrEmpty.nullOrEmpty(featureDbApi) || "true".equals(featureDbApi))) {
			// If SDW is present and is true then default value for prompt will be 1
			return OPTION_FEATURE_SDW;
		} else {
			// In case sdw feature is not to be added or being removed treat SDW feature as false
			if (NullOrEmpty.nullOrEmpty(featureSdw) || "false".equals(featureSdw)) {
				// Case when REST Enabled SQL and Database API are true and SDW is false - Menu option 2
				if ("true".equals(featureRestEnabled) && "true".equals(featureDbApi)) {
					return OPTION_FEATURE_REST_ENABLED_SQL_DBAPI;
				}
				// Case in which REST Enabled SQL feature is enabled but DBAPI is not, the treat DBAPI as false - Menu option 3
				if ((NullOrEmpty.nullOrEmpty(featureDbApi) || "false".equals(featureDbApi)) && "true".equals(featureRestEnabled) ) {
					return OPTION_FEATURE_REST_ENABLED_SQL;
				}
				// Case in which DBAPI is enabled but REST Enabled SQL feature is not, then treat REST Enabled SQL as false - Menu option 4
				if ((NullOrEmpty.nullOrEmpty(featureRestEnabled) || "false".equals(featureRestEnabled)) && "true".equals(featureDbApi)) {
					return OPTION_FEATURE_DBAPI;
				}
				// Case in which all three are false - Menu option 5
				if ("false".equals(featureSdw) && "false".equals(featureRestEnabled) && "false".equals(featureDbApi)) {
					return OPTION_NONE;
				}
			}
		}
		// Any combination not matched above, including unrecognised values, defaults to the option
		// that turns everything off.
		return OPTION_NONE;
	}
	
	private SecureConfiguration promptAdditionalFeatures() throws IOException {
		final String defaultChoice = getDefaultOption();
		final TextOrTextSecret promptResult = SDW_FEATURE_PROMPT.prompt(console, defaultChoice);
		// A null prompt result passes a null choice on to getOptionSettings.
		final String choice = promptResult != null ? promptResult.getText() : null;
		final SecureConfiguration settings = SDW_FEATURE_PROMPT.getOptionSettings(choice);
		return settings;
	}
	
	/**
	 * The order of addOption calls fixes the menu numbers 1 to 5, which must match the OPTION_
	 * constants below. Every option sets all three keys.
	 */
	private static final Prompt SDW_FEATURE_PROMPT = Prompt.builder()
			.headingInstruction(SDWInstallMessages.from("PROMPT_ADD_FEATURE"))
			.addOption(SDWInstallMessages.from("OPTION_SQLDEV_WEB"), 
					new String[] {
							"feature.sdw", "true",
							"restEnabledSql.active", "true",
							"database.api.enabled", "true"})
			.addOption(SDWInstallMessages.from("OPTION_REST_ENABLED_DBAPI"),
					new String[] {
							"feature.sdw", "false",
							"restEnabledSql.active", "true",
							"database.api.enabled", "true"})
			.addOption(SDWInstallMessages.from("OPTION_REST_ENABLED_SQL"), 
					new String[] {
							"feature.sdw", "false",
							"restEnabledSql.active", "true",
							"database.api.enabled", "false"})
			.addOption(SDWInstallMessages.from("OPTION_DBAPI"), 
					new String[] {
							"feature.sdw", "false",
							"restEnabledSql.active", "false",
							"database.api.enabled", "true"})
			.addOption(SDWInstallMessages.from("OPTION_NONE"), 
					new String[] {
							"feature.sdw", "false",
							"restEnabledSql.active", "false",
							"database.api.enabled", "false"})
			.build();

	private static final String OPTION_FEATURE_SDW = "1";
	private static final String OPTION_FEATURE_REST_ENABLED_SQL_DBAPI = "2";
	private static final String OPTION_FEATURE_REST_ENABLED_SQL = "3";
	private static final String OPTION_FEATURE_DBAPI = "4";
	private static final String OPTION_NONE = "5";


	public static Builder builder(final CommandConsole console, final Log log) throws IOException {
		// Prompting needs a console, so a missing one fails at build time rather than at prompt
		// time.
		if (console == null) {
			throw new IOException(SDWInstallMessages.getString("ERR_CONSOLE_NULL"));
		}
		return new Builder(console, log);
	}

	public static class Builder {

		private SecureConfiguration defaultValues;
		private final CommandConsole console;
		private final Log log;

		Builder(final CommandConsole console, Log log) {
			this.console = console;
			this.log = log;
		}

		public SDWInstallPrompts build() {
			if (defaultValues == null) {
				defaultValues = ConfigurationMap.empty();
			}
			return new SDWInstallPrompts(console, log, defaultValues);
		}

		public Builder defaultValues(final SecureConfiguration defaultValues) {
			this.defaultValues = defaultValues;
			return this;
		}
	}
}
