/*
 * Serves POST requests whose JSON body carries script text and an optional cursor position, and
 * answers with the statement found at that position: its text, its range in the script, its type,
 * and its bind and substitution variables. doPost rejects non-JSON content types,
 * getRequestRepresentation turns the body into a request object, prepare locates the statement and
 * collects variables, and writeJSONResponse with its write helpers serialises the result. Without
 * a cursor position the whole text is analysed as one statement and no range is reported. The
 * injected connection is only handed to the script-runner context used for substitution parsing.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.stream.JsonParsingException;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParsingCancelled;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.restsql.SQLServlet;
import oracle.dbtools.syntax.server.common.bridge.scripts.SqlCommands;
import oracle.dbtools.syntax.server.common.bridge.scripts.SqlId;
import oracle.dbtools.syntax.server.common.bridge.scripts.SqlPrepareRequest;
import oracle.dbtools.syntax.server.common.bridge.scripts.SqlPrepareResponse;
import oracle.dbtools.syntax.server.common.bridge.scripts.SqlScript;
import oracle.dbtools.syntax.server.common.bridge.scripts.StatementType;
import oracle.dbtools.syntax.server.common.bridge.scripts.Substitution;
import oracle.dbtools.syntax.server.common.bridge.scripts.SubstitutionParser;
import oracle.dbtools.syntax.server.core.text.Position;
import oracle.dbtools.syntax.server.core.text.Range;
import oracle.dbtools.syntax.utils.jdbc.OracleDataType;
import oracle.dbtools.util.Service;

/**
 * Represents the web service that returns information about a SQL statement
 * within a larger script, based upon the corresponding text cursor position.
 * <p>
 * The information returned by the service includes the text, the range
 * within the script that the statement is located, the type of statement,
 * the bind variables and the substitution variables if any exist.
 * </p>
 */
