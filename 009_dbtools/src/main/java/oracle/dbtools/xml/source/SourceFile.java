package oracle.dbtools.xml.source;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

/**
 * 
 * An object representation of a source element of a SQL Developer report
 * descriptor.
 * 
 */
public class SourceFile implements SourceXmlElements {

    /** the sourceElement */
    private final SourceElement sourceElement;

    /**
     * Create a source object for a report XML descriptor
     * 
     * @param doc the XML document containing the report descriptor.
     * @return a source object, or null if no source element exists in the document.
     */
    public static SourceFile createDescriptor(XMLDocument doc) {
        SourceFile desc = null;
        // Only a direct child of the document named "source" is looked up; the result is cast to
        // XMLNode.
        XMLNode navNode = (XMLNode) XMLHelper.getChildNode(doc, SOURCE_ELEMENT);
        // A document without a source element gives null rather than an exception, so callers must
        // check the result.
        if (navNode != null) {
            desc = new SourceFile(navNode);
        }
        return desc;
    }

    /**
     * Creates a SourceFile object for the given XML descriptor node.
     * 
     * @param node
     *            the XML node of the source element.
     */
    public SourceFile(XMLNode node) {
        sourceElement = new SourceElement(node);
    }

    /**
     * Returns the sourceElement for the given source file.
     * 
     * @return the SourceElement object.
     */
    public SourceElement getSourceElement() {
        // Never null, because the final field is always assigned in the constructor.
        return sourceElement;
    }

}
