package oracle.dbtools.common.errors;

import java.util.logging.Level;

/**
 * Something, typically an exception, that says at which level it should be logged.
 */
public interface LogLevelTrait {
	Level logLevel();
}
