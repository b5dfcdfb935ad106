package oracle.dbtools.raptor.newscriptrunner.util.service;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.Locale;

/**
 * What parsing a command may need to know of the session it runs in.
 */
public interface Environment {

    /**
     * @return the locale of messages
     */
    Locale getLocale();

    /**
     * @return the connection of the session, or null when it has none
     */
    Connection getConnection();

    /**
     * @return the directory relative file names are resolved against
     */
    Path getCurrentDirectory();
}
