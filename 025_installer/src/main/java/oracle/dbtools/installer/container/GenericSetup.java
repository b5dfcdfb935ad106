package oracle.dbtools.installer.container;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Base setup class for installing, repairing and uninstalling a schema in the containers of a database.
 * 
 *
 */
public abstract class GenericSetup extends CdbPdbInfo {
	
	private final CommandConsole console;
	private final boolean enableCDBRoot;
	private final InstallType installType;
	public final Log log;
	
	
	protected GenericSetup(CommandConsole console, Log log, InstallType installType, boolean enableRootHandling) {
		this.console = console;
		this.log = log;
		this.installType = installType;
		this.enableCDBRoot = enableRootHandling;
	}


	public SecureConfiguration processParameters(SecureConfiguration installParams) throws InstallerException {
		try {
			boolean bequeathConnect = Boolean.parseBoolean(installParams.get("bequeath-connect"));
			if (bequeathConnect) {
				return autoInstallGetParameters(console, log, installParams);
			} else {
				return adminGetParameters(console, installParams, null);
			}
		} catch (Exception e) {
			// InstallerException passes through unchanged; any other exception is wrapped so
			// callers see a single exception type.
			if (e instanceof InstallerException) {
				throw (InstallerException)e;
			}
			throw new InstallerException(e);
		}
	}

	
	@Override
	protected SecureConfiguration getParameters(Connection conn, SecureConfiguration installParams) throws Exception {
		// A CDB$ROOT connection is rejected unless root handling was enabled in the builder; any
		// other container goes straight through.
		boolean isRoot = Boolean.parseBoolean(installParams.get("key.isRoot"));
		if (isRoot) {
			if (enableCDBRoot) {
				return retrieveParameters(conn, installParams);
			} else {
				throw new InstallerException("The container is CDB$ROOT and is not allowed for installation.");
			}
		} else {
			return retrieveParameters(conn, installParams);
		}		
	}

	
	/**
	 * Retrieve the db information, container information and schema information
	 * 
	 * @param conn A connection to the database
	 * @param installParams  The configuration that contains the installation parameters
	 * @return The configuration with the db information, the container information and the schema information
	 * @throws InstallerException
	 */
	protected SecureConfiguration retrieveParameters(Connection conn, SecureConfiguration installParams) throws InstallerException {
		try {
			SecureConfiguration dbInfo = getDbinfo(conn, installParams);
			int dbVersion = getDBVersion(dbInfo);
			// Releases below 11 are rejected before any container is read.
			if (dbVersion < 11) {
				throw new InstallerException(SetupMessages.format("ERR_GENERIC_INVALID_DB_RELEASE", installParams.get("product.name")));
			}
			boolean isCDB = Boolean.parseBoolean(dbInfo.get("key.isCDB"));
			
			// getting information from the containers
			Map<String, SecureConfiguration> containerInfoMap = isCDB ? getContainersToProcess(conn, installParams, containerProcessType()) : getNonCdbInfo();
			
			// An empty or null container list is not an error: the result carries installer=skip
			// so the caller does nothing.
			if (!NullOrEmpty.nullOrEmpty(containerInfoMap)) {
				SecureConfiguration pdbOptions = ConfigurationMap.builder()
						.add("pdb.open.asneeded", installParams.get("pdb.open.asneeded"))
						.add("pdb.open.readwrite", installParams.get("pdb.open.readwrite"))
						.build();
				String schemaName = installParams.get("schema.name");
				// getting schema details from the containers
				Map<String, SecureConfiguration> containers = containersSchemaVersion(conn, containerInfoMap, pdbOptions, schemaName);
				// key.isRoot from the database overrides any value of the same key in
				// installParams because it is added afterwards.
				SecureConfiguration reqParams = ConfigurationMap.builder()
						.add(installParams)
						.add("key.isRoot", dbInfo.get("key.isRoot"))
						.build();
				// processing the containers according to the install type
				SecureConfiguration schemaParams = schemaDetailParameters(conn, reqParams, containers);
				return schemaParams;
			} else {
				log.severe(InstallCommandLineMessages.getString("ERR_CON_LIST_EMPTY_INSTALL"));
				return ConfigurationMap.builder()
						.add(installParams)
						.add("installer", "skip")
						.build();						
			}
		} catch (Exception e) {
			if (e instanceof InstallerException) {
				throw (InstallerException)e;
			} else {
				throw new InstallerException(e);
			}			
		}
	}
	
	
	/**
	 * Retrieve the schema information from containers in the list of container info
	 * 
	 * @param conn  A connection to the database
	 * @param containers  The list of container information
	 * @param pdbOptions  The options for opening closed PDBs (open as needed, PDBs to open read write)
	 * @param schemaName   The schema name
	 * @return  The list of container information
	 * @throws InstallerException
	 */
	protected Map<String, SecureConfiguration> containersSchemaVersion(Connection conn
			, Map<String, SecureConfiguration> containers
			, SecureConfiguration pdbOptions
			, String schemaName) throws InstallerException {
		boolean pdbOpenAsNeeded = Boolean.parseBoolean(pdbOptions.get("pdb.open.asneeded"));
		Set<String> pdbsOpenReadWrite = getPdbsOpenReadWrite(pdbOptions.get("pdb.open.readwrite"));
		// The session has to switch containers only when more than one container is processed;
		// with a single container the connection is assumed to be in it already, so alterStmt
		// stays null and every use below is guarded by this flag.
		boolean useAlterStmt = containers.size() > 1;
		Console regConsole = Console.instance();
		if (regConsole != null) {
			regConsole.format("%n%s", SetupMessages.getString("RETRIEVE_INFO"));
		}		
		ImmutableMap.Builder<String, SecureConfiguration> processContainers = Immutables.maps().builder();
		
		try (
			// create alter statement for switching container
			Statement alterStmt = useAlterStmt ? conn.createStatement() : null;
			// create sql statement to get schema details
			CallableStatement callStmt = conn.prepareCall(getSql(schemaName));
		) {
			// Per container: skip null entries and application containers, skip MOUNTED PDBs
			// unless opening is allowed, switch into the container, run the schema query, then
			// close any PDB that was opened here.
			for (String containerName : containers.keySet()) {
				if (regConsole != null) {
					regConsole.format(".");
				}
				
				ConfigurationMap.Builder values = ConfigurationMap.builder();
				SecureConfiguration params = containers.get(containerName);
				if (params == null) {
					continue;
				} else {
					if (isApplicationContainer(params)) {
						continue;
					}
				}
				
				values.add(params);
				String mode = params.get("container.mode");
				
				// A MOUNTED PDB is opened only when pdb.open.asneeded is true or its upper-cased
				// name is listed in pdb.open.readwrite; a missing mode never counts as closed.
				boolean processClosedPdb = !NullOrEmpty.nullOrEmpty(mode)
											&& mode.equals("MOUNTED")
											&& (pdbOpenAsNeeded
													||pdbsOpenReadWrite.contains(containerName.toUpperCase()));
				if (!NullOrEmpty.nullOrEmpty(mode) && (mode.equals("MOUNTED")) && !processClosedPdb) { 
					continue;
				}
				
				// Opening a PDB must be issued from CDB$ROOT, so the session returns there before
				// the open and only then switches into the PDB.
				if (useAlterStmt && processClosedPdb) {
					alterStmt.executeUpdate("alter session set container = CDB$ROOT");
					alterStmt.executeUpdate("alter pluggable database " 
							+ InstallUtils.enquote(containerName) 
							+ " open read write restricted force instances=all");
				}
				
				if (useAlterStmt) {
					alterStmt.executeUpdate("alter session set container = " + InstallUtils.enquote(containerName));
				}
				
				SecureConfiguration results = handleCallableStmt(callStmt);
				values.add(results);
				// The entry is recorded before the PDB is closed again, so a failure during close
				// still throws and loses the whole map rather than leaving a partial result.
				processContainers.add(containerName, values.build());
								
				// A PDB opened only for this query is closed again so its state ends as it
				// started.
				if (useAlterStmt && processClosedPdb) {
					alterStmt.executeUpdate("alter session set container = CDB$ROOT");
					alterStmt.executeUpdate("alter pluggable database " 
							+ InstallUtils.enquote(containerName) + " close force instances=all");
				}
			}
			
			// Leaves the session in CDB$ROOT, whichever container was processed last, so later
			// steps on this connection start from root.
			if (useAlterStmt) {
				alterStmt.executeUpdate("alter session set container = CDB$ROOT");
			}	
			
			if (regConsole != null) {
				regConsole.format("%n");
			}
		} catch (SQLException e) {			
			throw new InstallerException(e);
		}
		
		return processContainers.build();
	}

	
	/**
	 * Get the sql statement that retrieves the schema details of a container
	 * 
	 * @param schemaName     The schema name
	 * @return  The sql script
	 */
	protected abstract String getSql(String schemaName);
	
	
	/**
	 * Execute the sql statement
	 * 
	 * @param callStmt  A callable statement to begin execution
	 * @return  The generated key/value pairs
	 */
	protected abstract SecureConfiguration handleCallableStmt(CallableStatement callStmt);


