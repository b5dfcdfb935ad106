package oracle.dbtools.crest.model.metadata;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIDObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.metadata.ClassDescription.CollectionDescription;
import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.PropertyMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class used to support easy transforms from XML to Object and back.
 */

public abstract class MDTransformer implements MDXMLConstants {

	protected ClassDescription classDescription;
	protected Class objectClass;
	protected MetaDataManager metaDataManager;
	protected MDTransformationManager transformationManager;
	/**
	 * These flags are static, so changing one affects every transformer in the process, not just
	 * this instance.
	 */
	public static boolean includeID = true;
	public static boolean includeLoggingProps = true;
	public static boolean SKP_DEFAULTS = true; // skip defaults in XML output
	public static boolean SKP_CLASS_NAME = false; // skip storing class name
	// attribute
	private static final Logger LOGGER = new Logger(MDTransformer.class);

	/**
	 * Must run before any instance method that reads these fields; until then they are null.
	 */
	void init(Class objectClass, ClassDescription classDescription,
			MetaDataManager metaDataManager,
			MDTransformationManager transformationManager) {
		this.classDescription = classDescription;
		this.objectClass = objectClass;
		this.metaDataManager = metaDataManager;
		this.transformationManager = transformationManager;
	}

	/**
	 * Called from setProperty before translator and setter. If this is used, it
	 * should return a new object or an object that already exists If nothing is
	 * returned, the default behaviour of setProperty is referred.
	 *
	 * @param pd
	 *            Property description of target property.
	 * @param value
	 *            String representation of object (may or may not represent name
	 *            or ID of the object).
	 * @return default implementation returns null.
	 */
	@SuppressWarnings({ "unchecked" })
	public Object getOrCreateObjectByName(Object object, String value,
			PropertyDescription pd) {
		// Returning null makes setProperty fall through to the translator path, so a subclass
		// should only return an object it has resolved or created.
		return null;
	}

	/**
	 * Sets the property described by pd on the object from its string value.
	 */
	public void setProperty(Object object, String value,
			PropertyDescription pd) {
		Method method = pd.setter;
		// When there is no setter, the raw string is stored only if the object is a PropertyMap;
		// otherwise the value is silently dropped.
		if (method != null) {
			Object obj = null;
			try {
				// The value is resolved in this order: subclass lookup first, then the property
				// translator, then the object's own ID translation. If all three yield null, the
				// setter is still invoked with null, which clears the property.
				if ((obj = getOrCreateObjectByName(object, value, pd)) == null) {
					if (pd.propertyTranslator != null) {
						obj = pd.propertyTranslator.translateFromString(value);
					} else if (obj == null
							&& object instanceof ID_ObjectPropertyTranslator) {
						obj = ((ID_ObjectPropertyTranslator) object)
								.translateIdToObject(pd.name, value);
					}
				}
				// If the setter takes a primitive and obj is null, invoke throws
				// IllegalArgumentException. That exception is only logged, so the property keeps
				// its previous value.
				method.invoke(object, new Object[] { obj });
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for setter method", e);
			} catch (IllegalArgumentException e) {
				Logger
						.error_(
								"Illegal argument for setter",
								e);

			} catch (InvocationTargetException e) {
				e.printStackTrace();
				LOGGER.error("Invocation error for setter", e);
			}
			catch (Exception e) {
				Logger.error(e);
			}
		} else if (object instanceof PropertyMap) {
			((PropertyMap) object).setProperty(pd.name, value);
		}
	}

	/**
	 * Related property is a property in host object which is related
	 * to property being set i.e. some extra container setting is being defined
	 * for an object.
	 *
	 * Only simple types can be set in this manner. Related property is defined
	 * and initialized in property settings section.
	 *
	 * @param object
	 *            object to which this operation applies
	 * @param pd
	 *            property description
	 */
	public static void setRelatedProperty(Object object,
			PropertyDescription pd) {
		if (pd.relatedProperty != null) {
			Method method = pd.relatedProperty.setter;
			if (method != null) {
				try {
					Object obj = null;
					if (pd.relatedProperty.propertyTranslator != null) {
						// Without a translator on the related property, the setter receives null
						// rather than the raw relatedValue.
						obj = pd.relatedProperty.propertyTranslator
								.translateFromString(pd.relatedValue);
					}
					method.invoke(object, new Object[] { obj });
				} catch (IllegalAccessException e) {
					LOGGER.error("No access rights for setter method", e);
				} catch (IllegalArgumentException e) {
					LOGGER.error("Illegal argument for setter", e);
				} catch (InvocationTargetException e) {
					LOGGER.error("Invocation error for setter", e);
				}
			}
		}
	}

