/*
 * Defines a datatype design object for an array or a general collection. It holds a kind string, a
 * maximum element count and a single element entry that refers to the contained type. At
 * construction it registers as a listener on the design's collection type set. When a collection
 * type that the element refers to is removed, it drops the element. The element is created lazily
 * with the design's default domain, and a nested wrapper exposes that element's type attributes.
 */
package oracle.dbtools.crest.model.design.datatypes;

import java.io.File;
import java.io.IOException;

import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;

public class CollectionType extends AbstractDTObject implements Datatype, SetListener {

	public static String TYPE_ARRAY = "ARRAY";
	public static String TYPE_COLLECTION = "COLLECTION";

	/**
	 * Index 0 means ARRAY and index 1 means COLLECTION. The kind checks and setters below use
	 * these positions.
	 */
	private String TYPES[] = new String[]
	{
		TYPE_ARRAY, TYPE_COLLECTION
	};

	private String type = TYPES[0];
	private TypeElement elementType = null;
	/**
	 * Starts at 1 and is changed only through setMaxElement or copy.
	 */
	private int maxElement = 1;

	DataTypeWrapper dataTypeWrapper;
	private int maxLengthAsString = 0;

	public static final String TYPE_NAME = "CollectionType";
	
	/**
	 * The design part must be a DataTypesDesign, because the constructor casts it to reach the
	 * collection type set.
	 */
	public CollectionType(DesignPart designPart) {
		super(designPart);
		((DataTypesDesign)designPart).getCollectionTypeSet().addSetListener(this);

	}

	/**
	 * Always 0, and getSize always returns "", so a collection reports no size of its own.
	 */
	@Override
	public int getByteSize() {

		return 0;
	}

	@Override
	public String getSize()
	{
		return "";
	}

	@Override
	public String getIDPrefix() {
		return TYPE_NAME;
	}

	@Override
	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	@Override
	public boolean isDesignLevelAccessibleObject() {
		return true;
	}

	public String getType() {
		return type;
	}

	public void setDataTypeID(String parentTypeID)
	{
		getElementType().setTypeID(parentTypeID);
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Called with no element set, this creates one that refers to the design's default domain and
	 * has this object as parent. It never returns null.
	 */
	public TypeElement getElementType() {
		if (elementType == null) {
			elementType = new TypeElement(getDesignPart(),null);
			elementType.setDesign(getDesign());
			elementType.setType(getDesign().getDomainSet().getDefaultDomain());
			elementType.setParent(this);
		}
		return elementType;
	}

	public DesignObject getDataType()
	{
		return getElementType().getType();
	}

	
	public void setElementType(TypeElement elementType) {
		this.elementType = elementType;
	}

	public void addElementType(DesignObject object){
		getElementType().setType(object);
	}


	public int getMaxElement() {
		return maxElement;
	}

	@Override
	public void showPropertyDialog() {
		//NOP
	}

	@Override
	public void changed(DesignObjectSet set, SetEvent event) {
		// Reacts only to removals from a CollectionTypeSet, and only if the removed type is the
		// one this element refers to.
		if (set instanceof CollectionTypeSet && event.isRemoved()) {
			CollectionType ct = (CollectionType)event.getAffected();
			if (getElementType().getType() == ct)
			{
				// Nulling the element means the next getElementType call rebuilds it with the
				// default domain.
				setElementType(null);
			}
		}
	}

	public boolean isArrayType() {
		// The match ignores case, so a stored "array" also counts as an array.
		return type.equalsIgnoreCase(TYPES[0]);
	}

	public void setArrayType() {
		setType(TYPES[0]);
	}

	public void setCollectionType() {
		setType(TYPES[1]);
	}

	@Override
	public void copy(DesignObject desObject) throws IOException {
		// Copies from this object into the argument, which must itself be a CollectionType.
		CollectionType collection = ((CollectionType)desObject);
		super.copy(collection);
		collection.setType(getType());
		collection.setMaxElement(getMaxElement());
		// The target receives this element's referenced data type ID as its element type ID, not a
		// copy of the element.
		collection.setDataTypeID(getElementType().getTypeID());
	}

	public void setMaxElement(int maxElement) {
		this.maxElement = maxElement;
	}
	
	// internal class for wrapping dataType to be element of collection type
	public class DataTypeWrapper {
		TypeElement te;
		private DataTypeWrapper(TypeElement te)
		{
			this.te = te;
		}
		public int getPrecision() {
			return te.getPrecision();
		}
		public void setPrecision(int precision) {
			te.setPrecision(precision);
		}
		public int getScale() {
			return te.getScale();
		}
		public void setScale(int scale) {
			te.setScale(scale);
		}
		public String getSize() {
			return te.getSize();
		}
		public void setSize(String size) {
			te.setSize(size);
		}
		public void setTypeID(String typeID) {
			te.setTypeID(typeID);
		}
		public String getTypeID() {
			return te.getTypeID();
		}
		public boolean isReference() {
			return te.isReference();
		}
		public void setReference(boolean isReference) {
			te.setReference(isReference);
		}
	}
	/**
	 * Created on the first call around the element that exists at that moment. Later calls return
	 * the same wrapper.
	 */
	public DataTypeWrapper getDataTypeWrapper()
	{
		if (dataTypeWrapper == null)
		{
			dataTypeWrapper = new DataTypeWrapper(getElementType());
		}
		return dataTypeWrapper;
	}

	@Override
	public boolean hasProxyToDelete()
	{
		return true;
	}

	@Override
	public String getStorageName() {
		try {
			// Resolves to collectiontype/<objectID>.xml under the design part's storage path, or
			// to null if the canonical path cannot be built.
			return new File(getDesignPart().getStoragePath(), "collectiontype/" + getObjectID() + ".xml").getCanonicalPath(); //$NON-NLS-1$ $NON-NLS-2$
		} catch (IOException e) {
			return null;
		}
	}

	public int getMaxLengthAsString() {
		return maxLengthAsString;
	}

	public void setMaxLengthAsString(int maxLengthAsString) {
		this.maxLengthAsString = maxLengthAsString;
	}

	public String getDataTypePresentationForHive()
	{
		String type = "String";
		if (getElementType() != null)
		{
			// Wraps the element's own Hive presentation, so the result always takes the form
			// ARRAY<...>.
			type = "ARRAY<" + getElementType().getDataTypePresentationForHive()+ ">";
		}
		return type;
	}
}
