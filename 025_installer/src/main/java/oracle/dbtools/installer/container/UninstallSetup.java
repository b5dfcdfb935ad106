/*
 * Works out the settings for removing ORDS from a database. uninstallParameters picks a connection
 * route from the bequeath-connect flag, and the getParameters override, given an open connection,
 * reads database and container details, checks the release and collects the ORDS version of each
 * container. verifyUninstall then joins those containers into a containers.info list and shows the
 * user which containers and schemas are affected. It may ask for confirmation or demand the force
 * option. The result is the install parameters plus an installer value of cdb.uninstall, uninstall
 * or skip, where skip means nothing is removed.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

public class UninstallSetup extends CdbPdbInfo {
	private final CommandConsole console;
	private final Log log;
	/**
	 * Option number the prompt returns for the continue answer; any other choice, including the
	 * default "2", stops the uninstall.
	 */
	private static final String CHOICE_CONTINUE ="1";
	private static final String NEW_LINE = "\n";
	
	private UninstallSetup(CommandConsole console, Log log) {
		this.console = console;
		this.log = log;
	}

	public SecureConfiguration uninstallParameters(SecureConfiguration installParams) throws Exception {
		// parseBoolean gives false for a missing key, so without bequeath-connect the admin route
		// is taken.
		boolean bequeathConnect = Boolean.parseBoolean(installParams.get("bequeath-connect"));
		if (bequeathConnect) {

			return autoInstallGetParameters(console, log, installParams);
		} else {

			return adminGetParameters(console, installParams,null);
		}
	}
	
	/**
	 * Hook from CdbPdbInfo that receives the open connection and hands it straight to
	 * retrieveContainersToUninstall.
	 */
	@Override
	protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams)
			throws Exception {
		return retrieveContainersToUninstall(conn,installParams);
	}
	private SecureConfiguration retrieveContainersToUninstall(Connection conn, SecureConfiguration installParams) throws Exception {
	    
		SecureConfiguration dbInfo = getDbinfo(conn,installParams);

		int dbVersion=getDBVersion(dbInfo);
		// Releases below 11 are rejected before any container query runs.
		if(dbVersion < 11) {
			throw new InstallerException(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
		}
		boolean isCDB = Boolean.valueOf(dbInfo.get("key.isCDB"));
		boolean isRoot = Boolean.valueOf(dbInfo.get("key.isRoot"));
        String sessionUser = dbInfo.get("container.sessionUser");
		
		// In a CDB the containers come from getContainersToProcess with the uninstall action;
		// otherwise getNonCdbInfo supplies the map.
		Map<String, SecureConfiguration> containerInfoMap = isCDB ? getContainersToProcess(conn, installParams,"uninstall") : getNonCdbInfo();
		
		if(!NullOrEmpty.nullOrEmpty(containerInfoMap)) {
			Map<String,SecureConfiguration> containers=null;
			try {
				SecureConfiguration pdbOptions= ConfigurationMap.builder()
						.add("pdb.open.asneeded",installParams.get("pdb.open.asneeded"))
						.add("pdb.open.readwrite",installParams.get("pdb.open.readwrite"))
						.build();
				containers = containersORDSVersion(conn, containerInfoMap,pdbOptions,sessionUser);				
			} catch(SQLException se) {
				
				// Walks the chained SQLExceptions because error 4045 may sit behind another error.
				// Only 4045 is logged and swallowed; containers is then left empty and passed to
				// verifyUninstall, which skips the uninstall.
				int errCode = 0;
				// Scan the sqlException
				SQLException sqlEx = se;
				while(sqlEx != null) {
				    // Get the error code
				    errCode = sqlEx.getErrorCode();
				    if(errCode == 4045) {
				        break;
				    }
				    sqlEx = sqlEx.getNextException();
				}
				
				// If the chain ends without 4045, errCode holds the last exception's code and the
				// outer exception se is rethrown, not the one last inspected.
				if(errCode == 4045) {
				    log.fine(se.getLocalizedMessage());
				    containers = Collections.emptyMap();
				} else {
				    // Any other error is passed on to the caller
				    throw se;
				}
			}
			SecureConfiguration uninstallParams = verifyUninstall(conn, installParams,containers,isRoot);
			return uninstallParams;
		} else {
			// A null or empty container map is only logged, not thrown, so the run goes on with
			// installer=skip.
			log.severe(InstallCommandLineMessages.getString("ERR_CON_LIST_EMPTY_UNINSTALL"));
		}
		return ConfigurationMap.builder().add(installParams).add("installer","skip").build();
		
	}
	
	private String getContainerUninstallMsg(String msgKey, String name, String schemaVer) {
		
		return getContainerMsg(msgKey,name,schemaVer);
	}
	
	/**
	 * Switches the session to CDB$ROOT to count the two ORDS users there, then switches back to
	 * pdbName in finally, even if the query throws, so the caller's session is left in the PDB. It
	 * returns true when at least one of the two users exists in the root.
	 */
	private boolean isOrdsInstalledRootContainer(Connection conn, String pdbName) throws Exception {
		int totalUsers = 0;
		try (Statement alterStmt = conn.createStatement();
				Statement userStmt = conn.createStatement()) {
			alterStmt.executeUpdate("alter session set container = CDB$ROOT");
			
			try (ResultSet rs = userStmt.executeQuery(
					"select count(*) from all_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')")) {
				if(rs.next()) {
					totalUsers = rs.getInt(1);
				} else {
					throw new InstallerException("Error cannot get the total count of ords users.");
				}
			}
		} finally {
			try (Statement revertContainer = conn.createStatement()) {
				// Revert back the session to pdbName
				revertContainer.executeUpdate("alter session set container = " + InstallUtils.enquote(pdbName));
			}
		}
		return totalUsers > 0;
	}
	
	private boolean requestToContinue() throws Exception {
		boolean continueProcess;
		Prompt continuePrompt = Prompt.builder()
	    		.headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL"))
	    		.addOption(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL_YES")).addOption(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL_NO"))
	    		.build();
		// Passes "2" as the default answer; a null result or any text other than "1" yields false.
		TextOrTextSecret tempChoice = continuePrompt.prompt(console,"2");
		String choice = tempChoice != null ? tempChoice.getText() : null;
		if(CHOICE_CONTINUE.equals(choice)) {
			continueProcess = true;
		} else {
			continueProcess = false;
		}
		return continueProcess;
	}
	
	/**
	 * Application containers are only collected and passed to checkAppContainers; every other
	 * container goes into containers.info and into the messages shown to the user.
	 */
	private SecureConfiguration verifyUninstall(Connection conn, SecureConfiguration installParams, Map<String, SecureConfiguration> containers, boolean isRoot) throws Exception {

		StringBuilder errMsg = new StringBuilder();
		StringBuilder uninstallMsg = new StringBuilder();
		StringBuilder conInfo = new StringBuilder();
		StringBuilder listSchemasInfo = new StringBuilder();
		List<String> appContainers = new ArrayList<String>();
		boolean forceOptionExist = Boolean.parseBoolean(installParams.get("force"));
		boolean isLocalProxyUser = Boolean.parseBoolean(installParams.get("local.proxy.user"));
		// dbType and name are overwritten on each pass, so after the loop they hold the last
		// container's values, which the non-root branch reads.
		String dbType = null;
		String name = null;
		int totalSchemas = 0;

		ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);
		for(String containerName:containers.keySet()) {
			SecureConfiguration values = containers.get(containerName);
			String mode = values.get("container.mode");
			String restricted = values.get("container.restricted");
			String version = values.get("container.schema.version");
			String conErrorMsg = values.get("container.error.msg");
			dbType = values.get("container.db.type");
			name = containerName;
			if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
				errMsg.append(conErrorMsg).append(NEW_LINE);
			}
			if(isApplicationContainer(values)) {
				appContainers.add(containerName);	
			} else {

				// Entries are joined with '|', so two containers give "infoA|infoB".
				if( conInfo.length() > 0) {
					conInfo.append("|");
				}
				conInfo.append(formatContainerInfo(containerName, "uninstall", version));
				
				if(isRoot) {
					// Following is the message displayed to the end user
					uninstallMsg.append(getContainerUninstallMsg("CON_UNINSTALL", containerName, version)).append(" ").append(getContainerModeMsg(mode, restricted)).append(NEW_LINE);
				}
				
				// With force, schema counts are not gathered, so totalSchemas stays 0 and no
				// listing, prompt or force error follows.
				if(!forceOptionExist) {
					try {
						// A missing or non-numeric count makes parseInt throw
						// NumberFormatException, which is swallowed, so that container adds
						// nothing to totalSchemas.
						int total = Integer.parseInt(values.get("container.count.schemas"));
						if( total > 0) {
							String schemaInfo = buildSchemalist(values);
							if(!NullOrEmpty.nullOrEmpty(schemaInfo)) {
								listSchemasInfo.append(schemaInfo);
							}
							totalSchemas+=total;
						}
					} catch(NumberFormatException e) {
						// ignore
					}
				}
			}

		}
		
		// conInfo is empty when every container was an application container or the map was empty,
		// as after error 4045; the else branch then sets installer=skip.
		if(conInfo.length() > 0) {
			
			log.fine("conInfo :" + conInfo.toString());
			boolean uninstall = true;
			if(isRoot) {
    			String msgKey = isLocalProxyUser ? "CDB_UNINSTALL_COMMON_OBJS2" : "CDB_UNINSTALL_COMMON_OBJS";
				this.console.println(SetupMessages.from(msgKey, new Object[] { uninstallMsg.toString() }));
			}
			
			checkAppContainers(appContainers,"uninstall");
			if(!forceOptionExist && totalSchemas > 0) {
				// List the schemas and allow the option to exit
				if(listSchemasInfo.length() > 1) {
					// The listing is printed only when buildSchemalist produced text, with a
					// newline in front to separate it from earlier output.
					listSchemasInfo.insert(0, NEW_LINE);
					Translatable info = Translatables.notTranslatable(listSchemasInfo.toString());
					this.console.println(info);
				}

				// Interactive runs ask the user. Non-interactive runs with schemas present and no
				// force stop with an error carrying the schema total, for example 3.
				if(InstallUtils.isInteractiveMode(installParams)) {
					uninstall = requestToContinue();
				} else if(!forceOptionExist && totalSchemas > 0) {
					String totalStr = String.valueOf(totalSchemas);
					throw new InstallerException(InstallCommandLineMessages.format("ERR_UNINSTALL_FORCE_REQUIRED", totalStr));
				}
			}
			if(uninstall) {
				conMap.add("containers.info",conInfo.toString());
				conMap.add("schema.version","");
			
				// A root session uninstalls the listed containers as cdb.uninstall; otherwise
				// db.name carries the container name kept from the loop.
				if(isRoot) {
				    conMap.add("installer", "cdb.uninstall");
				} else {
				    conMap.add("installer", "uninstall");
				    conMap.add("db.name", name);
				    // For a PDB, an ORDS install found in CDB$ROOT adds cdb.install and
				    // use.oraclescript.param; any failure of that check is logged at fine level
				    // and the two flags are simply left out.
				    if(dbType.equals("PDB")) {
				        try { 
				            if(isOrdsInstalledRootContainer(conn, name)) {
				                conMap.add("cdb.install", "true");
				                conMap.add("use.oraclescript.param", "true");
				            }
				        } catch(Exception e) {
				            log.fine(SetupMessages.format("ERR_CHECK_ORDS_CDBROOT",e.getLocalizedMessage()));
				        }
				    } 
				}
			} else {
				conMap.add("installer","skip");	
			}

		} else {
			checkAppContainers(appContainers,"uninstall");
			conMap.add("installer","skip");
		}
		
			
		return conMap.build();
	}

	
	/**
	 * Builds a header, a count line and one indented line per name split on '|'. The regex escape
	 * is needed because split takes a pattern. For "A|B" with count 2, the plural message key is
	 * used and lines "  A" and "  B" follow.
	 */
	private String buildSchemalist(SecureConfiguration values) {
		StringBuilder sb = new StringBuilder();
		String listSchemas = values.get("container.list.schemas");
		if(!NullOrEmpty.nullOrEmpty(listSchemas)) {
			String conDelimiter = "\\|";
			String[] containerLst = listSchemas.split(conDelimiter);
			if(containerLst != null && containerLst.length > 0 ) {
				String conName = values.get("key.conName");
				String conHeader = InstallCommandLineMessages.format("CONTAINER_HDR",conName);
				String schemaMsgKey = (containerLst.length == 1) ? "CONTAINER_ORDS_SCHEMA" : "CONTAINER_ORDS_SCHEMAS";
				String schemaTotalInfo = InstallCommandLineMessages.format(schemaMsgKey,values.get("container.count.schemas"));
				
				sb.append(conHeader).append(NEW_LINE);
				sb.append(schemaTotalInfo).append(NEW_LINE);
				
				for(String name:containerLst) {
					sb.append("  ").append(name).append(NEW_LINE);
				}
				
				// The count was already parsed by the caller before this runs. A count of 14
				// appends a "..." line, since more than 10 means not every schema was listed.
				int total = Integer.parseInt(values.get("container.count.schemas"));
				// If total is more than 10 then we just have more schemas and not listed; so append "..."
				if(total > 10) {
					sb.append("  ").append("...").append(NEW_LINE);
				}
				
			}
		}
		return sb.toString();
	}

	public static Builder builder(CommandConsole console,Log log) throws IOException{
		return new Builder(console,log);
	}

	/**
	 * The only way to create an instance, because the constructor is private; it just carries the
	 * console and log through.
	 */
	public static class Builder{
		private final CommandConsole console;
		private final Log log;
		Builder(CommandConsole console, Log log){
			this.console=console;
			this.log=log;
		}
		public UninstallSetup build(){
			return new UninstallSetup(console,log);
		}
	}

}
