/*
 * Builds the MetaDataManager once from the bundled metadata resource and keeps it in a static
 * field for the rest of the run. getMetaDataManager parses the resource and passes its root
 * element to load. load turns each class element into a ClassDescription with its property and
 * collection descriptions, resolving the class by name as it goes. Any read, parse or class-lookup
 * failure becomes an IllegalStateException; the field then stays null, so a later call tries
 * again.
 */
package oracle.dbtools.crest.model.metadata;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

import oracle.dbtools.crest.model.metadata.ClassDescription.CollectionDescription;
import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;

/**
 * Loads the model metadata: the descriptions of the classes whose objects a design's files hold,
 * from the metadata file that ships with the program (metadata.xml beside this class).
 */
public class MetaFileLoader implements MDXMLConstants {

	/** Set when the program runs as the web modeler. */
	public static boolean DMWEB;

	/**
	 * Null until the first load succeeds; only read and written inside the synchronized getter, so
	 * the class lock guards it.
	 */
	private static MetaDataManager metaDataManager;

	/** The class descriptions, read on first use. */
	public static synchronized MetaDataManager getMetaDataManager() {
		// The check runs under the class lock, so two threads calling first at the same time still
		// build the manager only once.
		if (metaDataManager == null) {
			try (InputStream in = MetaFileLoader.class.getResourceAsStream("metadata.xml")) { //$NON-NLS-1$
				metaDataManager = load(MDTransformer.documentBuilder().parse(in).getDocumentElement());
			} catch (IOException | ReflectiveOperationException | javax.xml.parsers.ParserConfigurationException
					| org.xml.sax.SAXException e) {
				// The cause is kept, so the step that failed shows in the stack trace.
				throw new IllegalStateException("The model metadata of the program cannot be read.", e);
			}
		}
		return metaDataManager;
	}

	static MetaDataManager load(Element root) throws ClassNotFoundException {
		MetaDataManager mdm = new MetaDataManager();
		for (Element c : XMLToObjectTransformer.children(root, CLASS)) {
			ClassDescription cd = new ClassDescription();
			cd.setClassName(c.getAttribute(NAME));
			// Resolving here means a class element that names a class not on the class path stops
			// the whole load with ClassNotFoundException.
			cd.objectClass = Class.forName(cd.getClassName());
			cd.afterInitName = attribute(c, AFTER_INIT);
			for (Element p : XMLToObjectTransformer.children(c, PROPERTY)) {
				PropertyDescription pd = new PropertyDescription();
				pd.name = p.getAttribute(NAME);
				// The metadata gives no separate XML name, so the element or attribute name is the
				// property name itself.
				pd.xmlName = pd.name;
				// Only the exact text "true" makes the property an attribute; any other value, or
				// none, makes it a child element.
				pd.propType = "true".equals(p.getAttribute(ATTRIBUTE)) ? ClassDescription.PROP_TYPE_ATTRIBUTE //$NON-NLS-1$
						: ClassDescription.PROP_TYPE_ELEMENT;
				pd.getterName = attribute(p, GETTER);
				pd.setterName = attribute(p, SETTER);
				cd.getPropertiesList().add(pd);
			}
			for (Element l : XMLToObjectTransformer.children(c, COLLECTION)) {
				CollectionDescription cold = new CollectionDescription();
				cold.name = l.getAttribute(NAME);
				cold.xmlName = cold.name;
				cold.itemClassName = l.getAttribute(ITEM_CLASS);
				cold.itemXmlName = attribute(l, ITEM_XML_NAME);
				if (cold.itemXmlName == null) {
					// With no item XML name given, the simple class name is used: "a.b.Table"
					// gives "Table", and a name with no dot (lastIndexOf gives -1) is kept whole.
					cold.itemXmlName = cold.itemClassName.substring(cold.itemClassName.lastIndexOf('.') + 1);
				}
				cold.getterName = attribute(l, GETTER);
				cold.createItemName = attribute(l, CREATE_ITEM);
				cold.addItemName = attribute(l, ADD_ITEM);
				cd.getCollectionsList().add(cold);
			}
			mdm.addClassDescription(cd);
		}
		return mdm;
	}

	private static String attribute(Element element, String name) {
		// Gives null for a missing attribute, so callers can tell "not given" from an empty value.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
