// Stand-in for the maker's oracle.sql.json.OracleJsonTimestampTZ (JDBC driver's JSON type API). Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonTimestampTZ extends OracleJsonValue {

    /** The value in its JSON text form. */
    String getString();
}
