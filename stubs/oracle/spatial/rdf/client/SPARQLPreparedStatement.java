// Stands in for the RDF support library's oracle.spatial.rdf.client.SPARQLPreparedStatement: a
// prepared SPARQL query whose bind values are set by index.
package oracle.spatial.rdf.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.parser.sparql.ParseException;

public interface SPARQLPreparedStatement extends AutoCloseable {

    @Override
    void close() throws SQLException;

    ResultSet executeQuery() throws SQLException, RDFException, ParseException;

    ResultSet executeQuery(Map<String, String> varToProbValMap) throws SQLException, RDFException, ParseException;

    void setURI(int varIdx, String uri) throws RDFException;

    void setFloat(int varIdx, float fVal) throws RDFException;

    void setDouble(int varIdx, double dVal) throws RDFException;

    void setInt(int varIdx, int iVal) throws RDFException;

    void setLong(int varIdx, long lVal) throws RDFException;

    void setPlainLiteral(int varIdx, String lit) throws RDFException;

    void setLangLiteral(int varIdx, String lit, String lang) throws RDFException;

    void setTypedLiteral(int varIdx, String lit, String type) throws RDFException;
}
