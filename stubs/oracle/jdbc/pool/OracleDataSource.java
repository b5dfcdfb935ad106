// Stand-in for the Oracle JDBC driver's oracle.jdbc.pool.OracleDataSource: the older name of the
// driver's data source, with the same behaviour.
package oracle.jdbc.pool;

public class OracleDataSource extends oracle.jdbc.datasource.impl.OracleDataSource {
    public OracleDataSource() {
    }
}
