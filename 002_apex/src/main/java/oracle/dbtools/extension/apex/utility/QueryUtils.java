/*
 * Runs named SQL statements, loaded from an XML resource of APEX command queries, against a
 * caller's JDBC connection. getXMLQueries loads that resource once and shares it, and every other
 * method looks up its statement there by key before running it. loadAppDetail copies an
 * application's workspace, name and alias into a command's options. newApexVersion reads the
 * installed APEX version, records it in _version and compares it with 19.2. getId runs a call with
 * one numeric out parameter and backs the two generate methods, while getWorkspaceId insists on
 * exactly one matching workspace.
 */
package oracle.dbtools.extension.apex.utility;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleCallableStatement;

public class QueryUtils {

    /**
     * Set by newApexVersion to the last version read, with hyphens removed; stays empty until that
     * method has run.
     */
    public static String _version = "";
    static QueryXMLSupport s_xml = null;

    /**
     * Synchronized so that concurrent first calls load the XML resource only once and all callers
     * share the same instance.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null)
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(), "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
        return s_xml;
    }

    public static void loadAppDetail(final Connection conn, final MutableCommand command,
            BigDecimal appId)
            throws SQLException, InvalidApexExportException {
        // A missing id is rejected before any statement is prepared.
        if (appId == null) throw new InvalidApexExportException();
        final PreparedStatement stmt = conn
                .prepareStatement(QueryUtils.getXMLQueries().getQuery("getAppDetails", conn).getSql());
        stmt.setBigDecimal(1, appId);
        final ResultSet result = stmt.executeQuery();
        // Each row overwrites the options, so if several rows come back the last one wins; with no
        // rows the command is left unchanged.
        while (result.next()) {
            command.setOptionValue(ApexOptions.Symbol.WORKSPACEID, result.getBigDecimal(1));
            // A workspace name the caller already supplied is kept; the database value fills it
            // only when it is unset or empty.
            if (command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME) == null || command.getOptionValue(ApexOptions.Symbol.WORKSPACENAME).toString().length() <= 0)
                command.setOptionValue(ApexOptions.Symbol.WORKSPACENAME, result.getString(2));
            command.setOptionValue(ApexOptions.Symbol.APPLICATIONNAME, result.getString(3));
            command.setOptionValue(ApexOptions.Symbol.ALIAS, result.getString(4));
        }
        result.close();
        stmt.close();
    }

    public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
        final DBUtil dbUtil = DBUtil.getInstance(conn);
        final String version = dbUtil.executeReturnOneCol(getXMLQueries().
                getQuery("apex.version", conn).getSql());
        // A null or empty version result is read as APEX not being installed.
        if (version == null || version.isEmpty())
            throw new AppNotInstalledException();
        // Hyphens are removed before storing and parsing, so for example "19.2-1" becomes "19.21".
        final String cleanversion = version.replaceAll("-", "");
        _version = cleanversion;
        final Version source = new oracle.dbtools.common.utils.Version(cleanversion);
        // The comparison is strict, so a version of exactly 19.2 returns false.
        return source.compareTo(new oracle.dbtools.common.utils.Version("19.2")) > 0;
    }

    public static String getAPEXApiVersion(Connection conn) {
        final DBUtil dbUtil = DBUtil.getInstance(conn);
        final String apiVersion = dbUtil.executeReturnOneCol(getXMLQueries().
                getQuery("apex.api.version", conn).getSql());
        return apiVersion;
    }

    /**
     * The query found under the key must be a call whose first placeholder is a numeric out
     * parameter.
     */
    public static BigDecimal getId(Connection conn, final String report) throws SQLException {
        final String p_stmt = QueryUtils.getXMLQueries().getQuery(report, conn).getSql();
        final OracleCallableStatement l_stmt = (OracleCallableStatement) conn.prepareCall(p_stmt);
        l_stmt.registerOutParameter(1, Types.NUMERIC, "RESULT");
        l_stmt.execute();
        // Going through toString lets any numeric type the driver returns become a BigDecimal; a
        // null out value gives null.
        final Object value = l_stmt.getObject(1);
        final String result = value == null ? null : value.toString();
        l_stmt.close();
        return result == null ? null : new BigDecimal(result);
    }

    public static BigDecimal generateApplicationId(Connection conn) throws ApexQueryException, SQLException {
        final String report = "apex.command.generate_application_id";
        // A null id from the call is turned into an ApexQueryException with a localized message
        // instead of being returned.
        final BigDecimal applicationId = QueryUtils.getId(conn, "apex.command.generate_application_id");
        if (null == applicationId) throw new ApexQueryException(ApexMessages.getString("GENERATE_APP_ID_ERROR"));
        return applicationId;
    }

    public static BigDecimal generateOffset(Connection conn) throws ApexQueryException, SQLException {
        final String report = "apex.command.generate_offset";
        // Same pattern as generateApplicationId, using the offset query and its own message key.
        final BigDecimal offset = QueryUtils.getId(conn, "apex.command.generate_offset");
        if (null == offset) throw new ApexQueryException(ApexMessages.getString("GENERATE_OFFSET_ERROR"));
        return offset;
    }

    public static String getSchema(Connection conn) {
        final DBUtil dbUtil = DBUtil.getInstance(conn);
        final String schema = dbUtil.executeReturnOneCol(getXMLQueries().
                getQuery("apex.command.get_schema", conn).getSql());
        return schema;
    }

    public static BigDecimal getWorkspaceId(Connection conn) throws ApexQueryException, SQLException {
        final String report = "apex.command.get_workspace_id";
        final ArrayList<BigDecimal> workspaceIds = new ArrayList<BigDecimal>();
        // All rows are collected first so the count can be checked after the statement and result
        // set are closed.
        try (PreparedStatement stmt = conn
                .prepareStatement(QueryUtils.getXMLQueries().getQuery("apex.command.get_workspace_id", conn).getSql());
                final ResultSet result = stmt.executeQuery()) {
            while (result.next()) {
                workspaceIds.add(result.getBigDecimal(1));
            }
        }
        // More than one row means the workspace is ambiguous, none means it was not found; only a
        // single row yields an id.
        if (workspaceIds.size() > 1) throw new ApexQueryException(ApexMessages.getString("MULTIPLE_WORKSPACES"));
        if (workspaceIds.size() == 1) return workspaceIds.get(0);
        throw new ApexQueryException(ApexMessages.getString("WORKSPACE_NOT_FOUND"));
    }

}
