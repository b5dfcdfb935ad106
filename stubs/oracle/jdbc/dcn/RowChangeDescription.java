// Stand-in for the Oracle JDBC driver's oracle.jdbc.dcn.RowChangeDescription: the change made to
// one row.
package oracle.jdbc.dcn;

import java.util.EnumSet;

import oracle.sql.ROWID;

public interface RowChangeDescription {
    enum RowOperation {
        INSERT(2), UPDATE(4), DELETE(8);

        private final int code;

        RowOperation(int code) {
            this.code = code;
        }

        /** The operation whose bit is set in the code; null when none is. */
        public static RowOperation getRowOperation(int code) {
            for (RowOperation operation : values()) {
                if ((code & operation.code) != 0) {
                    return operation;
                }
            }
            return null;
        }

        /** The operations whose bits are set in the code. */
        public static EnumSet<RowOperation> getRowOperations(int code) {
            EnumSet<RowOperation> operations = EnumSet.noneOf(RowOperation.class);
            for (RowOperation operation : values()) {
                if ((code & operation.code) != 0) {
                    operations.add(operation);
                }
            }
            return operations;
        }
    }

    EnumSet<RowOperation> getRowOperations();

    ROWID getRowid();
}
