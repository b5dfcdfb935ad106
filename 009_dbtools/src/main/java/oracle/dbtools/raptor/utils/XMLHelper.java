/*
 * Small DOM lookups that match child elements by local name, falling back to the node name when a
 * node has no local name, as happens with nodes built without namespace awareness.
 */
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.xml.parser.v2.XMLNode;

/**
 * Reads children and attributes of DOM nodes.
 */
public final class XMLHelper {
	private XMLHelper() {
	}

	/**
	 * @return the value of the element's attribute, or null when it has none
	 */
	public static String getAttributeNode(Node node, String name) {
		if (node instanceof Element) {
			Element element = (Element) node;
			return element.hasAttribute(name) ? element.getAttribute(name) : null;
		}
		// Non-element nodes are looked up through their attribute map; a null node, or one without
		// attributes, gives null.
		Node attribute = node == null || node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * @return the first child element of that name, or null
	 */
	public static Node getChildNode(Node node, String name) {
		// Only direct children are searched, and node must not be null.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(child))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the child elements of that name, in document order
	 */
	public static XMLNode[] getChildNodes(Node node, String name) {
		List<XMLNode> found = new ArrayList<>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Children that are not XMLNode instances are left out, so a DOM built by another
			// parser gives an empty array.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(child)) && child instanceof XMLNode) {
				found.add((XMLNode) child);
			}
		}
		return found.toArray(new XMLNode[0]);
	}

	private static String localName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}
}
