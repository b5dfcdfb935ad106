// Stand-in for the database maker's analytic-view library: oracle.analysis.jdbc.JDBCAnalyzerConfig,
// the settings of an analysis. The stand-in analyzer reads no rows, so the accuracy changes nothing.
package oracle.analysis.jdbc;

public class JDBCAnalyzerConfig {

    /**
     * The share of the rows, from 0 to 1, that the analysis is to account for.
     */
    public void setAccuracy(float accuracy) {
    }
}
