/*
 * Decides whether a repair (validate) run goes ahead on the containers of a database, and on which
 * ones. repairParameters chooses the inherited auto or admin path from the "bequeath-connect"
 * flag, and the getParameters override sends the connection to retrieveRepairParameters. That
 * method checks the database release and collects container info: the CDB containers selected for
 * "validate", or the single non-CDB entry. It then reads each container's schema details and
 * passes them to verifyValidate. The result is the input parameters plus an "installer" value of
 * "skip", "validate" or "cdb.validate". Instances come only from Builder, because the constructor
 * is private.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The repair (validate) setup utility for ORDS 
 *
 */
public class RepairSetup extends CdbPdbInfo {

	private final CommandConsole console;

	/**
	 * requestToContinue treats only this returned text as consent; any other text, or a null
	 * prompt result, counts as a refusal.
	 */
	private static final String CHOICE_CONTINUE = "1";

	private final Log log;

	private RepairSetup(CommandConsole console, Log log) {
		this.console =console;
		this.log = log;
	}

	/**
	 * Get the set of values required for ords repair(validate) primitive, either
	 * by auto repair or by default
	 *
	 * @param installParams
	 *                                    The arguments specified on the command
	 *                                    line
	 * @return The arguments specified on the command line augmented with defaults
	 *         for parameters that were not specified
	 * @throws Exception
	 */
	public SecureConfiguration repairParameters(SecureConfiguration installParams) throws Exception {
		// A missing flag parses as false, so the admin path is the default.
		boolean bequeathConnect = Boolean.parseBoolean(installParams.get("bequeath-connect"));
		if (bequeathConnect) {
			return autoInstallGetParameters(console, log, installParams);
		} else {
			return adminGetParameters(console, installParams, null);
		}
	}

