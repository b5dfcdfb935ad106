/*
 * Overrides the value conversion of ResultSets so that each column value is converted by its
 * runtime class alone. The superclass reads the value, fetching JSON columns as OracleJsonValue,
 * and then calls this override. This override ignores both the datatypes array and the
 * numberAsString flag.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * {@link ResultSets} variant that converts column values without consulting data type wrappers.
 */
@Provides
public class LegacyResultSets extends ResultSets {

    @Inject
    LegacyResultSets() {
        // No-op
    }

    @Override
    protected Object massage(
            final ResultSet rs, final int column, final Object value,
            final oracle.dbtools.raptor.datatypes.DataType[] datatypes,
            final boolean numberAsString
    ) throws SQLException {
        Object result;
            if (Clob.class.isInstance(value)) {
                // Clob does not implement CharSequence!
                Reader r = ((Clob) value).getCharacterStream();
                // A Clob is not a CharSequence, so it is handed on as its character Reader. The
                // Clob is passed to Closeables.alsoClose with the reader, in the same way the
                // superclass does.
                result = Closeables.alsoClose(
                        r,
                        value
                );
            } else if (
                    TIMESTAMP.class.isInstance(value)
                    || TIMESTAMPTZ.class.isInstance(value) || TIMESTAMPLTZ.class.isInstance(value)
                    || Date.class.isInstance(value)
            ) {
                // Oracle TIMESTAMP, TIMESTAMPTZ and TIMESTAMPLTZ values and java.sql.Date values
                // are read again through getTimestamp, so the result is a java.sql.Timestamp.
                result = rs.getTimestamp(column);
            } else if (value instanceof Datum && ((Datum) value).isConvertibleTo(String.class)) {
                // Any other Oracle Datum that can be converted to String is emitted as its string
                // value.
                result = ((Datum) value).stringValue();
            } else {
                // Null, strings, numbers and all other values pass through unchanged, and numbers
                // stay numeric even when numberAsString is true.
                result = value;
            }
        return result;
    }
}
