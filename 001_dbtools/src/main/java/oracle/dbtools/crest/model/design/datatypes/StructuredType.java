/*
 * Models a structured data type that owns an ordered list of TypeElement attributes and Method
 * objects. Each member is kept in three places: this type's collection, a per-type ID map, and the
 * set shared by the whole DataTypesDesign. add and addMethod assign IDs, register this type as a
 * listener and fire change events; changed() turns a child's OBJECT_REMOVED event into remove or
 * removeMethod. The parent type is resolved lazily from parentTypeID, and setting it rebuilds the
 * DTInheritance relation and renames clashing element names across the hierarchy.
 * getDataTypePresentationForHive builds a MAP, UNIONTYPE or STRUCT string from the elements in
 * order.
 */
package oracle.dbtools.crest.model.design.datatypes;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.IDGenerator;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.util.logging.Logger;

public class StructuredType extends AbstractDTObject implements ObjectListener, Datatype {

	public StructuredType(DesignPart des)
	{
		super(des);
	}
  
   /**
    * determines if the Structured Type can  be sub classed
    */
	private boolean _final;

	public boolean isFinal() {
    return _final;
  }

  public void setFinal(boolean _final) {
    this._final = _final;
  }

  /**
   * The Inheritance Relation for this StructuredType
   */
  private DTInheritance inheritanceRelation;
  
  public DTInheritance getInheritanceRelation() {
    return inheritanceRelation;
  }

  public void setInheritanceRelation(DTInheritance inheritanceRelation) {
    this.inheritanceRelation = inheritanceRelation;
  }

  /**
   * Defines if the object can be instantiated
   */
  private boolean instantiable;

  public boolean isInstantiable() {
    return instantiable;
  }

  public void setInstantiable(boolean instantiable) {
    this.instantiable = instantiable;
  }

  /**
   * The parent StructuredType ID for this
   */
  private String parentTypeID;

  public String getParentTypeID() {
    return parentTypeID;
  }

  public void setParentTypeID(String parentTypeID) {
    this.parentTypeID = parentTypeID;
  }
  /**
   * Type of complex type 
   */
  private String hiveType = "";
  public String getHiveType() {
    return hiveType;
  }

  public void setHiveType(String hiveType) {
    this.hiveType = hiveType;
  }
  
  private int maxLengthAsString = 0;
  public int  getMaxLengthAsString() {
	  return maxLengthAsString;
  }

  public void setMaxLengthAsString(int maxLengthAsString) {
	  this.maxLengthAsString = maxLengthAsString;
  }
   
  /**
   * Creates a new element with an empty name
   */
  public TypeElement createTypeElement()
  {
    // The empty name still goes through add's name check, so if an ancestor or descendant already
    // has an element named "" the new one becomes "_1".
    return createTypeElement("");
  }
  
  /**
   * Creates a new unnamed method
   */
  public Method createMethod()
  {
    // Methods get no name check, unlike elements, so the null name is stored as given.
    return createMethod(null);
  }

  public TypeElement createTypeElement(String name)
  {
    // add replaces the parent set below with the elements collection once it accepts the element.
    TypeElement element = new TypeElement(getDesignPart(),this);

    element.setName(name);
    element.setDesign(getDesign());
    element.setParent(this);
    add(element); 
    return element;
  }
  
  public Method createMethod(String name)
  {
    Method meth = new Method(getDesignPart(),this);
    
    meth.setName(name);
    meth.setDesign(getDesign());
    meth.setParent(this);
    // addMethod replaces the parent set above with the methods collection once it accepts the
    // method.
    addMethod(meth); 
    return meth;
  }
  public void addMethod(Method meth)
  {
    // A null method or a read-only type makes this a silent no-op, and a method already held
    // returns early so it is never registered twice.
    if ( meth != null && isReadOnly() == false )
    {
      if (containsMethod(meth))
      {
        return;
      }

      if (  getMethodClass().isAssignableFrom(meth.getClass()) )
      {
        // A method without an ID gets one unused in methodIDs; a method that already has an ID is
        // registered under it unchanged.
        assignMethodID(meth);
        
        methods.add(meth);
        this.getMethodSet().add(meth);
        meth.setStructuredType(this);

        meth.setParent(methods);
        meth.addObjectListener(this);
        // sharedEvent is one instance reused by method add and remove and by both move methods, so
        // its affected object holds only until the next such call.
        sharedEvent.setAffected(meth);
        fireChange(sharedEvent);  
      }
      else
      {
        LOGGER.error("Class: "+meth.getClass());
        LOGGER.error("Expected: "+getContainedClass());
        throw new  RuntimeException("Wrong class added to container.");
      }
    }
  }
  public TypeElementSet getTypeElementSet() {
    return ((DataTypesDesign)getDesignPart()).getTypeElementSet();
  }
  