	/**
	 * Get the parameters used for installing/upgrading/uninstalling to the containers in the list of containers
	 * 
	 * @param conn A connection to the database
	 * @param installParams   The configuration with all the installation parameters	
	 * @param containers The containers to have the operation performed on
	 * @return The result of the operation performed on the containers
	 * @throws InstallerException
	 */
	protected SecureConfiguration schemaDetailParameters(Connection conn, SecureConfiguration installParams, Map<String, SecureConfiguration> containers) throws InstallerException {
		// Any install type other than these three is rejected here, while containerProcessType
		// falls back to cdb.upgrade for it.
		if (installType == InstallType.INSTALL) {
			return GenericInstallSetup
					.builder(console, log)
					.build()
					.installOrUpgrade(conn, installParams, containers);
		} else if (installType == InstallType.INSTALL_REPAIR) {
			return repair(conn, installParams, containers);
		} else if (installType == InstallType.UNINSTALL) {
			return uninstall(conn, installParams, containers);
		} else {
			throw new InstallerException("Bad InstallType.  The value is " + installType);
		}
	}


	/**
	 * Returns null; subclasses that support repair must override.
	 */
	protected SecureConfiguration repair(Connection conn, SecureConfiguration installParams, Map<String, SecureConfiguration> containers) {
		return null;
	}
	
	
	/**
	 * Returns null; subclasses that support uninstall must override.
	 */
	protected SecureConfiguration uninstall(Connection conn, SecureConfiguration installParams, Map<String, SecureConfiguration> containers) {
		return null;
	}

	
	/**
	 * Maps the install type to the container selection mode passed to getContainersToProcess.
	 */
	private String containerProcessType() {
		if (installType == InstallType.INSTALL) {
			return "cdb.upgrade";
		} else if (installType == InstallType.INSTALL_REPAIR) {
			return "validate";
		} else if (installType == InstallType.UNINSTALL) {
			return "uninstall";
		} else {
			return "cdb.upgrade";
		}
	}

	/**
	 * T is the concrete builder type so that the chained setters return it; the casts are
	 * unchecked.
	 */
	@SuppressWarnings("rawtypes")
	public static abstract class Builder<T extends Builder, C> {
		protected final CommandConsole console;
		protected final Log log;
		protected boolean enableCDBRoot;
		protected InstallType installType;
		protected Builder(CommandConsole console, Log log) {
			this.console = console;
			this.log = log;
		}
		public T installType(InstallType installType) {
			this.installType = installType;
			return (T)this;
		}
		
		/**
		 * When using pdbs, will we allow CDB root?
		 * @param enableCDBRoot Whether we are OK with the user trying to operate top-level (CDB$ROOT) of a CDB.
		 * @return the typed builder
		 */
		public T enableCDBRoot(boolean enableCDBRoot) {
			this.enableCDBRoot = enableCDBRoot;
			return (T)this;			
		}
		
		public abstract C build();
	}
}
