/*
 * Unmarshals an XML resource module with JAXB, using Module as the root class, and reports every
 * failure as an IOException.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

/**
 * Reads resource modules from their XML form.
 */
public final class XMLResourceModules {

	private XMLResourceModules() {
	}

	/**
	 * The module the XML describes.
	 *
	 * @throws IOException when the XML cannot be read or is not a resource module
	 */
	public static XMLResourceModule read(InputStream in) throws IOException {
		try {
			// A new JAXB context is built on each call. A root that is not a resource module is
			// rejected rather than cast.
			Object module = JAXBContext.newInstance(Module.class).createUnmarshaller().unmarshal(in);
			if (!(module instanceof XMLResourceModule)) {
				throw new IOException("Not a resource module");
			}
			return (XMLResourceModule) module;
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}
}
