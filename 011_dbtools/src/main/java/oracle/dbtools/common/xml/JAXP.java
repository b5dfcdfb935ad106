/*
 * An injectable provider that builds a new JAXP document builder or identity transformer on every
 * call and caches nothing. Each caller gets its own object, which matters because these objects
 * are not guaranteed to be thread-safe.
 */
package oracle.dbtools.common.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import jakarta.inject.Inject;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Gives the XML parsers and transformers of the Java XML API.
 */
@Provides
public class JAXP {
	@Inject
	public JAXP() {
	}

	/**
	 * @return a new namespace aware document builder
	 */
	public DocumentBuilder documentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without this, parsed elements and attributes carry no namespace URI, so their qualified
		// names could not be matched.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	/**
	 * @return a new identity transformer, that copies its source to its result
	 */
	public Transformer transformer() throws TransformerConfigurationException {
		return TransformerFactory.newInstance().newTransformer();
	}
}
