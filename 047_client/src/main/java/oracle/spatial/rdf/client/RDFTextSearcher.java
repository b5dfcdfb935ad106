package oracle.spatial.rdf.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.spatial.rdf.server.QueryUtils;
import oracle.spatial.rdf.server.RDFException;

/**
 * Builds a ranked text-search SQL statement once from the model metadata, then binds search values
 * into prepared statements made from it.
 */
public class RDFTextSearcher {

  private String textSearchQuery;
  private RDFModelMetadata mdata;
  private boolean useIndexScanLimit;

  private static String ESC_OPTIONS = "NO_TC=T";
  private static String UNESC_OPTIONS = "UNI_ONLY=T NO_TC=T";

  /**
   * The useIndexScanLimit flag fixes the query shape, and so which setSearchParams overload may be
   * called afterwards.
   */
  RDFTextSearcher(RDFModelMetadata mdata, boolean useIndexScanLimit) throws SQLException {
    this.mdata = mdata;
    this.useIndexScanLimit = useIndexScanLimit;
    initTextSearchQuery();
  }

  public PreparedStatement generatePreparedStatement(Connection dbConn) throws SQLException {
    return (dbConn.prepareStatement(this.textSearchQuery));
  }

  /**
   * Set searchString, topRows, pred and sub fetch numbers,
   * offset and fetchCount in prepared statement
   * @param pstmt
   * @param searchString
   * @param topRows
   * @param topPred
   * @param topSub
   * @param offset
   * @param fetchCount
   * @throws SQLException
   * @throws RDFException
   */

  public void setSearchParams(PreparedStatement pstmt,
                      String searchString,
                      int topRows, int topPred, int topSub,
                      int offset, int fetchCount)
              throws SQLException, RDFException {

    // Without the index scan limit the query has seven binds, so the eight-argument form would
    // fail on the extra bind.
    if (useIndexScanLimit) {
      throw new RDFException("Invocation of setSearchParams is invalid for "+
              "the current useIndexScanLimit setting. An indexScanLimit argument is required.");
    }

    searchString = formatSearchString(searchString);

    // The search string is bound twice: first for the snippet call, then for the contains()
    // filter.
    pstmt.setString(1, searchString);
    pstmt.setString(2, searchString);
    // Bind order follows the query text: topRows, per-predicate limit, per-subject limit, offset,
    // fetch count.
    pstmt.setInt(3, topRows);
    pstmt.setInt(4, topPred);
    pstmt.setInt(5, topSub);
    pstmt.setInt(6, offset);
    pstmt.setInt(7, fetchCount);
  }

  /**
   * Set searchString, topRows, pred and sub fetch numbers,
   * offset, fetchCount and indexScanLimit in prepared statement
   * @param pstmt
   * @param searchString
   * @param topRows
   * @param topPred
   * @param topSub
   * @param offset
   * @param fetchCount
   * @param indexScanLimit
   * @throws SQLException
   * @throws RDFException
   */

  public void setSearchParams(PreparedStatement pstmt,
                              String searchString,
                              int topRows, int topPred, int topSub,
                              int offset, int fetchCount, int indexScanLimit)
          throws SQLException, RDFException {

    // With the index scan limit the query has eight binds; the seven-argument form would leave one
    // unbound.
    if (!useIndexScanLimit) {
      throw new RDFException("Invocation of setSearchParams is invalid for "+
              "the current useIndexScanLimit setting. An indexScanLimit argument is not allowed.");
    }

    searchString = formatSearchString(searchString);

    pstmt.setString(1, searchString);
    pstmt.setString(2, searchString);
    // Bind 3 is the inner fetch limit on the contains() scan; bind 4 is the limit on the ranked
    // rows. Both carry the limits of the nested subqueries in query order.
    pstmt.setInt(3, indexScanLimit);
    pstmt.setInt(4, topRows);
    pstmt.setInt(5, topPred);
    pstmt.setInt(6, topSub);
    pstmt.setInt(7, offset);
    pstmt.setInt(8, fetchCount);
  }

  /**
   * Format theSearch String for setting in statement
   * @param searchString
   * @throws RDFException
   * @return formatted search string
   */
  private String formatSearchString(String searchString) throws RDFException {
    String newSearchStr;

    // Throws NullPointerException if networkStorageForm is null. Any value other than UNESC is
    // treated as escaped.
    if (mdata.networkStorageForm.equals("UNESC")) { // dealing with raw text with unicode chars
      // in search string we will want to unescape the string as it may need to compare to raw terms
      // that have unicode chars
      newSearchStr = QueryUtils.unescapeUnicode(searchString);
    } else { // escaped storage form
      // in search string we will escape the string since it needs to be compared to terms
      // that are escaped
      // Since we are fetching the value from a statement into a PreparedStatement bind,
      // we do need to escape the backslash, in order for it to be converted to a '\' char correctly when
      // stored into the bind var to compare against terms in the network for matches.
      newSearchStr = QueryUtils.escapeUnicode(searchString).replace("\\u", "\\\\u");
    }

    return(newSearchStr);
  }

