// Stand-in for the maker's oracle.sql.json.OracleJsonObject (JDBC driver's JSON type API): a JSON object. Only the members the project calls.
package oracle.sql.json;

import java.util.Map;

public interface OracleJsonObject extends OracleJsonValue, Map<String, OracleJsonValue> {
}
