package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.lang.reflect.Proxy;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Timestamp;

import oracle.jdbc.OracleBfile;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.xdb.XMLType;

/**
 * Classifies a value read through JDBC into a kind that callers use to choose how to write it;
 * datatype returns only a subset of these constants.
 */
public enum DataType {
    BOOLEAN,
    NULL,
    NUMBER,
    READER,
    RESULT_SET,
    TEXT,
    TIMESTAMP,
    ROWID,
    BYTE_ARRAY,
    XML,
    BFILE,
    ANY_DATA,
    ARRAY,
    BLOB,
    BLOB_LOCATOR,
    C_BLOB,
    C_CLOB,
    CLOB_LOCATOR,
    CURSOR,
    JAVA_OBJECT,
    NCLOB,
    SDO_GEOMETRY,
    STRUCT,
    WRAPPED,
    UNSUPPORTED;

    /**
     * Checks run in a fixed order and the first match wins: null gives NULL, a String gives TEXT,
     * an Integer or BigDecimal gives NUMBER, and java.sql.Date counts as TIMESTAMP along with the
     * timestamp types. Any type not tested for falls through to UNSUPPORTED.
     */
    public static DataType datatype(Object value) {
        if (value == null) {
            return NULL;
        }
        if (value instanceof CharSequence) {
            return TEXT;
        }
        if (value instanceof Number) {
            return NUMBER;
        }
        if (value instanceof Timestamp
                || TIMESTAMP.class.isInstance(value)
                || TIMESTAMPTZ.class.isInstance(value)
                || TIMESTAMPLTZ.class.isInstance(value)
                || Date.class.isInstance(value)) {
            return TIMESTAMP;
        }
        if (value instanceof ResultSet) {
            return RESULT_SET;
        }
        if (value instanceof Reader) {
            return READER;
        }
        if (value instanceof Boolean) {
            return BOOLEAN;
        }
        if (value instanceof RowId) {
            return ROWID;
        }
        if (value instanceof byte[]) {
            return BYTE_ARRAY;
        }
        // A plain SQLXML counts as XML only when its class is a dynamic proxy; other SQLXML
        // objects end up UNSUPPORTED.
        if (value instanceof XMLType || (value instanceof SQLXML && Proxy.isProxyClass(value.getClass()))) {
            return XML;
        }
        if (value instanceof OracleBfile) {
            return BFILE;
        }
        return UNSUPPORTED;
    }
}
