/*
 * Parses a stream into a namespace-aware DOM document and turns every parser failure into an
 * IOException.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads XML documents to query.
 */
public final class XPaths {
	private XPaths() {
	}

	/**
	 * Parses the stream, which is not closed.
	 *
	 * @return the document
	 * @throws IOException if the stream cannot be read or is not well-formed XML
	 */
	public static Document parse(InputStream content) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps the namespace URI of elements and attributes in the parsed
			// document.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(content);
		} catch (ParserConfigurationException | SAXException e) {
			// Setup and syntax errors keep their message and cause, so callers handle one
			// exception type.
			throw new IOException(e.getMessage(), e);
		}
	}
}
