/*
 * Carries a LogMessage.Builder through JDK logging inside a LogRecord, so LogMessage.from can
 * recover that builder instead of rebuilding it from the record's fields.
 */
package oracle.dbtools.common.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class OrdsLogRecord extends LogRecord {
    private final LogMessage.Builder logMessage;

    public OrdsLogRecord(Level level, String msg, LogMessage.Builder logMessage) {
        super(level, msg);
        this.logMessage = logMessage;
    }

    public LogMessage.Builder getLogMessage() {
        return this.logMessage;
    }
}
