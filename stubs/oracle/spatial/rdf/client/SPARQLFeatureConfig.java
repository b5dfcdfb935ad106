// Stands in for the RDF support library's oracle.spatial.rdf.client.SPARQLFeatureConfig: the
// options a SPARQL query is compiled with. The program only names the type and makes none.
package oracle.spatial.rdf.client;

public class SPARQLFeatureConfig {
}
