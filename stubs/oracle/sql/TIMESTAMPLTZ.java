// Stand-in for the maker's oracle.sql.TIMESTAMPLTZ (JDBC driver): a TIMESTAMP WITH LOCAL TIME ZONE
// value, held as a java.sql.Timestamp in the session's zone. Only the members the project calls.
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMPLTZ extends Datum {

    private final Timestamp value;

    public TIMESTAMPLTZ(Timestamp value) {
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
