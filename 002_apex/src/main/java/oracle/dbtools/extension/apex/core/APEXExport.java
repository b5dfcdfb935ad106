/*
 * Runs APEX exports of one application, every application in a workspace, one or all workspaces,
 * feedback, static files or the whole instance. Each export calls a database statement loaded by
 * name from the XML query catalogue and binds values read from the command's options. doCapture
 * picks the export from option flags, and every export method fills EXPORT_TYPE when it is empty,
 * which later decides the path layout. The API level derived from the installed APEX version
 * chooses the query variant, the bind positions that exist, and whether results arrive as a zipped
 * BLOB or as an array of name/CLOB records. Results are written to files or kept in the _clobData
 * map; loops overwrite the command's id options before each nested export.
 */
package oracle.dbtools.extension.apex.core;

import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.APPLICATIONID;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.APPLICATIONNAME;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.CHANGESBY;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.CHANGESSINCE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.DEPLOYMENTSYSTEM;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPFEEDBACK;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPFEEDBACKSINCE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPFILES;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPMINIMAL;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPTEAMDEVDATA;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.EXPWORKSPACE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.INSTANCE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.OVERRIDE_APP_ALIAS;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.OVERRIDE_APP_ID;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.OVERRIDE_APP_SCHEMA;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.SKIPEXPORTDATE;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.WORKSPACEID;
import static oracle.dbtools.extension.apex.command.ApexOptions.Symbol.WORKSPACENAME;
import static oracle.dbtools.extension.apex.utility.QueryUtils.getXMLQueries;
import static oracle.dbtools.extension.apex.utility.QueryUtils.loadAppDetail;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.apexlang.core.APEXLangManifestObject;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangManifestGenerator;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;

import org.apache.commons.io.FileUtils;

/**
 * 
 * All the local APEX actions required when the ACTION=CAPTURE
 *
 */
public class APEXExport {
    /**
     * Appended to a query name to pick the variant that returns one zipped BLOB, used only when
     * isBlobSupported is true, e.g. "apex.export_workspace" becomes "apex.export_workspace_blob".
     */
    private static final String BLOB_QUERIES_SUFFIX = "_blob";
    /**
     * Exported file contents keyed by file name, in the order they were produced; a repeated name
     * replaces the earlier entry. It is filled only when _noFileStoreClob is true, grows across
     * every export in a loop, and getResults hands out this same map.
     */
    private final Map<String, RowDetails> _clobData = new LinkedHashMap<>();
    private final MutableCommand _command;
    /**
     * True keeps results in _clobData; false writes them to files through the script runner
     * context.
     */
    private final boolean _noFileStoreClob;
    private ScriptRunnerContext _ctx;
    private OutputStream _out;
    private Connection _gConn;
    /**
     * Export API level from 1 to 5 as mapped by getApiVersion; 0 means not yet resolved, and
     * exportApplication and isBlobSupported then query it lazily.
     */
    private int apexApiVersion;


    /**
     * @param mutableCommand
     */
    @Deprecated(since = "25.3.0")
    public APEXExport(MutableCommand mutableCommand) {
        // Delegates with file writing enabled; connection, context and output stream stay unset
        // until setConnection, setCtx and setOutStream are called.
        this(mutableCommand, false);
    }

    /**
     * @param mutableCommand
     * @param noFileStoreClob
     */
    @Deprecated(since = "25.3.0")
    public APEXExport(MutableCommand mutableCommand, boolean noFileStoreClob) {
        // Only the command and the flag are stored here, so write and any query fail until the
        // setters have supplied a stream and a connection.
        _command = mutableCommand;
        _noFileStoreClob = noFileStoreClob;
    }

    /**
     * ScriptRunnerContext is used to handle the logic of writing to files.
     * 
     * @param command
     * @param context
     * @param conn
     */
    public APEXExport(MutableCommand command, ScriptRunnerContext context, Connection conn) {
        // Delegates with noFileStoreClob false, so results are written to files.
        this(command, context, conn, false);
    }

    public APEXExport(MutableCommand command, ScriptRunnerContext context, Connection conn, boolean noFileStoreClob) {
        _noFileStoreClob = noFileStoreClob;
        _command = command;
        _ctx = context;
        _gConn = conn;
        // Resolving the API level here needs a live connection at construction time, and the
        // output stream is taken from the context once, so a later setCtx does not change _out.
        apexApiVersion = getApiVersion(_gConn);
        _out = _ctx.getOutputStream();
    }

    /**
     * Writes the given object as a line to the output stream
     * @param o
     * @throws IOException
     */
    private void write(Object o) throws IOException {
        // Each call writes one UTF-8 line plus a newline and flushes at once, so progress lines
        // appear while a long export is still running; a null argument fails at toString.
        Objects.requireNonNull(_out, "OutputStream Buffer is not initialized");
        _out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        _out.write("\n".getBytes(StandardCharsets.UTF_8));
        _out.flush();
    }
    

    /***
     * Runs the export selected by the command options
     * 
     * @throws SQLException
     * @throws IOException
     * @throws InvalidApexExportException
     * @throws OutputBufferNotInitialized
     * @throws ApexQueryException
     */
    public void doCapture() throws SQLException, IOException, InvalidApexExportException, OutputBufferNotInitialized,
            AppNotInstalledException, ApexQueryException {
        // Flags are tested in a fixed order, so the first set flag wins: a workspace export (one
        // with an id, otherwise all), then feedback, static files and instance. With no flag, a
        // workspace id exports every application in it, and otherwise the single APPLICATIONID is
        // exported.
        if (getBool(EXPWORKSPACE)) {
            if (null != getDec(WORKSPACEID)) {
                exportWorkspace();
            } else {
                exportAllWorkspaces();
            }
        } else if (getBool(EXPFEEDBACK)) {
            exportFeedback();
        } else if (getBool(EXPFILES)) {
            exportStaticFiles();
        } else if (getBool(INSTANCE)) {
            exportInstance();
        } else if (null != getDec(WORKSPACEID)) {
            exportAllApplications();
        } else {
            exportApplication(false);
        }

    }

