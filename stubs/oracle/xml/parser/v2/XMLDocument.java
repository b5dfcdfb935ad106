// Stand-in for the maker's oracle.xml.parser.v2.XMLDocument (XML parser): a document parsed by the
// stand-in DOMParser. Only the members the project calls.
package oracle.xml.parser.v2;

import org.w3c.dom.Document;

/**
 * An interface here; the parser library's XMLDocument is a class.
 */
public interface XMLDocument extends XMLNode, Document {
}