  public MethodSet getMethodSet() {
    return ((DataTypesDesign)getDesignPart()).getMethodSet();
  }

  
  public void add(TypeElement element)
  {
    if ( element != null && isReadOnly() == false )
    {
      if (contains(element))
      {
        return;
      }

      if (  getContainedClass().isAssignableFrom(element.getClass()) )
      {
        // Names are left as stored while the design is loading; otherwise clashes with ancestor or
        // descendant elements are renamed.
        if (!getDesign().isLoading())
        {
          String validName = validateElementName(element.getName(), 0); 
          // validateElementName returns the name unchanged when nothing clashes, so setName runs
          // only after a rename.
          if (!validName.equalsIgnoreCase(element.getName()))
          {
          element.setName(validName);
          }
        }
        assignLocalID(element);
        
        element.setParent(elements);
        elements.add(element);
        element.setStructuredType(this);
        this.getTypeElementSet().add(element);
        
        element.addObjectListener(this);        
        // Unlike method changes, each element addition gets a fresh event, so its affected element
        // is never overwritten.
        ObjectChangeEvent event = new ObjectChangeEvent(ObjectChangeEvent.ELEMENT_ADDED.getDescription());
        event.setAffected(element);
        fireChange(event);  
      }
      else
      {
        LOGGER.error("Class: "+element.getClass());
        LOGGER.error("Expected: "+getContainedClass());
        throw new  RuntimeException("Wrong class added to container.");
      }
    }
  }
  
  public boolean contains(TypeElement element) {
    return this.elements.contains(element);
  }

  public boolean containsMethod(Method meth) {
    return this.methods.contains(meth);
  }

  public Class getContainedClass() {
    return TypeElement.class;
  }
  
  public Class getMethodClass() {
    return Method.class;
  }

  /**
   * New objects get generated IDs until one is absent from localIDs. An existing ID is put without
   * a check, so a duplicate replaces the earlier mapping.
   */
  protected void assignLocalID(ModelIDObject object)
  {
    String id = object.getObjectID();

    if (id == null)
    {
      // new object - generate new id
      do
      {
        id = getLocalIDGenerator().createNewID();
      }
      while (localIDs.containsKey(id));

      localIDs.put(id, object);
      object.setObjectID(id);
    }
    else
    {
      localIDs.put(id, object);
    }
  }
  
  protected void assignMethodID(ModelIDObject object)
  {
    String id = object.getObjectID();

    if (id == null)
    {
      // new object - generate new id
      do
      {
        id = getMethodIDGenerator().createNewID();
      }
      while (methodIDs.containsKey(id));

      methodIDs.put(id, object);
      object.setObjectID(id);
    }
    else
    {
      methodIDs.put(id, object);
    }
  }

  public IDGenerator getLocalIDGenerator()
  {
    if (localIDGenerator == null)
    {
      // Created on first use. Element and method IDs come from separate generators and maps, so an
      // element and a method may share an ID.
      localIDGenerator = new IDGenerator();
      localIDGenerator.initializeWith(10000L, 3000000L);
    }

    return localIDGenerator;
  }

  public IDGenerator getMethodIDGenerator() {
    if (methodIDGenerator == null) {
      methodIDGenerator = new IDGenerator();
      methodIDGenerator.initializeWith(10000L, 3000000L);
    }

    return methodIDGenerator;
  }