    public void exportAllApplications() throws SQLException, IOException, InvalidApexExportException,
            OutputBufferNotInitialized, AppNotInstalledException, ApexQueryException {
        // EXPORT_TYPE is filled only when empty, so a type already chosen by the caller is kept;
        // isAppExport and isComponentExport read it later to shape output paths.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE,
                    ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS.toString());
        }
        // Public callers can reach this method without the id that doCapture guarantees, so it is
        // checked here before any query runs.
        if (null == getDec(WORKSPACEID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }
        // gStmt2 takes the workspace id and returns application ids in column 1. Each row
        // overwrites APPLICATIONID in the shared command before exporting with package-app mapping
        // on, so afterwards the command holds the last application's id.
        try (PreparedStatement stmt = _gConn.prepareStatement(getXMLQueries().getQuery("gStmt2", _gConn).getSql())) {
            stmt.setBigDecimal(1, getDec(WORKSPACEID));
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                _command.setOptionValue(APPLICATIONID, result.getBigDecimal(1));
                exportApplication(true);
            }
            // Closed after the loop; if an export throws, closing the statement at the end of the
            // try block also closes this result set, as JDBC requires.
            result.close();
        }

    }

    /**
     * Export every workspace
     * 
     * @throws SQLException
     * @throws IOException
     */
    public void exportAllWorkspaces() throws SQLException, IOException {
        // The type is set only when the caller left it empty.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_ALL_WORKSPACES.toString());
        }

        // Each row supplies a workspace id and name that are written into the command before
        // exportWorkspace, which reads WORKSPACEID from it; the command keeps the last row's
        // values afterwards.
        try (PreparedStatement stmt = _gConn
                .prepareStatement(getXMLQueries().getQuery("gStmtWorkspaces", _gConn).getSql());
                ResultSet result = stmt.executeQuery();) {
            while (result.next()) {
                BigDecimal wkspID = result.getBigDecimal(1);
                String wkspName = result.getString(2);
                _command.setOptionValue(WORKSPACEID, wkspID);
                _command.setOptionValue(WORKSPACENAME, wkspName);
                exportWorkspace();
            }
        }
    }

    /**
     * Marks the export as a component export and then runs the normal application export; the
     * component list itself is bound from EXPCOMPONENTS there.
     */
    public void exportComponents() throws SQLException, IOException, InvalidApexExportException,
            OutputBufferNotInitialized, AppNotInstalledException, ApexQueryException {

        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_COMPONENTS.toString());
        }
        exportApplication(false);
    }

    /**
     * A plain cast, so an option holding a non-String value raises ClassCastException; absent
     * options return null.
     */
    private String getString(Id id) {
        return (String) _command.getOptionValue(id);
    }


    /**
     * Export the Application ID to either the given directory or default directory
     * 
     * @throws SQLException
     * @throws IOException
     * @throws InvalidApexExportException
     * @throws OutputBufferNotInitialized
     * @throws ApexQueryException
     */
    public void exportApplication(boolean expPkgAppMapping) throws SQLException, IOException,
            InvalidApexExportException, OutputBufferNotInitialized, AppNotInstalledException, ApexQueryException {

        // The format check runs before anything else, so an APEXLANG or SQL type on an older APEX
        // fails before any export query; the check also refreshes apexApiVersion.
        if (!isExportFormatTypeSupported()) {
            throw new InvalidApexExportException(ApexMessages.getString("EXP_TYPE_FORMAT_NOT_SUPPORTED"));
        }
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_APPLICATION.toString());
        }

        // An application id is required; doCapture and the loop methods set it before calling.
        if (null == getDec(APPLICATIONID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_APPLICATION_ID"));
        }

        // loadAppDetail runs for this id before the message below, which reads the workspace and
        // application names from the command options.
        loadAppDetail(this._gConn, _command, getDec(APPLICATIONID));
        write(ApexMessages.format("EXPORT_APPLICTION", getString(WORKSPACENAME), getDec(APPLICATIONID).toString(),
                getString(APPLICATIONNAME)));
        // Covers instances built with the deprecated constructors, where the level was never
        // resolved.
        if (this.apexApiVersion == 0) {
            apexApiVersion = getApiVersion(_gConn);
        }
        // The query name carries the level, e.g. level 4 loads "apex.export.v4". Each level's
        // statement has its own parameter count, which the guarded binds below must match.
        String p_stmt = getXMLQueries().getQuery("apex.export." + "v" + apexApiVersion, _gConn).getSql();

        // Position 1 is the output parameter registered by getExportStmt, so inputs start at 2;
        // positions 3 to 14 exist at every level.
        OracleCallableStatement l_stmt = getExportStmt(p_stmt);
        l_stmt.setBigDecimal(2, getDec(APPLICATIONID));
        bind_yn(l_stmt, 3, getBool(ApexOptions.Symbol.SPLIT));
        // The flag is inverted: the export date is included unless SKIPEXPORTDATE is set.
        bind_yn(l_stmt, 4, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
        bind_yn(l_stmt, 5, getBool(ApexOptions.Symbol.EXPPUBREPORTS));
        bind_yn(l_stmt, 6, getBool(ApexOptions.Symbol.EXPSAVEDREPORTS));
        bind_yn(l_stmt, 7, getBool(ApexOptions.Symbol.EXPIRNOTIF));
        bind_yn(l_stmt, 8, getBool(ApexOptions.Symbol.EXPTRANSLATIONS));
        bind_yn(l_stmt, 9, expPkgAppMapping);
        bind_yn(l_stmt, 10, getBool(ApexOptions.Symbol.EXPORIGINALIDS));
        bind_yn(l_stmt, 11, getBool(ApexOptions.Symbol.EXPNOSUBSCRIPTIONS));
        bind_yn(l_stmt, 12, getBool(ApexOptions.Symbol.EXPCOMMENTS));
        l_stmt.setString(13, this.getString(ApexOptions.Symbol.EXPSUPPORTINGOBJECTS));
        bind_yn(l_stmt, 14, getBool(ApexOptions.Symbol.EXPACLASSIGNMENTS));
        // APEX 19.2 and later
        if (1 < apexApiVersion) {
            // Position 15 exists from level 2. One leading and one trailing double quote are
            // stripped, e.g. "\"a,b\"" becomes "a,b", and a missing list binds an empty string
            // instead of null.
            if (null != this.getString(ApexOptions.Symbol.EXPCOMPONENTS)) {
                // remove starting and ending double-quotes from string components
                String cleaned = this.getString(ApexOptions.Symbol.EXPCOMPONENTS).replaceAll("^\"|\"$", "");
                l_stmt.setString(15, cleaned);
            } else {
                 l_stmt.setString(15, "");
            }
        }
        // APEX 20.2 and later
        if (2 < apexApiVersion) {
            // Position 16 from level 3 takes the export types joined by commas, or null when none
            // are given.
            l_stmt.setString(16, getListAsString(ApexOptions.Symbol.EXPTYPE));
        }

        // APEX 24.1 and later
        if (3 < apexApiVersion) {
            // Position 17 from level 4: the literal NULL in any case binds SQL NULL, and any other
            // value, including a missing one, is bound as a string.
            String auditTypeVal =  getString(ApexOptions.Symbol.AUDITTYPE);
            if (auditTypeVal!= null && auditTypeVal.equalsIgnoreCase("NULL")) {
                l_stmt.setNull(17, Types.NULL);
            } else {
                l_stmt.setString(17, getString(ApexOptions.Symbol.AUDITTYPE));
            }
        }
        
        // APEX 25.1 and later
        if (4 < apexApiVersion) {
            // Position 18 from level 5: a missing option, an empty list or a single "NULL" item
            // gives no array, and then a typed null of WWV_FLOW_T_VARCHAR2 is bound.
            Array options = getOptionsListAsArray(ApexOptions.Symbol.EXPRUNTIMEINSTANCES);
            if (null != options) {
                l_stmt.setArray(18, options);
            } else {
                l_stmt.setNull(18, OracleTypes.ARRAY, "WWV_FLOW_T_VARCHAR2");
            }    
        }

        // Executes the call and either stores or writes the files, depending on _noFileStoreClob.
        handleWriteOrSave(l_stmt);

        // apex lang manifest file
        if (ApexOptions.isAPEXLangEnabled() && isAPEXlangExport()) {
            // The manifest path goes through getExportFileLocation, so for an APEXlang application
            // export it lands in the alias folder under DIR, e.g. "out/demoapp/config.json".
            String manifestPath = getExportFileLocation("config.json");
            // The manifest is generated only when the file does not exist yet, so an existing
            // config.json is kept even when OVERWRITE_FILES is set.
            if (! Files.exists(Paths.get(manifestPath))) {
                APEXLangManifestGenerator generator = APEXLangManifestGenerator.builder()
                    .applicationId(getDec(APPLICATIONID))
                    .workspaceId(getDec(WORKSPACEID))
                    .setFromConnection(_gConn)
                    .build();

                APEXLangManifestObject manifestObject = generator.generate();
                boolean overWrite = getBool(ApexOptions.Symbol.OVERWRITE_FILES);

                File manifestFile = ApexUtil.getFile(_ctx, manifestPath.toString(), true, overWrite);
                // The manifest object is serialised as pretty-printed JSON into the file returned
                // by ApexUtil.getFile.
                JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT).write(manifestObject, manifestFile);
            }
        }
    }
    

    /**
     * A plain cast, so an option stored as another number type raises ClassCastException; absent
     * options return null.
     */
    private BigDecimal getDec(Id id) {
        return (BigDecimal) _command.getOptionValue(id);
    }


    /***
     * Maps the installed APEX version to the export API version used to pick the export query
     * 
     * @return
     */
    private int getApiVersion(Connection conn) {
        // A null version, e.g. when the query finds no row, maps to the oldest level 1.
        String version = DBUtil.getInstance(conn).executeReturnOneCol(getXMLQueries().getQuery("apex.version", conn).getSql());
        if (null == version) {
            return 1;
        }
        // remove dash, example 5.0-01
        version = version.replace("-", "");
        // retrieve version
        Version source = new Version(version);

        // Thresholds run from highest to lowest and the first match wins: 25.1 and above gives 5,
        // 24.1 gives 4, 20.2 gives 3, 19.2 gives 2 and older gives 1. For example 24.2 fails the
        // 25.1 test and returns 4.
        if (source.compareTo(new Version("25.1")) >= 0) {
            return 5;
        }

        if (source.compareTo(new Version("24.1")) >= 0) {
            return 4;
        }

        if (source.compareTo(new Version("20.2")) >= 0) {
            return 3;
        }
        if (source.compareTo(new Version("19.2")) >= 0) {
            return 2;
        }
        return 1;
    }


    /***
     * Prepares the export call; in debug mode the statement is written to the output first
     * 
     * @param p_stmt statement to prepare
     * @return oracle callable statement
     * @throws SQLException
     */
    private OracleCallableStatement getExportStmt(String p_stmt) throws SQLException {
        // The debug echo indents every line of the statement by two spaces; a failure while
        // writing it is ignored so the export still runs.
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            try {
                write("  " + p_stmt.replace("\n", "\n  "));
            } catch (Exception x) {
            }
        }
        OracleCallableStatement l_stmt = (OracleCallableStatement) _gConn.prepareCall(p_stmt);
        // From level 4 the statement returns a single BLOB; earlier levels return an array of
        // export-file records typed in the APEX schema, which the CLOB readers unpack.
        if(isBlobSupported()) {
            //apex 24.1 and later
            l_stmt.registerOutParameter(1, Types.BLOB);
        } else {  
            //apex before 24.1
            l_stmt.registerOutParameter(1, Types.ARRAY, ApexUtil.getApexSchema(_gConn) + ".WWV_FLOW_T_EXPORT_FILES");
        }
        return l_stmt;
    }

    /**
     * Binds the boolean as Y or N
     * 
     * @param p_stmt
     * @param p_pos
     * @param p_val
     * @throws SQLException
     */
    private void bind_yn(OracleCallableStatement p_stmt, int p_pos, boolean p_val) throws SQLException {

        // The export procedures take flags as the strings Y and N, never as booleans.
        p_stmt.setString(p_pos, p_val ? "Y" : "N");
    }

    private boolean getBool(Id id) {        
         // Reads the flag state from the command, so options that carry values must be read with
         // getString, getDec or getDate instead.
         return _command.isFlagSet(id);
    }

    /**
     * A one-element list returns that element, a longer list is joined with commas, e.g. [SQL,
     * APEXLANG] gives "SQL,APEXLANG", and an empty list gives null. A non-list value counts only
     * when its text is exactly "[APPLICATION_SOURCE]", which maps to APPLICATION_SOURCE; any other
     * value gives null.
     */
    private String getListAsString(Id id) {
        Object val = _command.getOptionValue(id);
        if (val instanceof List<?>) {
            int s = ((Collection<?>) val).size();
            if (1 == s) {
                return (String) ((List<?>) val).get(0);
            } else if (1 < s) {
                return String.join(",", (Iterable<String>)val);
            } else {
                return null;
            }
        } else if (null != val && "[APPLICATION_SOURCE]".equals(val.toString())) {
            return "APPLICATION_SOURCE";
        }
        return null;
    }

    /**
     * Returns null for a missing option, a non-list value, an empty list or a single item equal to
     * "NULL" (case-sensitive, unlike the audit type). Otherwise it builds a WWV_FLOW_T_VARCHAR2
     * array through the unwrapped Oracle connection.
     */
    private Array getOptionsListAsArray(Id id) throws SQLException {
        Object val = _command.getOptionValue(id);
        if (null == val) 
            return null;
        
        if (val instanceof List<?>) {
            ARRAY array = null;
            List<String> itemsList = (List<String>) val;
            if (!itemsList.isEmpty()) {
                // a single "NULL" item means no value
                if (1 == itemsList.size() && itemsList.get(0).equals("NULL")) {
                    return null;
                }
                array = _gConn.unwrap(OracleConnection.class).createARRAY("WWV_FLOW_T_VARCHAR2", itemsList.toArray(new String[0]));
            }
            return array;
        }
        return null;
    }

    /**
     * Runs the export and either keeps the results in memory or writes them to files
     * 
     * @param p_stmt     SqlPrep statemnent
     * @throws IOException
     * @throws SQLException
     */
    private void handleWriteOrSave(OracleCallableStatement p_stmt) throws SQLException, IOException {
        // Both branches execute the statement, so this is the only place a prepared export call
        // runs.
        if (_noFileStoreClob) {
            executeAndSaveResult(p_stmt);
        } else {
            executeAndWriteFiles(p_stmt);
        }
    }
    
    /**
     * @return true is export type is apexlang, otherwise false
     */
    private boolean isAPEXlangExport() {
        // Matches a substring of the comma-joined types, so "SQL,APEXLANG" counts as an APEXlang
        // export.
        Object expType = _command.getOptionValue(ApexOptions.Symbol.EXPTYPE);
        if (expType != null) {
            return (getListAsString(ApexOptions.Symbol.EXPTYPE)).contains("APEXLANG");                        
        } else {
            return false;
        }
    }

    // APEXLANG and SQL exports require apex version 25.1 (API 5)
    private boolean isExportFormatTypeSupported() {
         // Only types that contain APEXLANG or SQL need level 5; every other type passes without a
         // database query. The level found is also stored in apexApiVersion.
         String expTypes = getListAsString(ApexOptions.Symbol.EXPTYPE);
         if (null != expTypes && (expTypes.contains("APEXLANG") || expTypes.contains("SQL"))) {
            apexApiVersion = getApiVersion(_gConn);
            return getApiVersion(_gConn) >= 5;
         } else {
            return true;
         }
         
    }

    /**
     * @return true if export type is application, all applications, instance or components
     */
    private boolean isAppExport() {
        // Only the application, all-applications, instance and components types count; workspace,
        // feedback and static-file exports, and an empty type, return false and keep the flat path
        // layout.
        String exportType = getString(ApexOptions.Symbol.EXPORT_TYPE);
        if (null == exportType || "".equals(exportType)) {
            return false;
        } else {
            return ApexOptions.Symbol.EXPORT_APPLICATION.toString().equals(exportType)
                || ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS.toString().equals(exportType)
                || ApexOptions.Symbol.EXPORT_INSTANCE.toString().equals(exportType)
                || ApexOptions.Symbol.EXPORT_COMPONENTS.toString().equals(exportType);
        }
    }

    /**
     * A component list on the command counts even when EXPORT_TYPE says application.
     */
    private boolean isComponentExport() {
        if (null != this.getString(ApexOptions.Symbol.EXPCOMPONENTS)) {
            return true;
        }

        String exportType = getString(ApexOptions.Symbol.EXPORT_TYPE);
        if (null == exportType || "".equals(exportType)) {
            return false;
        } else {
            return ApexOptions.Symbol.EXPORT_COMPONENTS.toString().equals(exportType);
        }
    }

    /**
     * @return the lower-cased application alias, used as first sub-directory below the export root directory
     */
    private String getExportFileParentDirectories() {
        // Lower-cases the ALIAS option, e.g. "YOLO" becomes "yolo", to name the folder for
        // APEXlang application exports.
        return this.getString(ApexOptions.Symbol.ALIAS).toLowerCase();
    }

    /**
     * There are several surrounding places throughout this class that check if APEXlang is 
     * enabled. but because this logic can get confusing, it is being centralized here.
     * @return path name for export file for given file path
     */
    private String getExportFileLocation(String filePath) {
        // Example for an APEXlang application export with alias demoapp and DIR "out/":
        // "application/x.sql" loses its prefix, becomes "demoapp/x.sql" and then
        // "out/demoapp/x.sql". Without the APEXlang conditions only the DIR prefix is added, after
        // one trailing slash is removed, and an empty or missing DIR leaves the path unchanged.
        String newFilePath = filePath;
        // APEXlang feature flag and export type check
        if (ApexOptions.isAPEXLangEnabled() && isAPEXlangExport() && isAppExport()) {
            // Remove application/ part of the directory list when it is an app
            // export. The directory structure we are building here is a 
            // mini version of our backend directory structure.
            // And, when it's an application export, the directory is
            // already the application directory, foe example,
            // /<root>/<export>/1001/application/shared_components/user_interface/lovs/my_old_lov.sql
            // should be
            // /<root>/<export>/demoapp/shared_components/user_interface/lovs/my_old_lov.sql
            //       or (-alias YOLO)
            // /<root>/<export>/yolo/shared_components/user_interface/lovs/my_old_lov.sql
            if (newFilePath.startsWith("application/")) {
                // replaceFirst takes a regex, but "application/" has no special characters, and
                // the startsWith test ensures only the leading segment is removed.
                newFilePath = newFilePath.replaceFirst("application/", "");
            }
            newFilePath = getExportFileParentDirectories() + "/" + newFilePath;
        }
        if (null != getString(ApexOptions.Symbol.DIR) && !"".equals(getString(ApexOptions.Symbol.DIR))) {
            newFilePath = getString(ApexOptions.Symbol.DIR).replaceAll("/$", "") + "/" + newFilePath;
        }
        return newFilePath;
    }

    /**
     * Execute the export statement
     * 
     * @param p_stmt
     * @throws IOException
     * @throws SQLException
     */
    private void executeAndSaveResult(OracleCallableStatement p_stmt) throws IOException, SQLException {
        // Start and end times are printed only in debug mode, around the execute and the in-memory
        // read.
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }
        p_stmt.execute();
        // keep the exported files in memory
        if (isBlobSupported()) {
            // The reader must match the output type registered in getExportStmt, which follows the
            // same isBlobSupported test.
            saveBlobResult(p_stmt);
        } else {
            saveClobResult(p_stmt);
        }
        // The statement is closed here only after the results are read, because the BLOB or array
        // is fetched from it.
        p_stmt.close();

        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    /**
     * Reads the exported zip and keeps each file in memory
     * 
     * @param stmt
     * @throws IOException
     * @throws SQLException
     */
    private void saveBlobResult(OracleCallableStatement stmt) throws IOException, SQLException {
        // The BLOB holds a zip; each file entry is read fully into baos and decoded as UTF-8.
        // Entry names are kept as found in the zip and are not passed through
        // getExportFileLocation, unlike the CLOB path. Id, name and override options are copied
        // from the command at that moment.
        try (
            InputStream export = stmt.getBLOB(1).getBinaryStream();
            ZipInputStream zipInputStream = new ZipInputStream(export);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ) {
            
            ZipEntry entry = zipInputStream.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    final String name = entry.getName();

                    // Reads in 1024-byte chunks until read returns -1, the end of the current
                    // entry rather than of the whole zip.
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    // The bytes are decoded as UTF-8. Missing application
                    // or workspace IDs become empty strings.
                    _clobData.put(name,
                        new RowDetails(name, baos.toString(StandardCharsets.UTF_8),
                            Objects.requireNonNullElse(getDec(APPLICATIONID), "").toString(),
                            Objects.requireNonNullElse(getDec(WORKSPACEID), "").toString(),
                            getString(APPLICATIONNAME),
                            getString(WORKSPACENAME),
                            getString(OVERRIDE_APP_SCHEMA),
                            getString(OVERRIDE_APP_ALIAS),
                            getString(OVERRIDE_APP_ID),
                            getString(OVERRIDE_APP_WORKSPACE)));
                }
                // The buffer is cleared after every entry, directories included, so one file's
                // bytes never leak into the next.
                baos.reset();
                zipInputStream.closeEntry();
                entry = zipInputStream.getNextEntry();
            }
        }
    }

    /**
     * Each array element is a struct whose attribute 0 is the file name and attribute 1 the CLOB
     * contents. Names go through getExportFileLocation, so the map keys carry the DIR and alias
     * prefix.
     */
    private void saveClobResult(OracleCallableStatement stmt) throws IOException, SQLException {
        // Debug output prints each record's type and name before it is read.
        Object[] l_result = (Object[]) ((Array) stmt.getObject(1)).getArray();
        for (Object l_tmp : l_result) {
            Struct l_rec = (Struct) l_tmp;

            if (getBool(ApexOptions.Symbol.DEBUG)) {
                write("  SQLTypeName: " + l_rec.getSQLTypeName());
                write("  Attr0: " + l_rec.getAttributes()[0].toString());
            }

            String l_name = (String) l_rec.getAttributes()[0];
            l_name = getExportFileLocation(l_name);
            Clob l_contents = (Clob) l_rec.getAttributes()[1];

            // getSubString is not 0 based, and max position is length, not length+1
            _clobData.put(l_name,
                new RowDetails(l_name, l_contents.getSubString(1L, (int) (l_contents.length())),
                    Objects.requireNonNullElse(getDec(APPLICATIONID), "").toString(),
                    Objects.requireNonNullElse(getDec(WORKSPACEID), "").toString(),
                    getString(APPLICATIONNAME),
                    getString(WORKSPACENAME),
                    getString(OVERRIDE_APP_SCHEMA),
                    getString(OVERRIDE_APP_ALIAS),
                    getString(OVERRIDE_APP_ID),
                    getString(OVERRIDE_APP_WORKSPACE)));
        }        
    }

    /**
     * Execute the export statement
     * 
     * @param stmt
     * @throws SQLException
     * @throws IOException
     */
    private void executeAndWriteFiles(OracleCallableStatement stmt) throws SQLException, IOException {
        // File-writing counterpart of executeAndSaveResult; here the chosen writer runs the
        // statement itself.
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Start " + now);
        }
        if (isBlobSupported()) {
            executeAndWriteBlobResult(stmt);
        } else {
            executeAndWriteClobResult(stmt);
        }
        if (getBool(ApexOptions.Symbol.DEBUG)) {
            Date now = new Date();
            write("  Completed at " + now);
        }
    }

    /**
     * Clears the whole alias folder under DIR only for an APEXlang application export with FORCE
     * that is not a component export, so files from an earlier export of the same application do
     * not remain. Component exports keep the folder because they write only some of its files.
     */
    private void deleteDirectoryIfNeeded() throws IOException {
        if (ApexOptions.isAPEXLangEnabled() && isAppExport() && isAPEXlangExport() && getBool(ApexOptions.Symbol.FORCE) && !isComponentExport()) {
            // getExportFileLocation("") yields the folder itself, e.g. "out/demoapp/", which is
            // resolved through the context before deletion.
            Path dirPath = ApexUtil.getPath(_ctx, Paths.get(getExportFileLocation("")).toString(), false, true);
            FileUtils.deleteDirectory(new File(dirPath.toString()));
        }
    }

    private void executeAndWriteBlobResult(OracleCallableStatement stmt) throws SQLException, IOException {
        // The resource is the same statement object, so it is closed when the block ends, whether
        // or not the export succeeds.
        try (
            OracleCallableStatement statement = stmt;
        ) {
            deleteDirectoryIfNeeded();
            stmt.execute();
            Blob result = stmt.getBlob(1);
            // Files are unpacked below the _PWD script variable; a DIR option is resolved against
            // it, and an absolute DIR replaces it under Path.resolve rules.
            Path outputDir = Paths.get((String) _ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
            
            // output dir from -dir option
            if (null != getString(ApexOptions.Symbol.DIR) && !getString(ApexOptions.Symbol.DIR).isBlank()) {
                outputDir = outputDir.resolve(Paths.get(getString(ApexOptions.Symbol.DIR)));
            }
            
            Optional<Path> outputFilePath;
            // when we export a flat file set of sql and yml apex.lang files, we do our own sub folder
            if (ApexOptions.isAPEXLangEnabled() && isAPEXlangExport() && isAppExport()) {
                // For an APEXlang application export the unzip helper also receives the
                // "application/" prefix and the lower-cased alias; other exports are unpacked as
                // they are.
                outputFilePath = ApexUtil.unzip(outputDir,
                "application/",
                getExportFileParentDirectories(),
                result.getBinaryStream());

            } else {
                outputFilePath = ApexUtil.unzip(outputDir, result.getBinaryStream());
            }

            // Reports the path the helper returned, relative to the current working directory; an
            // empty result prints the empty-export message instead.
            if (outputFilePath.isPresent()) {
                write(ApexMessages.format(
                    "FILE_CREATED", Path.of(oracle.dbtools.common.utils.FileUtils.getCWD(_ctx)).relativize(outputDir.resolve(outputFilePath.get())).toString()));
            } else {
                write(ApexMessages.getString("EXPORT_FILE_EMPTY"));
            }
        }
    }

    // writes each exported CLOB to its own file
    private void executeAndWriteClobResult(OracleCallableStatement stmt) throws IOException {
        // Declared outside the try so that, after the loop, name and exportFile hold the last
        // record written.
        String name = null;
        File exportFile = null;
        File applicationDotApexFile = null;
        try (
            OracleCallableStatement statement = stmt;
        ) {
            deleteDirectoryIfNeeded();
            stmt.execute();
            Object[] result = (Object[]) ((Array) stmt.getObject(1)).getArray();
            boolean overWrite = getBool(ApexOptions.Symbol.OVERWRITE_FILES);
            for (Object tmp : result) {
                Struct rec = (Struct) tmp;
                if (getBool(ApexOptions.Symbol.DEBUG)) {
                    write("  SQLTypeName: " + rec.getSQLTypeName());
                    write("  Attr0: " + rec.getAttributes()[0].toString());
                }
                name = (String) rec.getAttributes()[0];
                name = getExportFileLocation(name);

                Clob contents = (Clob) rec.getAttributes()[1];

                // Existing files may be replaced when OVERWRITE_FILES is set, or when APEXlang is
                // enabled and FORCE is set.
                exportFile = ApexUtil.getFile(_ctx, name, true, overWrite 
                    || (ApexOptions.isAPEXLangEnabled() && getBool(ApexOptions.Symbol.FORCE)));
                // For an APEXlang component export with FORCE, the existing file is deleted before
                // it is written again.
                if (ApexOptions.isAPEXLangEnabled() && getBool(ApexOptions.Symbol.FORCE) && (isAPEXlangExport() && isComponentExport())) {
                    FileUtils.delete(exportFile);
                }
                // Streams the whole CLOB from position 1 for its full length; the length is cast
                // to int, so contents are read in one stream.
                ApexUtil.writeToFile(exportFile,contents.getCharacterStream(1L, (int) contents.length()));

                // Remembers the application file of an APEXlang application export so the final
                // message can name it instead of the last file.
                if (isAPEXlangExport() && isAppExport() && APEXLangUtils.isApplicationFile(exportFile.getName())) {
                    applicationDotApexFile = exportFile;
                }
            }

            if (name != null) {
                // report the application file when one was written, otherwise the last file written
                name = name.replace("/.*\\.*$", "/" + (applicationDotApexFile != null ? applicationDotApexFile.getName() : exportFile.getName() ));
            }
            write(ApexMessages.format("FILE_CREATED", name));
        }  catch (Exception e) {
            write(ApexMessages.getString("NO_DATA_PLEASE_VERIFY"));
        }
    }

    /**
     * exportFeedback
     * 
     * @throws SQLException
     * @throws IOException
     */
    public void exportFeedback() throws SQLException, IOException, OutputBufferNotInitialized {
        // The type is set only when the caller left it empty.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_FEEDBACK.toString());
        }
        // The BLOB variant is chosen for level 4 and above, matching the output type registered by
        // getExportStmt.
        String sqlStmt = getXMLQueries().getQuery("apex.export_feedback" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""), _gConn).getSql();
        boolean hasRows = false;

        // A workspace id of 0 is treated like no id, so feedback is exported for every workspace
        // the query returns.
        if (null != getDec(WORKSPACEID) && 0L != getDec(WORKSPACEID).longValue()) {
            String sql = getXMLQueries().getQuery("gStmtWorkspaceFeedback", _gConn).getSql();
            // The row gives the workspace name; binds are 2 workspace id, 3 include-date flag
            // (inverted skip), 4 feedback-since date, which is null when unset, and 5 deployment
            // system.
            PreparedStatement stmt = _gConn.prepareStatement(sql);
            stmt.setBigDecimal(1, getDec(WORKSPACEID));
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                hasRows = true;

                String wkspName = result.getString(1);
                write(ApexMessages.format("EXPORT_FEEDBACK_FOR_WS",
                        getDec(WORKSPACEID).toPlainString(), wkspName));
                // the export statement is closed after each run
                OracleCallableStatement l_stmt = getExportStmt(sqlStmt);
                l_stmt.setBigDecimal(2, getDec(WORKSPACEID));
                bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                l_stmt.setDate(4, getDate(EXPFEEDBACKSINCE));
                l_stmt.setString(5, getString(DEPLOYMENTSYSTEM));
                handleWriteOrSave(l_stmt);
            }
            // The message is printed only when the query returned no rows at all.
            if (!hasRows) {
                write(ApexMessages.getString("NO_ENTRIES"));
            }
            result.close();
            stmt.close();
        } else {
            // Rows carry workspace id in column 1 and name in column 2; each gets its own export
            // call with the same binds as above.
            String sql = getXMLQueries().getQuery("gStmtWorkspacesFeedbacks", _gConn).getSql();
            PreparedStatement stmt = _gConn.prepareStatement(sql);
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                hasRows = true;
                BigDecimal wkspID = result.getBigDecimal(1);
                String wkspName = result.getString(2);
                write(ApexMessages.format("EXPORT_FEEDBACK_FOR_WS", wkspID.toPlainString(), wkspName));
                // the export statement is closed after each run
                OracleCallableStatement l_stmt = getExportStmt(sqlStmt);
                l_stmt.setBigDecimal(2, wkspID);
                bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));
                l_stmt.setDate(4, getDate(EXPFEEDBACKSINCE));
                l_stmt.setString(5, getString(DEPLOYMENTSYSTEM));
                handleWriteOrSave(l_stmt);
            }
            if (!hasRows) {
                write(ApexMessages.getString("NO_ENTRIES"));
            }
            result.close();
            stmt.close();
        }
    }

    /**
     * Export an instance
     * 
     * @throws SQLException
     * @throws IOException
     * @throws InvalidApexExportException
     * @throws OutputBufferNotInitialized
     */
    public void exportInstance() throws SQLException, IOException, InvalidApexExportException,
            OutputBufferNotInitialized, AppNotInstalledException, ApexQueryException {
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_INSTANCE.toString());
        }
        // gStmtInstance rows give workspace id, application id, workspace name and application
        // name; all four are written into the command before each application export, which then
        // loads the details again. The command keeps the last row's values.
        String sql = getXMLQueries().getQuery("gStmtInstance", _gConn).getSql();
        PreparedStatement stmt = _gConn.prepareStatement(sql);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
            _command.setOptionValue(WORKSPACEID, result.getBigDecimal(1));
            _command.setOptionValue(APPLICATIONID, result.getBigDecimal(2));
            _command.setOptionValue(WORKSPACENAME, result.getString(3));
            _command.setOptionValue(APPLICATIONNAME, result.getString(4));
            exportApplication(true);
        }
    }

    /**
     * Export the static files
     * 
     * @throws SQLException
     * @throws IOException
     * @throws InvalidApexExportException
     */
    public void exportStaticFiles() throws SQLException, IOException, InvalidApexExportException {
        // Needs a workspace id; binds are 2 workspace id and 3 include-date flag, inverted from
        // SKIPEXPORTDATE.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_STATIC_FILES.toString());
        }

        if (null == getDec(WORKSPACEID)) {
            throw new InvalidApexExportException(ApexMessages.getString("NO_WORKSPACE"));
        }
        String sqlStmt = getXMLQueries()
                .getQuery("apex.export_workspace_files" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""), _gConn).getSql();
        OracleCallableStatement l_stmt = getExportStmt(sqlStmt);

        l_stmt.setBigDecimal(2, getDec(WORKSPACEID));
        bind_yn(l_stmt, 3, !getBool(ApexOptions.Symbol.SKIPEXPORTDATE));

        handleWriteOrSave(l_stmt);
    }

    /***
     * Export the workspace invoked by calling apex 
     *
     * @throws SQLException
     * @throws IOException
     */
    public void exportWorkspace() throws SQLException, IOException {
        // WORKSPACEID must be set, since it is read with toString and toPlainString; doCapture and
        // exportAllWorkspaces set it before calling.
        if (null == getString(ApexOptions.Symbol.EXPORT_TYPE) || "".equals(getString(ApexOptions.Symbol.EXPORT_TYPE))) {
            _command.setOptionValue(ApexOptions.Symbol.EXPORT_TYPE, ApexOptions.Symbol.EXPORT_WORKSPACE.toString());
        }
        Map<String, Object> binds = new HashMap<>();
        DBUtil dbUtil = DBUtil.getInstance(_gConn);
        binds.put("ID", getDec(WORKSPACEID).toString());
        String sql = getXMLQueries().getQuery("gStmtWorkspace", _gConn).getSql();
        // The workspace name is looked up with the id bound as text under the name ID, only for
        // the progress message.
        String wName = dbUtil.executeOracleReturnOneCol(sql, binds);
        write(ApexMessages.format("EXPORT_WORKSPACE", getDec(WORKSPACEID).toPlainString(), wName));
        String sqlStmt = getXMLQueries()
                .getQuery("apex.export_workspace" + (isBlobSupported() ? BLOB_QUERIES_SUFFIX : ""), _gConn).getSql();
        OracleCallableStatement l_stmt = getExportStmt(sqlStmt);
        // Binds are 2 workspace id, 3 team development data, 4 full export (inverted EXPMINIMAL)
        // and 5 include-date flag (inverted SKIPEXPORTDATE).
        l_stmt.setBigDecimal(2, getDec(WORKSPACEID));
        bind_yn(l_stmt, 3, getBool(EXPTEAMDEVDATA));
        bind_yn(l_stmt, 4, !getBool(EXPMINIMAL));
        bind_yn(l_stmt, 5, !getBool(SKIPEXPORTDATE));
 
        handleWriteOrSave(l_stmt);
    }

    /**
     * Checks if apex version supports blobs for export functions
     * 
     * @return
     */
    private boolean isBlobSupported() {
        // Resolves the level once when it is still 0; level 4 and above return one zipped BLOB.
        if (apexApiVersion == 0) {
            apexApiVersion = getApiVersion(_gConn);
        }
        return apexApiVersion >= 4;
    }

    /**
     * Exported contents in map of row details
     * 
     * @return _clobData
     */
    public Map<String, RowDetails> getResults() {
        // Returns the live map, not a copy, so changes by the caller show up here and later
        // exports keep adding to it.
        return _clobData;
    }

    /**
     * Prints the list of workspaces and applications, or the changes for the given workspace or application
     * 
     * @throws SQLException
     * @throws IOException
     */
    public void list() throws SQLException, IOException {
        Map<String,Object> binds = new HashMap<>();
        String report;
        // With neither id, the general list is printed. A workspace id alone lists application
        // changes in that workspace. Any application id lists component changes for that
        // application only, even when a workspace id is also set.
        if (null == getDec(WORKSPACEID) && null == getDec(APPLICATIONID)) {
            report = "apex.list";
        } else if (null != getDec(WORKSPACEID) && null == getDec(APPLICATIONID)) {
            report = "gStmtListAppChanges";
            binds.put("b_workspace_id", getDec(WORKSPACEID));
        } else {
            report = "gStmtListCompChanges";
            binds.put("b_application_id",  getDec(APPLICATIONID));
        }
        // The since date and the changed-by user are bound for every report, and are null when the
        // options are unset.
        binds.put("b_updated_on", getDate(CHANGESSINCE));
        binds.put("b_updated_by", getString(CHANGESBY));
        ApexUtil.printList(_gConn, _ctx, report, binds);
    }

    public void setConnection(Connection conn) {
        this._gConn = conn;
    }

    public void setCtx(ScriptRunnerContext ctx) {
        this._ctx = ctx;
    }

    public void setCWD(String cwd) {
    }

    /*
     * When setting the output stream caller is responsible for adding/closing _out stream
     */
    public void setOutStream(OutputStream out) {
        // Replaces the stream used by write, including the one taken from the context in the
        // constructor.
        this._out = out;
    }

    /**
     * Takes the input date and converts it to a sql.date
     * @param id option id
     * 
     * @return null when options cant be read otherwise a sql date
     */
    private java.sql.Date getDate(Id id) {
        // A missing option or one that is not a java.util.Date throws inside the try and yields
        // null; otherwise the millisecond value is kept, e.g. a Date at epoch 0 becomes
        // java.sql.Date 0.
        try {
            java.util.Date date = (java.util.Date) _command.getOptionValue(id);

            java.sql.Date sqlDate = new java.sql.Date(date.getTime());
            return sqlDate;
        } catch (Exception e) {
            return null;
        }
    }


    /***
     * Used as a structure to put the Details into anbd provide getters to access the data.
     */
    public static class RowDetails {
        /**
         * All values are strings; the save methods store ids as text and use an empty string when
         * the command had no id.
         */
        String fileName;
        String contents;
        String appId;
        String workId;
        String appName;
        String workName;
        String override_schema;
        String override_alias;
        String override_appid;
        String override_workspace;

        public RowDetails(String fName, String contents, String appId, String workId, String appName, String workName,
            String override_schema, String override_alias, String override_appid, String override_workspace) {
            this.fileName = fName;
            this.contents = contents;
            this.appId = appId;
            this.workId = workId;
            this.appName = appName;
            this.workName = workName;
            this.override_schema = override_schema;
            this.override_alias = override_alias;
            this.override_appid = override_appid;
            this.override_workspace = override_workspace;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getContents() {
            return contents;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Callers can rename an entry after export; the map key in _clobData is not changed by
         * this.
         */
        public void setFileName(String name) {
            this.fileName = name;
        }

        public String getWorkId() {
            return workId;
        }

        public String getWorkName() {
            return workName;
        }

        public String getOverrideSchema() {
            return override_schema;
        }

        public String getOverrideAlias() {
            return override_alias;
        }

        public String getOverrideAppId() {
            return override_appid;
        }

        public String getOverrideWorkspace() {
            return override_workspace;
        }

        /**
         * Replaces the stored contents without touching the file name or metadata.
         */
        public void setContent(String content) {
            this.contents = content;
        }
    }
}
