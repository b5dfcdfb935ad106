// Stand-in for the maker's oracle.sql.TIMESTAMP (JDBC driver): a TIMESTAMP value, held as a
// java.sql.Timestamp. Only the members the project calls.
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMP extends Datum {

    private final Timestamp value;

    /**
     * @param str the value in JDBC timestamp escape form, {@code yyyy-[m]m-[d]d hh:mm:ss[.f...]}
     * @throws IllegalArgumentException when the text is not in that form
     */
    public TIMESTAMP(String str) {
        this.value = Timestamp.valueOf(str);
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return cls == String.class || cls == Timestamp.class;
    }

    @Override
    public String stringValue() {
        return value.toString();
    }
}
