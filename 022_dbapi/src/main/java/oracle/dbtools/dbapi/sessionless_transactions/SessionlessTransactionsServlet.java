/*
 * Exposes the Oracle JDBC sessionless-transaction calls over HTTP: POST starts a transaction, PUT
 * commits one and DELETE rolls one back, each named by its hex transaction ID in the path. A start
 * takes a connection, opens a transaction with the configured timeout, suspends it so it is no
 * longer tied to that connection, and returns the hex ID. A later PUT or DELETE takes a
 * connection, resumes that ID and ends it. Each do-method picks its handler by the name of the
 * matched path template, and each handler reports success as a JSON body with the ID and a status
 * text. SQL failures become SessionlessTransactionException and I/O failures become
 * InternalServerException.
 */
package oracle.dbtools.dbapi.sessionless_transactions;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.SessionlessTransactionException;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;
import oracle.jdbc.driver.OracleConnection;

/**
 * Provides:
 * - POST   /database/sessionless-transactions/ {StartTransaction}
 * - PUT    /database/sessionless-transactions/:sessionlessTransactionID {Commit}
 * - DELETE /database/sessionless-transactions/:sessionlessTransactionID {Rollback}
 */
@Provides
@Dispatches({
        // The template names declared here are the keys the do-methods switch on, so changing a
        // name constant changes both the route and its dispatch.
        @PathTemplate(name = SessionlessTransactionsServlet.SESSIONLESS_TRANSACTIONS_START, value = SessionlessTransactionsServlet.URI, methods = "POST"),
        @PathTemplate(name = SessionlessTransactionsServlet.SESSIONLESS_TRANSACTIONS, value = SessionlessTransactionsServlet.URI + ":sessionlessTransactionID", methods = {"DELETE", "PUT"})
})
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@EnabledBy(value = "database.api.enabled")
@IntroducedSince("25.3.0")
public class SessionlessTransactionsServlet extends HttpServlet {
    private final ResourceGeneratorConnections connections;
    private final Log log;
    private final ObjectMapper jsonMapper;
    private final PathTemplates pathTemplates;
    // Used both when starting and when resuming a transaction, and converted to whole seconds each
    // time.
    private final TimeDuration sessionlessTransactionTimeout;
    public static final String URI = "/database/sessionless-transactions/";
    public static final int TRANSACTION_NOT_FOUND_ERROR = 26218; // ORA-26218
    public static final int SESSIONLESS_TRANSACTION_UNSUPPORTED = 26207; // ORA-26207
    public static final String SESSIONLESS_TRANSACTIONS_START = "sessionlessTransactionsStart";
    public static final String SESSIONLESS_TRANSACTIONS = "sessionlessTransactions";

    @Inject
    public SessionlessTransactionsServlet(ResourceGeneratorConnections connections, Log log, ObjectMapper jsonMapper,
                                          PathTemplates pathTemplates, @Named("jdbc.sessionlesstxn.timeout")
                                          TimeDuration sessionlessTransactionTimeout) {
        this.connections = connections;
        this.log = log;
        this.jsonMapper = jsonMapper;
        this.pathTemplates = pathTemplates;
        this.sessionlessTransactionTimeout = sessionlessTransactionTimeout;
    }

