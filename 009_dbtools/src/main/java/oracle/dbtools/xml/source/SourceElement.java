package oracle.dbtools.xml.source;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * 
 * An object representation of a source element of a SQL Developer report
 * descriptor.
 * 
 */
public class SourceElement implements SourceXmlElements {

    /** list of queryTypes */
    private final List<QueryType> queryTypes = new ArrayList<QueryType>();

    /**
     * Creates a SourceElement object for the given XML descriptor node.
     * 
     * @param node
     *            the XML node of the source element.
     */
    public SourceElement(XMLNode node) {
        XMLNode[] queryTypeElements = XMLHelper.getChildNodes(node, QUERY_TYPE_ELEMENT);
        // A null array yields one default QueryType, but an empty array yields an empty list, so
        // callers cannot assume at least one entry.
        if (queryTypeElements != null) {
            for (XMLNode queryTypeElement : queryTypeElements) {
                queryTypes.add(new QueryType(queryTypeElement));
            }
        } else {
            // no queryType children: fall back to a default query type
            queryTypes.add(new QueryType());
        }
    }

    /**
     * Returns the list of queryTypes belonging to the source element.
     * 
     * @return the list of queryType objects.
     */
    public List<QueryType> getQueryTypes() {
        // Returns the internal mutable list itself, so any change a caller makes alters this
        // element's query types.
        return queryTypes;
    }
}