	/**
	 * Retrieve parameters information in a CDB or non-CDB database
	 * 
	 * @param conn  A connection to the database
	 * @param installParams Encapsulates arguments
	 * @return The parameters for the repair operation
	 * @throws Exception
	 */
	@Override
	protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams) throws Exception {
		return retrieveRepairParameters(conn, installParams);
	}

	
	/**
	 * The release check runs before any container query: a version of 10 throws, while 11 or
	 * higher continues. isRoot and sessionUser come from the database info, not from the command
	 * line parameters.
	 */
	protected final SecureConfiguration retrieveRepairParameters(Connection conn, SecureConfiguration installParams) throws Exception {
		SecureConfiguration dbInfo = getDbinfo(conn, installParams);
		int dbVersion = getDBVersion(dbInfo);
		if (dbVersion < 11) {
			throw new InstallerException(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
		} else {
			boolean isCDB = Boolean.parseBoolean(dbInfo.get("key.isCDB"));
			boolean isRoot = Boolean.parseBoolean(dbInfo.get("key.isRoot"));
			String sessionUser = dbInfo.get("container.sessionUser");
			// getting information from the containers
			Map<String, SecureConfiguration> containerInfoMap = isCDB ? getContainersToProcess(conn, installParams, "validate") : getNonCdbInfo(); 
			// An empty or null container map is not an error: it logs a severe message and returns
			// the parameters marked "skip".
			if (!NullOrEmpty.nullOrEmpty(containerInfoMap)) {
				SecureConfiguration pdbOptions = ConfigurationMap.builder()
						.add("pdb.open.asneeded", installParams.get("pdb.open.asneeded"))
						.add("pdb.open.readwrite", installParams.get("pdb.open.readwrite"))
						.build();
				
				// getting schema details from the containers
				Map<String, SecureConfiguration> containers = containersORDSVersion(conn, containerInfoMap, pdbOptions, sessionUser);
				
				// validating to the containers
				SecureConfiguration repairParams = verifyValidate(conn, installParams, containers, isRoot);		
				return repairParams;
			} else {
				log.severe(InstallCommandLineMessages.getString("ERR_CON_LIST_EMPTY_REPAIR"));
				return ConfigurationMap.builder()
						.add(installParams)
						.add("installer", "skip")
						.build();						
			}
		}
	}

	/*
	 * Ask if it is ok to continue.
	 * 
	 * @return true if user wants to continue, false if not.
	 */
	private boolean requestToContinue() throws Exception {
		// Ask whether to proceed with the repair of the containers
		Prompt continuePrompt = Prompt.builder()
				.headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_REPAIR"))
				.addOption(InstallCommandLineMessages.from("PROMPT_CON_REPAIR_YES"))
				.addOption(InstallCommandLineMessages.from("PROMPT_CON_REPAIR_NO")).build();

		// Handle the response.
		TextOrTextSecret promptResult = continuePrompt.prompt(console);
		// A null prompt result gives a null choice, which fails the equals test below and is read
		// as "do not continue".
		String choice = (promptResult != null) ? promptResult.getText() : null;

		if (CHOICE_CONTINUE.equals(choice)) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * Validate the containers in the list of containers
	 * 
	 * @param conn
	 *                The connection to the database
	 * @param installParams
	 *                The installation parameters
	 * @param containers
	 *                The containers to validate
	 * @param isRoot
	 *                Whether the connection is to CDB$ROOT
	 * @return The result of the validate operation performed on the containers
	 * @throws Exception 
	 */
	private SecureConfiguration verifyValidate(Connection conn, SecureConfiguration installParams
			, Map<String, SecureConfiguration> containers, boolean isRoot) throws Exception {
		// Each container falls into one of four outcomes: an error, an application container, a
		// skipped root, or a container to validate. Any error at all turns the whole result into
		// "skip", even when other containers matched.
		StringBuilder errMsg = new StringBuilder();
		StringBuilder validateMsg = new StringBuilder();
		StringBuilder conInfo = new StringBuilder();
		List<String> appContainers = new ArrayList<>();
		boolean isLocalProxyUser = Boolean.parseBoolean(installParams.get("local.proxy.user"));
		String productVersion = installParams.get("product.version");
		// These hold the values of the last container the loop read, even one it then skipped.
		// Later steps use them for the PDB check, "schema.version" and "db.name".
		String name = null;
		String dbType = null;
		String schemaVersion = null;
		String installStatus = null;
		String msg = null;
		ConfigurationMap.Builder conMap = ConfigurationMap.builder().add(installParams);
		
		for (String containerName : containers.keySet()) {
			SecureConfiguration values = containers.get(containerName);
			
			String mode = values.get("container.mode");
			String restricted = values.get("container.restricted");
			String conErrorMsg = values.get("container.error.msg");
			// Picks the root or PDB template; per-container messages are wrapped in it only when
			// the container mode is known.
			String conKey = "CDB$ROOT".equals(containerName) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
			
			name = containerName;
			dbType = values.get("container.db.type");
			schemaVersion = values.get("container.schema.version");
			installStatus = values.get("container.install.type");
			log.fine("verifyValidate(), conName=" + containerName + " schemaVersion=" + schemaVersion + " installStatus=" + installStatus + " isRoot=" + isRoot);
			
			// A container that already carries an error message is reported as is and gets no
			// version checks.
			if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
				errMsg.append(conErrorMsg).append("\n");
				continue;
			}
			
			if (isApplicationContainer(values)) {
				appContainers.add(containerName);
				continue;
			}
			// A root whose status is COMMON_USER or NONE is left out quietly; it is neither
			// validated nor reported as an error.
			if ("CDB$ROOT".equals(containerName)
					&& ("COMMON_USER".equals(installStatus) || "NONE".equals(installStatus))) {
				continue;
			}
			// A match appends a "|"-separated entry, so two matching containers give
			// "entry1|entry2" in conInfo. The per-container mode line is built only when connected
			// to root.
			if (sameVersionJuilianDay(productVersion, schemaVersion)) {
				if (conInfo.length() > 0){
					conInfo.append("|");
				}
				conInfo.append(formatContainerInfo(containerName, "validate", schemaVersion));
				
				if (isRoot) {
					validateMsg.append(getContainerMsg("CON_VALIDATE", containerName, schemaVersion)).append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
				}
			} else {
				// These branches are tried in order and each adds an error. A mismatch that fits
				// none of them adds nothing, and the container is simply left out.
				if (this.isInstall(schemaVersion, installStatus)) {
					msg = SetupMessages.getString("CON_ORDS_NOT_EXIST");
					if (!NullOrEmpty.nullOrEmpty(mode)) {
						msg = SetupMessages.format(conKey, containerName, msg);
					}
					errMsg.append(msg).append("\n");		
				} else if (isUpgrade(schemaVersion, productVersion)) {
					msg = SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion);
					if (!NullOrEmpty.nullOrEmpty(mode)) {
						msg = SetupMessages.format(conKey, containerName, msg);
					}
					errMsg.append(msg).append("\n");
				} else if (isInvalidProductVersion(schemaVersion, productVersion)) {
					msg = SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion);
					if (!NullOrEmpty.nullOrEmpty(mode)) {
						msg = SetupMessages.format(conKey, containerName, msg);
					}
					errMsg.append(msg).append("\n");				
				}
			}
		}
		
		// Under root the log also names the PDBs that would have been validated, ahead of the CDB
		// error text. Otherwise only the plain repair error is logged.
		if (errMsg.length() > 0) {
			conMap.add("installer", "skip");
			if (isRoot) {
				String verMsg = conInfo.length() > 0 ? verifyPdbSchemaVersionMsg(conInfo.toString()) : null;
				String errPdb = SetupMessages.format("ERR_REPAIR_CDB", errMsg.toString());
				String fullMsg = verMsg != null ? verMsg + errPdb : errPdb;
				log.info(fullMsg);
			} else {
				log.info(SetupMessages.format("ERR_REPAIR", errMsg.toString()));
			}
			return conMap.build();
		} else {
			if (conInfo.length() > 0) {
				log.fine("conInfo :" + conInfo.toString());
				// This applies only to a single non-root PDB whose schema status is
				// commonUser.commonSchema. If the check itself fails, the failure is logged at
				// fine and validation goes on.
				if (!isRoot && dbType.equals("PDB") && "commonUser.commonSchema".equals(installStatus)) {
					try {
						// check whether ORDS in CDB$ROOT allows validating this PDB
						if (!allowToProcessORDSInPDB(conn, name, productVersion, "validate")) {
							conMap.add("installer", "skip");
							log.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS_VALIDATE", name));
							return conMap.build();
						}
					} catch (Exception e) {
						log.fine(SetupMessages.format("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
					}
				}
				
				 Translatable validateDesc = isRoot ?
						 SetupMessages.from("CDB_VALIDATE_COMMON_OBJS", validateMsg.toString()) : SetupMessages.from("VALIDATE_MSG");
				 
				 // With a local proxy user, root gets a different description of the common
				 // objects to validate.
				 if (isRoot) {
					 String msgKey = isLocalProxyUser ? "CDB_VALIDATE_COMMON_OBJS2" : "CDB_VALIDATE_COMMON_OBJS";
					 console.println(SetupMessages.from(msgKey, validateMsg.toString()));
				 } else {
					 console.println(SetupMessages.from("VALIDATE_MSG"));		 
				 }
			
				// Application containers are reported whether or not the user later agrees to
				// continue.
				checkAppContainers(appContainers, "validate");
				
				// Request confirmation from the user to process the containers
				boolean validate = true;
				// The user is asked only when connected to root in interactive mode; otherwise
				// validation proceeds without a prompt.
				if (isRoot && InstallUtils.isInteractiveMode(installParams)) {
					validate = requestToContinue();
				}
				
				if (validate) {
					conMap.add("containers.info", conInfo.toString());
					// Root runs a CDB-wide validate with an empty schema version. A PDB or non-CDB
					// passes the schema version and name recorded from the last container.
					if (isRoot) {
						conMap.add("installer", "cdb.validate");	
						conMap.add("schema.version", "");					
					} else {
						conMap.add("installer", "validate");
						conMap.add("schema.version", schemaVersion);
						conMap.add("db.name", name);						
					}
				} else {
					conMap.add("installer", "skip");
				}
			} else {
				// No container matched the product version and none had an error, so application
				// containers are still reported and the run is skipped.
				checkAppContainers(appContainers, "validate");
				conMap.add("installer", "skip");
			}
		}
		return conMap.build();
	}
	
	
	/**
	 * Returns null when the list holds no PDB names, so the caller logs only the error text.
	 */
	private String verifyPdbSchemaVersionMsg(String containersStr) {
		if (containersStr != null) {
			String conNames = getValidContainers(containersStr);
			if (conNames != null) {
				return SetupMessages.format("INFO_REPAIR_CHECK_SCHEMA_VER", conNames);
			}
		}
		return null;
	}
	
	
	/**
	 * Splits entries on "|" and takes the text before the first "^" as the name. For example,
	 * "CDB$ROOT^a|PDB1^b|PDB2^c" gives "PDB1, PDB2", while a list with only the root gives null.
	 */
	private String getValidContainers(String containersStr) {
		log.fine("containersStr: " + containersStr);
		StringBuilder conNames = new StringBuilder();
		if (!NullOrEmpty.nullOrEmpty(containersStr)) {
			final String conSeparator = "\\^";
			final String conDelimiter = "\\|";
			String[] containerLst = containersStr.split(conDelimiter);
			for (String container : containerLst) {
				String[] info = container.split(conSeparator);
				String name = info[0];
				// Exclude CDB$ROOT from the list of PDB names
				if (!"CDB$ROOT".equalsIgnoreCase(name)) {
					if (conNames.length() == 0) {
						conNames.append(name);
					} else {
						conNames.append(", ").append(name);
					}
				}					
			}
		}
		if (conNames.length() > 0) {
			return conNames.toString();
		}
		return null;
	}

	/**
	 * Each call gives a new Builder; the console and log it holds are passed unchanged to every
	 * RepairSetup it builds.
	 */
	public static Builder builder(CommandConsole console, Log log) throws IOException {
		return new Builder(console, log);
	}

	public static class Builder {
		private final CommandConsole console;
		private final Log log;

		Builder(CommandConsole console, Log log) {
			this.console = console;
			this.log = log;
		}

		public RepairSetup build() {
			return new RepairSetup(console, log);
		}
	}
}
