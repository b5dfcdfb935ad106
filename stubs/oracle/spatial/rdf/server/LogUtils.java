// Stands in for the RDF support library's oracle.spatial.rdf.server.LogUtils: trace output to an
// optional RDFLogger.
package oracle.spatial.rdf.server;

public final class LogUtils {
    private LogUtils() {
    }

    /** Writes the message when a logger is given and its debug output is on. */
    public static void debug(String message, RDFLogger logger) {
        if (logger != null && logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }
}
