// Stand-in for the maker's oracle.xml.parser.v2.DOMParser (XML parser): parses XML into a DOM with
// the JDK's parser (javax.xml.parsers); the document's nodes are handed out as XMLNode views of the
// JDK nodes. Only the members the project calls.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {

    private boolean preserveWhitespace = true;
    private EntityResolver entityResolver;
    private XMLDocument document;

    public DOMParser() {
    }

    /**
     * @param preserveWhitespace {@code false} drops text nodes that hold only whitespace
     */
    public void setPreserveWhitespace(boolean preserveWhitespace) {
        this.preserveWhitespace = preserveWhitespace;
    }

    public void setEntityResolver(EntityResolver entityResolver) {
        this.entityResolver = entityResolver;
    }

    public void parse(InputStream in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    public void parse(Reader in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    public void parse(InputSource in) throws IOException, SAXException {
        DocumentBuilder builder;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        if (entityResolver != null) {
            builder.setEntityResolver(entityResolver);
        }
        Document parsed = builder.parse(in);
        if (!preserveWhitespace) {
            dropWhitespace(parsed);
        }
        document = (XMLDocument) XMLNodes.wrap(parsed);
    }

    private static void dropWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank()) {
                node.removeChild(child);
            } else {
                dropWhitespace(child);
            }
            child = next;
        }
    }

    /**
     * @return the document of the last parse, or {@code null}
     */
    public XMLDocument getDocument() {
        return document;
    }
}