@Dispatches(
        @PathTemplate(
                value = "/_sdw/_services/statements/",
                methods = "POST",
                requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"
        )
)
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class StatementsServlet extends HttpServlet {

    /**
     * The streams.
     */
    private final JSONStreams json;

    /**
     * The connection.
     */
    private final Connection conn;

    /**
     * A handle to the log.
     */
    private final Log log;

    /**
     * The media type for POST requests.
     */
    private static final String POST_REQUEST_CONTENT_TYPE_JSON = "application/json";

    /**
     * The request reason.
     */
    private static final String REQUEST = "request";
    /**
     * The (input) statement property proper name.
     */
    private static final String STATEMENT_PROPERTY = "statementText";
    /**
     * The cursor position property proper name.
     */
    private static final String CURSOR_POSITION_PROPERTY = "cursorPosition";
    /**
     * The line property proper name.
     */
    private static final String LINE_PROPERTY = "line";
    /**
     * The character property proper name.
     */
    private static final String CHARACTER_PROPERTY = "character";
    /**
     * The bind variables property proper name.
     */
    private static final String BINDS_PROPERTY = "binds";
    /**
     * The substitution variables property proper name.
     */
    private static final String SUBSTITUTIONS_PROPERTY = "substitutions";
    /**
     * The name property proper name.
     */
    private static final String NAME_PROPERTY = "name";
    /**
     * The datatype property proper name.
     */
    private static final String DATATYPE_PROPERTY = "dataType";
    /**
     * The format property proper name.
     */
    private static final String FORMAT_PROPERTY = "format";
    /**
     * The bind mode property proper name.
     */
    private static final String MODE_PROPERTY = "mode";

    /**
     * The statement range property proper name.
     */
    private static final String STATEMENT_RANGE_PROPERTY = "statementRange";
    /**
     * The statement type property proper name.
     */
    private static final String STATEMENT_TYPE_PROPERTY = "statementType";

    /**
     * The start property proper name.
     */
    private static final String START_PROPERTY = "start";
    /**
     * The end property proper name.
     */
    private static final String END_PROPERTY = "end";

    private static final long serialVersionUID = 551388824755514841L;

    /**
     * The only constructor.
     * All fields are dependencies that are resolved by Dependency Injection.
     *
     * @param conn the connection
     * @param json to handle and compose JSON requests / responses
     */
    @Inject
    StatementsServlet(final Connection conn,
                      final JSONStreams json,
                      final Log log) {
        this.conn = conn;
        this.json = json;
        this.log = log;
    }

    @Override
    protected void doPost(final HttpServletRequest req,
                          final HttpServletResponse resp)
            throws ServletException, IOException {
        // If not processing JSON request, the service is misused
        String contentType = req.getContentType();
        // A prefix match accepts parameters after the media type, so "application/json;
        // charset=UTF-8" passes; a missing header or any other type raises the
        // unsupported-media-type error with the shared not-accepted message.
        if (contentType == null || !contentType.startsWith(POST_REQUEST_CONTENT_TYPE_JSON))
            throw new UnsupportedMediaTypeException(Reason.reason(REQUEST, SQLServlet.ERROR_CONTENT_TYPE_NOT_ACCEPTED));

        // Parsing and preparation run before any response header is set, so their failures surface
        // as request errors rather than a partial 200 body.
        SqlPrepareRequest sqlPrepareRequest = getRequestRepresentation(req);
        SqlPrepareResponse sqlPrepareResponse = prepare(sqlPrepareRequest);

        try {
            // Only I/O failures while writing are caught and re-raised as an internal server
            // error, after the cause is logged at the finest level.
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentTypes.JSON.toString());
            resp.setCharacterEncoding("UTF-8");
            writeJSONResponse(sqlPrepareResponse, resp);
            resp.flushBuffer();
        } catch (IOException e) {
            log.finest(e);
            throw new InternalServerException(e);
        }
    }

    /**
     * Return the JSON representation for the raw input string.
     *
     * @param json the raw JSON content
     * @return JSON
     */
    private JsonReader toJSON(final String json) {
        final JsonReader reader = Json.createReader(new StringReader(json));
        return reader;
    }

    private SqlPrepareRequest getRequestRepresentation(HttpServletRequest req) throws IOException {
        int line = 0;
        int character = 0;
        // The entire body is read into a string before parsing.
        String rawBody = StreamCopy.string(req.getInputStream());
        JsonReader reader = toJSON(rawBody);
        JsonObject rootObject = null;
        String statementText;
        JsonObject positionObject;
        Position cursorPosition;

        try {
            // readObject requires the top-level value to be a JSON object; malformed JSON raises
            // JsonParsingException, which becomes a bad request below.
            rootObject = reader.readObject();

            // statementText is the only required property; without it the request is rejected as
            // bad.
            if (!rootObject.containsKey(STATEMENT_PROPERTY))
                throw new BadRequestException();

            statementText = rootObject.getString(STATEMENT_PROPERTY);
            positionObject = rootObject.getJsonObject(CURSOR_POSITION_PROPERTY);

            if (positionObject != null) {
                line = positionObject.containsKey(LINE_PROPERTY) ? positionObject.getInt(LINE_PROPERTY) : 0;
                character = positionObject.containsKey(CHARACTER_PROPERTY) ? positionObject.getInt(CHARACTER_PROPERTY) : 0;
                cursorPosition = Position.builder().character(character).line(line).build();
            } else
                cursorPosition = null;

            SqlPrepareRequest sqlRequest = SqlPrepareRequest.builder().statementText(statementText).cursorPosition(cursorPosition).build();
            return sqlRequest;
        } catch (JsonParsingException e) {
            throw new BadRequestException(e);
        }
    }

    private void writeJSONResponse(SqlPrepareResponse sqlResponse, HttpServletResponse resp) throws IOException {
        // Properties are written in a fixed order: statementText, binds, substitutions,
        // statementRange when present, then statementType.
        JSONWriter jw = json.jsonWriter(resp.getWriter());
        jw.startObject();

        StatementType statementType = sqlResponse.statementType();
        String statementText = sqlResponse.statementText();
        Range statementRange = sqlResponse.statementRange();

        List<Substitution> substitutions = sqlResponse.substitutions();
        List<SqlScript.BindVariable> binds = sqlResponse.binds();

        jw.property(STATEMENT_PROPERTY, statementText);
        writeBinds(jw, binds);
        writeSubstitutions(jw, substitutions);
        writeRange(jw, statementRange);
        // When prepare found no type, the OTHER constant is written in place of a label.
        jw.property(STATEMENT_TYPE_PROPERTY, statementType != null ? statementType.label() : StatementType.OTHER);

        jw.endObject();
    }

    private void writeRange(JSONWriter jw, Range statementRange) {

        // No range is emitted when prepare had no cursor or found no statement, so clients must
        // treat statementRange as optional.
        if (statementRange == null)
            return;

        jw.propertyName(STATEMENT_RANGE_PROPERTY);
        jw.startObject();
        jw.propertyName(START_PROPERTY);
        jw.startObject();
        jw.propertyName(LINE_PROPERTY);
        jw.value(statementRange.start().line());
        jw.propertyName(CHARACTER_PROPERTY);
        jw.value(statementRange.start().character());
        jw.endObject();
        jw.propertyName(END_PROPERTY);
        jw.startObject();
        jw.propertyName(LINE_PROPERTY);
        jw.value(statementRange.end().line());
        jw.propertyName(CHARACTER_PROPERTY);
        jw.value(statementRange.end().character());
        jw.endObject();
        jw.endObject();
    }

    private void writeBinds(JSONWriter jw, List<SqlScript.BindVariable> binds) throws IOException {
        // The binds array is always written by writeJSONResponse, possibly empty; each entry
        // carries name, the SQL type name of its data type, and mode.
        jw.propertyName(BINDS_PROPERTY);
        jw.startArray();

        for (SqlScript.BindVariable bind : binds) {
            jw.startObject();
            jw.property(NAME_PROPERTY, bind.name());
            jw.property(DATATYPE_PROPERTY, bind.dataType().sqlType().getName());
            jw.property(MODE_PROPERTY, bind.mode());
            jw.endObject();
        }
        jw.endArray();
    }

    private void writeSubstitutions(JSONWriter jw, List<Substitution> substitutions) throws IOException {
        // Substitution entries carry name, dataType and format, written as the Substitution object
        // returns them.
        jw.propertyName(SUBSTITUTIONS_PROPERTY);
        jw.startArray();

        for (Substitution sub : substitutions) {
            jw.startObject();
            jw.property(NAME_PROPERTY, sub.name());
            jw.property(DATATYPE_PROPERTY, sub.dataType());
            jw.property(FORMAT_PROPERTY, sub.format());
            jw.endObject();
        }

        jw.endArray();
    }

    /**
     * Asks the shared query parser for the binds in the statement text and converts each into a
     * bind variable with its name and value.
     */
    private List<SqlScript.BindVariable> binds(String statementText) {
        ArrayList<SqlScript.BindVariable> scriptBinds = new ArrayList<>();
        ArrayList<Bind> binds = Parser.getInstance().getBinds(statementText, false);
        for (Bind bind : binds) {
            // A bind with no declared type is treated as VARCHAR2; otherwise its base type string
            // is passed to OracleDataType.valueOf as the constant name.
            OracleDataType datatype = null == bind.getDataType() ?
                    OracleDataType.VARCHAR2 :
                    OracleDataType.valueOf((bind.getDataType().getBaseDataTypeString()));
            String value = bind.getValue();
            scriptBinds.add(SqlScript.bindVariable(bind.getName())
                    .value(value)
                    .dataType(datatype)
                    .build());
        }
        return scriptBinds;
    }

    /**
     * Computes where the command's own SQL sits in the script: lines come from the command,
     * columns from lexing its text. The fallback range spans the command's start line at column 0
     * to its end line at column Integer.MAX_VALUE, standing for the end of that line, and is
     * returned whenever exact columns are not computed.
     */
    private Range range(ISQLCommand cmd) {

        Objects.requireNonNull(cmd);

        String sql = cmd.getSql();

        Objects.requireNonNull(sql);

        Range.Builder rangeBuilder = Range
                .builder()
                .start(Position.of(cmd.getStartLine(), 0))
                .end(Position.of(cmd.getEndLine(), Integer.MAX_VALUE));

        // Empty SQL collapses the range to column 0 of the end line.
        if (sql.isEmpty())
            return rangeBuilder.end(Position.of(cmd.getEndLine(), 0)).build();

        int originalTextStartLine = cmd.getStartLine();
        ArrayList<LexerToken> functionalTokens = new ArrayList<>();
        ArrayList<LexerToken> allTokens = new ArrayList<>();

        try {
            // Text that fails the syntax check, or whose lexing is cancelled, keeps the whole-line
            // fallback instead of token positions.
            if (SyntaxError.checkSQLQuerySyntax(sql) != null)
                return rangeBuilder.build();

            // lexer option flags
            new Lexer().doParse(sql, 1087, "", functionalTokens, allTokens, null);
        } catch (ParsingCancelled e) {
            return rangeBuilder.build();
        }

        // Offsets are relative to the command's SQL: the statement runs from the first token's
        // begin to the last token's end, or over the whole text when no token is found, which
        // trims text lying outside the tokens.
        int sqlStartIndex = !functionalTokens.isEmpty() ? functionalTokens.get(0).begin : 0;
        int sqlEndIndex = !functionalTokens.isEmpty() ? functionalTokens.get(functionalTokens.size() - 1).end : sql.length();
        int[] lineStartOffsetMap = Service.lineMap(sql);

        //Assuming no new line characters
        if (lineStartOffsetMap.length == 0)
            return Range.of(originalTextStartLine, sqlStartIndex, originalTextStartLine, sqlEndIndex);

        int startLine = Service.charPos2LineNo0(lineStartOffsetMap, sqlStartIndex);
        int startChar = sqlStartIndex > lineStartOffsetMap[0] ? sqlStartIndex - (lineStartOffsetMap[startLine - 1] + 1) : sqlStartIndex;
        int endLine = Service.charPos2LineNo0(lineStartOffsetMap, sqlEndIndex);
        int endChar = sqlEndIndex > lineStartOffsetMap[0] ? sqlEndIndex - (lineStartOffsetMap[endLine - 1] + 1) : sqlEndIndex;

        // Lines found within the SQL are shifted by the command's start line to make them
        // script-relative; columns stay as computed.
        return Range.of(originalTextStartLine + startLine, startChar, originalTextStartLine + endLine, endChar);
    }


    /**
     * Turns a request into a response without touching HTTP. With a cursor, the statement closest
     * to it is chosen from the script's commands and its range, text and type are derived; if no
     * statement is chosen, the text becomes null and the response carries no statement, binds or
     * substitutions from this method.
     */
    public SqlPrepareResponse prepare(SqlPrepareRequest request) throws IOException {
        SqlPrepareResponse.Builder prepareResponse = SqlPrepareResponse.builder();
        Position cursorPosition = request.cursorPosition();
        String statementText = request.statementText();
        SqlId sqlId = null;
        StatementType statementType = null;

        if (cursorPosition != null) {
            ISQLCommand cmd = SqlCommands.closestStatement(SqlCommands.stream(statementText), cursorPosition);

            if (cmd != null) {
                prepareResponse.statementRange(range(cmd));
                statementText = cmd.getSql();
                statementType = StatementType.of(cmd);
                sqlId = SqlId.of(statementType, statementText);
            } else
                statementText = null;
        }

        // Substitutions and binds are both taken from the chosen statement's text, or from the
        // whole script when there was no cursor; substitutions are added first, each in the order
        // returned.
        if (statementText != null) {
            prepareResponse.statementType(statementType).statementText(statementText);
            ScriptRunnerContext scriptRunnerContext = constructScriptRunnerContext(conn);
            substitutions(scriptRunnerContext, statementText).forEach(prepareResponse::substitution);
            binds(statementText).forEach(prepareResponse::bind);
        }

        return prepareResponse.build();
    }

    private List<Substitution> substitutions(ScriptRunnerContext scriptRunnerContext, String statementText) {
        // Substitution detection depends on the context's settings, which
        // constructScriptRunnerContext fixes for each request.
        SubstitutionParser parser = SubstitutionParser.of(scriptRunnerContext);
        return parser.parse(statementText);
    }

    /**
     * Builds a new context for each prepare call, bound to the injected connection, with verify
     * and substitution switched off, a system-out property set, and the consumer flag on.
     */
    private ScriptRunnerContext constructScriptRunnerContext(Connection conn) {
        ScriptRunnerContext scriptContext = new ScriptRunnerContext();
        // setOutputEncoding is called on the class, so it sets a class-wide value shared by every
        // context, not just this one.
        ScriptRunnerContext.setOutputEncoding("UTF-8");
        scriptContext.setVerify(false);
        scriptContext.putProperty("script.runner.using.systemout", true);
        scriptContext.setSubstitutionOn(false);
        scriptContext.consumerRuning(true);
        scriptContext.setCurrentConnection(conn);

        return scriptContext;
    }
}