  /**
   * Generate the top terms match query for the specified triple table,
   * ranking the matching terms by their text score.
   *
   * Note: we are not guaranteed that each value matches in the triple table,
   * we are also not guaranteed that each matching value is the same kind
   * of value (same value_type or literal_type, etc.).
   * The only guarantee we have is that the value_name strings matched the
   * input searchString
   */
  private void initTextSearchQuery()
    throws SQLException {

    // Single quotes in the prefix are doubled wherever it sits inside a SQL string literal for the
    // snippet index name.
    String schemaPrefix = QueryUtils.validateAndGetPfxForRdfObjName(mdata.networkOwner, mdata.networkName);
    // The model name is cut to at most 25 characters by simpleSQLName to form the RDFM_ table
    // name.
    String modelTableName = "RDFM_" +
            QueryUtils.simpleSQLName(mdata.modelName, 25);
    String query;

    // kw_match subquery: values whose text matches the search string, with score and snippet
    StringBuffer query2Str = new StringBuffer();
    // This shape scans at most the index scan limit of matches in text-index order, then ranks
    // only those and keeps the top rows; the scores may not be the highest overall.
    if (useIndexScanLimit) {
      query2Str.append("(select /*+ materialize */ value_id, value_name, score, snippet\n");
      query2Str.append(" from (\n");
      // match snippet to the snippet syntax provided by the text index
      query2Str.append("   select value_id, value_name, score, snippet\n");
      query2Str.append("   from (\n");
      query2Str.append("     select value_id, value_name, score(123) as score,\n");
      query2Str.append("       replace(ctxsys.ctx_doc.snippet('"+
              schemaPrefix.replace("'", "''")+
              "RDF_V$TEXT_IDX" +
              "', value_id, ?),chr(10)) as snippet\n");
      query2Str.append("     from "+schemaPrefix+"rdf_value$ v\n");
      query2Str.append("     where contains(v.vname_prefix, ?, 123) > 0\n");
      query2Str.append("     fetch first ? rows only)\n");
      query2Str.append("   order by score desc, value_id\n");
      query2Str.append("   fetch first ? rows only)\n");
      query2Str.append(")\n");
    } else {
      // This shape ranks every match by score and keeps the first topRows, ties broken by
      // value_id.
      query2Str.append("(select /*+ materialize */ value_id, value_name, score, snippet\n");
      query2Str.append(" from\n");
      query2Str.append("  (select value_id, value_name, score(123) as score,\n");
      query2Str.append("     replace(ctxsys.ctx_doc.snippet('"+
              schemaPrefix.replace("'", "''")+
              "RDF_V$TEXT_IDX" +
              "',value_id, ?),chr(10)) as snippet\n");
      query2Str.append("   from "+schemaPrefix+"rdf_value$ v\n");
      query2Str.append("   where contains(v.vname_prefix, ?, 123) > 0\n");
      query2Str.append("   order by score(123) desc, value_id\n");
      query2Str.append("   fetch first ? rows only)\n");
      query2Str.append(")\n");
    }

    // Note: one concern is there can be an overflow of large values with listagg()
    query = "with kw_match as\n" + // kw_match always returns at most topRows rows
            query2Str.toString() +
            "select /*+ first_rows */\n" +
            (mdata.networkStorageForm.equals("UNESC") ?
              "sem_apis.escape_rdf_term(sem_apis.compose_rdf_term(value_name, value_type, literal_type, language_type)," +
                      "utf_encode=>0, options=>'"+ESC_OPTIONS+"')":
              "sem_apis.unescape_rdf_term(sem_apis.compose_rdf_term(value_name, value_type, literal_type, language_type)," +
                               " options=>'"+UNESC_OPTIONS+"')") +
            " sub\n"+
            // apply escaping appropriate to the storage form for the model
            ", '\"'||listagg(\n"+
            (mdata.networkStorageForm.equals("UNESC") ?
              "sem_apis.escape_rdf_value(snippet,utf_encode=>0,options=>'"+ESC_OPTIONS+"')" :
              "sem_apis.unescape_rdf_value(snippet, options=>'"+UNESC_OPTIONS+"')") + "\n"+
            "     ,'... ') within group (order by score, value_name)||'\"'"+
            " vals\n"+
            ", max(score) max_score\n"+
            "from (\n"+
            "  select * from (\n"+
            "    select sub.value_name value_name, sub.value_type value_type, sub.literal_type literal_type,\n"+
            "           sub.language_type language_type, kw.snippet snippet, kw.score score,\n"+
            "           ROW_NUMBER() OVER (PARTITION BY m.p_value_id, m.canon_end_node_id ORDER BY kw.score desc, sub.value_name) as pred_count,\n"+
            "           ROW_NUMBER() OVER (PARTITION BY m.start_node_id ORDER BY kw.score desc, obj.value_name) as sub_count\n"+
            "    from kw_match kw, "+schemaPrefix+modelTableName+" m,\n"+
            "         "+schemaPrefix+"rdf_value$ sub,\n"+
            "         "+schemaPrefix+"rdf_value$ obj\n"+
            "    where kw.value_id = m.canon_end_node_id and\n"+
            "          m.start_node_id = sub.value_id and\n"+
            "          m.canon_end_node_id = obj.value_id)\n"+
            "  where pred_count <= ? and sub_count <= ?)\n"+
            "group by value_name, value_type, literal_type, language_type\n"+
            "order by max_score desc, value_name\n"+
            "offset ? rows\n" +
            "fetch next ? rows only";
            // limit the number of rows per predicate and per subject by the pred_count and sub_count binds

    textSearchQuery = query;

  }

}
