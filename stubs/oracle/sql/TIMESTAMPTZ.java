// Stand-in for the maker's oracle.sql.TIMESTAMPTZ (JDBC driver): a TIMESTAMP WITH TIME ZONE value,
// held as an OffsetDateTime. Only the members the project calls.
package oracle.sql;

import java.time.OffsetDateTime;

public class TIMESTAMPTZ extends Datum {

    private final OffsetDateTime value;

    public TIMESTAMPTZ(OffsetDateTime value) {
        this.value = value;
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return cls == String.class;
    }

    @Override
    public String stringValue() {
        return value.toString();
    }
}
