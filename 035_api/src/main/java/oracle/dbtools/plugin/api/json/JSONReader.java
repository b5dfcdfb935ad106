package oracle.dbtools.plugin.api.json;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Reads a JSON text as a sequence of tokens. Closing the reader closes the source it reads from.
 */
public interface JSONReader extends Iterator<JSONToken>, Closeable {
}
