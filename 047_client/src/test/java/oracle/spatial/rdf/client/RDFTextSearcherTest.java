/*
 * Checks the SQL text that RDFTextSearcher prepares and the values it binds, with no database:
 * dynamic proxies take the place of Connection and PreparedStatement and record the statement text
 * and every bind call. prepare must run before setSearchParams so the recording statement exists,
 * and boundQuery then splices the recorded values into the text for substring checks.
 */
package oracle.spatial.rdf.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class RDFTextSearcherTest {

    /**
     * Keyed by the first argument of each call on the statement proxy; a repeated index keeps the
     * last value bound to it.
     */
    private final Map<Integer, Object> binds = new TreeMap<>();
    private String sql;

    private PreparedStatement prepare(RDFTextSearcher searcher) throws Exception {
        PreparedStatement pstmt = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> {
                    // Every method call on this proxy is taken as (index, value) and returns null,
                    // so only setter calls with the index first are supported.
                    binds.put((Integer) args[0], args[1]);
                    return null;
                });
        Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    // The only connection call expected is prepareStatement, whose first argument
                    // is the SQL text.
                    sql = (String) args[0];
                    return pstmt;
                });
        return searcher.generatePreparedStatement(conn);
    }

    /** The query text with each placeholder replaced by the value bound to it. */
    private String boundQuery() {
        StringBuilder out = new StringBuilder();
        int bind = 1;
        // Each ? takes the value bound at the next index, 1, 2, 3 and so on, so the query text
        // must contain no ? other than its placeholders.
        for (char c : sql.toCharArray())
            out.append(c == '?' ? String.valueOf(binds.get(bind++)) : String.valueOf(c));
        // Fails when the number of placeholders differs from the number of distinct bound indexes;
        // the message shows the spliced query.
        assertTrue(bind - 1 == binds.size(), out.toString());
        return out.toString();
    }

    private static RDFModelMetadata model() {
        RDFModelMetadata mdata = new RDFModelMetadata();
        mdata.networkOwner = "SCOTT";
        mdata.networkName = "NET";
        mdata.networkStorageForm = "ESC";
        mdata.modelName = "M1";
        return mdata;
    }

    @Test
    void bindsEachLimitToItsPlaceholderWithAnIndexScanLimit() throws Exception {
        RDFTextSearcher searcher = new RDFTextSearcher(model(), true);
        // Per the assertions below, the arguments after the search text act as 10 rows per score
        // pass, pred_count limit 2, sub_count limit 3, offset 20, page size 5 and an index-scan
        // limit of 1000.
        searcher.setSearchParams(prepare(searcher), "river", 10, 2, 3, 20, 5, 1000);

        String query = boundQuery();
        assertTrue(query.contains("fetch first 1000 rows only)\n   order by score desc"), query);
        assertTrue(query.contains("order by score desc, value_id\n   fetch first 10 rows only)"), query);
        assertTrue(query.contains("where pred_count <= 2 and sub_count <= 3)"), query);
        assertTrue(query.contains("offset 20 rows\nfetch next 5 rows only"), query);
    }
}
