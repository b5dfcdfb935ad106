// Stand-in for the maker's oracle.sql.json.OracleJsonDouble (JDBC driver's JSON type API). Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonDouble extends OracleJsonValue {

    double doubleValue();
}
