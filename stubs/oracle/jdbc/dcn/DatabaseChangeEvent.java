// Stand-in for the Oracle JDBC driver's oracle.jdbc.dcn.DatabaseChangeEvent: a database change
// notification, describing changed tables or query results.
package oracle.jdbc.dcn;

import java.util.EventObject;

public abstract class DatabaseChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public enum EventType {
        NONE(0), STARTUP(1), SHUTDOWN(2), SHUTDOWN_ANY(3), DEREG(5), OBJCHANGE(6), QUERYCHANGE(7);

        private final int code;

        EventType(int code) {
            this.code = code;
        }

        /** Unknown codes give NONE. */
        public static EventType getEventType(int code) {
            for (EventType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum AdditionalEventType {
        NONE
    }

    protected DatabaseChangeEvent(Object source) {
        super(source);
    }

    public abstract EventType getEventType();

    public abstract AdditionalEventType getAdditionalEventType();

    public abstract String getConnectionInformation();

    public abstract String getDatabaseName();

    public abstract int getRegistrationId();

    public abstract long getRegId();

    public abstract TableChangeDescription[] getTableChangeDescription();

    public abstract QueryChangeDescription[] getQueryChangeDescription();

    public abstract byte[] getTransactionId();

    public abstract String getTransactionId(boolean asString);
}
