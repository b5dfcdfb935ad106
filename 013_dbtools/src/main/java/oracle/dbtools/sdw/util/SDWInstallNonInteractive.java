/*
 * Turns the feature-sdw, feature-db-api and feature-rest-enabled-sql command line options into the
 * settings feature.sdw, restEnabledSql.active and database.api.enabled. The builder collects the
 * options and install type, and build replaces null options with an empty map. sdwOptions then
 * copies the map built by additionalFeatures into a new configuration. Equality, hashing and
 * toString use both fields.
 */
package oracle.dbtools.sdw.util;

import java.io.IOException;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;

public class SDWInstallNonInteractive {

	private final SecureConfiguration cmdOptions;
	private final InstallType installType;

	private SDWInstallNonInteractive(final SecureConfiguration cmdOptions, final InstallType installType) {
		this.cmdOptions = cmdOptions;
		this.installType = installType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SDWInstallNonInteractive)) {
			return false;
		}
		final SDWInstallNonInteractive other = (SDWInstallNonInteractive) obj;
		return Objects.equals(cmdOptions, other.cmdOptions)
				&& installType == other.installType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(cmdOptions, installType);
	}

	@Override
	public String toString() {
		return "SDWInstallNonInteractive [defaultSettings=" + cmdOptions + ", installType=" + installType + "]";
	}
	
	public SecureConfiguration sdwOptions() throws Exception {
		return ConfigurationMap.builder()
				.add(additionalFeatures())
				.build();
	}
	
	/**
	 * Values are compared as exact strings. A feature-sdw value that is neither null, empty,
	 * "true" nor "false", such as "yes", matches no branch and yields an empty map.
	 */
	private SecureConfiguration additionalFeatures() {
		final ConfigurationMap.Builder featureMap = ConfigurationMap.builder();
		final String featureSdw = getCommandOptions().get("feature-sdw");
		final String featureDbApi = getCommandOptions().get("feature-db-api");
		final String featureRestEnabled = getCommandOptions().get("feature-rest-enabled-sql");
		// Enabling SDW sets all three keys to true and ignores the other two options here, so
		// their conflicts must be caught by ValidateCmdOptions.
		if ("true".equals(featureSdw)) {
			// SDW feature is added and REST Enabled SQL active and Database API enabled should be true
			featureMap.add("feature.sdw", "true")
			.add("restEnabledSql.active", "true")
			.add("database.api.enabled", "true");
		} else if (NullOrEmpty.nullOrEmpty(featureSdw) || "false".equals(featureSdw)) {
			// If SDW feature is removed, all three features are switched off
			if ("false".equals(featureSdw)) {
				featureMap.add("feature.sdw", "false")
				.add("restEnabledSql.active", "false")
				.add("database.api.enabled", "false");
			}
			// Database API is only changed when given explicitly
			if ("true".equals(featureDbApi)) {
				// Example: with feature-sdw absent, feature-db-api false and
				// feature-rest-enabled-sql true, the result is database.api.enabled=false and
				// restEnabledSql.active=true, with no feature.sdw key.
				featureMap.add("database.api.enabled", "true");
			} else if ("false".equals(featureDbApi)) {
				featureMap.add("database.api.enabled", "false");
			}
			// Similar to DBAPI behavior for REST Enabled SQL
			if ("true".equals(featureRestEnabled)) {
				featureMap.add("restEnabledSql.active", "true");
			} else if ("false".equals(featureRestEnabled)) {
				featureMap.add("restEnabledSql.active", "false");
			}
		}
		// If no option is given, the map is empty and existing settings are left untouched.
		return featureMap.build();
	}
	
	private SecureConfiguration getCommandOptions() {
		return cmdOptions;
	}

	public static Builder builder() throws IOException {
		return new Builder();
	}

	public static class Builder {

		private SecureConfiguration cmdOptions;
		private InstallType installType;

		public SDWInstallNonInteractive build() {
			// A null option set becomes an empty map, so the get calls in additionalFeatures
			// return nothing instead of failing.
			if (cmdOptions == null) {
				cmdOptions = ConfigurationMap.empty();
			}
			return new SDWInstallNonInteractive(cmdOptions, installType);
		}

		public Builder cmdOptions(final SecureConfiguration settings) {
			this.cmdOptions = settings;
			return this;
		}
		
		public Builder installType(InstallType installType) {
			this.installType = installType;
			return this;
		}

	}
}
