// Stand-in for the maker's oracle.sql.json.OracleJsonDecimal (JDBC driver's JSON type API). Only the members the project calls.
package oracle.sql.json;

import java.math.BigDecimal;

public interface OracleJsonDecimal extends OracleJsonValue {

    BigDecimal bigDecimalValue();
}
