/*
 * Runs one installer process over a single connection. It opens the connection and a log stream,
 * writes a header, disables the PDB lockdown profile, and dispatches on the process type to the
 * inherited install, upgrade, uninstall, repair, gateway and ADB routines. It then optionally
 * changes a password and re-enables lockdown. After an install or upgrade, configureGateway
 * applies the gateway entries parsed from gateway.info that match this database's name. Any
 * exception is logged as severe and rethrown unchanged.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Runs the installer's install, upgrade, uninstall, validate, gateway and autonomous database
 * processes on a database that is not a container database, or on the one PDB the connection is
 * to.
 */
public class InstallerPDB extends InstallerBase {

    InstallerPDB(Log log, String processType, String logFolder, boolean skipDisableLockdown) throws IOException {
        super(log, processType, logFolder, skipDisableLockdown);
    }

    /**
     * Reads the process type from "installer" and the database name from "db.name", then runs the
     * process on one connection, followed by the password change when one is asked for. The PDB
     * lockdown profile is disabled for the run and enabled again afterwards.
     */
    public void processNonCDB(SecureConfiguration params) throws Exception {
        // db.name is the container name used for lockdown and for filtering gateway entries;
        // db.version goes to the header, the lockdown calls and the gateway calls.
        final String processType = params.get("installer");
        final String conName = params.get("db.name");
        final String dbVersion = params.get("db.version");
        try {
            // The log stream targets the log file when one is set, and otherwise the console. On
            // exit the stream is closed, which flushes it, before the connection is closed.
            try (Connection conn = getConnection(params);
                    BufferedOutputStream bos = installerLog.getLogFile() != null
                            ? installerLog.outputToFile(installerLog.getLogFile())
                            : installerLog.outputToConsole()) {
                installerLog.logHeader(bos, processType, params.get("schema.version"), params.get("db.product"), dbVersion);
                // The result is handed to checkEnablePdbLockDown in the finally block, so the
                // enabling step runs even when the process or the password change throws.
                final SecureConfiguration lockdownMap = checkDisablePdbLockDown(conn, conName, dbVersion, processType);
                try {
                    // A null or empty process type skips the switch, and an unknown one falls to
                    // the default, leaving only the optional password change to run.
                    if (!NullOrEmpty.nullOrEmpty(processType)) {
                        switch (processType) {
                        case "install":
                            install(params, conn, conName, false, bos);
                            configureGateway(params, conn, conName, bos);
                            break;
                        case "upgrade":
                            upgrade(params, conn, params.get("schema.version"), conName,
                                    Boolean.parseBoolean(params.get("cdb.install")), bos);
                            configureGateway(params, conn, conName, bos);
                            break;
                        case "uninstall":
                            uninstall(checkUninstallParams(params), conn, conName, bos);
                            break;
                        case "validate":
                            repair(params, conn, params.get("schema.version"), conName, bos);
                            break;
                        case "configure.gateway":
                            // Here the gateway user comes directly from gateway.user, while
                            // configureGateway takes it from each gateway.info entry.
                            configurePlSqlGateway(conn, conName,
                                    getPlSqlConfigureParams(params, params.get("gateway.user"), processType), bos, dbVersion);
                            break;
                        case "remove.gateway":
                            removeConfiguredPlSqlGateway(conn, conName,
                                    getPlSqlConfigureParams(params, params.get("gateway.user"), processType), bos, dbVersion);
                            break;
                        case "adb":
                            adbUsers(params, conn, bos);
                            break;
                        default:
                            break;
                        }
                    }
                    if (isChangePassword(params)) {
                        changePassword(params, conn, conName, bos);
                    }
                } finally {
                    checkEnablePdbLockDown(conn, conName, lockdownMap, processType);
                }
                // The install commands and the log file notice are only written when logging to a
                // file.
                if (installerLog.getLogFile() != null) {
                    installerLog.addInstallCommands(bos, params);
                    installerLog.log(InstallerMessages.format("LOG_FILE_CREATED", installerLog.getLogFile().getAbsolutePath()));
                }
            }
            // Reached only when nothing above threw, after the log stream has been closed.
            installerLog.checkLogForWarnings();
        } catch (Exception e) {
            installerLog.log().severe(e.getMessage());
            throw e;
        }
    }

    /**
     * Configures or removes the PL/SQL gateway user that gateway.info names for this database.
     */
    private void configureGateway(SecureConfiguration params, Connection conn, String conName, BufferedOutputStream bos)
            throws Exception {
        final Map<String, String[]> gatewayInfo = getGatwayInfo(params.get("gateway.info"));
        for (Map.Entry<String, String[]> entry : gatewayInfo.entrySet()) {
            // A null conName applies every entry; otherwise only the entry keyed by conName is
            // applied.
            if (conName != null && !conName.equals(entry.getKey())) {
                continue;
            }
            // Each value array is read at PROCESS_NDX for the action and at GATEWAY_USER_NDX for
            // the user.
            final String configureType = entry.getValue()[PROCESS_NDX];
            final SecureConfiguration gatewayMap = getPlSqlConfigureParams(params, entry.getValue()[GATEWAY_USER_NDX], configureType);
            // Entries whose action is neither configure.gateway nor remove.gateway are skipped.
            if ("configure.gateway".equals(configureType)) {
                configurePlSqlGateway(conn, entry.getKey(), gatewayMap, bos, params.get("db.version"));
            } else if ("remove.gateway".equals(configureType)) {
                removeConfiguredPlSqlGateway(conn, entry.getKey(), gatewayMap, bos, params.get("db.version"));
            }
        }
    }

    public static Builder builder(Log log, String processType, boolean skipDisableLockdown) throws IOException {
        return new Builder(log, processType, skipDisableLockdown);
    }

    /**
     * Collects the constructor arguments. logFolder is optional and stays null unless it is set.
     */
    public static class Builder {
        private final Log log;
        private final String processType;
        private final boolean skipDisableLockdown;
        private String logFolder;

        /**
         * The constructor is package-private, so code outside the package obtains a Builder
         * through InstallerPDB.builder().
         */
        Builder(Log log, String processType, boolean skipDisableLockdown) {
            this.log = log;
            this.processType = processType;
            this.skipDisableLockdown = skipDisableLockdown;
        }

        public InstallerPDB build() throws Exception {
            return new InstallerPDB(log, processType, logFolder, skipDisableLockdown);
        }

        public Builder logFolder(String folder) {
            this.logFolder = folder;
            return this;
        }
    }
}