    // Only the start template may be POSTed; any other matched name is treated as a bad request.
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch uriTemplate = matchedTemplate(req);
        try {
            switch (uriTemplate.name()) {
                case (SESSIONLESS_TRANSACTIONS_START): {
                    startTransaction(req, resp);
                    break;
                }
                default: {
                    throw new BadRequestException(new Reason[0]);
                }
            }
        } catch (SQLException e) {
            throw new SessionlessTransactionException(e);
        } catch (IOException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    // Rollback needs the ID-bearing template, and the match object is passed on so the handler can
    // read the path parameter from it.
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch uriTemplate = matchedTemplate(req);
        try {
            switch (uriTemplate.name()) {
                case (SESSIONLESS_TRANSACTIONS): {
                    rollbackTransaction(req, resp, uriTemplate);
                    break;
                }
                default: {
                    throw new BadRequestException(new Reason[0]);
                }
            }
        } catch (SQLException e) {
            throw new SessionlessTransactionException(e);
        } catch (IOException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    // Commit mirrors doDelete, with the same template and the same parameter, but the resumed
    // transaction is committed.
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch uriTemplate = matchedTemplate(req);
        try {
            switch (uriTemplate.name()) {
                case (SESSIONLESS_TRANSACTIONS): {
                    commitTransaction(req, resp, uriTemplate);
                    break;
                }
                default: {
                    throw new BadRequestException(new Reason[0]);
                }
            }
        } catch (SQLException e) {
            throw new SessionlessTransactionException(e);
        } catch (IOException e) {
            throw new InternalServerException(e, new Reason[0]);
        }
    }

    private void startTransaction(HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException {
        OracleConnection conn = getOracleConnection();
        // Auto-commit is turned off before starting, so ending the transaction is left to the
        // later explicit commit or rollback.
        conn.setAutoCommit(false);
        byte[] transactionId = startTransaction(conn);
        // The raw ID bytes become lowercase hex, e.g. bytes 0x0A,0x1B give "0a1b", which is the
        // form PUT and DELETE later parse back.
        String transactionIdString = HexFormat.of().formatHex(transactionId);
        // Suspending after reading the ID detaches the transaction from this connection, so a
        // later request on another connection can resume it.
        conn.suspendTransaction();
        sendResponse(resp, new TransactionResponse(transactionIdString, "Start transaction"));
    }

    private byte[] startTransaction(OracleConnection conn) throws SQLException {
        // The timeout is converted to seconds and narrowed to int for the driver call; for
        // example, a two-minute duration is passed as 120.
        return conn.startTransaction((int) sessionlessTransactionTimeout.convertTo(TimeUnit.SECONDS));
    }

    private void rollbackTransaction(HttpServletRequest req, HttpServletResponse resp, PathTemplateMatch uriTemplate) throws SQLException, IOException {
        // The parameter name must match the :sessionlessTransactionID segment of the template.
        String transactionIdString = (String) uriTemplate.parameters().get("sessionlessTransactionID");
        byte[] transactionId = parseTransactionId(transactionIdString);
        resumeAndRollbackTransaction(transactionId);
        sendResponse(resp, new TransactionResponse(transactionIdString, "Rolled back"));
    }

    private void commitTransaction(HttpServletRequest req, HttpServletResponse resp, PathTemplateMatch uriTemplate) throws SQLException, IOException {
        String transactionIdString = (String) uriTemplate.parameters().get("sessionlessTransactionID");
        byte[] transactionId = parseTransactionId(transactionIdString);
        resumeAndCommitTransaction(transactionId);
        sendResponse(resp, new TransactionResponse(transactionIdString, "Committed"));
    }

    // Rejects a missing or empty ID and anything HexFormat cannot parse, such as "abc" (odd
    // length) or "zz" (not hex), as a bad request before any connection is taken.
    private byte[] parseTransactionId(String transactionIdString) throws BadRequestException {
        if (transactionIdString == null || transactionIdString.isEmpty() || !isValidHex(transactionIdString)) {
            throw new BadRequestException(new Reason[0]);
        }
        return HexFormat.of().parseHex(transactionIdString);
    }

    // Validity is tested by attempting the same parse that parseTransactionId then repeats, and
    // any IllegalArgumentException means the string is invalid.
    private boolean isValidHex(String hexString) {
        try {
            HexFormat.of().parseHex(hexString);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void resumeAndRollbackTransaction(byte[] transactionId) throws SQLException {
        OracleConnection conn = getOracleConnection();
        conn.setAutoCommit(false);
        // Resume reattaches the suspended transaction named by these bytes to a freshly obtained
        // connection, using the same timeout as at start.
        conn.resumeTransaction(transactionId, (int) sessionlessTransactionTimeout.convertTo(TimeUnit.SECONDS));
        conn.rollback();
    }

    // Same steps as resumeAndRollbackTransaction, except that the resumed transaction is
    // committed.
    private void resumeAndCommitTransaction(byte[] transactionId) throws SQLException {
        OracleConnection conn = getOracleConnection();
        conn.setAutoCommit(false);
        conn.resumeTransaction(transactionId, (int) sessionlessTransactionTimeout.convertTo(TimeUnit.SECONDS));
        conn.commit();
    }

    // Takes a connection from the injected source and downcasts it to OracleConnection, whose
    // start, suspend and resume calls the transaction methods need.
    private OracleConnection getOracleConnection() throws SQLException {
        Connection conn = connections.getConnection();
        return JDBCTypes.downcast(conn, OracleConnection.class);
    }

    // Each successful branch answers 200 with the TransactionResponse serialized as JSON straight
    // to the response stream.
    private void sendResponse(HttpServletResponse resp, TransactionResponse response) throws IOException {
        resp.setStatus(200);
        resp.setContentType("application/json");
        jsonMapper.writeValue(resp.getOutputStream(), response);
    }

    private PathTemplateMatch matchedTemplate(HttpServletRequest req) {
        return pathTemplates.matchedTemplate(req);
    }

    // Jackson serializes this through its getters, giving a body such as
    // {"gtrid":"0a1b","status":"Committed"}.
    private static class TransactionResponse {
        // gtrid as hex String
        private String gtrid;
        private String status;

        /**
         * Leaves status null; each call in this class uses the two-argument form instead.
         */
        public TransactionResponse(String gtrid) {
            this.gtrid = gtrid;
        }

        public TransactionResponse(String gtrid, String status) {
            this.gtrid = gtrid;
            this.status = status;
        }

        public String getGtrid() {
            return gtrid;
        }

        public String getStatus() {
            return status;
        }
    }
}
