/*
 * Pushes row changes for a pull-style query registration to websocket subscribers, filtering each
 * row through a database security rule. onRowChanges gathers the subscriber sessions with their
 * authenticated identities and the changed row ids, and passes them to checkForSecurityRule. That
 * call returns the new row data and a row-by-subscriber permission matrix. Each row is then
 * broadcast only to the sessions its matrix row marks with 1.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import javax.websocket.Session;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.baas.BAASPushBroadcast;

public class ScheduledQueryListener extends QueryListener {
    private final CQNPullReg reg;
    private final String subscriberId;

    /**
     * Reads subscriberInfo as a JSON object and keeps its "subscriber" string; malformed JSON, or
     * a missing or non-string key, throws here in the constructor.
     */
    public ScheduledQueryListener(QueryInfo query, Consumer<QueryListener> onSocketClose, Log log, CQNPullReg reg, String subscriberInfo) {
        super(query, new BAASPushBroadcast(query, log), onSocketClose, Type.PULL, log);
        this.reg = reg;
        subscriberId = Json.createReader(new StringReader(subscriberInfo)).readObject().getString("subscriber");
    }

    public void onRowChanges(Connection conn, Collection<RowChangeDetail> details) throws SQLException {
        // subscribers and clientInfo are filled in the same loop, so position i in both means the
        // same session, and the permission matrix is later read by that position.
        ArrayList<Session> subscribers = new ArrayList<>();
        JsonArrayBuilder clientInfo = Json.createArrayBuilder();
        for (Session sess : getBroadcastService().getSubscribers()) {
            JsonObject payload = (JsonObject) sess.getUserProperties().get("Authenticated");
            JsonObject obj = Json.createObjectBuilder()
                    .add("auth", payload)
                    .build();
            clientInfo.add(obj);
            subscribers.add(sess);
        }
        
        JsonArrayBuilder rowChanges = Json.createArrayBuilder();
        // Row ids go out in the iteration order of details; the second loop walks details again
        // and matches each row to its results by that same order.
        for (RowChangeDetail detail : details) {
            rowChanges.add(detail.getRow().getRowId());
        }
        
        // Send bulk update to SecRule and capture new data to transmit
        JsonObject reqPayload = (JsonObject) queryInfo.getPayload();
        // The stored request's "payload" object is copied and extended, so its own fields, such as
        // the "path" that checkForSecurityRule reads, travel with the row ids and client info.
        JsonObject jobj = Json.createObjectBuilder(reqPayload.getJsonObject("payload"))
                .add("rowIds", rowChanges)
                .add("clientInfo", clientInfo)
                .build();
        
        Integer queryId = reqPayload.getInt("queryId");
        
        JsonObject result = checkForSecurityRule(conn, jobj);
        JsonArray allData = result.getJsonObject("changedData").getJsonArray("items");
        JsonArray allowedClientsMatrix = result.getJsonArray("allowedClients");

        // rowNum indexes both allData and allowedClientsMatrix for the current detail; with two
        // sessions, a matrix row of [1,0] sends that row's data to the first session only.
        int rowNum = 0;
        
        // Broadcast each row's data to the subscribers allowed to see it
        for (RowChangeDetail detail : details) {
            ArrayList<Session> allowedSubscribers = new ArrayList<>();
            JsonArray boolClients = allowedClientsMatrix.getJsonArray(rowNum);
            JsonObject newData = allData.getJsonObject(rowNum);
            
            for (int i = 0; i < boolClients.size(); i++) {
                // Only the value 1 grants access; any other number skips that session.
                if (boolClients.getInt(i) == 1) {
                    allowedSubscribers.add(subscribers.get(i));
                }
            }
            
            JsonObject pushData = Json.createObjectBuilder()
                    .add("changedData", newData)
                    .add("operations", Json.createArrayBuilder(detail.getOperations()))
                    .add("rowId", detail.getRow().getRowId())
                    .add("queryId", queryId)
                    .build();

            getBroadcastService().broadcast(allowedSubscribers, pushData);
            rowNum++;
        }
    }
    /**
     * Runs one PL/SQL block that looks up the project whose role is OWNER and passes the path, row
     * ids and client auth list as JSON array text to the security-rule procedure. It returns the
     * procedure's data object as "changedData" and its status array as "allowedClients", and
     * echoes the request's row ids. The SELECT INTO needs exactly one owner project; none or
     * several raise an error that surfaces as SQLException.
     */
    public static JsonObject checkForSecurityRule(Connection conn, JsonObject request) throws SQLException {
        StringBuilder plsqlBlock = new StringBuilder();
        plsqlBlock.append("declare\n");
        plsqlBlock.append("    l_allowed JSON_ARRAY_T;\n");
        plsqlBlock.append("    l_response JSON_OBJECT_T;\n");
        plsqlBlock.append("    l_project VARCHAR2(100);\n");
        plsqlBlock.append("begin\n");
        plsqlBlock.append("    SELECT project_id into l_project FROM \n");
        plsqlBlock.append("table(BAASSYS.DBMS_BAAS.list_projects) where role = 'OWNER';\n");
        plsqlBlock.append("    BAASSYS.DBMS_BAAS.OBAAS_NOTIFY_SECRULE(\n");
        plsqlBlock.append("        PROJECT_ID => l_project,\n");
        plsqlBlock.append("        PATH => JSON_ARRAY_T(?),\n");
        plsqlBlock.append("        ROWID => JSON_ARRAY_T(?),\n");
        plsqlBlock.append("        AUTH => JSON_ARRAY_T(?),\n");
        plsqlBlock.append("        DATA => l_response,\n");
        plsqlBlock.append("        STATUS_ARR => l_allowed\n");
        plsqlBlock.append("    );\n");
        plsqlBlock.append("    ? := l_response.to_Clob;\n");
        plsqlBlock.append("    ? := l_allowed.to_Clob;\n");
        plsqlBlock.append("end;\n");

        // Parameter order follows the placeholders: 1 to 3 are the input JSON strings, 4 and 5
        // receive the two CLOB outputs.
        try(CallableStatement statement = conn.prepareCall(plsqlBlock.toString())) {
            statement.setString(1, request.getJsonArray("path").toString());
            statement.setString(2, request.getJsonArray("rowIds").toString());
            statement.setString(3, request.getJsonArray("clientInfo").toString());
            statement.registerOutParameter(4, Types.CLOB);
            statement.registerOutParameter(5, Types.CLOB);

            statement.execute();
            Clob data_c = statement.getClob(4);
            Clob allowed_c = statement.getClob(5);

            // The returned CLOBs are read as character streams, so the JSON they hold keeps its
            // full character set.
            return Json.createObjectBuilder()
                    .add("changedData", Json.createReader(data_c.getCharacterStream()).readObject())
                    .add("allowedClients", Json.createReader(allowed_c.getCharacterStream()).readArray())
                    .add("rowIds", request.getJsonArray("rowIds"))
                    .build();
        }
    }
    public CQNPullReg getReg() {
        return reg;
    }

    public String getSubscriberId() {
        return subscriberId;
    }
    /**
     * Immutable holder for a pull registration: its schema, registration id and queue name.
     */
    public static class CQNPullReg {
        private final Integer regId;
        private final String queueName;
        private final String schema;

        public CQNPullReg(String schema, Integer regId, String queueName) {
            this.regId = regId;
            this.queueName = queueName;
            this.schema = schema;
        }
        public String getSchema() {
            return schema;
        }

        public Integer getRegId() {
            return regId;
        }

        public String getQueueName() {
            return queueName;
        }

        /**
         * Builds a registration from JSON text with REG_ID and QUEUE_NAME keys, with the schema
         * supplied by the caller; a missing key or a value of the wrong type throws.
         */
        public static final CQNPullReg parse(String schema, String reg) {
            JsonObject object = Json.createReader(new StringReader(reg)).readObject();
            return new CQNPullReg(schema, object.getInt("REG_ID"), object.getString("QUEUE_NAME"));
        }
    }
}
