// Stand-in for the Oracle JDBC driver's oracle.jdbc.dcn.QueryChangeDescription: the change of one
// registered query's result.
package oracle.jdbc.dcn;

public interface QueryChangeDescription {
    enum QueryChangeEventType {
        DEREG(5), QUERYCHANGE(7);

        private final int code;

        QueryChangeEventType(int code) {
            this.code = code;
        }

        /** Unknown codes give QUERYCHANGE. */
        public static QueryChangeEventType getQueryChangeEventType(int code) {
            return code == DEREG.code ? DEREG : QUERYCHANGE;
        }
    }

    QueryChangeEventType getQueryChangeEventType();

    long getQueryId();

    TableChangeDescription[] getTableChangeDescription();
}
