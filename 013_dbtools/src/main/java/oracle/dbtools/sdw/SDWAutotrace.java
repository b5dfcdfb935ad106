/*
 * Runs one user SQL statement, sent as a JSON script or raw SQL text, and returns the session
 * statistics that statement changed. doPost first raises the session's statistics level, then
 * reads every V$mystat counter into a map. It then runs the statement, reads the counters again
 * and replaces each entry with its increase. The session is always rolled back and reset in a
 * finally block, and any SQLExceptions are reported next to the items in one JSON object. The
 * baseline read, the statement and the second read share the injected connection, so they must run
 * in exactly that order.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.restsql.SQLServlet;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

@Dispatches( @PathTemplate( value = "/_sdw/_services/autotrace/", methods = "POST", requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy( "feature.sdw" )
@Provides
@Priority( 5 )
public class SDWAutotrace extends HttpServlet {

    private static final long   serialVersionUID           = 3213888247175517841L;
    /**
     * Statistics level ALL makes the session gather full execution statistics while the statement
     * runs; AUTOTRACE_SESSION_RESTORE sets it back to TYPICAL.
     */
    private static final String AUTOTRACE_SESSION_SETUP    =
            "begin\n execute immediate 'alter session set statistics_level=ALL';\n end;";
    private static final String AUTOTRACE_SESSION_RESTORE  =
            "begin\n execute immediate 'alter session set statistics_level=TYPICAL';\n end;";
    /**
     * Joins statistic names to this session's counter values; the ROW_NUMBER column NUM, ordered
     * by statistic number, is the key that matches rows between the two reads.
     */
    private static final String AUTOTRACE_STATEMENT        =
            "select name,value, ROW_NUMBER() OVER (ORDER BY pt.STATISTIC#) num from V$STATNAME sn, V$mystat pt where sn.STATISTIC# = pt.STATISTIC# order by lower(name)";
    private static final String AT_NAME_KEY                =
            "name";
    private static final String AT_VALUE_KEY               =
            "value";
    private static final String RESP_ITEMS_KEY             =
            "items";
    private static final String ERR_ITEMS_KEY              =
            "errors";
    private static final String ERR_CODE_ITEMS_KEY              =
            "errorCode";
    private static final String ERR_DETAIL_ITEMS_KEY              =
            "errorDetails";

    private final Connection           conn;
    private final JSONStreams          json;
    private final JDBCStatements       jdbc;
    private final Statements           stmts;
    private final Log                  LOG;

    private final SQLDependencies      sqlDeps;

    @SuppressWarnings( "unused" )
    private final JSONObjects          jsonObjects;
    @SuppressWarnings( "unused" )
    private final JSONStreams          jsonStreams;

    @SuppressWarnings( "unused" )
    private final PathTemplates        pathTemplates;

    private static final String POST_REQUEST_CONTENT_TYPE_JSON        = "application/json";
    private static final String POST_REQUEST_CONTENT_TYPE_SQL         = "application/sql";
    private static final String REQUEST                               = "request";

    // Constructor
    @Inject
    SDWAutotrace( final Connection conn, final JDBCStatements jdbc, final Statements stmts, final JSONStreams json,
                  final Log log, final JSONObjects jsonObjects, final JSONStreams jsonStreams,
                  final PathTemplates pathTemplates, final SQLDependencies sqlDeps ) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.json = json;
        this.stmts = stmts;
        this.LOG = log;
        this.jsonObjects = jsonObjects;
        this.jsonStreams = jsonStreams;
        this.pathTemplates = pathTemplates;
        this.sqlDeps = sqlDeps;
    }

    /**
     * One counter: its name and either its absolute value or, after the second read, its increase;
     * the defaults are an empty name and zero.
     */
    class AutotraceEntry {
        String     name  = "";
        BigDecimal value = BigDecimal.valueOf( 0 );
    }

    /**
     * Takes the baseline snapshot, keyed by NUM; a repeated key would keep only the last row.
     */
    private Map<BigDecimal, AutotraceEntry> getInitialAutotraceMap() throws SQLException {
        Map<BigDecimal, AutotraceEntry> autotraceMap = new HashMap<BigDecimal, AutotraceEntry>();
        try (PreparedStatement p = conn.prepareStatement( AUTOTRACE_STATEMENT );
             ResultSet rs = p.executeQuery(); ) {
            while( rs.next() ) {
                BigDecimal key = rs.getBigDecimal( "NUM" );
                BigDecimal value = rs.getBigDecimal( "VALUE" );
                String name = rs.getString( "NAME" );
                // Store initial autotrace result in autotraceMap
                AutotraceEntry entry = new AutotraceEntry();
                entry.name = name;
                entry.value = value;
                autotraceMap.put( key, entry );
            }
        }
        catch( SQLException e ) {
            throw e;
        }
        return autotraceMap;
    }

    /**
     * Updates the baseline map in place with the second read. A baseline of 10 and a new value of
     * 15 store 5 under the old name. A new value of 10.5 gives 0.5, which is below 1, so the key
     * is removed. Keys missing from the baseline are added with their absolute value. Baseline
     * keys absent from the second read keep their baseline value.
     */
    private Map<BigDecimal, AutotraceEntry> getAutotraceSubtraction( Map<BigDecimal, AutotraceEntry> autotraceMap ) throws SQLException {
        try (PreparedStatement p = conn.prepareStatement( AUTOTRACE_STATEMENT );
             ResultSet rs = p.executeQuery(); ) {
            while( rs.next() ) {
                BigDecimal key = rs.getBigDecimal( "NUM" );
                BigDecimal value = rs.getBigDecimal( "VALUE" );
                String name = rs.getString( "NAME" );

                // Search for the corresponding element in the autotraceMap
                AutotraceEntry oldEntry = autotraceMap.get( key );
                if( oldEntry == null ) {
                    // Include in the candidate list if it is not an existing entry
                    AutotraceEntry entry = new AutotraceEntry();
                    entry.name = name;
                    entry.value = value;
                    autotraceMap.put( key, entry );
                }
                else {
                    // Calculate the difference between this value and the corresponding autotraceMap value
                    BigDecimal oldValue = oldEntry.value;
                    BigDecimal subtraction = value.subtract( oldValue );
                    // Any increase under one whole unit, including zero or a decrease, counts as
                    // unchanged.
                    if( subtraction.compareTo( BigDecimal.valueOf( 1 ) ) < 0 ) {
                        // Remove the element from autotraceMap if the difference is less than 1
                        autotraceMap.remove( key );
                    }
                    else {
                        // Include only the subtracted value as an entry
                        AutotraceEntry subtractionEntry = new AutotraceEntry();
                        subtractionEntry.name = oldEntry.name;
                        subtractionEntry.value = subtraction;
                        autotraceMap.put( key, subtractionEntry );
                    }
                }
            }
        }
        catch( SQLException e ) {
            throw e;
        }
        return autotraceMap;
    }

    private void executeUserQuery( Script script ) throws SQLException {
        try {
            // Only the first request of the first process in the script is run, and only its first
            // SQL text.
            SQLRequest sqlReq = (SQLRequest)( (SQLProcess)script.iterator().next() ).iterator().next();
            String sql = (String)sqlReq.getSQLs().get( 0 );
            // The JSON path builds and runs the query through the SQLDependencies services, not
            // through this servlet's own stmts, jdbc and conn fields.
            Statement.Builder b = sqlDeps.stmts.query().append( sql );
            // Each bind is declared on the statement with its name, data type and access, and its
            // value is then supplied by the converted map.
            for( SQLBind bind : sqlReq.getBinds() ) {
                b.parameter(bind.getName(),bind.getDataType(),bind.getAccess());
            }
            Statement stmt = b.build();
            try( BindableQuery query = sqlDeps.jdbc.query( sqlDeps.conn, stmt ) ) {
                query.bind( new DataValueBindConverter( sqlReq.getBinds() ).convertToMap() );
                ResultSet rs = query.executeQuery();
                // The result set is closed without reading any of its rows.
                if( rs != null ) {
                    rs.close();
                }
            }
        }
        catch( SQLException e ) {
            throw e;
        }
    }

    /**
     * The raw-SQL path runs the body text as a query with no binds.
     */
    private void executeUserQuery( String userStatement ) throws SQLException {
        try {
            Statement.Builder b = stmts.query().append( userStatement );
            Statement userStmt = b.build();
            try( BindableQuery query = jdbc.query( conn, userStmt ) ) {
                ResultSet userRs = query.executeQuery();
                if( userRs != null ) {
                    userRs.close();
                }
            }
        }
        catch( SQLException e ) {
            throw e;
        }
    }

    @Override
    protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        String bodyStatement = null;
        Script script = null;
        // The JSON body is parsed into a Script, and a request whose content type starts with
        // application/sql is read as plain SQL text.
        if( req.getContentType().startsWith( POST_REQUEST_CONTENT_TYPE_JSON ) ) {
            InputRecognizer inputRecognizer = new JSONRecognizer( req.getReader(), this.sqlDeps, req );
            script = inputRecognizer.getScript();
        }
        else if( req.getContentType().startsWith( POST_REQUEST_CONTENT_TYPE_SQL ) ) {
            bodyStatement = StreamCopy.string( req.getInputStream() );
        }
        else {
            // Any other content type is rejected before the session is touched.
            throw new UnsupportedMediaTypeException( Reason.reason( REQUEST,
                                                             SQLServlet.ERROR_CONTENT_TYPE_NOT_ACCEPTED ) );
        }

        // Emptied if setup, the baseline or the user's statement fails, so the response then
        // holds only errors and an empty items array.
        Map<BigDecimal, AutotraceEntry> autotraceMap = new HashMap<BigDecimal, AutotraceEntry>();
        List<SQLException> exceptions = new ArrayList<SQLException>();

        try {
            // Setup comes first so the statistics level is raised before the baseline read and the
            // statement run.
            prepareSession();

            // Query V$mystat
            autotraceMap = getInitialAutotraceMap();

            // Execute user statement
            if (script != null) {
                executeUserQuery( script );
            } else {
                executeUserQuery( bodyStatement );
            }

            // Calculate the difference for existing values, or include results as new entries if they don't exist.
            autotraceMap = getAutotraceSubtraction( autotraceMap );

        }
        catch( SQLException e ) {
            exceptions.add( e );
            // The first SQLException stops the rest of the sequence, and the partial map is
            // emptied.
            autotraceMap.clear();
        }
        finally {
            try {
                // Restoring runs whether or not the steps above failed, and its own failure is
                // added to the error list rather than thrown.
                restoreSession();
            } catch (SQLException e) {
                exceptions.add( e );
            }
        }

        try {
            resp.setContentType( ContentTypes.JSON.toString() );
            // UTF-8 is set before writeJSONResponse obtains the writer, so it applies to the body.
            resp.setCharacterEncoding( "UTF-8" );
            writeJSONResponse( exceptions, resp, autotraceMap );
            resp.flushBuffer();
        }
        catch( IOException e ) {
            throw new InternalServerException( e );
        }
    }

    private void writeJSONResponse( List<SQLException> exceptions, HttpServletResponse resp,
                                    Map<BigDecimal, AutotraceEntry> autotraceMap ) throws IOException {
        // The response is one object with an optional "errors" array followed by an "items" array.
        JSONWriter jw = json.jsonWriter( resp.getWriter() );
        jw.startObject();
        writeJSONExceptions(exceptions, jw);
        writeJSONCandidates(autotraceMap, jw);
        jw.endObject();
    }

    private void writeJSONExceptions( List<SQLException> exceptions, JSONWriter jw ) throws IOException {
        // The "errors" property appears only when at least one exception was collected.
        if( exceptions != null && !exceptions.isEmpty() ) {
            jw.propertyName( ERR_ITEMS_KEY );
            jw.startArray();
            for( SQLException exception : exceptions ) {
                jw.startObject();
                // The error code is written as a string, for example "942" rather than 942.
                jw.property( ERR_CODE_ITEMS_KEY, "" + exception.getErrorCode() );
                jw.property( ERR_DETAIL_ITEMS_KEY, exception.getMessage() );
                jw.endObject();
            }
            jw.endArray();
        }
    }

    private void writeJSONCandidates( Map<BigDecimal, AutotraceEntry> entries, JSONWriter jw ) {
        // "items" is always written, even as an empty array when the map is empty or null.
        jw.propertyName( RESP_ITEMS_KEY );
        jw.startArray();
        if( entries != null ) {
            Collection<AutotraceEntry> coll = entries.values();
            if( coll != null && coll.size() > 0 ) {
                for( AutotraceEntry entry : coll ) {
                    // Entries with value zero are left out, so an added counter that is still zero
                    // never appears; values are written as decimal strings.
                    if( entry != null && entry.value.compareTo( BigDecimal.ZERO ) != 0 ) {
                        jw.startObject();
                        jw.property( AT_NAME_KEY, entry.name );
                        jw.property( AT_VALUE_KEY, entry.value.toString() );
                        jw.endObject();
                    }
                }
            }
        }
        jw.endArray();
    }

    private void prepareSession() throws SQLException {
        // Setup runs as an anonymous PL/SQL block through prepareCall; a failure is logged as a
        // warning and rethrown to doPost.
        try (PreparedStatement p = conn.prepareCall( AUTOTRACE_SESSION_SETUP ); ) {
            p.execute();
        }
        catch( SQLException e ) {
            LOG.warning( "[SDW] ERROR PREPARING THE JDBC SESSION FOR AUTOTRACE" );
            throw e;
        }
    }

    private void restoreSession() throws SQLException {
        try {
            // Rolling back discards any changes the user's statement made before the statistics
            // level is reset.
            conn.rollback();
            try (PreparedStatement p = conn.prepareCall( AUTOTRACE_SESSION_RESTORE ); ) {
                p.execute();
            }
        }
        catch( SQLException e ) {
            // A restore failure is logged as severe, and doPost then reports it as an error.
            LOG.severe( "[SDW] ERROR RESTORING THE JDBC SESSION AFTER AUTOTRACE" );
            throw e;
        }
    }
}
