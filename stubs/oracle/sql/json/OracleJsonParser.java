// Stand-in for the maker's oracle.sql.json.OracleJsonParser (JDBC driver's JSON type API): a pull parser over JSON. Only the members the project calls.
package oracle.sql.json;

public interface OracleJsonParser extends AutoCloseable {

    /**
     * Fewer events than the driver's, which also has VALUE_DOUBLE and VALUE_BINARY.
     */
    enum Event {
        START_ARRAY, START_OBJECT, KEY_NAME, VALUE_STRING, VALUE_DECIMAL, VALUE_TRUE, VALUE_FALSE,
        VALUE_NULL, END_OBJECT, END_ARRAY
    }

    boolean hasNext();

    /** Moves to the next event. */
    Event next();

    /** Reads the object starting at the current START_OBJECT event, leaving the parser on its END_OBJECT. */
    OracleJsonObject getObject();

    @Override
    void close();
}
