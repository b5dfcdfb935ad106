// Stand-in for the Oracle JDBC driver's oracle.jdbc.OracleType: the database's SQL types as
// java.sql.SQLType values; vendor numbers follow java.sql.Types where a standard code exists.
package oracle.jdbc;

import java.sql.SQLType;
import java.sql.Types;

public enum OracleType implements SQLType {
    VARCHAR2(Types.VARCHAR),
    NVARCHAR(Types.NVARCHAR),
    NUMBER(Types.NUMERIC),
    FLOAT(Types.FLOAT),
    LONG(Types.LONGVARCHAR),
    DATE(Types.DATE),
    BINARY_FLOAT(100),
    BINARY_DOUBLE(101),
    TIMESTAMP(Types.TIMESTAMP),
    TIMESTAMP_WITH_TIME_ZONE(-101),
    TIMESTAMP_WITH_LOCAL_TIME_ZONE(-102),
    INTERVAL_YEAR_TO_MONTH(-103),
    INTERVAL_DAY_TO_SECOND(-104),
    RAW(Types.VARBINARY),
    LONG_RAW(Types.LONGVARBINARY),
    ROWID(Types.ROWID),
    UROWID(-8),
    CHAR(Types.CHAR),
    NCHAR(Types.NCHAR),
    CLOB(Types.CLOB),
    NCLOB(Types.NCLOB),
    BLOB(Types.BLOB),
    BFILE(OracleTypes.BFILE),
    REF(Types.REF),
    REF_CURSOR(OracleTypes.CURSOR),
    JSON(2016),
    XMLTYPE(Types.SQLXML),
    VECTOR(-105),
    VECTOR_INT8(-106),
    VECTOR_FLOAT32(-107),
    VECTOR_FLOAT64(-108);

    private final int vendorTypeNumber;

    OracleType(int vendorTypeNumber) {
        this.vendorTypeNumber = vendorTypeNumber;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getVendor() {
        return "oracle.jdbc";
    }

    @Override
    public Integer getVendorTypeNumber() {
        return vendorTypeNumber;
    }
}
