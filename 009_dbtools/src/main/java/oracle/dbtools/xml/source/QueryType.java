/*
 * Holds the id attribute and the queries child of one queryType element, both read once from the
 * XML node when the object is built; the no-argument constructor gives an instance with both
 * values null.
 */
package oracle.dbtools.xml.source;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * 
 * An object representation of a queryType element of a report descriptor's
 * source element: its id and the versions of its query.
 * 
 */
public class QueryType implements SourceXmlElements {

    /** the id attribute, or null */
    private final String id;

    /** the queries, or null when the element has none */
    private final ObjectQueries queries;

    /**
     * Creates the default query type, with no id and no queries.
     */
    public QueryType() {
        this.id = null;
        this.queries = null;
    }

    /**
     * Creates a QueryType object for the given XML node.
     * 
     * @param node
     *            the XML node of the queryType element.
     */
    public QueryType(XMLNode node) {
        this.id = XMLHelper.getAttributeNode(node, ID_ATTRIBUTE);
        org.w3c.dom.Node queriesNode = XMLHelper.getChildNode(node, QUERIES_ELEMENT);
        // Without a queries child no ObjectQueries is built, so callers of getQueries must handle
        // null whichever constructor was used.
        this.queries = queriesNode == null ? null : new ObjectQueries(queriesNode);
    }

    /**
     * @return the id of the query type, or null
     */
    public String getId() {
        return id;
    }

    /**
     * @return the queries of the query type, or null when it has none
     */
    public ObjectQueries getQueries() {
        return queries;
    }
}
