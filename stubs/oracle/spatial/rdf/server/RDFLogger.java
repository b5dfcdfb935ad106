// Stands in for the RDF support library's oracle.spatial.rdf.server.RDFLogger: where the RDF client
// writes its trace, here a java.util.logging logger.
package oracle.spatial.rdf.server;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RDFLogger {
    private final Logger logger;

    public RDFLogger(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.fine(message);
    }
}
