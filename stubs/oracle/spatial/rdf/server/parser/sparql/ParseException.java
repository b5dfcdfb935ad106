// Stands in for the RDF support library's oracle.spatial.rdf.server.parser.sparql.ParseException:
// a SPARQL query that cannot be parsed.
package oracle.spatial.rdf.server.parser.sparql;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;
}
