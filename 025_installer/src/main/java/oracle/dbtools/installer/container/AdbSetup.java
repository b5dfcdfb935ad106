/*
 * Logs in to an ADB database as an admin user and gathers install or update parameters.
 * adbParameters starts a retry loop that takes credentials first from the configuration and then,
 * in interactive mode, from console prompts. It opens a connection through CloudConnect and passes
 * it to getParameters and retrieveAdbInfo. retrieveAdbInfo runs one anonymous PL/SQL block that
 * reports container, ORDS schema, user, APEX and database version details. It returns a new
 * configuration holding the install parameters plus keys derived from those results. Instances are
 * built only through Builder, which carries the console and log used for prompts, messages and
 * tracing.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.conn.CloudConnect;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Retrieve and initialize the ADB install or update parameters
 */
public class AdbSetup {

	/**
	 * May be null: retrieveAdbInfo checks it before printing, but the interactive prompts in
	 * adminGetParameters use it without a check, so interactive use needs a console.
	 */
	private final CommandConsole console;

	private final Log log;

	/**
	 * Takes two IN binds (runtime user, then gateway user) and fills fourteen OUT binds, read in
	 * retrieveAdbInfo as indices 3 to 16 in the same order. Reordering any `? :=` line means
	 * changing the registrations and reads too. On major version 18 or later the version query
	 * selects version_full with fetch first, otherwise version with rownum. The ORDS installed
	 * version is queried only when ORDS_METADATA exists, else it stays 'UNKNOWN'. APEX lookup
	 * errors are swallowed, and db_domain is read only inside CDB$ROOT. The last bind is the major
	 * number from sys.dbms_db_version.version.
	 */
	private final static String ADB_INFO_SQL = "declare \n" + 
			"      c_runtime_user constant varchar2(200) := ?;  \n" + 
			"      c_gateway_user constant varchar2(200) := ?;  \n" + 
			"      c_ords_schema constant varchar2(200)  := 'ORDS_METADATA';  \n" + 
			"      c_select_prod constant varchar2(50) := 'select product, ';  \n" + 
			"      c_from_prod_comp_ver   constant varchar2(100) := ' from sys.product_component_version where upper(product) like ''ORACLE %DATABASE%'' ';  \n" + 
			"      c_fetch_row constant varchar2(50) := 'fetch first 1 rows only';   \n" + 
			"      c_row_num constant varchar2(50) := 'and rownum = 1';   \n" + 
			"      c_select_ver_query constant varchar2(200)  := case when SYS.DBMS_DB_VERSION.VERSION >= 18 then  \n" + 
			"                                                      c_select_prod || 'version_full' || c_from_prod_comp_ver || c_fetch_row  \n" + 
			"                                                    else   \n" + 
			"                                                      c_select_prod || 'version' || c_from_prod_comp_ver || c_row_num   \n" + 
			"                                                    end;    \n" + 
			"      l_db_product varchar2(100);  \n" + 
			"      l_db_version varchar2(50);   \n" + 
			"      l_db_name varchar2(255);     \n" + 
			"      l_schema_version varchar2(30) := 'UNKNOWN';    \n" + 
			"      l_ords_schema varchar2(255) := null;   \n" + 
			"      l_common_runtime_user varchar2(30) := 'NO';   \n" + 
			"      l_common_ords_schema varchar2(30) := 'NO';   \n" + 
			"      l_gateway_user varchar2(255) := null;   \n" + 
			"      l_runtime_user varchar2(255) := null;   \n" + 
			"      l_apex_schema varchar2(255) := null;   \n" + 
			"      l_is_root varchar2(30) := 'NO';  \n" + 
			"      l_db_domain varchar2(4000) := '';  \n" + 
			"      l_apex_version varchar2(100) := '';   \n" + 
			"      l_apex_image_prefix varchar2(2000) := '';   \n" + 
			"   begin   \n" + 
			"         if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then   \n" + 
			"            l_is_root := 'YES';  \n" + 
			"            -- check if the db_domain name exists  \n" + 
			"            for r in (select value from v$parameter where lower(name) = 'db_domain')  \n" + 
			"            loop  \n" + 
			"              l_db_domain := r.value;  \n" + 
			"            end loop;  \n" + 
			"         end if;   \n" + 
			"         l_db_name := sys_context('USERENV','CON_NAME');   \n" + 
			"         -- Check if the ords schema and ords public user are common users   \n" + 
			"         for c1 in (select username, common from sys.dba_users   \n" + 
			"                    where username in (c_ords_schema, c_runtime_user, c_gateway_user))   \n" + 
			"         loop   \n" + 
			"           if (c1.username = c_ords_schema) then   \n" + 
			"             l_common_ords_schema := c1.common;   \n" + 
			"             l_ords_schema := c1.username;   \n" + 
			"           elsif (c1.username = c_runtime_user) then   \n" + 
			"             l_common_runtime_user := c1.common;   \n" + 
			"             l_runtime_user := c1.username;   \n" + 
			"           elsif (c1.username = c_gateway_user) then   \n" + 
			"             l_gateway_user := c1.username;   \n" + 
			"           end if;   \n" + 
			"         end loop;   \n" + 
			"      if (l_ords_schema is not null) and (length(l_ords_schema) > 0) then  \n" + 
			"        execute immediate 'select ords_admin.installed_version from dual' into l_schema_version;   \n" + 
			"      end if;  \n" + 
			"      begin    \n" + 
			"      -- Get the APEX Release   \n" + 
			"      execute immediate 'select version_no from apex_release' into l_apex_version;   \n" + 
			"      exception   \n" + 
			"        when others then   \n" + 
			"         null;   \n" + 
			"      end;  \n" + 
			"      for c1 in (select owner from sys.dba_objects  \n" + 
			"          where object_name = 'APEX_RELEASE' and object_type = 'VIEW' AND OWNER LIKE 'APEX_%') loop  \n" + 
			"                l_apex_schema:= c1.owner;  \n" + 
			"      end loop;  \n" + 
			"      begin  \n" + 
			"        execute immediate  ' select value from ' || dbms_assert.enquote_name(l_apex_schema, false) || '.APEX_INSTANCE_PARAMETERS WHERE NAME = ''IMAGE_PREFIX''' into l_apex_image_prefix;  \n" + 
			"      exception  \n" + 
			"       when others then  \n" + 
			"          null;  \n" + 
			"      end;  \n" + 
			"      -- database version  \n" + 
			"      execute immediate c_select_ver_query into l_db_product, l_db_version;     \n" + 
			"      ? := l_is_root;  \n" + 
			"      ? := l_schema_version;   \n" + 
			"      ? := l_ords_schema;   \n" + 
			"      ? := l_common_ords_schema;  \n" + 
			"      ? := l_runtime_user;   \n" + 
			"      ? := l_common_runtime_user;   \n" + 
			"      ? := l_gateway_user;   \n" + 
			"      ? := l_apex_version;   \n" + 
			"      ? := l_db_product;   \n" + 
			"      ? := l_db_version;   \n" + 
			"      ? := l_db_name;   \n" + 
			"      ? := l_db_domain;  \n" + 
			"      ? := l_apex_image_prefix;  \n" + 
			"      ? := sys.dbms_db_version.version; \n" + 
			"   end;     \n";

