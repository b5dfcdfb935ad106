// Stand-in for the database maker's analytic-view library: oracle.analysis.oav.OavCreator, which
// writes an analyzed star schema as an analytic view model in JSON. The stand-in writes the names it
// is given and the stand-in analyzer's fact table, measures and dimensions, nothing more.
package oracle.analysis.oav;

import jakarta.json.Json;

import oracle.analysis.jdbc.JDBCAnalyzer;

public class OavCreator {

    private final JDBCAnalyzer analyzer;

    public OavCreator(JDBCAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public String getJson(String name, String caption, String description, String code) {
        if (analyzer.model() == null) {
            throw new IllegalStateException("The tables have not been analyzed.");
        }
        return Json.createObjectBuilder(analyzer.model()).add("name", name).add("caption", caption).add("description", description)
                .add("code", code).build().toString();
    }
}
