// Stands in for the RDF support library's oracle.spatial.rdf.client.CompiledSPARQL: a SPARQL query
// translated to SQL over the tables of an RDF network. That translator is not part of this build, so
// none is ever made: SPARQLClientUtils.compileSPARQL refuses to compile.
package oracle.spatial.rdf.client;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import oracle.spatial.rdf.server.OraBindValueInfo;
import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.parser.sparql.ParseException;

public abstract class CompiledSPARQL {

    /** @return a holder for the values of the query's bind variables */
    public abstract OraBindValueInfo newBindValueInfo();

    public abstract String getSqlTranslation() throws SQLException, RDFException, ParseException;

    public abstract PreparedStatement generatePreparedStmt(Connection conn, OraBindValueInfo bvInfo,
            Map<String, String> varToProbValMap) throws SQLException, RDFException, ParseException;

    /**
     * @param createdClobs the temporary CLOBs made for long values, for the caller to free
     */
    public abstract void setBindValsInPreparedStmt(Connection conn, PreparedStatement ps, OraBindValueInfo bvInfo,
            List<Clob> createdClobs) throws SQLException, RDFException;
}
