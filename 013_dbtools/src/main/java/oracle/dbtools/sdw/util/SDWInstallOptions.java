/*
 * Declares three boolean install options by name and registers them on a command definition.
 * OPTIONS keeps those names in declaration order for code that iterates them. Instances come only
 * through builder(...).build(), which carries the install type along; the options registered are
 * the same whatever the install type.
 */
package oracle.dbtools.sdw.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

/**
 * The command line options that choose which of the SDW, REST Enabled SQL and Database API
 * features an install enables.
 */
final class SDWInstallOptions {

	/**
	 * These strings are both the entries of OPTIONS and the names registered in getOptions, so
	 * renaming one changes both.
	 */
	static final String FEATURE_SDW = "feature-sdw";
	static final String FEATURE_DB_API = "feature-db-api";
	static final String FEATURE_REST_ENABLED_SQL = "feature-rest-enabled-sql";

	/**
	 * The LinkedHashSet keeps the order sdw, db-api, rest-enabled-sql, and the unmodifiable
	 * wrapper makes add or remove throw UnsupportedOperationException.
	 */
	static final Set<String> OPTIONS = Collections.unmodifiableSet(
			new LinkedHashSet<>(List.of(FEATURE_SDW, FEATURE_DB_API, FEATURE_REST_ENABLED_SQL)));

	private final InstallType installType;

	private SDWInstallOptions(InstallType installType) {
		this.installType = installType;
	}

	static Builder builder(InstallType installType) {
		return new Builder(installType);
	}

	/**
	 * Adds the feature options, each taking true or false, to the command being defined.
	 */
	void getOptions(CommandLineInterface.Definition definition) {
		// The calls are chained on the definition, and each description is looked up by key
		// through SDWInstallMessages.from at the moment the command is defined.
		definition.option(CommandLineInterface.Option.builder(FEATURE_SDW,
					SDWInstallMessages.from("DESCRIP_FEATURE_SDW"), OptionArguments.BOOLEAN))
			.option(CommandLineInterface.Option.builder(FEATURE_DB_API,
					SDWInstallMessages.from("DESCRIP_FEATURE_DB_API"), OptionArguments.BOOLEAN))
			.option(CommandLineInterface.Option.builder(FEATURE_REST_ENABLED_SQL,
					SDWInstallMessages.from("DESCRIP_FEATURE_REST_ENABLED_SQL"), OptionArguments.BOOLEAN));
	}

	@Override
	public String toString() {
		return "SDWInstallOptions [installType=" + installType + "]";
	}

	/**
	 * Holds only the install type; each call to build() returns a new instance carrying it.
	 */
	static final class Builder {
		private final InstallType installType;

		private Builder(InstallType installType) {
			this.installType = installType;
		}

		SDWInstallOptions build() {
			return new SDWInstallOptions(installType);
		}
	}
}
