// Stand-in for the Oracle JDBC driver's oracle.jdbc.dcn.TableChangeDescription: the changes made
// to one table.
package oracle.jdbc.dcn;

import java.util.EnumSet;

public interface TableChangeDescription {
    enum TableOperation {
        ALL_ROWS(1), INSERT(2), UPDATE(4), DELETE(8), ALTER(16), DROP(32);

        private final int code;

        TableOperation(int code) {
            this.code = code;
        }

        /** The operations whose bits are set in the code. */
        public static EnumSet<TableOperation> getTableOperations(int code) {
            EnumSet<TableOperation> operations = EnumSet.noneOf(TableOperation.class);
            for (TableOperation operation : values()) {
                if ((code & operation.code) != 0) {
                    operations.add(operation);
                }
            }
            return operations;
        }
    }

    EnumSet<TableOperation> getTableOperations();

    String getTableName();

    int getObjectNumber();

    RowChangeDescription[] getRowChangeDescription();
}
