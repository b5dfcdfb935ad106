/*
 * Adapts a JSON change payload to the JDBC DatabaseChangeEvent API, so it can be handled like a
 * driver notification. The JsonObject becomes the event source, and the scalar getters read it
 * again on every call. The nested descriptions are parsed once, in constructors, into arrays. The
 * event type decides the nesting: query changes carry query_payloads, each holding table_payloads,
 * each holding row_payloads; object changes carry table_payloads directly. Transaction ids and
 * connection information are not in the payload and come back as null.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;

import oracle.jdbc.dcn.DatabaseChangeEvent;
import oracle.jdbc.dcn.QueryChangeDescription;
import oracle.jdbc.dcn.RowChangeDescription;
import oracle.jdbc.dcn.TableChangeDescription;
import oracle.sql.ROWID;

/**
 * Passes the payload to super(object), so getSource() returns it and each getter casts it back to
 * JsonObject.
 */
class JsonDatabaseChangeEvent extends DatabaseChangeEvent {

    private final TableChangeDescription[] tableChanges;
    private final QueryChangeDescription[] queryChanges;
    
    /**
     * Every event type other than QUERYCHANGE and OBJCHANGE gets two empty arrays, so the
     * description getters never return null. A missing event_type, or a missing payload array for
     * the matching type, makes construction fail inside jakarta.json or the loop.
     */
    JsonDatabaseChangeEvent(JsonObject object) {
        super(object);
        EventType event = EventType.getEventType(object.getInt("event_type"));
    
        if (event.equals(EventType.QUERYCHANGE)) {
            tableChanges = new JsonTableChangeDescription[0];
            queryChanges = parseQueryChanges(object.getJsonArray("query_payloads"));
        } else if (event.equals(EventType.OBJCHANGE)) {
            tableChanges = parseTableChanges(object.getJsonArray("table_payloads"));
            queryChanges = new JsonQueryChangeDescription[0];
        } else {
            queryChanges = new JsonQueryChangeDescription[0];
            tableChanges = new JsonTableChangeDescription[0];
        }
        
    }

    @Override
    public EventType getEventType() {
        JsonObject obj = (JsonObject) getSource();
        return EventType.getEventType(obj.getInt("event_type"));
    }

    @Override
    public AdditionalEventType getAdditionalEventType() {
        return DatabaseChangeEvent.AdditionalEventType.NONE;
    }

    @Override
    public String getConnectionInformation() {
        return null;
    }

    @Override
    public String getDatabaseName() {
        JsonObject obj = (JsonObject) getSource();
        return obj.getString("db_name");
    }

    @Override
    public int getRegistrationId() {
        JsonObject obj = (JsonObject) getSource();
        return obj.getInt("registration_id");
    }

    @Override
    public long getRegId() {
        JsonObject obj = (JsonObject) getSource();
        return obj.getJsonNumber("registration_id").longValue();
    }

    @Override
    public TableChangeDescription[] getTableChangeDescription() {
        return tableChanges;
    }

    @Override
    public QueryChangeDescription[] getQueryChangeDescription() {       
        return queryChanges;
    }

    @Override
    public byte[] getTransactionId() {
       return null;
    }

    @Override
    public String getTransactionId(boolean s) {
        return null;
    }

    @Override
    public String toString() {
        JsonObject obj = (JsonObject) getSource();
        return "[payload=%s]".formatted(obj.toString());
    }

    /**
     * Builds one JsonTableChangeDescription per array element, in array order. An empty array
     * gives an empty result.
     */
    private static TableChangeDescription[] parseTableChanges(JsonArray tableChanges) {
        ArrayList<TableChangeDescription> rowList = new ArrayList<>();

        for (JsonValue tableChange : tableChanges) {
            rowList.add(new JsonTableChangeDescription(tableChange.asJsonObject()));
        }

        return rowList.toArray(TableChangeDescription[]::new);
    }

    private static QueryChangeDescription[] parseQueryChanges(JsonArray queryChanges) {
        ArrayList<QueryChangeDescription> rowList = new ArrayList<>();

        for (JsonValue queryChange : queryChanges) {
            rowList.add(new JsonQueryChangeDescription(queryChange.asJsonObject()));
        }

        return rowList.toArray(QueryChangeDescription[]::new);
    }

