package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;

/**
 * Hands out the commands of a script one at a time.
 */
public interface IScriptParser {

    /**
     * @return the next command, or null at the end of the script
     * @throws IOException when the script cannot be read
     */
    ISQLCommand next() throws IOException;
}
