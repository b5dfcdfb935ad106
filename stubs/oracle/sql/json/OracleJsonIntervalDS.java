// Stand-in for the maker's oracle.sql.json.OracleJsonIntervalDS (JDBC driver's JSON type API). Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonIntervalDS extends OracleJsonValue {

    /** The value in its JSON text form. */
    String getString();
}