    /**
     * Keeps the row object as given and decodes row_operation and rowid again on every call,
     * instead of caching them.
     */
    static class JsonRowChangeDescription implements RowChangeDescription {

        private final JsonObject row;

        JsonRowChangeDescription(JsonObject row) {
           this.row = row;
        }

        @Override
        public EnumSet<RowOperation> getRowOperations() {
            return RowOperation.getRowOperations(row.getInt("row_operation"));
        }

        /**
         * Decodes the same row_operation code as getRowOperations, but into a single RowOperation.
         */
        public RowOperation getRowOperation() {
            return RowOperation.getRowOperation(row.getInt("row_operation"));
        }

        @Override
        public ROWID getRowid() {
            // If ROWID rejects the rowid text with SQLException, the method returns null, so
            // callers must handle a null ROWID.
            try {
                return new ROWID(row.getString("rowid"));
            } catch (SQLException e) {
                return null;
            }
        }
    }

    static class JsonTableChangeDescription implements TableChangeDescription {

        private final JsonObject tableChange;
        private final RowChangeDescription[] rowChanges;

        /**
         * Row payloads are parsed first, then dropped from a rebuilt copy. The kept object
         * therefore holds only table-level fields, and rows live only in rowChanges.
         */
        JsonTableChangeDescription(JsonObject tableChange) {
            this.rowChanges = parseRowChanges(tableChange.getJsonArray("row_payloads"));
            this.tableChange = Json.createObjectBuilder(tableChange).remove("row_payloads").build();
        }

        @Override
        public EnumSet<TableOperation> getTableOperations() {
            return TableOperation.getTableOperations(tableChange.getInt("table_operation"));
        }

        @Override
        public String getTableName() {
            return tableChange.getString("table_name");
        }

        @Override
        public int getObjectNumber() {
            return tableChange.getInt("object_number");
        }

        @Override
        public RowChangeDescription[] getRowChangeDescription() {
            return rowChanges;
        }

        private static RowChangeDescription[] parseRowChanges(JsonArray rows) {
            ArrayList<RowChangeDescription> rowList = new ArrayList<>();

            for (JsonValue row : rows) {
                rowList.add(new JsonRowChangeDescription(row.asJsonObject()));
            }

            return rowList.toArray(RowChangeDescription[]::new);
        }
    }

    /**
     * Decodes query_operation and queryId from the stored object, which no longer holds the table
     * payloads.
     */
    static class JsonQueryChangeDescription implements QueryChangeDescription {

        private final JsonObject queryChange;
        private final TableChangeDescription[] tableChanges;

        /**
         * Follows the same split as the table description: the table payloads are parsed into
         * tableChanges, then removed from the copy stored in queryChange.
         */
        JsonQueryChangeDescription(JsonObject queryChange) {
            this.tableChanges = parseTableChanges(queryChange.getJsonArray("table_payloads"));
            this.queryChange = Json.createObjectBuilder(queryChange).remove("table_payloads").build();
        }

        @Override
        public QueryChangeEventType getQueryChangeEventType() {
            return QueryChangeEventType.getQueryChangeEventType(queryChange.getInt("query_operation"));
        }

        @Override
        public long getQueryId() {
            // This key is camel-case queryId, unlike the snake_case keys read elsewhere, so
            // payloads must use exactly this spelling.
            return queryChange.getJsonNumber("queryId").longValue();
        }

        @Override
        public TableChangeDescription[] getTableChangeDescription() {
            return tableChanges;
        }

        /**
         * Applies the same element-by-element conversion as the event-level parser, to the query's
         * own table_payloads.
         */
        private static TableChangeDescription[] parseTableChanges(JsonArray tableChanges) {
            ArrayList<TableChangeDescription> rowList = new ArrayList<>();

            for (JsonValue tableChange : tableChanges) {
                rowList.add(new JsonTableChangeDescription(tableChange.asJsonObject()));
            }

            return rowList.toArray(TableChangeDescription[]::new);
        }
    }
}
