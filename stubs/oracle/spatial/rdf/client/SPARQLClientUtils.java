// Stands in for the RDF support library's oracle.spatial.rdf.client.SPARQLClientUtils. Translating
// SPARQL to SQL (compileSPARQL) and reading a model's metadata for it belong to that library, which
// is not part of this build: both fail with an RDFException saying so.
package oracle.spatial.rdf.client;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.RDFLogger;

public final class SPARQLClientUtils {
    private static final String NOT_AVAILABLE = "SPARQL to SQL translation is not available in this build";

    private SPARQLClientUtils() {
    }

    /**
     * @throws RDFException always: no SPARQL translator is available
     */
    public static CompiledSPARQL compileSPARQL(String sparqlQuery, RDFModelMetadata mdata, String namespaces,
            String graphs, String namedGraphs, RDFLogger logger, SPARQLFeatureConfig featureConfig)
            throws SQLException, RDFException {
        throw new RDFException(NOT_AVAILABLE);
    }

    /**
     * @throws RDFException always: no SPARQL translator is available to use the metadata
     */
    public static RDFModelMetadata populateRDFModelMetadata(Connection conn, String modelUrn, String ownerName,
            String tabName, RDFLogger logger) throws SQLException, RDFException {
        throw new RDFException(NOT_AVAILABLE);
    }
}
