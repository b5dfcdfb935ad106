// Stand-in for the connection pool library's oracle.ucp.ConnectionLabelingCallback: chooses and
// prepares pooled connections for the labels a borrower asks for.
package oracle.ucp;

import java.util.Properties;

public interface ConnectionLabelingCallback {
    /**
     * Cost of turning a connection with the current labels into one with the requested labels: 0
     * for a perfect match, Integer.MAX_VALUE when the connection cannot be used.
     */
    int cost(Properties requestedLabels, Properties currentLabels);

    /** Prepares the connection for the requested labels; false when it could not be done. */
    boolean configure(Properties requestedLabels, Object connection);
}
