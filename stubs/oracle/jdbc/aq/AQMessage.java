// Stand-in for the Oracle JDBC driver's oracle.jdbc.aq.AQMessage: a message dequeued from an
// advanced queue.
package oracle.jdbc.aq;

import java.sql.SQLException;

public interface AQMessage {
    AQMessageProperties getMessageProperties() throws SQLException;

    /** The payload of a RAW queue. */
    oracle.sql.RAW getRAWPayload() throws SQLException;
}
