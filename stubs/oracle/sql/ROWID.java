// Stand-in for the maker's oracle.sql.ROWID (JDBC driver): a row address, held as its text form.
// Only the members the project calls.
package oracle.sql;

import java.nio.charset.StandardCharsets;
import java.sql.RowId;
import java.sql.SQLException;

public class ROWID extends Datum implements RowId {

    private final String value;

    /**
     * @param value the rowid in its text form
     * @throws SQLException when the value is null or empty
     */
    public ROWID(String value) throws SQLException {
        if (value == null || value.isEmpty()) {
            throw new SQLException("Invalid ROWID: " + value);
        }
        this.value = value;
    }

    @Override
    public byte[] getBytes() {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return cls == String.class;
    }

    @Override
    public String stringValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ROWID && ((ROWID) obj).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
