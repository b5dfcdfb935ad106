/*
 * Static helpers for the installer. They read the install type and mode from parameter
 * configurations, check the ORACLE_HOME and release-year combination, and quote strings. They also
 * validate or create an output folder, with messages going to the console when one is given and to
 * the log otherwise. Finally, they detect a path of the form "/C:/..." and dump configuration
 * values at FINE level with secrets masked. The class keeps no state, so the methods can be called
 * in any order.
 */
package oracle.dbtools.installer.utils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class InstallUtils {

    /**
     * Checks whether ORACLE_HOME is set, the database release year is 19 or
     * earlier and the useOracleHome system property is set.
     *
     * @param params the params map
     * @return boolean is useOraclehome 19c and prior
     */
    public static boolean checkUseOracleHomePropertyErr(SecureConfiguration params) {
        String oh = System.getenv("ORACLE_HOME");
        if (oh != null && oh.length() > 0) {
            // A missing db.release.year counts as 0 and so passes the "19 or earlier" test. A
            // value that is not an integer makes Integer.parseInt throw NumberFormatException.
            int dbVer = (params.get("db.release.year") != null) ? Integer.parseInt(params.get("db.release.year")) : 0;
            // Boolean.getBoolean is true only when the JVM system property useOracleHome equals
            // "true", ignoring case, e.g. -DuseOracleHome=true.
            if (dbVer <= 19 && Boolean.getBoolean("useOracleHome")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Silent when install.type is null, empty or exactly "install.simple". Any other value, e.g.
     * "install.advanced", gives false.
     */
    public static boolean isSilentMode(SecureConfiguration params) {
        String installType = params.get("install.type");
        if (!NullOrEmpty.nullOrEmpty(installType)) {
            if (!"install.simple".equals(installType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as the SecureConfiguration overload, but it reads the text of a TextOrTextSecret
     * map entry, and an absent key counts as empty.
     */
    public static boolean isSilentMode(Map<String, TextOrTextSecret> params) {
        String installType = params.containsKey("install.type") ? params.get("install.type").getText() : null;
        if (!NullOrEmpty.nullOrEmpty(installType)) {
            if (!"install.simple".equals(installType)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInteractiveMode(SecureConfiguration params) {
        // Only the exact value "install.interactive" gives true. A null or any other value gives
        // false.
        String mode = params.get("install.mode");
        if ("install.interactive".equals(mode)) {
            return true;
        } else {
            return false;
        }

    }

    public static String getProductNameVersion() {
        Version version = Version.INSTANCE;
        return version.getProductName() + " " + version.getVersion();
    }

    public static String enquote(String textToQuote) {
        // Wraps the text in double quotes without escaping any quotes inside it. A null argument
        // yields "\"null\"" through string concatenation.
        return "\"" + textToQuote + "\"";
    }

    /**
     * Returns true when the folder already is a writable directory, or when it did not exist and
     * has just been created. Null or empty input gives false. The console, when non-null, takes
     * precedence over the log for every message, so at least one of the two must be non-null.
     */
    public static boolean validateCreateFolder(CommandConsole console, Log log, String fldr) throws IOException {
        if (NullOrEmpty.nullOrEmpty(fldr))
            return false;
        Path folder = Paths.get(fldr);
        // Both checks run before the existence test. For a missing path they are simply false and
        // go unused.
        boolean isDirectory = Files.isDirectory(folder);
        boolean canWrite = java.nio.file.Files.isWritable(folder);
        if (Files.exists(folder)) {
            if (isDirectory && canWrite)
                return true;
            else {
                // A path that exists but is not a directory is reported as invalid. Only a real
                // directory that cannot be written is reported as not writable.
                if (!isDirectory) {
                    if (console != null) {
                        console.println(InstallCommandLineMessages.from("ERR_FOLDER_INVALID", folder.toAbsolutePath()));
                    } else {
                        log.warning(InstallCommandLineMessages.format("ERR_FOLDER_INVALID", folder.toAbsolutePath()));
                    }
                } else if (!canWrite) {
                    if (console != null) {
                        console.println(InstallCommandLineMessages.from("ERR_FOLDER_NOT_WRITABLE", folder.toAbsolutePath()));
                    } else {
                        log.warning(InstallCommandLineMessages.format("ERR_FOLDER_NOT_WRITABLE", folder.toAbsolutePath()));
                    }
                }
                return false;
            }
        } else {
            Files.mkdirs(folder);
            if (console != null) {
                console.println(InstallCommandLineMessages.from("INFO_FOLDER_CREATED", folder.toAbsolutePath()));
            } else {
                log.info(InstallCommandLineMessages.format("FOLDER_CREATED", folder.toAbsolutePath()));
            }
            return true;
        }
    }

    /**
     * Example: "/C:/app" has '/' at 0, a letter at 1, ':' at 2 and '/' at 3, so it gives true.
     * "/C:" is shorter than 4 characters and gives false before any charAt call could go out of
     * range. A null path throws.
     */
    public static boolean hasSlashDriveLetter(String path) {

        if (path.length() < 4)
            return false;
        if ((path.charAt(0) == '/') && (path.charAt(2) == ':') && (path.charAt(3) == '/') && (Character.isLetter(path.charAt(1))))
            return true;
        else
            return false;
    }

    public static void lookValues(Log log, SecureConfiguration paramsConfig, String header) {
        // The whole dump, including the toMap call, is skipped unless FINE is loggable.
        if (log.isLoggable(Level.FINE)) {
            log.fine("\n------- Displaying results for " + header);
            Map<String, TextOrTextSecret> paramsMap = paramsConfig.toMap();
            // An empty configuration logs a single line and returns without the size line.
            if (paramsMap.isEmpty()) {
                log.fine("Map is null");
                return;
            }
            log.fine("Total Map size: " + paramsMap.size());
            for (Map.Entry<String, TextOrTextSecret> entrySet : paramsMap.entrySet()) {

                String key = entrySet.getKey();
                TextOrTextSecret textOrTextSecret = entrySet.getValue();
                // Entries with a null value are skipped. Secret values are never written, only
                // "*****".
                if (textOrTextSecret != null) {
                    if (textOrTextSecret.isSecret()) {
                        log.fine(key + " = *****");
                    } else {
                        log.fine(key + " = " + entrySet.getValue().getText());
                    }
                }
            }
        }
    }

}
