package oracle.spatial.rdf.client;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.spatial.rdf.server.LogUtils;
import oracle.spatial.rdf.server.OraBindValueInfo;
import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.RDFLogger;
import oracle.spatial.rdf.server.parser.sparql.ParseException;

/**
 * Wraps a compiled SPARQL query; the JDBC statement is only created on first execution and then
 * reused.
 */
public class SPARQLRdbmsPreparedStatement implements SPARQLPreparedStatement {

  private static final String CLASS_LOG_PFX = "oracle.spatial.rdf.client.SPARQLRdbmsPreparedStatement: ";

  Connection conn;
  PreparedStatement ps;
  CompiledSPARQL compiledSPARQL;
  OraBindValueInfo bvInfo;
  Map<String,String> varToResWordMap;

  RDFLogger logger;

  /**
   * The SPARQL text is compiled here, so parse and metadata errors surface at prepare time, not at
   * execute time.
   */
  private SPARQLRdbmsPreparedStatement(Connection conn,
                                       String sparqlQuery,
                                       RDFModelMetadata mdata,
                                       String namespaces,
                                       RDFLogger logger,
                                       SPARQLFeatureConfig featureConfig)
            throws SQLException, RDFException {

    this.conn             = conn;
    this.compiledSPARQL   = SPARQLClientUtils.compileSPARQL(sparqlQuery,
            mdata, namespaces, null, null, logger, featureConfig);
    this.bvInfo           = compiledSPARQL.newBindValueInfo();
    this.logger           = logger;
  }

  /**
   * Generate and return a SPARQLRdbmsPreparedStatement for the given SPARQL query, on the given SPARQL model urn/graph name,
   * using the given SPARQL namespace prefix to URI mappings and the given RDFLogger
   * @param dbConn
   * @param sparqlQuery
   * @param modelUrn
   * @param namespaces
   * @param ownerName
   * @param tabName
   * @param logger
   * @return
   * @throws SQLException
   * @throws RDFException
   */
  public static SPARQLRdbmsPreparedStatement prepareStatement(Connection dbConn,
                                                              String sparqlQuery,
                                                              String modelUrn,
                                                              String namespaces,
                                                              String ownerName,
                                                              String tabName,
                                                              RDFLogger logger)
          throws SQLException,RDFException {
    return prepareStatement(dbConn, sparqlQuery, modelUrn,
            namespaces, ownerName, tabName, logger, null);
  }

  /**
   * Generate and return a SPARQLRdbmsPreparedStatement for the given SPARQL query, on the given SPARQL model urn/graph name,
   * using the given SPARQL namespace prefix to URI mappings and the given RDFLogger
   * @param dbConn
   * @param sparqlQuery
   * @param modelUrn
   * @param namespaces
   * @param ownerName
   * @param tabName
   * @param logger
   * @param featureConfig
   * @return
   * @throws SQLException
   * @throws RDFException
   */
  public static SPARQLRdbmsPreparedStatement prepareStatement(Connection dbConn,
                                                              String sparqlQuery,
                                                              String modelUrn,
                                                              String namespaces,
                                                              String ownerName,
                                                              String tabName,
                                                              RDFLogger logger,
                                                              SPARQLFeatureConfig featureConfig)
          throws SQLException,RDFException {
    // Model metadata is loaded from the database on every call; callers holding metadata can use
    // the overload that takes it.
    return(prepareStatement(dbConn, sparqlQuery,
            SPARQLClientUtils.populateRDFModelMetadata(dbConn, modelUrn, ownerName, tabName, logger),
            namespaces, logger, featureConfig));
  }

  /**
   * Generate and return a SPARQLRdbmsPreparedStatement for the given sparqlQuery, against the given RDFModelMetadata,
   * using the given SPARQL namespace prefix to URI mappings and the given RDFLogger instance
   * @param dbConn
   * @param sparqlQuery
   * @param mdata
   * @param namespaces
   * @param logger
   * @return
   * @throws SQLException
   * @throws RDFException
   */
  public static SPARQLRdbmsPreparedStatement prepareStatement(Connection dbConn,
                                                              String sparqlQuery,
                                                              RDFModelMetadata mdata,
                                                              String namespaces,
                                                              RDFLogger logger)
          throws SQLException, RDFException {
    return(prepareStatement(dbConn, sparqlQuery, mdata, namespaces, logger, null));
  }

  /**
   * Generate and return a SPARQLRdbmsPreparedStatement for the given sparqlQuery, against the given RDFModelMetadata,
   * using the given SPARQL namespace prefix to URI mappings, the given RDFLogger instance and the feature configuration object
   *
   * @param dbConn
   * @param sparqlQuery
   * @param mdata
   * @param namespaces
   * @param logger
   * @param featureConfig
   * @return
   * @throws SQLException
   * @throws RDFException
   */
  public static SPARQLRdbmsPreparedStatement prepareStatement(Connection dbConn,
                                                              String sparqlQuery,
                                                              RDFModelMetadata mdata,
                                                              String namespaces,
                                                              RDFLogger logger,
                                                              SPARQLFeatureConfig featureConfig)
          throws SQLException, RDFException {
    return(new SPARQLRdbmsPreparedStatement(dbConn, sparqlQuery, mdata, namespaces, logger, featureConfig));
  }

