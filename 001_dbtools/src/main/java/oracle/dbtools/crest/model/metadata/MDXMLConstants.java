/*
 * Element and attribute names shared by the code that reads and writes the XML form of the
 * metadata.
 */
package oracle.dbtools.crest.model.metadata;

/**
 * Names used in the XML form of the model metadata.
 */
public interface MDXMLConstants {

	/** The element of a class description, its class and its hook run once an object is read. */
	String CLASS = "class"; //$NON-NLS-1$
	String NAME = "name"; //$NON-NLS-1$
	String AFTER_INIT = "afterInit"; //$NON-NLS-1$

	/** The element of a property, and whether it is kept in an attribute of the object's element. */
	String PROPERTY = "property"; //$NON-NLS-1$
	String ATTRIBUTE = "attribute"; //$NON-NLS-1$
	String GETTER = "getter"; //$NON-NLS-1$
	String SETTER = "setter"; //$NON-NLS-1$

	/** The element of a collection, its items' class and element, and the methods that fill it. */
	String COLLECTION = "collection"; //$NON-NLS-1$
	String ITEM_CLASS = "itemClass"; //$NON-NLS-1$
	String ITEM_XML_NAME = "itemXmlName"; //$NON-NLS-1$
	/**
	 * A create method may take the item's id text as its one String parameter or take no
	 * parameter; MetaDataManager accepts either form.
	 */
	String CREATE_ITEM = "createItem"; //$NON-NLS-1$
	String ADD_ITEM = "addItem"; //$NON-NLS-1$

	/** The attribute of an item's element that the create method of its collection takes. */
	String ID = "id"; //$NON-NLS-1$
}
