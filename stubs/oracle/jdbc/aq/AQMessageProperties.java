// Stand-in for the Oracle JDBC driver's oracle.jdbc.aq.AQMessageProperties: properties of a
// queued message.
package oracle.jdbc.aq;

import java.sql.SQLException;
import java.sql.Timestamp;

public interface AQMessageProperties {
    Timestamp getEnqueueTime() throws SQLException;
}
