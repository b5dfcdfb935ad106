/*
 * Declares the command line options for each install type on a command definition. OPTIONS lists
 * every name any type can declare, so callers can read options back without knowing the type.
 * getOptions adds the common options first, then either the wallet options (ADB) or the connection
 * and PDB options (everything else). It then returns early for UNINSTALL and INSTALL_REPAIR, and
 * only the remaining types get the user, gateway and legacy options.
 */
package oracle.dbtools.installer.cli;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.OptionArguments;
import oracle.dbtools.installer.api.InstallType;

/**
 * The command line options of the install, install adb, install repair and uninstall commands.
 */
final class InstallOptions {

	/**
	 * The names of every option any install type declares, as read back from the command line.
	 */
	static final Set<String> OPTIONS = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(
			"admin-user", "bequeath-connect", "config-only", "db-custom-url", "db-hostname", "db-only", "db-pool",
			"db-port", "db-servicename", "db-sid", "db-tns-alias", "db-tns-dir", "db-user", "force", "gateway-mode",
			"gateway-user", "interactive", "legacy-config", "legacy-context", "log-folder", "password-stdin",
			"pdb-exclude", "pdb-open-readwrite", "pdb-open-readwrite-all", "pdb-skip-closed",
			"pdb-skip-disable-lockdown", "pdb-skip-readonly", "prompt-password", "proxy-user",
			"proxy-user-tablespace", "proxy-user-temp-tablespace", "schema-tablespace", "schema-temp-tablespace",
			"wallet", "wallet-service-name")));

	/**
	 * Decides which options getOptions declares; it is fixed when the object is built.
	 */
	private final InstallType installType;

	private InstallOptions(InstallType installType) {
		this.installType = installType;
	}

	static Builder builder(InstallType installType) {
		return new Builder(installType);
	}

	/**
	 * Adds the options of the install type to the command being defined.
	 */
	void getOptions(CommandLineInterface.Definition definition) {
		// Declared for every install type.
		option(definition, "admin-user", "DESCRIP_ADMIN_USER_OPTION", OptionArguments.STRING);
		// ADB connects through a wallet file and service name, so it gets none of the host, TNS,
		// custom URL or PDB options.
		if (installType == InstallType.INSTALL_ADB) {
			option(definition, "wallet", "DESCRIP_WALLET_ZIP_OPTION", OptionArguments.FILE);
			option(definition, "wallet-service-name", "DESCRIP_WALLET_SERVICE_NAME_OPTION", OptionArguments.STRING);
			// A null argument makes the option a flag that takes no value.
			option(definition, "prompt-password", "DESCRIP_PROMPT_PASSWORD", null);
		} else {
			option(definition, "bequeath-connect", "DESCRIP_BEQUEATH_CONNECT_OPTION", null);
			option(definition, "db-custom-url", "DESCRIP_DB_CUSTOM_URL_OPTION", OptionArguments.DB_URL);
			option(definition, "db-hostname", "DESCRIP_DB_HOSTNAME_OPTION", OptionArguments.STRING);
			option(definition, "db-port", "DESCRIP_DB_PORT_OPTION", OptionArguments.INT);
			option(definition, "db-servicename", "DESCRIP_DB_SERVICENAME_OPTION", OptionArguments.STRING);
			option(definition, "db-sid", "DESCRIP_DB_SID_OPTION", OptionArguments.STRING);
			option(definition, "db-tns-alias", "DESCRIP_DB_TNS_ALIAS_OPTION", OptionArguments.STRING);
			option(definition, "db-tns-dir", "DESCRIP_DB_TNS_DIR_OPTION", OptionArguments.FOLDER);
			option(definition, "pdb-exclude", "DESCRIP_PDB_EXCLUDE_OPTION", OptionArguments.LIST);
			option(definition, "pdb-open-readwrite", "DESCRIP_PDB_OPEN_READWRITE_OPTION", OptionArguments.LIST);
			option(definition, "pdb-open-readwrite-all", "DESCRIP_PDB_OPEN_READWRITE_ALL_OPTION", null);
			option(definition, "pdb-skip-closed", "DESCRIP_PDB_SKIP_CLOSED_OPTION", null);
			option(definition, "pdb-skip-disable-lockdown", "DESCRIP_PDB_SKIP_DISABLE_LOCKDOWN_OPTION", null);
			option(definition, "pdb-skip-readonly", "DESCRIP_PDB_SKIP_READONLY_OPTION", null);
		}
		option(definition, "db-pool", "DESCRIP_DB_POOL_OPTION", OptionArguments.DB_POOL);
		// interactive is declared directly rather than through option() because it also needs the
		// short form "i".
		definition.option(CommandLineInterface.Option
				.builder("interactive", InstallCommandLineMessages.from("DESCRIP_INTERACTIVE_OPTION")).abbrev("i"));
		option(definition, "log-folder", "DESCRIP_LOG_FOLDER_OPTION", OptionArguments.FOLDER);
		option(definition, "password-stdin", "DESCRIP_PASSWORD_STDIN_OPTION", null);
		// Uninstall adds force and stops here, so it declares no user, gateway or legacy options.
		if (installType == InstallType.UNINSTALL) {
			option(definition, "force", "DESCRIP_FORCE_OPTION", null);
			return;
		}
		// Repair declares only the common options above.
		if (installType == InstallType.INSTALL_REPAIR) {
			return;
		}
		// From here on, every type other than UNINSTALL and INSTALL_REPAIR is covered, INSTALL_ADB
		// included.
		option(definition, "db-user", "DESCRIP_DB_USER_OPTION", OptionArguments.STRING);
		option(definition, "gateway-mode", "DESCRIP_GATEWAY_MODE_OPTION", OptionArguments.GATEWAY_MODE);
		option(definition, "gateway-user", "DESCRIP_GATEWAY_USER_OPTION", OptionArguments.STRING);
		option(definition, "legacy-config", "DESCRIP_MIGRATE_SOURCE_CONFIG_OPTION", OptionArguments.FOLDER);
		option(definition, "legacy-context", "DESCRIP_MIGRATE_CONTEXT_OPTION", OptionArguments.STRING);
		// Only a plain install can split config and database work or set tablespaces.
		if (installType == InstallType.INSTALL) {
			option(definition, "config-only", "DESCRIP_CONFIG_ONLY_OPTION", null);
			option(definition, "db-only", "DESCRIP_DB_ONLY_OPTION", null);
			// proxy-user is a flag, even though the tablespace options beside it take values.
			option(definition, "proxy-user", "DESCRIP_PROXY_USER_OPTION", null);
			option(definition, "proxy-user-tablespace", "DESCRIP_PROXY_USER_TABLESPACE_OPTION", OptionArguments.STRING);
			option(definition, "proxy-user-temp-tablespace", "DESCRIP_PROXY_USER_TEMP_TABLESPACE_OPTION", OptionArguments.STRING);
			option(definition, "schema-tablespace", "DESCRIP_SCHEMA_TABLESPACE_OPTION", OptionArguments.STRING);
			option(definition, "schema-temp-tablespace", "DESCRIP_SCHEMA_TEMP_TABLESPACE_OPTION", OptionArguments.STRING);
		}
	}

	/**
	 * Picks the builder overload according to whether an argument type is given, and looks up the
	 * description text by its message id.
	 */
	private static void option(CommandLineInterface.Definition definition, String name, String descriptionId,
			CommandLineInterface.Argument argument) {
		definition.option(argument == null
				? CommandLineInterface.Option.builder(name, InstallCommandLineMessages.from(descriptionId))
				: CommandLineInterface.Option.builder(name, InstallCommandLineMessages.from(descriptionId), argument));
	}

	@Override
	public String toString() {
		return "InstallOptions [installType=" + installType + "]";
	}

	static final class Builder {
		private final InstallType installType;

		private Builder(InstallType installType) {
			this.installType = installType;
		}

		InstallOptions build() {
			return new InstallOptions(installType);
		}
	}
}