  /**
   * Non-empty results are fresh copies. An empty type returns the shared immutable
   * Collections.EMPTY_LIST, so callers must not add to it.
   */
  public List getAttributesList() {
    if (elements.size() > 0) {
      List list = new ArrayList();
      elements.addAllElementsTo(list);
      return list;
    }
    return Collections.EMPTY_LIST;
  }
  
  public int getAttributesCount() {
    return elements.size();
  }

  public List getMethodsList() {
    if (methods.size() > 0) {
      List list = new ArrayList();
      methods.addAllElementsTo(list);
      return list;
    }
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Linear scan of this type's own elements only; inherited elements are never found here.
   */
  public TypeElement getElementByID(String localID)
  {
    if (localID == null)
      return null;
    
    Iterator it = elements.iterator();

    while (it.hasNext() )
    {
      TypeElement co = (TypeElement)it.next();

      if (localID.equals(co.getObjectID()))
      {
        it = null;
        return co;
      }
    }
    it = null;
    return null;
  }

  public Method getMethodByID(String localID)
  {
    if (localID == null)
      return null;
    
    Iterator it = methods.iterator();

    while (it.hasNext() )
    {
      Method co = (Method)it.next();

      if (localID.equals(co.getObjectID()))
      {
        it = null;
        return co;
      }
    }
    it = null;
    return null;
  }
  
  /**
   * Structured types report no fixed byte size or size string.
   */
  public int getByteSize()
  {
    return 0;
  }

  public String getSize()
  {
    return null;
  }

  public TypeElement[] getElements()
  {

    return toElementObjectArray(elements.getElementsList()); 
  }
  
  public Method[] getMethods()
  {
    return toMethodObjectArray(methods.getElementsList()); 
  }
  
  public TypeElement[] toElementObjectArray(Collection list)
  {
    // Building the zero-length array from getContainedClass lets toArray return a correctly typed
    // TypeElement[] of full length.
    return (TypeElement[])list.toArray((TypeElement[]) Array.newInstance(getContainedClass(), 0));
  }

  public Method[] toMethodObjectArray(Collection list)
  {
    return (Method[])list.toArray((Method[]) Array.newInstance(getMethodClass(), 0));
  }

  	/**
  	 * Example: a STRUCT with elements a and b whose presentations are P and Q yields
  	 * "STRUCT<a:P,b:Q>". A UNIONTYPE of the same elements gives "UNIONTYPE<P,Q>". A MAP uses only
  	 * the first two elements and stays "String" with fewer than two, as every kind does with no
  	 * elements.
  	 */
  	public String getDataTypePresentationForHive() {
		String type = "String"; // default value for type

		final TypeElement[] elems = getElements();
		if (elems.length > 0) {
			if (MAP.equals(getHiveType())) {
				if (elems.length > 1) {
					type = "MAP<" + elems[0].getDataTypePresentationForHive() + "," + elems[1].getDataTypePresentationForHive() + ">";
				}
			} else if (UNIONTYPE.equals(getHiveType())) {
				type = "UNIONTYPE<";
				for (int i = 0; i < elems.length; i++) {
					final TypeElement te = elems[i];
					if (i > 0) {
						type += ",";
					}
					type += te.getDataTypePresentationForHive();
				}
				type += ">";
			} else {
				type = "STRUCT<";
				for (int i = 0; i < elems.length; i++) {
					final TypeElement te = elems[i];
					if (i > 0) {
						type += ",";
					}
					type += te.getName();
					type += ":" + te.getDataTypePresentationForHive();
				}
				type += ">";
			}
		}
		return type;
	}

	public void remove(TypeElement object) {

    // Runs only when writeable. The ID-map entry is removed using the object's ID, which is not
    // cleared, and the shared static ELEMENT_REMOVED event carries no affected element.
    if (object != null && isWriteable())
    {
      this.getTypeElementSet().remove(object);
      this.elements.remove(object);
      object.setStructuredType(null);
      this.localIDs.remove(object.getObjectID());
      object.removeObjectListener(this);
      object.setParent(null);
      fireChange(ObjectChangeEvent.ELEMENT_REMOVED);
    }
  }

  public TypeElement[] removeAll()
  {
    // The array is taken before any removal, so removing does not disturb the loop. It is returned
    // even if nothing was removed because the type is not writeable.
    TypeElement[] elms = getElements();
    for (int i = 0; i < elms.length; i++)
    {
      this.remove(elms[i]);
    }
    return elms;
  }

  /**
   * The parent StructuredType for this
   */
  private StructuredType parentType;
  private String parentTypeName = "";
  
  /**
   * parentTypeID is resolved through the design once and then cleared to "". A failed lookup
   * therefore leaves parentType null and is not retried.
   */
  public StructuredType getParentType() {
    if (parentType == null &&
      "".equalsIgnoreCase(parentTypeID) == false)
    {
      parentType = (StructuredType)getDesign().getDesignObject(parentTypeID);
      parentTypeID = "";
    }
    return parentType;
  }

  public void setParentType(StructuredType parentType) {
    this.setParentType(parentType, false);
  }

  /**
   * Assigning the same reference does nothing. A non-null parent outside loading rebuilds
   * inheritance, then revalidates element names in this type and every descendant. A null parent
   * only drops the inheritance. During loading only the field is set; the event fires in every
   * changing case.
   */
  public void setParentType(StructuredType parentType, boolean showPopUp) {
    if (this.parentType != parentType) {
      if (parentType != null) {
        final StructuredType newParent = parentType;
        this.parentType = parentType;
        if (!getDesign().isLoading()) {
          updateInheritance(newParent);
          if (parentType != null)
          {
            refreshChildElementsNames();
          }
        }
        fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED);
      } else {
        final StructuredType newParent = parentType;
        this.parentType = parentType;
        if (!getDesign().isLoading()) {
          updateInheritance(newParent);
        }
        fireChange(ObjectChangeEvent.HIERARCHICAL_PARENT_CHANGED);
      }
    }
  }
  
