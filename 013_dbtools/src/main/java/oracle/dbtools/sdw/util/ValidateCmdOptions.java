/*
 * Checks command line feature options for one contradiction: enabling SDW while also switching off
 * the Database API or REST Enabled SQL. A conflict is logged as a severe message that lists the
 * offending options in command line form, and isValidOptions returns false.
 */
package oracle.dbtools.sdw.util;

import java.io.IOException;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

public class ValidateCmdOptions {
	
	private final SecureConfiguration cmdLineOptions;
	private final Log log;
	private static final String DASHES = "--";
	private static final String SPACE = " ";
	
	private ValidateCmdOptions (final Log log, final SecureConfiguration cmdLineOptions) {
		this.log = log;
		this.cmdLineOptions = cmdLineOptions;
	}
	
	public boolean isValidOptions() throws Exception {
		// Lowercasing lets values such as TRUE or False match. Missing options become "", so the
		// equals checks below never see null.
		final String featureSdw = cmdLineOptions.get("feature-sdw") != null ? cmdLineOptions.get("feature-sdw").toLowerCase() : "";
		final String featureDbApi = cmdLineOptions.get("feature-db-api") != null ? cmdLineOptions.get("feature-db-api").toLowerCase() : "";
		final String featureRestEnableSql = cmdLineOptions.get("feature-rest-enabled-sql") != null ? cmdLineOptions.get("feature-rest-enabled-sql").toLowerCase() : "";
		// Example: feature-sdw TRUE, feature-db-api false and feature-rest-enabled-sql false
		// produce "--feature-db-api false --feature-rest-enabled-sql false" in the logged message,
		// and the method returns false.
		if ("true".equals(featureSdw)) {
			if ("false".equals(featureDbApi) || "false".equals(featureRestEnableSql)) {
				final StringBuilder sb = new StringBuilder();
				if ("false".equals(featureDbApi)) {
					sb.append(DASHES).append("feature-db-api").append(SPACE).append("false");
				}
				if ("false".equals(featureRestEnableSql)) {
					// A space is added only when the Database API part is already there, so a
					// single option has no leading space.
					if (sb.length() > 0) {
						sb.append(SPACE);
					}
					sb.append(DASHES).append("feature-rest-enabled-sql").append(SPACE).append("false");
				}
				log.severe(SDWInstallMessages.format("ERR_CMD_OPTIONS_INVALID", sb.toString()));
				return false;
			}
		}
		// Any combination that does not enable SDW passes, including false or unrecognised values.
		return true;
	}
	
	public static Builder builder(Log log) throws IOException {
		return new Builder(log);
	}
	
	public static class Builder {
		
		private SecureConfiguration cmdLineOptions;
		private final Log log;
		
		Builder(final Log log) {
			this.log = log;
		}
		
		public ValidateCmdOptions build() {
			// With no options set, every value reads as "" and validation passes.
			if (cmdLineOptions == null) {
				cmdLineOptions = ConfigurationMap.empty();
			}
			return new ValidateCmdOptions(log, cmdLineOptions);
		}
		
		public Builder options(final SecureConfiguration cliOptions) {
			cmdLineOptions = cliOptions;
			return this;
		}
	}

}
