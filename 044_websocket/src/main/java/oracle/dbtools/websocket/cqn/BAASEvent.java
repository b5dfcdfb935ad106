/*
 * Provides two Runnables for a pull-mode query listener, each opening a connection from the given
 * Callable and closing it in every run. ChangeCapture dequeues up to a fixed number of raw queue
 * messages, parses each one as a JSON change event and merges the row changes per row id and
 * table. It sends one payload, holding the changed row ids and every subscriber's auth data, to a
 * security-rule check. It then pushes each row's new data only to the subscribers the rule allowed
 * for that row. HealthPing calls a database procedure with the registration id and subscriber id.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.websocket.Session;

import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.dcn.DatabaseChangeEvent;
import oracle.jdbc.dcn.QueryChangeDescription;
import oracle.jdbc.dcn.RowChangeDescription;
import oracle.jdbc.dcn.TableChangeDescription;

class BAASEvent {
    static class ChangeCapture implements Runnable {
        private final Callable<Connection> connectionSource;
        private final Log log;
        private final ScheduledQueryListener listener;
        /**
         * Upper bound on the number of messages taken in one dequeue call.
         */
        private final Integer max_messages;

        ChangeCapture(Callable<Connection> connSource, ScheduledQueryListener listener, int maxMsgsToPull, Log log) {
            this.connectionSource = connSource;
            this.listener = listener;
            this.max_messages = maxMsgsToPull;
            this.log = log;
        }

        @Override
        public void run() {
            log.fine("PULLMODEL: startThread: %s".formatted(Thread.currentThread().toString()));
            // The subscriber snapshot is taken once. Its order defines the clientInfo array sent
            // to the rule and is used again to map the returned allowedClients columns back to
            // sessions, so both steps must use this same list.
            List<Session> subscribers = listener.getBroadcastService().getSubscribers();
            Collection<RowChangeDetail> rowDetails;
            JsonObject results;
            try (Connection connection = connectionSource.call()) {
                Instant t1, t2, t3, t4, t5, endTime, startTime = Instant.now();
                OracleConnection conn;
                try {
                    // If the connection cannot be unwrapped to an OracleConnection, the run ends
                    // without dequeuing anything.
                    conn = JDBCTypes.downcast(connection, OracleConnection.class);
                } catch (Exception e) {
                    log.warning(e);
                    return;
                }

                // Gather all notification messages possible from the subscribed queue
                t1 = Instant.now();
                List<AQMessage> messages = gatherNotifications(conn);
                t2 = Instant.now();
                log.fine("PULLMODEL: GatherNotifications: messages:%d timeElapsed:%d"
                        .formatted(messages.size(), Duration.between(t1, t2).toMillis()));
                // With no messages, neither the rule check nor any broadcast happens.
                if (messages.isEmpty()) return;

                // Identify the unique set of rows that have been changed, collecting
                // the operations of each row
                t3 = Instant.now();
                Map<RowChangeDetail.Row, RowChangeDetail> changedRows = identifyChangedRows(messages);
                Integer numRows = changedRows.size();
                t4 = Instant.now();
                log.fine("PULLMODEL: identifyChangedRows: numRows:%d timeElapsed:%d"
                        .formatted(numRows, Duration.between(t3, t4).toMillis()));
                // Invoke the rule on the changed rows
                t5 = Instant.now();
                rowDetails = changedRows.values();
                JsonObject rulePayload = createSecurityRulePayload(subscribers, rowDetails);
                // The rule result is returned as JSON and is used after the connection has been
                // closed.
                results = ScheduledQueryListener.checkForSecurityRule(conn, rulePayload);
                endTime = Instant.now();
                log.fine("PULLMODEL: onRowChanges: numRows=%d timeElapsed=%d".formatted(numRows,
                        Duration.between(t5, endTime).toMillis()));
                log.fine("PULLMODEL: Notifications processed:[thread=%s numRows=%d timeElapsed=%d]"
                        .formatted(Thread.currentThread().toString(), numRows,
                                Duration.between(startTime, endTime).toMillis()));

            } catch (Exception e) {
                log.severe(e);
                log.severe("issue closing connection");
                return;
            }
            try {
                // Broadcasting happens outside the connection block, so no database connection is
                // held while messages are sent to sockets.
                broadcastToClients(subscribers, results, rowDetails);
            } catch (Exception e) {
                log.severe(e);
            }
        }

        private List<AQMessage> gatherNotifications(OracleConnection conn) {
            ScheduledQueryListener.CQNPullReg reg = listener.getReg();
            List<AQMessage> messages = new ArrayList<>();
            int numMsgs = 0;
            try {
                try {
                    // A wait of 0 makes the dequeue return at once instead of blocking. IMMEDIATE
                    // visibility commits the dequeue on its own, apart from the connection's
                    // transaction. The consumer name ties the dequeue to this listener's
                    // subscriber id.
                    final AQDequeueOptions deqOpt = new AQDequeueOptions();
                    deqOpt.setRetrieveMessageId(true);
                    deqOpt.setVisibility(AQDequeueOptions.VisibilityOption.IMMEDIATE);
                    deqOpt.setWait(0);
                    deqOpt.setConsumerName(listener.getSubscriberId());
                    AQMessage[] aqm;
                    // Dequeues for the same registration are serialized on the registration
                    // object, so runs sharing it never dequeue at the same time.
                    synchronized(reg) {
                        aqm = conn.dequeue(reg.getQueueName(), deqOpt, "RAW", max_messages);
                    }
                    if (aqm == null || aqm.length == 0) {
                        return messages;
                    }
                    messages = Arrays.asList(aqm);
                } catch (SQLException e) {
                    // 25228: dequeue timed out with no message available
                    if (e.getErrorCode() != 25228) {
                        log.warning(e);
                    }
                }
            } catch (Throwable e) {
            }
            return messages;
        }

        /**
         * Merges row changes from all messages into one entry per (row id, table) pair. Events
         * that fail to parse are skipped, and so is a null array at any level.
         */
        private Map<RowChangeDetail.Row, RowChangeDetail> identifyChangedRows(List<AQMessage> messages) {
            HashMap<RowChangeDetail.Row, RowChangeDetail> map = new HashMap<>();
            for (AQMessage aqm : messages) {
                DatabaseChangeEvent dce;
                Timestamp time;
                try {
                    dce = generateEvent(aqm);
                    time = aqm.getMessageProperties().getEnqueueTime();
                } catch (SQLException e) {
                    log.warning(e.getMessage());
                    continue;
                }
                QueryChangeDescription[] queryChanges = dce.getQueryChangeDescription();
                if (queryChanges == null) continue;
                for (QueryChangeDescription queryChange : queryChanges) {
                    TableChangeDescription[] tableChanges = queryChange.getTableChangeDescription();
                    if (tableChanges == null) continue;
                    for (TableChangeDescription tableChange : tableChanges) {
                        String tableName = tableChange.getTableName();
                        RowChangeDescription[] rowChanges = tableChange.getRowChangeDescription();
                        if (rowChanges == null) continue;
                        for (RowChangeDescription rowChange : rowChanges) {
                            String rowID = rowChange.getRowid().stringValue();
                            RowChangeDetail.Row row = new RowChangeDetail.Row(rowID, tableName);
                            // For example, row id R in table EMP updated in two messages gives one
                            // RowChangeDetail with two operations, added in message order. Only
                            // the first operation of each RowChangeDescription is taken.
                            if (map.containsKey(row)) {
                                RowChangeDetail rowChangeDetail = map.get(row);
                                rowChangeDetail.enqueueOperation(rowChange.getRowOperations().iterator().next());
                            } else {
                                RowChangeDetail rowChangeDetail = new RowChangeDetail(row);
                                rowChangeDetail.enqueueOperation(rowChange.getRowOperations().iterator().next());
                                map.put(row, rowChangeDetail);
                            }
                            // The enqueue time is used only in this finest-level log.
                            log.finest("CQ Dequeue:\n[Row=%s]\n[Op=%s]\n[EnqueueTime=%s]".formatted(row.toString(),
                                    rowChange.getRowOperations().iterator().next().toString(), time.toInstant().toString()));
                        }
                    }
                }
            }
            return map;
        }

        /**
         * Copies the client's "payload" object and adds "rowIds", in the iteration order of
         * details, and "clientInfo", one {"auth": ...} per subscriber in list order, taken from
         * each session's "Authenticated" property.
         */
        private JsonObject createSecurityRulePayload(List<Session> subscribers, Collection<RowChangeDetail> details) {
            JsonArrayBuilder clientInfo = Json.createArrayBuilder();
            for (Session sess : subscribers) {
                JsonObject payload = (JsonObject) sess.getUserProperties().get("Authenticated");
                JsonObject obj = Json.createObjectBuilder().add("auth", payload).build();
                clientInfo.add(obj);
            }
            JsonArrayBuilder rowChanges = Json.createArrayBuilder();
            for (RowChangeDetail detail : details) {
                rowChanges.add(detail.getRow().getRowId());
            }
            JsonObject reqPayload = (JsonObject) listener.queryInfo.getPayload();
            JsonObject jobj = Json.createObjectBuilder(reqPayload.getJsonObject("payload"))
                    .add("rowIds", rowChanges)
                    .add("clientInfo", clientInfo)
                    .build();
            return jobj;
        }

        /**
         * The result is read as changedData.items, with one entry per row, and allowedClients, a
         * matrix whose row r and column i is 1 when clients.get(i) may see row r. Rows are matched
         * by position to details, which is iterated in the same order as when rowIds were built.
         * For example, [[1,0],[0,1]] with subscribers A and B sends row 0 to A and row 1 to B.
         */
        private void broadcastToClients(List<Session> clients, JsonObject result, Collection<RowChangeDetail> details) {
            int rowNum = 0;
            Integer queryId = ((JsonObject) listener.queryInfo.getPayload()).getInt("queryId");
            JsonArray allData = result.getJsonObject("changedData").getJsonArray("items");
            JsonArray allowedClientsMatrix = result.getJsonArray("allowedClients");
            for (RowChangeDetail detail : details) {
                ArrayList<Session> allowedSubscribers = new ArrayList<>();
                JsonArray boolClients = allowedClientsMatrix.getJsonArray(rowNum);
                JsonObject newData = allData.getJsonObject(rowNum);
                for (int i = 0; i < boolClients.size(); i++) {
                    if (boolClients.getInt(i) == 1) {
                        allowedSubscribers.add(clients.get(i));
                    }
                }
                // Each push carries the row's new data, its merged operations, its row id and the
                // listener's queryId, so a client can route it to the right subscription.
                JsonObject pushData  = Json.createObjectBuilder()
                        .add("changedData", newData)
                        .add("operations", Json.createArrayBuilder(detail.getOperations()))
                        .add("rowId", detail.getRow().getRowId())
                        .add("queryId", queryId)
                        .build();
                listener.getBroadcastService().broadcast(allowedSubscribers, pushData);
                rowNum++;
            }
        }

        /**
         * The RAW payload of the queue message is parsed as a JSON object and wrapped as a
         * DatabaseChangeEvent.
         */
        static DatabaseChangeEvent generateEvent(AQMessage aqm) throws SQLException {
            JsonReader jsonReader = Json.createReader(aqm.getRAWPayload().getStream());
            JsonObject object = jsonReader.readObject();
            return new JsonDatabaseChangeEvent(object);
        }
    }

    static class HealthPing implements Runnable {
        private final Callable<Connection> connectionSource;
        private final Log log;
        private final ScheduledQueryListener listener;

        HealthPing(Callable<Connection> connSource, ScheduledQueryListener listener, Log log) {
            this.connectionSource = connSource;
            this.listener = listener;
            this.log = log;
        }

        /**
         * Exceptions are logged and never leave run: SQL errors as warnings and anything else as
         * severe.
         */
        @Override
        public void run() {
            final ScheduledQueryListener.CQNPullReg reg = listener.getReg();
            final String subscriberId = listener.getSubscriberId();
            try (Connection connection = connectionSource.call()) {
                try (CallableStatement stmt = connection.prepareCall(PING_DB)) {
                    stmt.setInt(1, reg.getRegId());
                    stmt.setString(2, subscriberId);
                    stmt.execute();
                }
                log.finest("RegId: %d Subscriber: %s pingTime: %s"
                        .formatted(reg.getRegId(), subscriberId, Instant.now().toString()));
            } catch (SQLException e) {
                log.warning(e.getMessage());
            } catch (Exception e) {
                log.severe(e);
            }
        }

        /**
         * The two positional binds are the registration id and the subscriber id.
         */
        private final static String PING_DB = new StringBuilder()
                .append(" BEGIN \n")
                .append("   BAASSYS.DBMS_BAAS.CQN_CLIENT_PING \n")
                .append("   ( \n")
                .append("     ? , ? \n")
                .append("   ); \n")
                .append(" END; ")
                .toString();

    }
}
