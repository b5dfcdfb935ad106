/*
 * Turns any DOM Document into the database XML parser's node type by writing the document out as
 * text and parsing that text again. There is a single shared instance, and it holds no state.
 */
package oracle.dbtools.common.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

/**
 * Makes documents of the database XML parser from other DOM documents.
 */
public final class XMLParserV2 {
	private static final XMLParserV2 INSTANCE = new XMLParserV2();

	private XMLParserV2() {
	}

	public static XMLParserV2 instance() {
		return INSTANCE;
	}

	/**
	 * @return a copy of the document, parsed by the database XML parser
	 * @throws TransformerException if the document cannot be copied
	 */
	public XMLNode clone(Document document) throws TransformerException {
		StringWriter text = new StringWriter();
		// A new identity transformer writes the whole document into memory, so the parsed result
		// shares no nodes with the input.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(text));
		DOMParser parser = new DOMParser();
		try {
			parser.parse(new StringReader(text.toString()));
		} catch (IOException | SAXException e) {
			// Read and parse failures are rethrown as TransformerException, so callers handle a
			// single checked type.
			throw new TransformerException(e);
		}
		return parser.getDocument();
	}
}