	public String getParentTypeName() {
		final StructuredType parentType = getParentType();
		if (parentType != null) {
			return parentType.getName();
		}
		return parentTypeName;
	}

	/**
	 * A null or empty name clears the parent. The raw name is kept, so getParentTypeName still
	 * returns it when no structured type of that name exists.
	 */
	public void setParentTypeName(String name) {
		this.parentTypeName = name;
		StructuredType parentType = null;
		if (name != null && !name.isEmpty()) {
			parentType = (StructuredType) this.getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(name);
		}
		setParentType(parentType);
	}

  /**
   * Each own element is revalidated against ancestors and descendants. Then every type in the
   * design whose parent is this one is found by a full scan and refreshed recursively.
   */
  protected void refreshChildElementsNames()
  {
    TypeElement elms[] = getElements();
    for (int i = 0; i < elms.length; i++)
    {
      TypeElement te = elms[i];
      te.setName(validateElementName(te.getName(),0));
    }
    Iterator it = ((DataTypesDesign)getDesignPart()).getStructuredTypeSet().iterator();
    while (it.hasNext())
    {
      StructuredType st = (StructuredType) it.next();
      if (st.getParentType() == this)
      {
        st.refreshChildElementsNames();
      }
    }
    
  }

  /**
   * Counts a type as its own parent, then walks up the parent chain of type until it reaches this
   * type or the root.
   */
  public boolean isParentOf(StructuredType type)
  {
    if (type == this)
      return true;
    
    StructuredType st = type.getParentType();
    while (st != null)
    {
      if ( st ==  this )
      {
        return true;
      }
      st = st.getParentType();
    }
    
    return false;
  }
  
   /**
    * Example: "id" clashing with an ancestor's "id" has no "_0" suffix, so it becomes "id_1" and
    * is checked again with id 1. If "id_1" also exists, "_1" is stripped and "id_2" is tried.
    * Comparison ignores case, and this type's own elements are not checked.
    */
   private String validateElementName(String name,int id)
  {
    String newName = name;
    Iterator it = getParentAndChildElements().iterator();
    while ( it.hasNext() )
    {
      TypeElement element = (TypeElement) it.next();
      // check for name conflict, and increment postfix if necessary
      if ( element.getName().equalsIgnoreCase(newName) )
      {
        String postFix = "_" + id;
        if ( newName.endsWith(postFix) )
        {
          newName = newName.substring(0, newName.lastIndexOf(postFix));
        }
        newName = newName.concat("_" + ++id);
        newName = validateElementName(newName, id);
        break;
      }
    }

     return newName;
  }  
  
