// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleTypes: driver SQL type codes beyond
// java.sql.Types.
package oracle.jdbc;

public abstract class OracleTypes {
    public static final int ARRAY = java.sql.Types.ARRAY;
    public static final int BFILE = -13;
    public static final int CURSOR = -10;

    private OracleTypes() {
    }
}
