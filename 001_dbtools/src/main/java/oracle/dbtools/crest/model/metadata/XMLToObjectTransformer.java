/*
 * Maps objects to and from XML elements by reflection, driven by the classDescription this
 * transformer holds. Reading sets the properties first, then builds each collection item, gets the
 * transformer for the item's class from transformationManager and recurses into it, so a tree of
 * elements becomes a tree of objects. Writing walks the same descriptions the other way through
 * toElement. The static flag and source storage design are shared by every transformer and are set
 * by callers around a merge.
 */
package oracle.dbtools.crest.model.metadata;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.metadata.ClassDescription.CollectionDescription;
import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;

/**
 * Reads an object from its XML element and writes it back, as its class description says: a
 * property is an attribute of the element or the text of a child element of its name; a
 * collection is a child element of its name holding an element for each item.
 */
public class XMLToObjectTransformer extends MDTransformer {

	/** Set while a model is merged into another: loaded objects are then checked for merging. */
	public static boolean checkShouldMerge;

	/**
	 * Static, so one value is seen by all transformers at once; it stays set until a caller
	 * changes it.
	 */
	private static StorageDesign sourceStorageDesign;

	/** The physical model the objects being read come from, while one is merged. */
	public static void setSourceStorageDesign(StorageDesign storageDesign) {
		sourceStorageDesign = storageDesign;
	}

	public static StorageDesign getSourceStorageDesign() {
		return sourceStorageDesign;
	}

	/**
	 * Sets the object's properties from the element, then makes and reads the items of its
	 * collections (each by the container's create method, given the item's ID when it takes one,
	 * or from the item class, and then handed to the add method), then runs the class's hook.
	 */
	public void transformFromXMLToObject(Element element, Object object) throws ReflectiveOperationException {
		for (PropertyDescription pd : classDescription.getPropertiesList()) {
			String value = null;
			if (pd.isAttribute()) {
				// A missing attribute leaves the property as it is rather than setting it to an
				// empty value.
				value = element.hasAttribute(pd.xmlName) ? element.getAttribute(pd.xmlName) : null;
			} else {
				List<Element> list = children(element, pd.xmlName);
				// Only the first child element of that name is read, and getTextContent joins the
				// text of all its descendants.
				value = list.isEmpty() ? null : list.get(0).getTextContent();
			}
			// Properties with no value in the XML keep whatever value the object already had.
			if (value != null) {
				setProperty(object, value, pd);
			}
		}
		for (CollectionDescription cold : classDescription.getCollectionsList()) {
			// A collection may have several wrapper elements; the items of all of them are read,
			// in document order.
			for (Element items : children(element, cold.xmlName)) {
				for (Element itemElement : children(items, cold.itemXmlName)) {
					Method create = cold.createItem;
					Object item;
					// Three ways to make an item: with no create method, the item class's
					// no-argument constructor; with a one-parameter create method, that method
					// given the item's ID; otherwise the createItem helper.
					if (create == null) {
						item = Class.forName(cold.itemClassName).getDeclaredConstructor().newInstance();
					} else if (create.getParameterCount() == 1) {
						// Passes null when the item element has no ID attribute.
						item = create.invoke(object, itemElement.hasAttribute(ID) ? itemElement.getAttribute(ID) : null);
					} else {
						item = createItem(object, create);
					}
					((XMLToObjectTransformer) transformationManager.getTransformer(item.getClass()))
							.transformFromXMLToObject(itemElement, item);
					// The item is read completely, nested collections included, before the add
					// method receives it.
					addItem(object, cold.addItem, item);
				}
			}
		}
		// Runs last, after every property and item is in place, so the hook sees the complete
		// object.
		invokeMethod(object, classDescription.afterInit);
	}

	/**
	 * A property that refers to another object (not text, a number or a flag) holds its ID: the
	 * object of the design with that ID, when it is of the property's type.
	 */
	@Override
	public Object getOrCreateObjectByName(Object object, String value, PropertyDescription pd) {
		// Gives null when the property has no setter, holds text or a simple value, or when the
		// object is not a ModelObject.
		if (pd.setter == null || pd.stringClass || pd.simpleClass || !(object instanceof ModelObject)) {
			return null;
		}
		Design design = ((ModelObject) object).getDesign();
		// An object with no design gives null.
		Object found = design == null ? null : design.getDesignObject(value);
		// The design object is returned only when it fits the setter's first parameter type; a
		// null lookup result also fails isInstance, so it gives null.
		return pd.setter.getParameterTypes()[0].isInstance(found) ? found : null;
	}

	/** The XML text of the object, in the form it is read from. */
	@Override
	public String transformFromObjectToString(Object result, List props) {
		try {
			// Each call builds a fresh document whose root element takes the class description's
			// XML name.
			Document doc = documentBuilder().newDocument();
			doc.appendChild(toElement(doc, result, classDescription.getXmlName()));
			StringWriter sw = new StringWriter();
			Transformer t = transformerFactory().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (ParserConfigurationException | TransformerException e) {
			// Wrapped unchecked so the override keeps the signature of the method it overrides.
			throw new IllegalStateException(e);
		}
	}

	private Element toElement(Document doc, Object object, String xmlName) {
		Element element = doc.createElement(xmlName);
		for (PropertyDescription pd : classDescription.getPropertiesList()) {
			String value = getProperty(object, pd);
			// A null value writes nothing, which matches reading: an absent attribute or element
			// leaves the property unset.
			if (value != null && pd.isAttribute()) {
				element.setAttribute(pd.xmlName, value);
			} else if (value != null) {
				element.appendChild(doc.createElement(pd.xmlName)).setTextContent(value);
			}
		}
		for (CollectionDescription cold : classDescription.getCollectionsList()) {
			// The wrapper is built first and attached only when it has items, so an empty
			// collection leaves no element behind.
			Element items = doc.createElement(cold.xmlName);
			for (Iterator it = getObjectsIterator(object, cold); it.hasNext();) {
				Object item = it.next();
				// Each item is written by the transformer of its own runtime class, under the
				// collection's item XML name, which is the name the reading side looks for.
				items.appendChild(((XMLToObjectTransformer) transformationManager.getTransformer(item.getClass()))
						.toElement(doc, item, cold.itemXmlName));
			}
			if (items.hasChildNodes()) {
				element.appendChild(items);
			}
		}
		return element;
	}

	/** The child elements of the element with the name. */
	static List<Element> children(Element element, String name) {
		List<Element> list = new ArrayList<>();
		// Walks only direct children, not deeper descendants, and skips text, comment and other
		// non-element nodes.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// The name must match getNodeName exactly, prefix included, so an element written as
			// "x:Name" does not match "Name".
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