   /**
    * Collects every descendant's elements depth-first: each direct subtype's own elements, then
    * those of its descendants.
    */
   public List getChildElements()
   {
     List list = new ArrayList();
     Iterator it = ((DataTypesDesign)getDesignPart()).getStructuredTypeSet().iterator();
     while (it.hasNext())
     {
       StructuredType st = (StructuredType) it.next();
       if (st.getParentType() == this)
       {
         TypeElement elems[] = st.getElements();
         for (int i = 0; i < elems.length; i++)
         {
           list.add(elems[i]);
         }
         list.addAll(st.getChildElements());
       }
     }
     return list;
   }

  /**
   * Order runs from the nearest ancestor's elements up to the root's, the reverse of
   * getAllElements.
   */
  public List getParentElements() {
    List list = new ArrayList();
    StructuredType st = getParentType();
    while (st != null)
    {
      for (int i  = 0; i < st.getElements().length; i++) {
        list.add(st.getElements()[i]);
      }
      st = st.getParentType();
    }
    return list;
  }

  public List getParentAndChildElements()
  {
    List list = new ArrayList();
    list.addAll(getParentElements());
    list.addAll(getChildElements());
    
    return list;
  }    

  /**
   * A null parent removes and forgets any relation. Otherwise an existing relation is kept when
   * its source already equals the parentType field, which setParentType assigns before calling. If
   * not, the old relation is removed and a new one is created from newParent as source to this
   * type as target.
   */
  protected void updateInheritance(StructuredType newParent)
  {
      if (newParent == null)
      {
        if (inheritanceRelation != null)
        {
          inheritanceRelation.remove();

          inheritanceRelation = null;
        }
      }
      else
      {
        if (inheritanceRelation != null)
        {
          // if inheritance is already OK - keep it
          if (inheritanceRelation.getSourceDTObject() == parentType)
            return;

          // if not - remove existing inheritance first
          inheritanceRelation.remove();
        }
        inheritanceRelation = getDesign().getDataTypesDesign().createDTInheritance();
        inheritanceRelation.setSourceDTObject(newParent);
        inheritanceRelation.setTargetDTObject(this);
      }
  }

   /**
    * Maps each element ID to its element so generated IDs are unique within this type. Entries are
    * added in assignLocalID and removed in remove.
    */
   private Map localIDs = new TreeMap();

   private Map methodIDs = new TreeMap();
   
  /**
   * Removal of a child detaches it here, while any other child event is re-fired, so listeners on
   * the type also see changes to its members.
   */
  public void changed(DesignObject object, ObjectChangeEvent event)
  {
    if (event == ObjectChangeEvent.OBJECT_REMOVED)
    {
          if ( event.getAffected() instanceof TypeElement)
          {
            remove((TypeElement)event.getAffected());
          }
          else if ( event.getAffected() instanceof Method)
          {
            removeMethod((Method)event.getAffected());
          }
    }
    else 
    {
      fireChange(event);
    }
  }

  public void removeMethod(Method meth)
  {
    if (meth != null && isWriteable())
    {
      this.getMethodSet().remove(meth);
      this.methods.remove(meth);
      meth.setStructuredType(null);
      this.methodIDs.remove(meth.getObjectID());
      meth.removeObjectListener(this);
      meth.setParent(null);
      sharedEvent.setAffected(meth);
      fireChange(sharedEvent);  
    }
  }
  
  /**
   * Inherited elements come first, root ancestor's first, followed by this type's own elements.
   */
  public List getAllElements()
  {
    List list = new ArrayList();
    if (getParentType() != null)
      getParentType().addParentElements(list);
    elements.addAllElementsTo(list);
    
    return list;
  }

  private void addParentElements(List list)
  {
    if (getParentType() != null)
      getParentType().addParentElements(list);
    elements.addAllElementsTo(list);
  }
  