  /**
   * Close the underlying PreparedStatement of this SPARQLRdbmsPreparedStatement, if one was created
   * @throws SQLException
   */
  @Override
  public void close()
    throws SQLException {
    // Closes only the inner statement; the connection belongs to the caller and stays open.
    if (ps != null) ps.close();
  }

  /**
   * Get the SQL query translation for the SPARQL query associated with
   * this SPARQLRdbmsPreparedStatement.
   * @return
   * @throws SQLException
   * @throws RDFException
   * @throws ParseException
   */
  public String getSqlTranslation()
    throws SQLException, RDFException, ParseException {
    return compiledSPARQL.getSqlTranslation();
  }

  /**
   * Execute this SPARQL query SPARQLRdbmsPreparedStatement against
   * the database and return the ResultSet.
   * Note that the caller of this method is responsible for
   * closing the returned ResultSet, after its use.
   * @return
   * @throws SQLException
   * @throws RDFException
   * @throws ParseException
   */
  @Override
  public ResultSet executeQuery()
    throws SQLException, RDFException, ParseException {
    return executeQuery(null);
  }

  /**
   * Execute this SPARQL query SPARQLRdbmsPreparedStatement against
   * the database and return the ResultSet.
   * Note that the caller of this method is responsible for
   * closing the returned ResultSet, after its use.
   * @param varToProbValMap Map of variable name Strings to String values they may be set to.
   *                        If a bind in the query which is named a value contained in this Map
   *                        that bind value will be replaced with the corresponding value from the Map
   * @return
   * @throws SQLException
   * @throws RDFException
   * @throws ParseException
   */
  @Override
  public ResultSet executeQuery(Map<String,String> varToProbValMap)
    throws SQLException, RDFException, ParseException {
    // List of CLOBS created that must be freed when all code intended to use them
    // has finished
    List<Clob> createdClobs = new ArrayList<Clob>();

    ResultSet rs = null;
    try {
      // The statement is built with the first map given; maps passed on later calls do not change
      // the SQL.
      if (ps == null) {
        LogUtils.debug(CLASS_LOG_PFX+" ps is NULL ... creating PreparedStatement", this.logger);
        this.ps = compiledSPARQL.generatePreparedStmt(conn, bvInfo,varToProbValMap);
        varToResWordMap = new HashMap<String, String>();
        // A copy of the first map's entries is kept so they can be written back to every later
        // caller's map.
        if (varToProbValMap != null) { // save the replaced values to reset after statement exec
          varToResWordMap.putAll(varToProbValMap);
        }
      }
      LogUtils.debug(CLASS_LOG_PFX+" setting bind values", this.logger);
      // Bind values are set again on every execution, so values changed through the setters take
      // effect on each run.
      compiledSPARQL.setBindValsInPreparedStmt(conn, ps, bvInfo, createdClobs);
      if (varToProbValMap != null) { // re-put the saved res words into the Map
        LogUtils.debug(CLASS_LOG_PFX+" populating input reserved word map with saved mappings", this.logger);
        // Puts the saved entries back into the caller's map, which the compile step may have
        // changed.
        varToProbValMap.putAll(varToResWordMap);
      }
      LogUtils.debug(CLASS_LOG_PFX+" executing SQL PreparedStatement ",  this.logger);
      rs = ps.executeQuery();
    } finally {
      // free the temp clobs, if any, created while setting the bind values
      if (createdClobs != null) {
        // Clobs are freed in finally, even when executing fails, so temporary LOBs do not pile up
        // on the session.
        for (Clob cl : createdClobs) {
          if (cl != null) {
            cl.free();
          }
        }
      }
    }

    return rs;
  }

  /**
   * The setters only record values; they reach the SQL statement at the next executeQuery.
   */
  @Override
  public void setURI(int varIdx, String uri)
  throws RDFException {
    this.bvInfo.setURI(varIdx, uri);
  }

  @Override
  public void setFloat(int varIdx, float fVal)
  throws RDFException {
    this.bvInfo.setFloat(varIdx, fVal);
  }

  @Override
  public void setDouble(int varIdx, double dVal)
  throws RDFException {
    this.bvInfo.setDouble(varIdx, dVal);
  }

  @Override
  public void setInt(int varIdx, int iVal)
  throws RDFException {
    this.bvInfo.setInt(varIdx, iVal);
  }

  @Override
  public void setLong(int varIdx, long lVal)
    throws RDFException {
    this.bvInfo.setLong(varIdx, lVal);
  }

  @Override
  public void setPlainLiteral(int varIdx, String lit)
  throws RDFException {
    this.bvInfo.setPlainLiteral(varIdx, lit);
  }

  @Override
  public void setLangLiteral(int varIdx, String lit, String lang)
  throws RDFException {
    this.bvInfo.setLangLiteral(varIdx, lit, lang);
  }

  @Override
  public void setTypedLiteral(int varIdx, String lit, String type)
  throws RDFException {
    this.bvInfo.setTypedLiteral(varIdx, lit, type);
  }

}
