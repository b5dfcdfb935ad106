/*
 * Fills a design's logical data type set from the bundled resource, then adds the unknown type.
 * Each type element becomes a LogicalDatatype, and every attribute other than name becomes a
 * native type keyed by that attribute's name. A read or parse failure becomes an
 * IllegalStateException, and the unknown type is then not added.
 */
package oracle.dbtools.crest.model.persistence;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.LogicalDatatypeSet;
import oracle.dbtools.crest.model.metadata.MDTransformer;

/**
 * Reads the logical data types that ship with the program (logicaltypes.xml beside this class):
 * each type's name, which is also its ID, and its native type in each database family.
 */
public class LogicalDataTypesReader {

	/** Gives the design the logical types, with the one that stands for an unknown type. */
	public void recreateLogicalTypes(Design design) {
		LogicalDatatypeSet set = design.getLogicalDatatypeSet();
		try (InputStream in = LogicalDataTypesReader.class.getResourceAsStream("logicaltypes.xml")) { //$NON-NLS-1$
			// getElementsByTagName searches all descendants, so type elements are found at any
			// depth, in document order.
			NodeList types = MDTransformer.documentBuilder().parse(in).getDocumentElement().getElementsByTagName("type"); //$NON-NLS-1$
			for (int i = 0; i < types.getLength(); i++) {
				Element type = (Element) types.item(i);
				String name = type.getAttribute("name"); //$NON-NLS-1$
				// The same text is passed to the create call and then set as the type's name.
				LogicalDatatype ldt = set.createLogicalDatatype(name);
				ldt.setName(name);
				NamedNodeMap attributes = type.getAttributes();
				// A NamedNodeMap has no guaranteed order, but each native type is stored under its
				// own attribute name, so the order does not change the result.
				for (int j = 0; j < attributes.getLength(); j++) {
					Attr a = (Attr) attributes.item(j);
					if (!"name".equals(a.getName())) { //$NON-NLS-1$
						ldt.setNativeType(a.getName(), a.getValue());
					}
				}
			}
		} catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IllegalStateException("The logical data types of the program cannot be read.", e);
		}
		// Reached only when the whole file was read; an exception above skips it.
		set.createUnknownType();
	}
}
