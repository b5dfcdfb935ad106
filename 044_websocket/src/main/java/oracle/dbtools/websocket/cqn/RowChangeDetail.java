/*
 * Collects, in arrival order, the operations seen for one row, identified by table name and rowid,
 * plus an optional JSON snapshot of the row's data. Row compares by its formatted text, so two Row
 * objects with the same table and rowid are equal and hash alike.
 */
package oracle.dbtools.websocket.cqn;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.dcn.RowChangeDescription;

class RowChangeDetail {

    private final Row row;
    private final ArrayList<RowChangeDescription.RowOperation> changeSequence;
    /**
     * Stays null until setChangeData is called.
     */
    private JsonObject changeData;

    RowChangeDetail(Row row) {
        this.row = row;
        this.changeSequence = new ArrayList<>();
    }

    public Row getRow() {
        return row;
    }

    /**
     * Returns this for chaining. Duplicates are kept, so an insert followed by two updates records
     * three entries.
     */
    public RowChangeDetail enqueueOperation(RowChangeDescription.RowOperation operation) {
        changeSequence.add(operation);
        return this;
    }

    public List<String> getOperations() {
        ArrayList<String> operations = new ArrayList<>();
        for (RowChangeDescription.RowOperation op : changeSequence) {
            operations.add(op.toString());
        }

        // Returns an immutable copy, so later enqueues do not change a list already handed out.
        return List.copyOf(operations);
    }

    public void setChangeData(JsonObject changeData) {
        this.changeData = changeData;
    }

    public JsonObject getChangeData() {
        return changeData;
    }

    public static class Row {

        private final String rowId;
        private final String tableName;

        public Row(String rowId, String tableName){
            this.rowId = rowId;
            this.tableName = tableName;
        }

        public String getRowId() {
            return rowId;
        }

        public String getTableName() {
            return tableName;
        }

        @Override
        public String toString() {
            // For example, table EMP and rowid AAA give [tableName=EMP,rowId=AAA]. Null fields
            // print as the text null.
            return "[tableName=%s,rowId=%s]".formatted(tableName, rowId);
        }

        @Override
        public boolean equals(Object row) {
            // The identity check short-circuits. Otherwise two rows are equal only when both their
            // table names and rowids match as text.
            if (this == row)   return true;
            return row instanceof Row
                    &&
                    (row.toString().equals(toString()));
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }
    }
}
