// Stand-in for the Oracle JDBC driver's oracle.jdbc.driver.OracleConnection: the driver's
// connection class type.
package oracle.jdbc.driver;

public interface OracleConnection extends oracle.jdbc.internal.OracleConnection {
}