  public Method[] removeAllMethods()
  {
    Method[] mtds = getMethods();
    for (int i = 0; i < mtds.length; i++)
    {
      this.removeMethod(mtds[i]);
    }
    return mtds;
  }
  
  /**
   * Returns the first method whose name matches ignoring case and whose number is equal. A null
   * name yields null.
   */
  public Method getMethodByNameAndNumber(String name, int number)
  {
    if ( name != null) {
      Iterator it = methods.iterator();
      while ( it.hasNext() )
      {
        Method method = (Method) it.next();
        if ( name.equalsIgnoreCase(method.getName()) && number == method.getNumber() )
        {
          return method;
        }
      }
    }
    return null;
  }
  
  /** All SubTypes
   * @return List
   */
  public List getAllSubTypes() {
    // Depth-first: each direct subtype is followed by all of its own subtypes. Every object in the
    // design object set is cast to StructuredType.
    List list = new ArrayList();
    Iterator it = getDesignObjectSet().iterator();
    while (it.hasNext()) {
      StructuredType st = (StructuredType)it.next();
      if (st.getParentType() == this) {
        list.add(st);
        list.addAll(st.getAllSubTypes());
      }
    }
    return list;
  }

  private List getSubTypes() {
    // Direct subtypes only; unlike getAllSubTypes it does not recurse.
    List list = new ArrayList();
    Iterator it = getDesignObjectSet().iterator();
    while (it.hasNext()) {
      StructuredType st = (StructuredType)it.next();
      if (st.getParentType() == this) {
        list.add(st);
      }
    }
    return list;
  }


  public static final String TYPE_NAME = "StructuredType"; //NOI18N
  

  public String getObjectTypeName()
  {
    return TYPE_NAME;
  }

  public String getStorageName()
  {
    try
    {
      // Resolves to structuredtype/<objectID>.xml under the design part's storage path; an
      // IOException from canonicalisation yields null.
      return new File(getDesignPart().getStoragePath(), "structuredtype/" + getObjectID() + ".xml").getCanonicalPath();
    }
    catch (IOException ieo)
    {
      return null;
    }
  }

  public boolean moveElementToIndex(DesignObject elem, int toIndex) {
    // An element already at toIndex returns true without firing an event. Otherwise the
    // collection's result is returned after the shared event fires.
    if (elements.getIndexOf(elem) == toIndex)
    {
      return true;
    }
    else
    {
  boolean result =  elements.moveElementToIndex(elem,toIndex);
      sharedEvent.setAffected(elem);
      fireChange(sharedEvent);
      return result;
    }
      }
      
  /**
   * Same rules as moveElementToIndex, applied to the methods collection.
   */
  public boolean moveMethodToIndex(DesignObject elem, int toIndex) {
    if (methods.getIndexOf(elem) == toIndex)
    {
      return true;
    }
    else
    {
      boolean result =  methods.moveElementToIndex(elem,toIndex);
      sharedEvent.setAffected(elem);
      fireChange(sharedEvent);
      return result;
    }
  }

  public int getIndexOf(TypeElement element) {
    return this.elements.getIndexOf(element);
  }

  /**
   * The methods for this Complex DataType
   */
  private DesignObjectCollection methods = new DesignObjectCollection();

  /**
   * The elements for this Complex DataType
   */
  private DesignObjectCollection elements = new DesignObjectCollection();

  public static String MAP = "MAP";
  public static String STRUCT = "STRUCT";
  public static String UNIONTYPE = "UNIONTYPE";

  /**
   * The empty first entry stands for the STRUCT output of getDataTypePresentationForHive.
   */
  public static String[] HIVE_TYPE_CHOICES = new String[] { "",MAP,  UNIONTYPE };

  /**
   * Reused by method add and remove and by element and method moves; only element addition creates
   * its own event.
   */
  protected ObjectChangeEvent sharedEvent = new ObjectChangeEvent("ChangeEvent");/* for methods, elements */

  private IDGenerator localIDGenerator;
  
  private IDGenerator methodIDGenerator;
  
  private static final Logger LOGGER = new Logger(StructuredType.class);
 }
