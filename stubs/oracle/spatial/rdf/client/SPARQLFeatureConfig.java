// Stands in for the RDF support library's oracle.spatial.rdf.client.SPARQLFeatureConfig: the
// options a SPARQL query is compiled with, as a text of space separated NAME=VALUE options.
package oracle.spatial.rdf.client;

public class SPARQLFeatureConfig {
    private final String options;

    public SPARQLFeatureConfig(String options) {
        this.options = options;
    }

    public String getOptions() {
        return options;
    }
}
