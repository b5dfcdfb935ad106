// Stand-in for the maker's oracle.sql.NUMBER (JDBC driver): an Oracle NUMBER value, held as a
// BigDecimal. Only the members the project calls.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum {

    private final BigDecimal value;

    public NUMBER(double value) {
        this.value = BigDecimal.valueOf(value);
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        // Only String and BigDecimal here; the driver's NUMBER also converts to Integer and
        // Double.
        return cls == String.class || cls == BigDecimal.class;
    }

    @Override
    public String stringValue() {
        return value.toString();
    }
}
