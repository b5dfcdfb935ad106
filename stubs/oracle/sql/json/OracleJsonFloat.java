// Stand-in for the maker's oracle.sql.json.OracleJsonFloat (JDBC driver's JSON type API). Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonFloat extends OracleJsonValue {

    float floatValue();
}
