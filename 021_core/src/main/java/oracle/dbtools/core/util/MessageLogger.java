/*
 * Sink for level-tagged messages, with an adapter onto java.util.logging.
 */
package oracle.dbtools.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where a component reports its messages.
 */
@FunctionalInterface
public interface MessageLogger {

    void log(Level level, String message);

    /**
     * @return a logger writing to the {@code java.util.logging} logger
     */
    static MessageLogger of(Logger logger) {
        // The method reference binds Logger.log(Level, String), so level filtering is left to the
        // Logger.
        return logger::log;
    }
}
