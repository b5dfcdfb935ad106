/*
 * Places JDBCCall on top of BindableCall. Binding, executing and closing are BindableCall's work,
 * and bind is overridden only so it returns this type for chaining.
 */
package oracle.dbtools.common.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;

class JDBCCallImpl extends BindableCall implements JDBCCall {

    JDBCCallImpl(PreparedStatement preparedStatement, Statement stmt) {
        super(preparedStatement, stmt);
    }

    @Override
    public JDBCCallImpl bind(Map<String, ?> parameters) throws SQLException {
        super.bind(parameters);
        return this;
    }
}
