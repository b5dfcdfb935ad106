/*
 * Registers a query for pull-mode change notification in the database and schedules the listener
 * that polls for it. Registering runs a PL/SQL block that obtains a registration for the query
 * text. It then subscribes a client to that registration, wraps both results in a
 * ScheduledQueryListener and hands it to the scheduler. Unregistering cancels the scheduled
 * listener first and then deregisters the client in the database. A failing status from any block
 * becomes an SQLException carrying the response text.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.inject.Inject;

import java.net.HttpURLConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.function.Consumer;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
class CQNPullRegistration {
    private final Log log;
    private final PullNotificationScheduler scheduler;

    @Inject
    CQNPullRegistration(PullNotificationScheduler scheduler, Log log) {
        this.scheduler = scheduler;
        this.log = log;
    }

    public QueryListener registerQuery(Connection connection, QueryInfo query,
                                                   Consumer<QueryListener> onSocketClose) throws SQLException {
        // For a BAASQuery this text is the JSON string of the client's "payload" object.
        final String sqlString = query.query();
        final ScheduledQueryListener.CQNPullReg reg = getRegistration(connection, sqlString);

        // The raw response body from the subscribe block is passed to the listener as its
        // subscriber info.
        final String subscriberInfo = subscribeQuery(connection, reg);
        final ScheduledQueryListener listener =
                new ScheduledQueryListener(query, onSocketClose, this.log, reg, subscriberInfo);
        // The listener is scheduled only after both database calls have succeeded.
        scheduler.schedule(listener);
        this.log.info("registration done: "+reg.getRegId());
        return listener;
    }

    public void unregisterQuery(Connection connection, QueryListener listener) throws SQLException {
        ScheduledQueryListener pListener = (ScheduledQueryListener) listener;
        // Cancelling comes before the database call, so the listener is already cancelled even if
        // deregistration throws.
        scheduler.cancel(pListener);

        final ScheduledQueryListener.CQNPullReg reg = pListener.getReg();
        final String subscriberId = pListener.getSubscriberId();
        try (CallableStatement stmt = connection.prepareCall(UNSUBSCRIBE_CQN)) {
            stmt.setInt(1, reg.getRegId());
            stmt.setString(2, subscriberId);
            // Parameter 3 returns the status and parameter 4 the response text; any nonzero status
            // throws with that text.
            stmt.registerOutParameter(3, Types.NUMERIC);
            stmt.registerOutParameter(4, Types.CHAR);
            stmt.execute();
            int status = stmt.getInt(3);
            if (status != 0) {
                throw new SQLException(stmt.getString(4));
            }
        }
        this.log.info("deregistration done: "+reg.getRegId());
    }

    private static ScheduledQueryListener.CQNPullReg getRegistration(Connection conn, String sqlString) throws SQLException {
        try (CallableStatement stmt = conn.prepareCall(REGISTER_CQN)) {
            stmt.setString(1, sqlString);
            stmt.registerOutParameter(2, Types.NUMERIC);
            stmt.registerOutParameter(3, Types.CHAR);

            stmt.execute();
            int status = stmt.getInt(2);
            String body = stmt.getString(3);

            // Registration reports success as 200 (HTTP_OK), while subscribe and deregister report
            // success as 0.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new SQLException(body);
            }
            // The registration is parsed from the JSON response body together with the
            // connection's current schema.
            return ScheduledQueryListener.CQNPullReg.parse(conn.getSchema(),body);
        }
    }

    private static String subscribeQuery(Connection conn, ScheduledQueryListener.CQNPullReg reg) throws SQLException {
        try (CallableStatement stmt = conn.prepareCall(SUBSCRIBE_CQN)) {
            stmt.setInt(1, reg.getRegId());
            stmt.registerOutParameter(2, Types.NUMERIC);
            stmt.registerOutParameter(3, Types.CHAR);
            stmt.execute();
            int status = stmt.getInt(2);
            String body = stmt.getString(3);
            if (status != 0) {
                throw new SQLException(body);
            }
            return body;
        }
    }

    /**
     * The block first selects the single project in which the current user has the OWNER role.
     * SELECT INTO raises an error when there is no such row or more than one, and that error
     * surfaces as an SQLException from execute. Binds: 1 is the query text, 2 the status out and 3
     * the stringified response out.
     */
    private final static String REGISTER_CQN = new StringBuilder()
            .append(" DECLARE \n")
            .append("   status  NUMBER; \n")
            .append("   l_resp  JSON_OBJECT_T; \n")
            .append("   l_project  VARCHAR2(100); \n")
            .append(" BEGIN \n")
    		.append("    SELECT project_id into l_project FROM \n")
    		.append("table(BAASSYS.DBMS_BAAS.list_projects) where role = 'OWNER';\n")
            .append("   BAASSYS.DBMS_BAAS.GET_CQN_REGISTRATION \n")
            .append("   ( \n")
            .append("     PROJECT_ID => l_project,\n")
            .append("     CUSTOM         => ? ,  \n")
            .append("     P_RESPONSE     => l_resp, \n")
            .append("     STATUS         => status \n")
            .append("   ); \n")
            .append("   ? := status; \n")
            .append("   ? := l_resp.stringify; \n")
            .append(" END; ")
            .toString();

    /**
     * Binds: 1 is the registration id, 2 the status out and 3 the stringified response out.
     */
    private final static String SUBSCRIBE_CQN = new StringBuilder()
            .append(" DECLARE \n")
            .append("   status  NUMBER; \n")
            .append("   l_resp  JSON_OBJECT_T; \n")
            .append(" BEGIN \n")
            .append("   BAASSYS.DBMS_BAAS.CQN_CLIENT_REGISTER \n")
            .append("   ( \n")
            .append("     regid          => ? ,  \n")
            .append("     P_RESPONSE     => l_resp, \n")
            .append("     STATUS         => status \n")
            .append("   ); \n")
            .append("   ? := status; \n")
            .append("   ? := l_resp.stringify; \n")
            .append(" END; ")
            .toString();

    /**
     * The procedure takes positional arguments. Binds: 1 is the registration id, 2 the subscriber
     * id, 3 the status out and 4 the stringified response out.
     */
    private final static String UNSUBSCRIBE_CQN = new StringBuilder()
            .append(" DECLARE \n")
            .append("   status  NUMBER; \n")
            .append("   l_resp  JSON_OBJECT_T; \n")
            .append(" BEGIN \n")
            .append("   BAASSYS.DBMS_BAAS.CQN_CLIENT_DEREGISTER \n")
            .append("   ( \n")
            .append("     ? , ? , \n")
            .append("     l_resp, \n")
            .append("     status \n")
            .append("   ); \n")
            .append("   ? := status; \n")
            .append("   ? := l_resp.stringify; \n")
            .append(" END; ")
            .toString();
}
