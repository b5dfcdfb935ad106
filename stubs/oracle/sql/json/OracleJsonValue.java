// Stand-in for the maker's oracle.sql.json.OracleJsonValue (JDBC driver's JSON type API): a JSON value as the driver returns it. Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonValue {

    enum OracleJsonType {
        ARRAY, OBJECT, STRING, TRUE, FALSE, NULL, DECIMAL, DOUBLE, FLOAT, BINARY, DATE,
        INTERVALDS, INTERVALYM, TIMESTAMP, TIMESTAMPTZ
    }

    OracleJsonType getOracleJsonType();

    /** @throws ClassCastException when this value is not of that kind */
    default OracleJsonString asJsonString() { return (OracleJsonString) this; }

    default OracleJsonDecimal asJsonDecimal() { return (OracleJsonDecimal) this; }

    default OracleJsonDouble asJsonDouble() { return (OracleJsonDouble) this; }

    default OracleJsonFloat asJsonFloat() { return (OracleJsonFloat) this; }

    default OracleJsonBinary asJsonBinary() { return (OracleJsonBinary) this; }

    default OracleJsonDate asJsonDate() { return (OracleJsonDate) this; }

    default OracleJsonIntervalDS asJsonIntervalDS() { return (OracleJsonIntervalDS) this; }

    default OracleJsonIntervalYM asJsonIntervalYM() { return (OracleJsonIntervalYM) this; }

    default OracleJsonTimestamp asJsonTimestamp() { return (OracleJsonTimestamp) this; }

    default OracleJsonTimestampTZ asJsonTimestampTZ() { return (OracleJsonTimestampTZ) this; }
}
