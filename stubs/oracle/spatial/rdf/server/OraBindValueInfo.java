// Stands in for the RDF support library's oracle.spatial.rdf.server.OraBindValueInfo: the values
// bound to the bind variables of a compiled SPARQL query, each kept as an RDF term in N-Triples form.
package oracle.spatial.rdf.server;

import java.util.TreeMap;

public class OraBindValueInfo {
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    private final int count;
    private final TreeMap<Integer, String> terms = new TreeMap<>();

    /** @param count the number of bind variables of the query, indexed from 1 */
    public OraBindValueInfo(int count) {
        this.count = count;
    }

    public void setURI(int varIdx, String uri) throws RDFException {
        set(varIdx, "<" + uri + ">");
    }

    public void setFloat(int varIdx, float value) throws RDFException {
        setTypedLiteral(varIdx, Float.toString(value), XSD + "float");
    }

    public void setDouble(int varIdx, double value) throws RDFException {
        setTypedLiteral(varIdx, Double.toString(value), XSD + "double");
    }

    public void setInt(int varIdx, int value) throws RDFException {
        setTypedLiteral(varIdx, Integer.toString(value), XSD + "int");
    }

    public void setLong(int varIdx, long value) throws RDFException {
        setTypedLiteral(varIdx, Long.toString(value), XSD + "long");
    }

    public void setPlainLiteral(int varIdx, String lit) throws RDFException {
        set(varIdx, quote(lit));
    }

    public void setLangLiteral(int varIdx, String lit, String lang) throws RDFException {
        set(varIdx, quote(lit) + "@" + lang);
    }

    public void setTypedLiteral(int varIdx, String lit, String type) throws RDFException {
        set(varIdx, quote(lit) + "^^<" + type + ">");
    }

    private void set(int varIdx, String term) throws RDFException {
        if (varIdx < 1 || varIdx > count) {
            throw new RDFException("Bind variable index " + varIdx + " is not between 1 and " + count);
        }
        terms.put(varIdx, term);
    }

    private static String quote(String lit) throws RDFException {
        if (lit == null) {
            throw new RDFException("A literal cannot be null");
        }
        return "\"" + lit.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
