// Stands in for the RDF support library's oracle.spatial.rdf.server.RDFException: a failure of an
// RDF or SPARQL operation.
package oracle.spatial.rdf.server;

public class RDFException extends Exception {
    private static final long serialVersionUID = 1L;

    public RDFException(String message) {
        super(message);
    }
}