	/**
	 * Gets a property for object from object. If property type is primitive,
	 * this is converted to string for transfer.
	 *
	 */
	public String getProperty(Object object, PropertyDescription pd) {
		return getProperty(object, pd, false);
	}

	public String getQuotedNameProperty(Object object, PropertyDescription pd,
			String value) {
		return value;
	}

	/**
	 * Gets a property for object from this object.
	 *
	 */
	public String getProperty(Object object, PropertyDescription pd,
			boolean nameAsID) {
		Method method = pd.getter;
		if (method != null) {
			Object property;
			// The getter is only invoked on objects of its declaring class; any other object
			// yields null instead of an exception.
			if (method.getDeclaringClass().isInstance(object)) {
				try {
					property = method.invoke(object);
					// With nameAsID, a referenced model object is written as its name, and the
					// translator is bypassed.
					if (nameAsID && property instanceof ModelIDObject) {
						return ((ModelIDObject) property).getName();
					}
					if (pd.propertyTranslator != null) {
						String ret = pd.propertyTranslator
								.translateToString(property);
						return getQuotedNameProperty(object, pd, ret);
					} else if (object instanceof ID_ObjectPropertyTranslator) {
						String id = ((ID_ObjectPropertyTranslator) object)
								.translateObjectToID(pd.name, property);
						return id;
					}
				} catch (IllegalAccessException e) {
					LOGGER.error("No access rights for getter method", e);
				} catch (IllegalArgumentException e) {
					LOGGER.error("Illegal argument for getter", e);
				} catch (InvocationTargetException e) {
					LOGGER.error("Invocation error for getter", e);
				}
				catch (Exception e) {
					Logger.error(e);
				}
			}
		} else {
			// Only reached when the description has no getter. Non-PropertyMap objects then yield
			// null.
			if (object instanceof PropertyMap) {
				return ((PropertyMap) object).getProperty(pd.name);
			}
		}
		return null;
	}

	/**
	 * Invokes method for the object.
	 *
	 */
	public static Object getObject(Object composite, Method method) {
		if (method != null) {
			try {
				Object property = method.invoke(composite);
				return property;
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for getter method", e);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Illegal argument for getter", e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Invocation error for getter", e);
			}
		}
		return null;
	}

	/**
	 * Gets an immediate property for object from this object.
	 */
	public static Object getObjectForProperty(Object composite,
			PropertyDescription pd) {
		Method method = pd.getter;
		if (method != null) {
			Object property = null;
			try {
				property = method.invoke(composite);
				return property;
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for getter method", e);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Illegal argument for getter", e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Invocation error for getter", e);
			}
		}
		return null;
	}

	/**
	 * Sets an immediate property for object from this object. Differs from
	 * setProperty in a way that this is not simple and relies on object being
	 * already there.
	 */
	public void setObjectForProperty(Object composite, PropertyDescription pd,
			Object property) {
		Method method = pd.setter;
		if (method != null) {
			try {
				method.invoke(composite, new Object[] { property });
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for getter method", e);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Illegal argument for getter", e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Invocation error for getter", e);
			}
		}
	}

	/**
	 * Retrieves collection/list/... of objects for object from this object.
	 *
	 */
	public static Object getCollection(Object composite,
			CollectionDescription cold) {
		Method method = cold.getter;
		if (method != null) {
			Object property = null;
			try {
				property = method.invoke(composite);
				return property;
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for getter method", e);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Illegal argument for getter", e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Invocation error for getter", e);
			}
		}
		return null;
	}

