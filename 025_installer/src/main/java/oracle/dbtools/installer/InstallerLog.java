/*
 * Collects installer logging. At construction it picks a log folder: the given folder once it
 * passes validation, else a logs folder under the working directory, else none. It then names a
 * timestamped log file there and raises the levels of two library loggers. The header and message
 * methods format localized text and write it as UTF-8 to a BufferedOutputStream. The caller gets
 * that stream from outputToFile or outputToConsole and owns it. After the run, checkLogForWarnings
 * rereads the file and reports warning lines. When no folder is usable, getLogFile returns null
 * and the file-based methods have nothing to work on.
 */
package oracle.dbtools.installer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.cli.install.GenerateScript;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * To support logging of process info and errors.
 * If the logFolder parameter is specified, use that folder for writing the logs,
 * otherwise use the logs folder under the current working directory.
 * If the folder cannot be validated (created since it doesn't exist, or not writable), then don't log.
 */
public class InstallerLog {
    /**
     * Null when no usable folder was found; only the path is chosen here, and the file is not
     * created.
     */
    private final File logFile;
    private final Log log;
    private final String logFolder;

    private static final String HEADER_DASHES = "------------------------------------------------------------";
    private static final String NEW_LINE = "\n";
    private static final String UTF_8 = "UTF-8";

    /**
     * log is assigned first because checkLogFolder logs through it. logFolder is set before
     * createLogFile because the file path is resolved against getLogFolder(). An IOException from
     * validating a given folder leaves the constructor.
     */
    public InstallerLog( Log log, String logFolder, String processType ) throws IOException {
        this.log = log;
        this.logFolder = checkLogFolder( logFolder );
        logFile = this.logFolder != null ? createLogFile( processType ) : null;
        setLogLevel();
    }

    public void logHeader( final BufferedOutputStream bos, String processType,
            String schemaVersion, String dbProduct, String dbVersion ) throws IOException {
        // Fills in the product name and abbreviation and the running version from
        // Version.INSTANCE.
        logHeader( bos, processType, schemaVersion, dbProduct, dbVersion, "Oracle REST Data Services", "ords", Version.INSTANCE.getVersion() );
    }

    public void logHeader( final BufferedOutputStream bos, String processType,
            String schemaVersion, String dbProduct, String dbVersion, String prodName, String prodAbbr, String prodVer ) throws IOException {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern( "dd MMM yyyy HH:mm:ss" );
        // Time is taken in the JVM's default zone.
        LocalDateTime localDateTime = LocalDateTime.ofInstant( Instant.now(), ZoneId.systemDefault() );
        String dateStr = InstallerMessages.format( "LOG_HDR1_DATE", dtf.format( localDateTime ) );
        String prodRel = InstallerMessages.format( "LOG_HDR1_REL", prodName, prodVer );
        // processType must not be null, because getProcessTypeHdr switches on it and a switch on a
        // null String throws NullPointerException. An unrecognized type yields an empty line.
        String process = getProcessTypeHdr( processType, schemaVersion, prodAbbr, prodVer );
        String dbProd = InstallerMessages.format( "LOG_HDR1_DBPROD", dbProduct );
        String dbVer = InstallerMessages.format( "LOG_HDR1_VER", dbVersion );

        StringBuilder sb = new StringBuilder( 100 );
        sb.append( HEADER_DASHES ).append( NEW_LINE )
                .append( dateStr ).append( NEW_LINE )
                .append( prodRel ).append( NEW_LINE )
                .append( process ).append( NEW_LINE );
        // The product and version lines are always formatted but appended only for non-empty
        // inputs. This header has no closing dash line, unlike the sub-headers.
        if ( !NullOrEmpty.nullOrEmpty( dbProduct ) ) {
            sb.append( dbProd ).append( NEW_LINE );
        }
        if ( !NullOrEmpty.nullOrEmpty( dbVersion ) ) {
            sb.append( dbVer ).append( NEW_LINE );
        }
        String hdr = sb.toString();
        bos.write( hdr.getBytes( UTF_8 ) );
    }

    public void logSubHeader( final BufferedOutputStream bos, final String conName, final String dbVersion, final String teamFolder ) throws IOException {
        // A null version, or one starting with "11.", is labelled as a database name; anything
        // else is labelled as a container name.
        String dbName = dbVersion != null && !dbVersion.startsWith("11.") ?
                InstallerMessages.format( "LOG_SUB_HDR1_CON_NAME", conName ) :
                InstallerMessages.format( "LOG_SUB_HDR1_DB_NAME", conName );
        String execScripts = InstallerMessages.format( "LOG_SUB_HDR1_EXECUTE_SCRIPTS", teamFolder );
        StringBuilder sb = new StringBuilder( 100 );
        sb.append( HEADER_DASHES ).append( NEW_LINE )
                .append( dbName ).append( NEW_LINE )
                .append( execScripts ).append( NEW_LINE )
                .append( HEADER_DASHES ).append( NEW_LINE )
                .append( NEW_LINE );
        String hdr = sb.toString();
        bos.write( hdr.getBytes( UTF_8 ) );
    }

    /**
     * Same layout as logSubHeader, without the line naming the scripts folder.
     */
    public void logDbNameHeader( final BufferedOutputStream bos, final String conName, final String dbVersion ) throws IOException {
        String dbName = dbVersion != null && !dbVersion.startsWith("11.") ?
            InstallerMessages.format( "LOG_SUB_HDR1_CON_NAME", conName ) :
            InstallerMessages.format( "LOG_SUB_HDR1_DB_NAME", conName );
        StringBuilder sb = new StringBuilder( 100 );
        sb.append( HEADER_DASHES ).append( NEW_LINE )
            .append( dbName ).append( NEW_LINE )
            .append( HEADER_DASHES ).append( NEW_LINE )
            .append( NEW_LINE );
        String hdr = sb.toString();
        bos.write( hdr.getBytes( UTF_8 ) );
    }

    public void writeLog( final BufferedOutputStream bos, final String msg ) throws IOException {
        // Each message is wrapped by the LOG_INFO_MSG pattern and ends with a newline.
        String logMsg = InstallerMessages.format( "LOG_INFO_MSG", msg ) + NEW_LINE;
        bos.write( logMsg.getBytes( UTF_8 ) );
    }

    public Log log() {
        return log;
    }

    public void log( final String msg ) {
        log.info( msg );
    }

    public BufferedOutputStream outputToConsole() {
        // Text reaches the console only when this buffer is flushed, fills up, or is closed.
        return new BufferedOutputStream( new PrintStream( System.out ) );
    }

    /**
     * The parameter shadows the field, so any file can be passed. FileOutputStream truncates an
     * existing file at that path.
     */
    public BufferedOutputStream outputToFile( final File logFile ) throws Exception {
        if ( logFile != null ) {
            return new BufferedOutputStream( new FileOutputStream( logFile ) );
        }
        throw new IllegalArgumentException( "Error, the log file is null." );
    }

    public File getLogFile() {
        return logFile;
    }

    public String getLogFolder() {
        return logFolder;
    }

    /**
     * Rereads the finished log for lines containing WARNING in any case, or "##". Lines starting
     * with "##" are listed with the marker removed but not counted; other matches are listed and
     * counted. For the lines "WARNING: a", "## b" and "done", total is 1 and the list is "WARNING:
     * a" then " b". The summary is logged only when total is above zero, so "##" lines alone
     * produce no notice.
     */
    public void checkLogForWarnings() throws IOException {
        if ( logFile == null ) {
            log.fine( "Cannot obtain the log file" );
            return;
        }

        final java.nio.file.Path path = logFile.toPath();

        if ( Files.exists( path ) ) {
            Pattern pattern = Pattern.compile( "WARNING|##", Pattern.CASE_INSENSITIVE );
            try (   InputStream in = new BufferedInputStream( Files.inputStream( path ) );
                    BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
            ) {
                int total = 0;
                StringBuilder sb = new StringBuilder( 15 );
                for ( String line = reader.readLine(); null != line; line = reader.readLine() ) {
                    if ( pattern.matcher( line ).find() ) {
                        // checking for ## to identify ignores elsewhere
                        if ( line.startsWith( "##" ) ) {
                            sb.append( line.substring(2) ).append( NEW_LINE );
                        } else {
                            sb.append( line ).append( NEW_LINE );
                            total++;
                        }
                    }
                }
                if ( total > 0 ) {
                    final String warningMsg = InstallCommandLineMessages.format( "NOTIFY_WARNINGS",
                            String.valueOf( total ), path.toAbsolutePath().toString(), sb.toString() );
                    log.info( warningMsg );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        } else {
            log.info( InstallCommandLineMessages.format( "ERR_LOG_NOT_EXIST", path.toAbsolutePath() ) );
        }
    }

    public void addInstallCommands( final BufferedOutputStream bos, SecureConfiguration params ) throws IOException, Exception {
        GenerateScript.builder( null, log ).build().generateCommandsForLog( bos, params );
    }

    /**
     * Builds "ords_<type>_<timestamp>.log" in the log folder. For example, "cdb.validate" gives
     * "ords_cdb_repair_" followed by the local time with five digits of fraction-of-second. Those
     * digits keep names from one second apart.
     */
    private File createLogFile( String processType ) {
        String pt = getProcessTypeName( processType );
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern( "yyyy-MM-dd_HHmmss_SSSSS" );
        LocalDateTime localDateTime = LocalDateTime.ofInstant( Instant.now(), ZoneId.systemDefault() );
        String logFileName = "ords_" + pt + "_" + dtf.format( localDateTime ) + ".log";

        final Path logFldrPath = Paths.get( getLogFolder() );
        final java.nio.file.Path logPath = logFldrPath.resolve( logFileName );
        final File logFile = logPath.toFile();

        return logFile;
    }

    /**
     * Logger levels are JVM-wide, so these settings hold for every user of those two loggers in
     * the process.
     */
    private void setLogLevel() {
        Logger.getLogger( "oracle.dbtools.raptor.newscriptrunner" ).setLevel( Level.SEVERE );
        Logger.getLogger( "oracle.dbtools.db.DBUtil" ).setLevel( Level.WARNING );
    }

    /**
     * A null folder falls back to the default logs folder; a given folder has to pass
     * validateCreateFolder. A failure returns null, which disables the log file. The exception is
     * that an exception from validating a given folder propagates.
     */
    private String checkLogFolder( final String folder ) throws IOException {
        String logFolder = folder;
        boolean success;
        if ( logFolder == null ) {
            logFolder = this.currentWorkingDirectory();
            if ( logFolder != null )
                return logFolder;
        } else {
            success = InstallUtils.validateCreateFolder(null, log, logFolder);
            if ( success ) return logFolder;
        }
        return null;
    }

    private String currentWorkingDirectory() {
        // Resolves "./logs" through SystemState and normalizes it as a URI path, which drops "."
        // and ".." segments.
        final String cwd = SystemState.getInstance().getPath(".", "/logs").toUri().normalize().getPath().toString();
        if ( cwd != null ) {
            boolean validFolder  = false;
            try {
                validFolder = InstallUtils.validateCreateFolder(null, log, cwd);
                if (validFolder) {
                    log.info(InstallCommandLineMessages.format("INFO_DEFAULT_CWD_LOG_FLDR", cwd));
                    return cwd;
                }
            } catch (Exception e) {
                log.fine(InstallCommandLineMessages.format("ERR_VALIDATE_LOG_FLDR2", cwd, e.getLocalizedMessage()));
            }
            if (!validFolder)
                log.info(InstallCommandLineMessages.format("ERR_CWD_LOG_FLDR", cwd));
        }
        return null;
    }

    /*
     * Validate given path is a writable directory. If it does not exist, then create it.
     * @throws IOException if the path is not a directory or not writable
     */
    private boolean validateFolder( final String fldr ) throws IOException {
        // A null or empty path counts as invalid instead of raising an error.
        if ( NullOrEmpty.nullOrEmpty( fldr ) ) {
            return false;
        }

        final java.nio.file.Path folder = Paths.get( fldr );
        final boolean isDirectory = Files.isDirectory( folder );
        final boolean canWrite = java.nio.file.Files.isWritable( folder );

        if ( Files.exists( folder ) ) {
            // An existing path that is not a directory, or is not writable, raises an IOException
            // naming its absolute path.
            if ( !isDirectory || !canWrite ) {
                if ( !isDirectory ) {
                    throw new IOException( InstallCommandLineMessages.format( "ERR_FOLDER_INVALID", folder.toAbsolutePath() ) );
                } else if ( !canWrite ) {
                    throw new IOException( InstallCommandLineMessages.format( "ERR_FOLDER_NOT_WRITABLE",
                            folder.toAbsolutePath() ) );
                }
                return false;
            }
        } else {
            Files.mkdirs( folder );
        }
        return true;
    }

    /**
     * Dots become underscores and the result is lowercased; the two validate types are renamed to
     * repair. So "validate" gives "repair", "cdb.install" gives "cdb_install", and null or empty
     * gives "unknown".
     */
    private String getProcessTypeName( final String processType ) {
        if ( NullOrEmpty.nullOrEmpty( processType ) ) { return "unknown"; }
        String ptName = ( !"validate".equals( processType ) && !"cdb.validate".equals( processType ) )
                ? processType.replace( ".", "_" ).toLowerCase()
                : processType.replace( "validate", "repair" ).replace( ".", "_" ).toLowerCase();
        return ptName;
    }

    /**
     * The validate types get the repair header, matching the file name. "upgrade" passes both the
     * schema version and prodVer, while "cdb.upgrade" passes only prodVer. A null prodAbbr becomes
     * an empty string.
     */
    private String getProcessTypeHdr( String processType, String schemaVersion, String prodAbbr, String prodVer ) {
        String prodAbbrUpper = (prodAbbr==null ? "" : prodAbbr.toUpperCase());
        switch ( processType ) {
        case "install":
            return InstallerMessages.format( "LOG_HDR1_TYPE_INSTALL", prodAbbrUpper );
        case "upgrade":
            return InstallerMessages.format( "LOG_HDR1_TYPE_UPGRADE", prodAbbrUpper, schemaVersion, prodVer );
        case "validate":
            return InstallerMessages.format( "LOG_HDR1_TYPE_REPAIR", prodAbbrUpper );
        case "uninstall":
            return InstallerMessages.format( "LOG_HDR1_TYPE_UNINSTALL", prodAbbrUpper );
        case "cdb.install":
            return InstallerMessages.format( "LOG_HDR1_TYPE_CDB_INSTALL", prodAbbrUpper );
        case "cdb.upgrade":
            return InstallerMessages.format( "LOG_HDR1_TYPE_CDB_UPGRADE", prodAbbrUpper, prodVer );
        case "cdb.validate":
            return InstallerMessages.format( "LOG_HDR1_TYPE_CDB_REPAIR", prodAbbrUpper );
        case "cdb.uninstall":
            return InstallerMessages.format( "LOG_HDR1_TYPE_CDB_UNINSTALL", prodAbbrUpper );
        case "configure.gateway":
            return InstallerMessages.format( "LOG_HDR1_TYPE_CONFIGURE", prodAbbrUpper );
        case "remove.gateway":
            return InstallerMessages.format( "LOG_HDR1_TYPE_REMOVE_CONFIGURE", prodAbbrUpper );
        default:
            return "";
        }
    }

    public static Builder builder( Log log ) throws IOException {
        return new Builder( log );
    }

    /**
     * Both settings are optional. With no folder the default logs folder is tried, and with no
     * process type the file is named "unknown". build can throw IOException from folder
     * validation.
     */
    public static class Builder {
        private final Log log;
        private String logFolder;
        private String processType;

        Builder( Log log ) {
            this.log = log;
        }

        public InstallerLog build() throws IOException {
            return new InstallerLog( log, logFolder, processType );
        }

        public Builder logFolder( String logFolder ) {
            this.logFolder = logFolder;
            return this;
        }

        public Builder processType( String processType ) {
            this.processType = processType;
            return this;
        }
    }

}
