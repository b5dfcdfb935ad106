/*
 * Ties a prepared query to the transaction it was made in. BindableQuery does the binding and
 * closes the statement, and this class adds two flags: whether LOB values are read into memory,
 * and whether closing the query also ends its transaction.
 */
package oracle.dbtools.common.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;

class JDBCQueryImpl extends BindableQuery implements JDBCQuery {
    private final boolean cacheLobs;
    private final boolean closeConnection;
    private final JDBCTransactionImpl txn;

    JDBCQueryImpl(JDBCTransactionImpl txn, PreparedStatement pStmt, Statement stmt, boolean cacheLobs, boolean closeConnection) {
        super(pStmt, stmt);
        this.txn = txn;
        this.cacheLobs = cacheLobs;
        this.closeConnection = closeConnection;
    }

    @Override
    public JDBCQueryImpl bind(Map<String, ?> parameters) throws SQLException {
        super.bind(parameters);
        return this;
    }

    /**
     * Whether large objects of the results are to be read into memory before the query closes.
     */
    boolean cacheLobs() {
        return cacheLobs;
    }

    @Override
    public void close() throws SQLException {
        try {
            super.close();
        } finally {
            if (closeConnection) {
                txn.close();
            }
        }
    }
}