	/**
	 * Creates an object for a property for this object.
	 *
	 */
	Object createObject(Object container, Method method) {
		Object property = null;
		// A missing container or factory method yields null, so callers cannot tell it apart from
		// a failed invocation.
		if (container == null || method == null) {
			return null;
		}
		try {
			// The method is called with no arguments; any reflection failure is logged and null is
			// returned.
			property = method.invoke(container, (Object[]) null);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
		return property;
	}

	/**
	 * Creates an object for a collection for this object.
	 *
	 */
	Object createItem(Object container, Method method) {
		Object property = null;
		if (container == null || method == null) {
			return null;
		}
		try {
			property = method.invoke(container, (Object[]) null);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
		return property;
	}

	/**
	 * Applies list to a container.
	 *
	 */
	static void applyList(Object container, Method method, List list) {
		try {
			if (container == null || method == null) {
				return;
			}
			method.invoke(container, new Object[] { list });
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
	}

	/**
	 * Moves contained item to a position.
	 *
	 */
	static void moveContained(Object container, Method method,
			Object contained, Integer position) {
		try {
			if (container == null || method == null || contained == null) {
				return;
			}
			method.invoke(container, new Object[] { contained, position });
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
	}

	/**
	 * Gets an object from a collection for this object with specified ID.
	 *
	 */
	Object getItemByID(Object container, Method method, String id) {
		Object property = null;
		if (container == null || method == null) {
			return null;
		}
		try {
			property = method.invoke(container, id);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
		return property;
	}

	/**
	 * Removes an object from a collection for this object.
	 *
	 */
	static void removeItem(Object container, Method method, Object item) {
		if (container == null || method == null) {
			return;
		}
		try {
			method.invoke(container, new Object[] { item });
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
	}

	/**
	 * Adds an object to a collection for this object.
	 *
	 */
	void addItem(Object container, Method method, Object item) {
		if (container == null || method == null) {
			return;
		}
		try {
			method.invoke(container, new Object[] { item });
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
	}

	/**
	 * Removes property from the object.
	 *
	 */
	void removeProperty(Object container, Method method) {
		if (container == null || method == null) {
			return;
		}
		try {
			method.invoke(container, (Object[]) null);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		} catch (IllegalAccessException e) {
			Logger.error(e);
		} catch (InvocationTargetException e) {
			Logger.error(e);
		}
	}

	/**
	 * @return class description for the transformer
	 */
	public ClassDescription getClassDescription() {
		return classDescription;
	}

	/**
	 * @return class this transformer creates strings for
	 */
	public Class getObjectClass() {
		return objectClass;
	}

	/**
	 * @return meta data manager
	 */
	public MetaDataManager getMetaDataManager() {
		return metaDataManager;
	}

	/**
	 * Get the transformation manager
	 *
	 * @return the transformation manager
	 */
	public MDTransformationManager getTransformationManager() {
		return transformationManager;
	}

	/**
	 * Transform export object to XML representation.
	 *
	 * @param result
	 *            intermediate import/export object
	 * @param props
	 *            show extra info
	 */
	public abstract String transformFromObjectToString(Object result,
			List props);

	public void setDefaultProperty(Object object, PropertyDescription pd) {
		if (pd.isContainedClass()) {
			removeProperty(object, pd.removeProperty);
		} else {
			if (pd.isPropertyMap) {
				if (object instanceof PropertyMap) {
					PropertyMap pmap = (PropertyMap) object;
					pmap.clearProperties();
				} else {
					removeProperty(object, pd.removeProperty);
				}
			} else if (pd.isMap) {
				if (object instanceof Map) {
					@SuppressWarnings("unchecked")
					Map pmap = (Map) object;
					pmap.clear();
				} else {
					removeProperty(object, pd.removeProperty);
				}
			} else {
				// set the default value unless it is empty
				if (!"".equals(pd.defaultValue)) {
					setProperty(object, pd.defaultValue, pd);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	public Collection getObjectList(Object sourceCol, CollectionDescription cold) {
		// A Collection is returned as the live instance, so changes through it reach the source
		// object. An ElementSet is copied into a new list.
		if (sourceCol instanceof Collection) {
			return (Collection) sourceCol;
		} else if (sourceCol instanceof ElementSet) {
			List list = new ArrayList();
			((ElementSet) sourceCol).addAllElementsTo(list);
			// Proxy items are sorted by object ID so that their output order does not depend on
			// the set's internal order.
			if (cold.isProxyitem) {
				// list in this case should be sorted by object ID
				Collections.sort(list, ModelIDObjectSet.OBJECT_ID_COMPARATOR);
			}
			return list;
		}
		return null;
	}

	public void invokeMethod(Object object, Method method) {
		if (method != null) {
			try {
				method.invoke(object);
			} catch (IllegalAccessException e) {
				LOGGER.error("No access rights for getter method", e);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Illegal argument for getter", e);
			} catch (InvocationTargetException e) {
				LOGGER.error("Invocation error for getter", e);
			}
		}
	}

	public boolean canProcessCollectionItem(CollectionDescription cold) {
		// Map items are rejected even when one of the other item kinds matches.
		if (cold.createItem != null || cold.itemIsRef || cold.isProxyitem
				|| cold.isObjectViewItem || cold.isTVDiagramItem
				|| cold.isTVConnectorItem || cold.isPhysicalModelItem) {
			if (cold.isMapItem) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns an iterator over the collection described by cold, or an empty
	 * iterator if it is neither a Collection nor a ModelIDObjectSet.
	 */
	@SuppressWarnings({ "unchecked" })
	public static Iterator getObjectsIterator(Object object,
			CollectionDescription cold) {
		Iterator iterator;
		Object sourceCol = getCollection(object, cold);
		if (sourceCol instanceof Collection) {
			iterator = ((Collection) sourceCol).iterator();
			return iterator;
		} else if (sourceCol instanceof ModelIDObjectSet) {
			iterator = ((ModelIDObjectSet) sourceCol).iterator();
			return iterator;
		}
		// Returned when the getter is missing, fails, or returns null or an unsupported type.
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * Gets the first element of the type, specified by name.
	 *
	 */
	protected Element getFirstElementByTagName(String name, Element parent) {
		NodeList nodeList = parent.getElementsByTagName(name);
		// getElementsByTagName searches all descendants in document order, so the match may be
		// nested deeper than a direct child.
		if (nodeList.getLength() > 0) {
			return (Element) nodeList.item(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static void orderAndClearList(Object container, CollectionDescription cold,
			List oldElements, List elements) {
		Iterator olds;
		Object old;
		// Proxy item collections are left completely untouched: nothing is removed and nothing is
		// reordered.
		if (cold.isProxyitem) {
			return;
		}
		olds = oldElements.iterator();
		while (olds.hasNext()) {
			old = olds.next();
			// Old items absent from the new list are dropped first, before ordering. Membership is
			// tested with equals.
			if (!elements.contains(old)) {
				// A dedicated remove method takes precedence. Otherwise model objects delete
				// themselves, except references and permissions, which are kept.
				if (cold.removeItem != null) {
					removeItem(container, cold.removeItem, old);
				} else if ((old instanceof ModelIDObject) && !cold.itemIsRef
						&& !(old instanceof PermissionsOracle)) {
					((ModelIDObject) old).remove();
				}
			}
		}
		Object obj = null;

		// Only the first available strategy is used: applyList, then per-item move, then direct
		// replacement of the native list.
		if (cold.applyList != null) {
			applyList(container, cold.applyList, elements);
		} else if (cold.moveMethod != null) {
			for (int i = 0; i < elements.size(); i++) {
				Object o = elements.get(i);
				// Each element is moved to its index. For example, elements [a, b, c] produce the
				// calls move(a, 0), move(b, 1), move(c, 2).
				moveContained(container, cold.moveMethod, o, i);
			}
		} else if (cold.nativeList) {
			obj = getCollection(container, cold);
			if (obj instanceof List) {
				// If the list refuses modification, the exception is swallowed and the list may
				// already have been cleared.
				try {
					List list = (List) obj;
					if (list.size() > 0) {
						list.clear();
					}
					if (elements.size() > 0) {
						list.addAll(elements);
					}
				} catch (Exception e) {
					// the list may not permit modification; it is left as is
				}
			}
		} else if (cold.isIDObjectSet) {
			// nothing to be done for this case at the moment
		}
	}

	/**
	 * A non-empty result is a fresh copy that callers may modify. An empty result is the shared
	 * immutable empty list, so adding to it throws.
	 */
	List getListWithElements(Object container, CollectionDescription cold) {
		Object col = getCollection(container, cold);
		if (col != null) {
			if (col instanceof Collection) {
				final Collection collection = (Collection) col;
				if (collection.size() > 0) {
					List list = new ArrayList();
					list.addAll(collection);
					return list;
				}
			} else if (col instanceof ElementSet) {
				final ElementSet idset = (ElementSet) col;
				if (idset.size() > 0) {
					List list = new ArrayList();
					idset.addAllElementsTo(list);
					return list;
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

	Object getItemByID(List oldItems, String id,
			CollectionDescription cold) {
		Iterator items = oldItems.iterator();
		while (items.hasNext()) {
			Object old = items.next();
			if (old instanceof ModelIDObject) {
				// The first matching ID wins. Scanning stops with null at the first element that
				// is not a model object, even if a later element would match.
				if (((ModelIDObject) old).getObjectID().equals(id)) {
					return old;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	// Utility methods for getting Transformers
	private static final class IgnoreURIResolver implements URIResolver {
		public Source resolve(String href, String base)
				throws TransformerException {
			// Every stylesheet import, include or document() reference resolves to empty content,
			// so nothing outside the stylesheet is read.
			return new StreamSource(new StringReader(""));
		}

		static final IgnoreURIResolver INSTANCE = new IgnoreURIResolver();
	}

	/**
	 * Error handler that rethrows every error, fatal error and warning.
	 */
	private static final class RethrowErrorHandler implements ErrorHandler {
		/**
		 * Warnings are rethrown too, so any parser warning aborts the parse.
		 */
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void fatalError(SAXParseException exception)
				throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

		static final RethrowErrorHandler INSTANCE = new RethrowErrorHandler();
	}

	private static final class IgnoreEntityResolver implements EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			// External entities and DTDs resolve to empty input instead of being fetched.
			return new InputSource(new StringReader(""));
		}

		static final IgnoreEntityResolver INSTANCE = new IgnoreEntityResolver();
	}

	/**
	 * Get a secure Oracle TransformerFactory (or throw TransformerConfigurationException)
	 *
	 * @return the configured factory
	 * @throws TransformerConfigurationException
	 */
	public static TransformerFactory transformerFactoryOracle()
			throws TransformerConfigurationException {
		// Requests this named implementation class explicitly. If the class is not on the
		// classpath, TransformerFactoryConfigurationError is thrown rather than falling back to
		// the default factory.
		TransformerFactory factory = TransformerFactory.newInstance(
				"oracle.xml.jaxp.JXSAXTransformerFactory", null);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setURIResolver(IgnoreURIResolver.INSTANCE);
		return factory;
	}
	public static TransformerFactory transformerFactory()
			throws TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setURIResolver(IgnoreURIResolver.INSTANCE);
		return factory;
	}

	/**
	 * Shared, lazily created factory.
	 */
	private static DocumentBuilderFactory factory = null;

	/**
	 * Configure a singleton factory
	 *
	 * @return the configured factory
	 * @throws ParserConfigurationException
	 */
	public synchronized static DocumentBuilderFactory documentBuilderFactory()
			throws ParserConfigurationException {
		// A single factory is shared by all callers. Its settings are reapplied on every call, and
		// synchronization keeps these writes from interleaving with another thread's builder
		// creation.
		if (factory == null) {
			factory = DocumentBuilderFactory.newInstance();
		}
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setExpandEntityReferences(false);
		factory.setIgnoringElementContentWhitespace(false);
		factory.setIgnoringComments(true);
		factory.setValidating(false);
		factory.setXIncludeAware(false);
		// may throw if the implementation does not support the attribute
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
		// An empty protocol list denies all external DTD and schema access. An unsupported
		// attribute is skipped silently by setAttribute.
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		return factory;
	}

	/**
	 * Safely set the DocumentBuilderFactory attribute.
	 *
	 * @param factory
	 * @param attribute
	 * @param value
	 * @return the given factory
	 */
	private static DocumentBuilderFactory setAttribute(
			DocumentBuilderFactory factory, String attribute, Object value) {
		// Throwable is caught so that a parser lacking the attribute does not stop factory
		// configuration.
		try {
			factory.setAttribute(attribute, value);
		} catch (Throwable t) {
			// attribute not supported by this implementation
		}
		return factory;
	}

	/**
	 * Configures a secure DocumentBuilder
	 *
	 * @return the configured builder
	 * @throws ParserConfigurationException
	 */
	public static DocumentBuilder documentBuilder()
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = documentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The resolver and error handler are set per builder, because DocumentBuilderFactory has
		// no setting for either.
		builder.setEntityResolver(IgnoreEntityResolver.INSTANCE);
		builder.setErrorHandler(RethrowErrorHandler.INSTANCE);
		return builder;
	}
}
