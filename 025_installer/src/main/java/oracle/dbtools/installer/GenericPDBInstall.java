/*
 * Runs a scripted install, repair or uninstall of one product against a single database
 * connection, driven by the configuration passed to the constructor. The constructor sets up the
 * base class and its log, then calls process at once, so building an instance through Builder does
 * the work. process maps the "installer" value to a subcommand. subCommand opens the connection
 * and log file and calls checkDisablePdbLockDown. It then reads an ordered team list from an XML
 * resource under the product folder and loads and runs each team's scripts in that order. A
 * finally block calls checkEnablePdbLockDown and flushes the log whether the scripts succeed or
 * fail.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.time.Instant;
import java.util.List;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.logging.Log;

public class GenericPDBInstall extends InstallerCommonBase {


	GenericPDBInstall(Log log, SecureConfiguration params) throws IOException {
        // Boolean.valueOf is true only for the text "true" in any case; a missing key gives null
        // and so false. The log is built from the log.folder and installer values.
        super(Boolean.valueOf(params.get("pdb.disable.lockdown")), InstallerLog.builder(log).logFolder(params.get("log.folder")).processType(params.get("installer")).build() );
        process(params);
    }

    public void process(SecureConfiguration params) throws InstallerException {
        String processType = params.get("installer");
        if (processType != null) {
            // The switch is case-sensitive, so "Install" falls to default; null has to be handled
            // before it because switching on a null String throws.
            switch (processType) {
                case "install":
                case "repair":
                case "uninstall":
                case "validate":
                    // Validate runs as repair, so it reads the repair folders and reports repair
                    // messages; for example "validate" loads repair/repair_order.xml.
                    if ("validate".equalsIgnoreCase(processType)) {
                        processType = "repair";
                    }
                    subCommand(params,processType);
                    break;
                case "upgrade":
                    upgradeSubcommand(params,processType);
                    break;
                default:
                    installerLog.log(InstallerMessages.format("ERR_GENERIC_INVALID_INSTALLTYPE", processType));
                    // An unknown type is only logged, and the method returns normally to the
                    // caller.
                    return;

            }
        } else {
            installerLog.log(InstallerMessages.get("ERR_GENERIC_NULL_INSTALLTYPE"));
        }

    }


    /******************************************************************************
     **
     **                 Generic Install for processes
     **     process types - install, upgrade, uninstall, validate(repair)
     **
     ******************************************************************************/
    private void subCommand(SecureConfiguration params, String processType) throws InstallerException {
        List<String> teams = null;
        Scripts scripts = null;
        // The lowercased abbreviation becomes the base resource folder for both the team order
        // file and every script file, so it is required.
        String prodAbbr = params.get("product.abbreviation");
        if (prodAbbr == null) {
            throw new InstallerException(InstallerMessages.format("ERR_GENERIC_MISSING_PROD_ABBR", processType));
        }
        String dbName = params.get("db.name");
        String dbVersion = params.get("db.version");
        // This stays null if a failure happens before the lockdown call, and the finally block
        // then passes null on.
        SecureConfiguration lockdownMap = null;
        // The resources close after the inner finally has run, so re-enabling lockdown still has
        // an open connection and the log stream can still be flushed.
        try (Connection conn = getConnection(params);
             BufferedOutputStream bos = installerLog.outputToFile(installerLog.getLogFile());
        ) {
            try {
                installerLog.logHeader(bos, processType, params.get("schema.version"), params.get("db.product"),
                        dbVersion, params.get("product.name"), params.get("product.abbreviation"), params.get("product.version"));

                showProcessingMessage(processType, params);
                /*******************************************************************************
                 **
                 **         Disable Pdb Lock down
                 **
                 ********************************************************************************/
                lockdownMap = checkDisablePdbLockDown(conn, dbName, dbVersion, processType);
                teams = getTeamOrderList(processType,prodAbbr);
                // A null or empty team list runs no scripts and writes no completion message.
                if (teams != null && !teams.isEmpty()) {
                    // The clock starts after the lockdown step and team loading, so the elapsed
                    // time covers only the team script runs.
                    long processTime = Instant.now().toEpochMilli();
                    for (String team : teams) {
                        scripts = getScripts(team, processType, prodAbbr, params);
                        // Any team without scripts stops the whole run with an IOException, which
                        // the catch below wraps as an InstallerException.
                        if (scripts != null && !NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
                            installerLog.logSubHeader(bos, dbName, dbVersion, team);
                            // Teams run one after another on the same connection and log stream,
                            // with sys.user passed as the administrator user.
                            InstallerRunner.builder(installerLog, scripts)
                                    .administratorUser(params.get("sys.user"))
                                    .build().executeScripts(clResources, conn, bos, prodAbbr);
                        } else {
                            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
                        }
                    }
                    completedProcess(bos, processType, params.get("product.name"), params.get("product.version"), processTime);
                }
            } catch (Exception e) {
                // An InstallerException is rethrown as is so it is not wrapped twice; anything
                // else is wrapped once.
                if (e instanceof InstallerException) {
                    throw (InstallerException)e;
                }

                throw new InstallerException(e);
            } finally {
                // This runs after success or failure, with whatever lockdown state was captured,
                // possibly null.
                checkEnablePdbLockDown(conn, dbName, lockdownMap, processType);
                if (bos != null) {
                    bos.flush();
                }
            }
        } catch (Exception e) {
            // This outer catch also receives failures from opening or closing the connection and
            // the log stream, and from the inner rethrow.
            if (e instanceof InstallerException) {
                throw (InstallerException)e;
            }
            throw new InstallerException(e);
        }
    }

    /******************************************************************************
     **
     **                 Upgrade Generic Install for processes
     **
     ******************************************************************************/
    private void upgradeSubcommand(SecureConfiguration params, String processType) {

    }

    // display a completed message
    private void completedProcess(BufferedOutputStream bos, String processType,
                                  String prodName, String prodVer, long startTime) throws IOException {
        // Subtracting the start millis from now leaves the elapsed time as an epoch offset; for
        // example a start of 1000 and a now of 4500 give 3500 ms.
        Instant elasped = Instant.now().minusMillis(startTime);
        String elapsedTime = formatElapsedTime(elasped.toEpochMilli());

        String msg = "";
        // There is no default, so an unmatched type logs an empty message. Validate arrives here
        // already mapped to repair, and the uninstall message takes only the product name.
        switch (processType) {
            case "install":
                msg = InstallerMessages.format("CLI_INSTALL_COMPLETED", prodName, prodVer, elapsedTime);
                break;
            case "upgrade":
                msg = InstallerMessages.format("CLI_UPGRADE_COMPLETED", prodName, prodVer, elapsedTime);
                break;
            case "uninstall":
                msg = InstallerMessages.format("CLI_UNINSTALL_COMPLETED", prodName);
                break;
            case "repair":
                msg = InstallerMessages.format("CLI_REPAIR_COMPLETED", prodName, prodVer);
                break;
        }
        installerLog.log().info(msg);
        installerLog.writeLog(bos, msg);
    }



    private static final String TEAM_ORDER_SUFFIX = "_order.xml";
    private static final String XML_SUFFIX = ".xml";
    /**
     * For example team "core", type "install" and abbreviation "ABC" give install.xml, the team
     * folder "install/core/" and the base "abc/", using the platform separator.
     */
    private Scripts getScripts(String team, String processType, String prodAbbr, SecureConfiguration params) throws IOException {
        String baseDir = prodAbbr.toLowerCase() + File.separator;
        String procType = processType.toLowerCase();
        String fileName = procType + XML_SUFFIX;
        String teamFolder = Paths.get(procType).resolve(team).toString() + File.separator ;
        return new ScriptXML( fileName,teamFolder, params).getScripts(clResources, baseDir);
    }

    /**
     * For example "install" and "ABC" resolve to "install/install_order.xml" under the base folder
     * "abc/".
     */
    private List<String> getTeamOrderList(String processType, String prodAbbr) throws IOException {
        String procType = processType.toLowerCase();
        String baseDir = prodAbbr.toLowerCase() + File.separator;
        Path processPath = Paths.get(procType);
        String filename = procType + TEAM_ORDER_SUFFIX;
        String filePath =  processPath.resolve(filename).toString();
        return new TeamOrder().getTeamOrder(clResources, filePath, baseDir);
    }

    private void showProcessingMessage(String processType, SecureConfiguration params) {
        String prodName = params.get("product.name");
        String prodVer = params.get("product.version");
        String dbName = params.get("db.name");
        String key = "";
        // Unlike the switch in process, these checks ignore case; with no match the key stays
        // empty.
        if ("install".equalsIgnoreCase(processType))
            key = "GENERIC_INSTALL";
        else if ("upgrade".equalsIgnoreCase(processType))
            key = "GENERIC_UPGRADE";
        else if ("uninstall".equalsIgnoreCase(processType))
            key = "GENERIC_UNINSTALL";
        else if ("repair".equalsIgnoreCase(processType))
            key = "GENERIC_REPAIR";

        String msg = InstallerMessages.format(key, prodName, prodVer, dbName);
        installerLog.log().info(msg);
    }


    /**
     * Only stores the arguments; the install itself runs when build is called.
     */
    public static Builder builder(Log log, SecureConfiguration params) throws IOException
    {
        return new Builder(log, params);

    }


    public static class Builder {


        private final Log log;
        private final SecureConfiguration params;

        Builder(Log log, SecureConfiguration params) {
            this.log = log;
            this.params = params;
        }

        /**
         * Constructing the installer runs the whole process, so build returns only after the work
         * has finished.
         */
        public GenericPDBInstall build() throws Exception {
            return new GenericPDBInstall(log, params);
        }
    }
}