	// ConfigurationMap - property to identify if ADB is root
	private final static String IS_ROOT_KEY = "key.isRoot";

	/**
	 * Private, so instances come only from Builder.build().
	 */
	private AdbSetup(CommandConsole console, Log log) {
		this.console = console;
		this.log = log;
	}

	/**
	 * Prompt for admin connect user and password
	 * 
	 * @param installParams
	 *            install parameters
	 * @param showConnectMsg
	 *            whether to show the connecting message
	 * @return connection parameters, with at least sys.user and sys.password in
	 *         addition to any already specified in installParams.
	 * @throws Exception
	 *             login issues
	 */
	public SecureConfiguration adbParameters(SecureConfiguration installParams, boolean showConnectMsg)
			throws Exception {
		// Passes null for the second configuration and forwards showConnectMsg to each connection
		// attempt.
		return adminGetParameters(installParams, null, showConnectMsg);
	}

	private SecureConfiguration adminGetParameters(SecureConfiguration installParams, SecureConfiguration conf,
			boolean showConnectMsg) throws Exception {
		// Credentials and wallet service are read from this combined map, not from installParams
		// directly.
		SecureConfiguration connParams = ConfigurationMap.builder().add(installParams).build();
		SecureConfiguration schemaParams = null;
		// Counts interactive invalid-credential failures. Trace: the configured login fails (1),
		// the first prompted login fails (2), the second prompted login fails, and 2+1 > 2 stops
		// the retry. That gives at most three attempts.
		int totalInvalidPwd = 0;
		boolean connected = false;
		boolean interactive = InstallUtils.isInteractiveMode(connParams);
		Prompt adminUserPrompt = Prompt.builder().headingInstruction(InstallCommandLineMessages.from("INFO_ADMIN_LOGIN"))
				.instruction(InstallCommandLineMessages.from("PROMPT_ADMIN_USER")).build();
		String username = null;
		TextSecret password = null;
		boolean firstTimePrompt = true;
		try {
			// Leaves only on success or by throwing: totalInvalidPwd never passes 2, because it is
			// incremented only when the new value stays within 2.
			while (!connected && totalInvalidPwd <= 2) {
				// The first pass always uses the configured sys.user and sys.password, even in
				// interactive mode. Prompts appear only on later passes.
				if (interactive && !firstTimePrompt) {
					TextOrTextSecret adminUserPromptResult = adminUserPrompt.prompt(this.console);
					// A null prompt result yields a null username, which is still passed to
					// UserConnect.checkUsername.
					username = adminUserPromptResult != null ? adminUserPromptResult.getText() : null;
					// check if interactive username is valid
					username = UserConnect.checkUsername(username);
					Prompt adminPasswordPrompt = Prompt.builder()
							.instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", username),
									Prompt.Type.TRANSIENT_PASSWORD)
							.build();
					TextOrTextSecret adminPasswordPromptResult = adminPasswordPrompt.prompt(this.console);
					password = adminPasswordPromptResult != null ? adminPasswordPromptResult.getSecret() : null;
				} else {
					// In non-interactive mode this branch runs once, since retries require
					// interactive mode.
					username = connParams.get("sys.user");
					username = UserConnect.checkUsername(username);
					password = connParams.getTextOrTextSecret("sys.password") != null
							? connParams.getTextOrTextSecret("sys.password").getSecret()
							: null;
					firstTimePrompt = false;
				}
				// The connection is closed when this block ends, so getParameters must read
				// everything it needs before returning.
				try (Connection conn = CloudConnect.builder(log).connectionParameters(connParams).user(username)
						.encryptedPassword(password).showConnectingMessage(showConnectMsg).build().getConnection()) {
					// A null connection raises InstallerException rather than SQLException, so it
					// escapes the catch below and is never retried.
					if (conn == null) {
						String errMsg = InstallCommandLineMessages.format("ERR_ADB_CONNECT_ERR", username,
								connParams.get("db.wallet.zip.service"));
						log.severe(errMsg);
						throw new InstallerException(errMsg);
					}
					// Set before getParameters runs, so a SQLException from the PL/SQL block is
					// seen with connected true.
					connected = true;

					// Records the credentials actually used, so retrieveAdbInfo sees the real
					// sys.user when deciding whether to log the privilege hint.
					SecureConfiguration userInfoParams = ConfigurationMap.builder().add(connParams)
							.add("sys.user", username).add("sys.password", password).build();
					schemaParams = getParameters(conn, userInfoParams);
				} catch (java.sql.SQLException se) {
					boolean tryAgain = false;
					String errMsg = null;
					int errCode = 0;
					// Walks the chained exceptions and stops at the first 1017, 1031 or 1403. If
					// none match, errCode holds the code of the last exception in the chain.
					SQLException sqlEx = se;
					// 1017: invalid username/password, 1031: insufficient privileges, 1403: no data found
					while (sqlEx != null) {
						errCode = sqlEx.getErrorCode();
						if (errCode == 1017 || errCode == 1031 || errCode == 1403) {
							break;
						}
						sqlEx = sqlEx.getNextException();
					}
					// Only an interactive invalid-credential error leads to another prompt. Any
					// other error, or a third invalid login, falls through to the throw.
					if (interactive && (errCode == 1017) && (totalInvalidPwd + 1 <= 2)) {
						errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
						this.console.println(Translatables.notTranslatable(errMsg));
						totalInvalidPwd++;
						tryAgain = true;
					}
					// Logs the connect-failure message for code 1017 or 12514, or when no
					// connection was made. It always rethrows wrapped in InstallerException.
					if (!tryAgain) {
						// 12514: listener does not know of the requested service
						if (errCode == 1017 || errCode == 12514 || !connected) {
							errMsg = InstallCommandLineMessages.format("ERR_ADB_CONNECT_ERR", username,
									connParams.get("db.wallet.zip.service"));
							log.severe(errMsg);
						}
						throw new InstallerException(se);
					}
				}
			}
		} finally {
			// be sure the password is reset even on error
			password = null;
		}
		// Reached only after a successful connection, so this holds whatever getParameters
		// returned.
		return schemaParams;
	}

	/**
	 * Get the ADB parameters using the supplied connection.
	 * 
	 * @param conn
	 *            database connection
	 * @param installParams
	 *            install parameters
	 * @return ADB parameters
	 * @throws Exception
	 */
	protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams) throws Exception {
		// A protected hook, so subclasses can replace how parameters are read from the open
		// connection.
		return retrieveAdbInfo(conn, installParams);
	}

	/**
	 * Execute the SQL.
	 * 
	 * @param conn
	 *            non null connection
	 * @param installParams
	 *            install parameters
	 * @return ADB parameters
	 * @throws Exception
	 */
	private SecureConfiguration retrieveAdbInfo(Connection conn, SecureConfiguration installParams) throws Exception {
		// Null-checked because the builder accepts a null console.
		if (console != null) {
			console.println(SetupMessages.from("RETRIEVE_INFO"));
		}
		log.fine("\n ADB settings");
		// Traces every incoming setting and masks secret values, so passwords never reach the log.
		for (String key : installParams.toMap().keySet()) {
			TextOrTextSecret textOrTextSecret = installParams.getTextOrTextSecret(key);
			if (textOrTextSecret != null) {
				if (textOrTextSecret.isSecret()) {
					log.fine("Settings key=" + key + " value= ******");
				} else {
					log.fine("Settings key=" + key + " value=" + textOrTextSecret.getText());
				}
			}
		}
		// prepare call
		final String sql = ADB_INFO_SQL;
		// The SQL is constant and user values go only through binds, so logging it exposes no
		// credentials.
		log.fine("SQL=\n" + sql + "\n");
		try (CallableStatement callStmt = conn.prepareCall(sql)) {
			// A null db.username or gateway.user is bound as NULL. The IN list then never matches
			// it, so that user is reported as absent and marked "create".
			String runtimeUsername = installParams.get("db.username");
			String gatewayUsername = installParams.get("gateway.user");
			// binds
			callStmt.setString(1, runtimeUsername);
			callStmt.setString(2, gatewayUsername);
			// register out variables
			callStmt.registerOutParameter(3, Types.VARCHAR); // is_root
			callStmt.registerOutParameter(4, Types.VARCHAR); // schema_version
			callStmt.registerOutParameter(5, Types.VARCHAR); // ords_schema
			callStmt.registerOutParameter(6, Types.VARCHAR); // common_ords_schema
			callStmt.registerOutParameter(7, Types.VARCHAR); // runtime_user
			callStmt.registerOutParameter(8, Types.VARCHAR); // common_runtime_user
			callStmt.registerOutParameter(9, Types.VARCHAR); // gateway_user
			callStmt.registerOutParameter(10, Types.VARCHAR); // apex_release
			callStmt.registerOutParameter(11, Types.VARCHAR); // db_product
			callStmt.registerOutParameter(12, Types.VARCHAR); // db version
			callStmt.registerOutParameter(13, Types.VARCHAR); // db name
			callStmt.registerOutParameter(14, Types.VARCHAR); // db_domain
			callStmt.registerOutParameter(15, Types.VARCHAR); // apex_image_prefix
			// Read with getInt, which gives 0 if the value is SQL NULL. It is stored under
			// db.release.year as a string.
			callStmt.registerOutParameter(16, Types.INTEGER); // db_release_year
			callStmt.execute();

			// access out variables
			String isRoot = callStmt.getString(3);
			String schemaVersion = callStmt.getString(4);
			String ordsSchema = callStmt.getString(5);
			String commonOrdsSchema = callStmt.getString(6);
			String runtimeUser = callStmt.getString(7);
			String commonRuntimeUser = callStmt.getString(8);
			String gatewayUser = callStmt.getString(9);
			String apexRelease = callStmt.getString(10);
			String dbProduct = callStmt.getString(11);
			String dbVersion = callStmt.getString(12);
			String dbName = callStmt.getString(13);
			String dbDomain = callStmt.getString(14);
			String apexImagePrefix = callStmt.getString(15);
			int dbReleaseYear = callStmt.getInt(16);

			// A missing ORDS schema only causes a warning; processing continues and the parameters
			// are still returned.
			if (NullOrEmpty.nullOrEmpty(ordsSchema)) {
				log.warning("The ORDS_METADATA schema does not exist.");
			}
			// Turns the block's "YES"/"NO" into "true"/"false"; for example "NO" or null gives
			// "false".
			String isCdbRoot = (!NullOrEmpty.nullOrEmpty(isRoot) && ("YES".equals(isRoot))) ? "true" : "false";
			// "update" when the runtime user exists in dba_users and "create" when the block
			// returned no name. The gateway user below follows the same rule.
			String runtimeUserProcessType = "update";
			if (NullOrEmpty.nullOrEmpty(runtimeUser)) {
				runtimeUserProcessType = "create";
			}
			String gatewayUserProcessType = "update";
			if (NullOrEmpty.nullOrEmpty(gatewayUser)) {
				gatewayUserProcessType = "create";
			}

			String dbReleaseYearStr = String.valueOf(dbReleaseYear);
			log.fine("retrieveAdbInfo()" + ", dbName: " + dbName + (" schemaVersion: ") + schemaVersion
					+ (" ordsSchema: ") + ordsSchema + (" runtimeUser: ") + runtimeUser + (" gatewayUser: ") + gatewayUser
					+ (" commonSchema: ") + commonOrdsSchema + (" commonRuntimeUser: ") + commonRuntimeUser
					+ (" apexRelease: ") + apexRelease + (" dbProduct: ") + dbProduct + (" dbVersion: ") + dbVersion
					+ ("dbDomain: ") + dbDomain + ("cdbRoot=") + isRoot + (" runtimeUserProcessType: ")
					+ runtimeUserProcessType + ("gatewayUserProcessType: ") + gatewayUserProcessType + (" isCdbRoot: ")
					+ isCdbRoot + (" apexImagePrefix: ") + apexImagePrefix + (" dbReleaseYear: ") + dbReleaseYearStr);
			// Adds the derived keys to the incoming parameters, including a fixed installer value
			// of "adb" and the root flag under IS_ROOT_KEY.
			ConfigurationMap.Builder adbMap = ConfigurationMap.builder().add(installParams)
					.add("apex.image.prefix", apexImagePrefix).add("apex.release", apexRelease)
					.add("cdb.db.domain", dbDomain)
					.add(IS_ROOT_KEY, isCdbRoot).add("db.name", dbName).add("db.product", dbProduct)
					.add("db.version", dbVersion).add("gateway.user.process.type", gatewayUserProcessType)
					.add("installer", "adb")
					.add("runtime.user.process.type", runtimeUserProcessType)
					.add("schema.version", schemaVersion).add("db.release.year", dbReleaseYearStr);
			return adbMap.build();
		} catch (Exception e) {
			String adminUser = installParams.get("sys.user");
			if (!"ADMIN".equalsIgnoreCase(adminUser)) {
				log.severe(InstallCommandLineMessages.getString("ERR_ADB_ADMIN_PRIV"));
			}
			throw e;
		}
	}

	/**
	 * Generate the AdbSetup builder
	 * 
	 * @param console
	 *            command console
	 * @param log
	 *            log
	 * @return builder
	 * @throws IOException
	 */
	public static Builder builder(CommandConsole console, Log log) throws IOException {
		// Captures the console and log for the instance built later.
		return new Builder(console, log);
	}

	/**
	 * Its constructor is package-private, so code outside the package gets a Builder through
	 * AdbSetup.builder(). Each build() call returns a new AdbSetup sharing the same console and
	 * log.
	 */
	public static class Builder {
		private final CommandConsole console;
		private final Log log;

		Builder(CommandConsole console, Log log) {
			this.console = console;
			this.log = log;
		}

		public AdbSetup build() {
			return new AdbSetup(console, log);
		}
	}
}
