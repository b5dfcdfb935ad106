// Stand-in for the maker's oracle.xml.parser.v2.XMLNode (XML parser): a node of a document parsed by
// the stand-in DOMParser. Every node of such a document is an XMLNode. Only the members the project calls.
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

/**
 * An interface here; the parser library's XMLNode is a class.
 */
public interface XMLNode extends Node {
}
