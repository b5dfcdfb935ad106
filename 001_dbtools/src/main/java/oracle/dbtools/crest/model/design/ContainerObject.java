package oracle.dbtools.crest.model.design;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.IDGenerator;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.MultiShapedDesignObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.SubsetCO;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.StructuredTypeSet;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.SchemaObjectSet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * An object containing ContainedObjects.
 * This class calculates some features of its contents (like the byte size).
 * @see ContainedObject
 * @see ContainedObjectWithDomain
 */
public abstract class ContainerObject extends MultiShapedDesignObject implements ObjectListener, SetListener {
    private String afterAlter;
    private String afterCreate;
    private boolean allowTypeSubstitution = true;
    private StructuredType basedOnStructuredType;
    private String basedOnStructuredTypeLongName;
    private String beforeAlter;
    private String beforeCreate;
    private String schema;
    private String beforeDrop;
    private String endOfScript;
    private SchemaObject schemaObject;

    private boolean shouldGeneratescript = false;
    private TypeSubstitution typeSubstitution;
    private String typeSubstitutionParentID;
    private String typeSubstitutionID;
    private Map localIDs = new TreeMap(); // local means in this container. remote = global

    private List elements = new ArrayList();
    protected List nestedElements = new ArrayList();
    private IDGenerator localIDGenerator;
    protected ContainerObjectEvent sharedEvent = new ContainerObjectEvent();
    private Set containerListeners = new HashSet();
    protected List typeSubstitutions = new ArrayList();

    private static final Logger LOGGER = new Logger(ContainerObject.class);


    public ContainerObject(DesignPart designPart) {
        super(designPart);
    }

    public String getAfterAlter() {
        return afterAlter;
    }

    public void setAfterAlter(final String afterAlter) {
        this.afterAlter = afterAlter;
    }

    public String getAfterCreate() {
        return afterCreate;
    }

    public void setAfterCreate(final String afterCreate) {
        this.afterCreate = afterCreate;
    }

    public boolean isAllowTypeSubstitution() {
        return allowTypeSubstitution;
    }

    public void setAllowTypeSubstitution(final boolean allowTypeSubstitution) {
        this.allowTypeSubstitution = allowTypeSubstitution;
    }

    public StructuredType getBasedOnStructuredType() {
        return basedOnStructuredType;
    }

    public String getBeforeAlter() {
        return beforeAlter;
    }

    public void setBeforeAlter(final String beforeAlter) {
        this.beforeAlter = beforeAlter;
    }

    public String getBeforeCreate() {
        return beforeCreate;
    }

    public void setBeforeCreate(final String beforeCreate) {
        this.beforeCreate = beforeCreate;
    }

    public String getBeforeDrop() {
        return beforeDrop;
    }

    public void setBeforeDrop(final String beforeDrop) {
        this.beforeDrop = beforeDrop;
    }

    public String getEndOfScript() {
        return endOfScript;
    }

    public void setEndOfScript(final String endOfScript) {
        this.endOfScript = endOfScript;
    }


    /**
     * @return the schemaObject
     */
    public SchemaObject getSchemaObject() {
        return schemaObject;
    }

    /**
     * @param schemaObject the schemaObject to set
     */
    public void setSchemaObject(SchemaObject schemaObject) {
        this.schemaObject = schemaObject;
    }

    public boolean getShouldGenerateScript() {
        return shouldGeneratescript;
    }

    /**
     * Set to generate script or not.
     */
    public void setShouldGenerateScript(boolean shouldGeneratescript) {
        this.shouldGeneratescript = shouldGeneratescript;
    }

    public TypeSubstitution getTypeSubstitution() {
        return typeSubstitution;
    }

    public void setTypeSubstitution(final TypeSubstitution typeSubstitution) {
        this.typeSubstitution = typeSubstitution;
    }

    public String getTypeSubstitutionParentID() {
        return typeSubstitutionParentID;
    }

    public void setTypeSubstitutionParentID(final String typeSubstitutionParentID) {
        this.typeSubstitutionParentID = typeSubstitutionParentID;
    }

    public String getTypeSubstitutionID() {
        return typeSubstitutionID;
    }

    public void setTypeSubstitutionID(final String typeSubstitutionID) {
        this.typeSubstitutionID = typeSubstitutionID;
    }

    /**
     * Assigns an ID to a DesignObject within this container.
     * Only creates a new ID if this object doesn't already have an ID
     * assigned or the existing one already is used to some other Object within this container.
     *
     * @param object the DesignObject, for which an id should be created.
     */
    protected void assignLocalID(ModelIDObject object) {
        // Local IDs must be unique within this container; a null ID gets a fresh generated one
        // that is registered and set on the object.
        String id = object.getObjectID();
        if (id == null) {
            // Loop because the generator can return IDs already taken in localIDs, for example IDs
            // restored from a loaded design.
            do {
                id = getLocalIDGenerator().createNewID();
            } while (localIDs.containsKey(id));
            localIDs.put(id, object);
            object.setObjectID(id);
        } else if (localIDs.containsKey(id) && localIDs.get(id) != object) {
            // make new id because another object already has it in the local id map
            do {
                id = getLocalIDGenerator().createNewID();
            } while (localIDs.containsKey(id));
            localIDs.put(id, object);
            object.setObjectID(id);
        } // else keep existing id because it is unused
    }

    /** Gets an object by its local id, falling back to the elements and nested elements. */
    public ModelIDObject getLocalObject(final String localId) {
        // localIDs is checked first; only on a miss are the direct and then the nested elements
        // scanned by object ID.
        Object object = localIDs.get(localId);
        if (object == null) {
            object = getElementByID(localId);
        }
        return (ModelIDObject)object;
    }

    /**
     * Updates the id of a already existing id/entry in the local ID map.
     * @param oldId the old id
     * @param newId the new id to replace the old id
     */
    public void updateLocalObjectId(final String oldId, final String newId) {
        Object object = localIDs.get(oldId);
        // An unknown oldId is ignored, and newId is not checked for clashes, so an existing entry
        // under newId is overwritten.
        if (object != null) {
            localIDs.remove(oldId);
            localIDs.put(newId, object);
        }
    }

    /** Sets an id/object pair in the local ID map. */
    public void putInLocalIDMap(String id, ModelIDObject co) {
        localIDs.put(id, co);
    }

    /**
     * Gets the local ID generator, creating it on first use.
     */
    public IDGenerator getLocalIDGenerator() {
        if (this.localIDGenerator == null) {
            this.localIDGenerator = new IDGenerator();
            // The generator is created lazily and seeded with the two values shown, so every
            // container gets its own independent ID sequence.
            this.localIDGenerator.initializeWith(10000L, 3000000L);
        }
        return this.localIDGenerator;
    }

    /**
     * Gets the elements directly contained in this container.
     * @return The array of elements
     */
    public ContainedObject[] getElements() {
        return toContainedObjectArray(elements);
    }

    /**
     * Gets an element direct in this container or among its nested elements.
     * @param localID the local id to search for
     * @return the contained object or null,  if no local object has this id.
     */
    public ContainedObject getElementByID(final String localID) {
        // Direct elements are searched before nested ones, so a direct element wins if both share
        // an id.
        if (localID == null) {
            return null;
        }
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            ContainedObject co = (ContainedObject)it.next();
            if (localID.equals(co.getObjectID())) {
                it = null;
                return co;
            }
        }
        it = nestedElements.iterator();
        while (it.hasNext()) {
            ContainedObject co = (ContainedObject)it.next();
            if (localID.equals(co.getObjectID())) {
                return co;
            }
        }
        return null;
    }

    public ContainedObject getElementByRemoteObjectID(final String remoteID) {
        if (remoteID != null) {
            Iterator it = elements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                // Remote IDs compare case-insensitively, and only direct elements are searched,
                // never nested ones.
                if (remoteID.equalsIgnoreCase(co.getRemoteObjectID())) {
                    return co;
                }
            }
        }
        return null;
    }

    /** Converts a collection to a ContainedObject array */
    @SuppressWarnings("unchecked")
    public ContainedObject[] toContainedObjectArray(final Collection collection) {
        // The array is typed by getContainedClass(), so subclasses get arrays of their own element
        // type; a collection holding other types throws ArrayStoreException.
        return (ContainedObject[])collection.toArray((ContainedObject[])Array.newInstance(getContainedClass(), 0));
    }

    /** Returns the class of the objects contained in this container. Defaults the elements to be of ContainedObject type  */
    public Class getContainedClass() {
        return ContainedObject.class;
    }

    /** Gets a ContainedObject by analyzing its name */
    public ContainedObject getElementByName(final String name) {
        if (name != null) {
            Iterator it = elements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                // checks for names without quotes ONLY
                if (name.equalsIgnoreCase(co.getName())) {
                    return co;
                }
            }
            // if the given name contains a period, strip off any quotation characters
            // and search the nested elements.
            if (name.indexOf('.') > -1) {
                String newName = name.replaceAll("\"", "");
                it = nestedElements.iterator();
                while (it.hasNext()) {
                    ContainedObject co = (ContainedObject)it.next();
                    if (newName.equalsIgnoreCase(co.getName())) {
                        return co;
                    }
                }
            }
        }
        return null;
    }

    /**
     *  Determines, if the container is allowed to contain identical elements
     */
    public boolean acceptDoubles() {
        return false;
    }

    /** Checks, if the collection of contained elements contains a given ContainedObject */
    public boolean contains(ContainedObject element) {
        if (elements.contains(element)) {
            return true;
        }
        return false;
    }


    /**
     * The name qualified with the schema's long name when the object has a schema, as the keys and
     * foreign keys of a table are.
     */
    @Override
    public String getLongName() {
        SchemaObject so = getSchemaObject();
        return so != null ? so.getLongName() + "." + getName() : getName();
    }

    /*
     * The schema name: the name of the schema object if set, otherwise the stored schema or an empty string.
     */
    @Override
    public String getSchema() {
            // A linked schema object takes precedence over the stored schema string; null is
            // reported as an empty string.
            if (getSchemaObject() != null) {
                return getSchemaObject().getName();
            }
            if (schema == null) {
                return ("");
            }
            return schema;
    }

    public void setSchema(String schema) {

        this.schema = schema;

        // In a relational design with no linked schema object, a non-empty name links to the
        // schema object of that name, creating one if none exists.
        if (getDesignPart() instanceof RelationalDesign  && getSchemaObject() == null && schema != null && !("".equals(schema))) {
            RelationalDesign rd = (RelationalDesign) getDesignPart();
            SchemaObject so = (SchemaObject) rd.getSchemaObjectSet().getByName(schema);
            if (so == null) {
                so = (SchemaObject)rd.getSchemaObjectSet().createSchemaObject(null);
                so.setName(schema);
            }
            setSchemaObject(so);
        }

    }

    /**
     * Adds the a ContainedObject to the list of direct elements, if possible.
     * If the ContainedObject already is in the elements list, it will not be added again
     * If the container doesn't accept the contained Object (f.x. if it is of a different class), an exception is thrown
     * Containers will fire ContainerEvents to be able to update their structure.
     * @param object The ContainedObject
     */
    public void add(ContainedObject object) {
        // Null objects and read-only containers are silently ignored.
        if (object == null || isReadOnly()) {
            return;
        }
        // Unless a subclass allows duplicates, an element already among the direct elements is not
        // added again.
        if (!acceptDoubles() && contains(object)) {
            return;
        }
        if (getContainedClass().isAssignableFrom(object.getClass())) {
            // The ID is made locally unique before the object is stored, so later ID lookups find
            // it.
            assignLocalID(object);
            // Nested objects go to nestedElements, but a KeyObject keeps every element in its
            // direct list.
            if (object.isNested() && !(this instanceof KeyObject)) {
                nestedElements.add(object);
            } else {
                elements.add(object);
            }
            if (!(this instanceof SubsetCO)) {
                // a SubsetCO doesn't become the container of its elements
                object.setContainer(this);
            }
            object.addObjectListener(this);
            // Backup containers do not register their elements with the design.
            if (!isBackup()) {
                getDesign().addDesignObject(object);
            }
            sharedEvent.setElement(object);
            // Event type 0 is fired for an add; remove uses 1, a change 6 and a move 7.
            sharedEvent.setType(0);
            fireChange(sharedEvent);
            // Listening to a structured datatype keeps the structure in step with later changes to
            // that type; references to the type do not rebuild the structure.
            if (!(this instanceof KeyObject) && object instanceof ContainedObjectWithDomain) {
                Datatype datatype = ((ContainedObjectWithDomain)object).getDataType();
                if (datatype instanceof StructuredType) {
                    ((StructuredType)datatype).addObjectListener(this);
                    if (!((ContainedObjectWithDomain)object).isReference()) {
                        updateStructure();
                    }
                }
            }
        } else {
            LOGGER.error("Class: " + object.getClass());
            LOGGER.error("Expected: " + getContainedClass());
            // An element whose class does not match getContainedClass() is logged and rejected
            // with a RuntimeException.
            throw new RuntimeException("Wrong class added to container.");
        }
    }

    /** Fires a ContainerEvent */
    protected void fireChange(ContainerObjectEvent event) {
        // The listeners are copied to an array first so a listener may add or remove listeners
        // during notification.
        Object[] array = containerListeners.toArray();
        for (int i = 0; i < array.length; i++) {
            try {
                ((ContainerObjectListener)array[i]).changed(this, event);
            } catch (Exception e) {
                // One failing listener is logged and skipped so the rest still get the event.
                LOGGER.error("ContainerListener caused exception", e);
            }
        }
    }

    public void addContainerListener(ContainerObjectListener listener) {
        containerListeners.add(listener);
    }

    public void removeContainerListener(ContainerObjectListener listener) {
        containerListeners.remove(listener);
    }

    public Collection getContainerListeners() {
        // This is the live listener set, not a copy.
        return containerListeners;
    }

    /** The containers structure may be updated by the implementing class */
    protected abstract void updateStructure();

    public abstract DesignObjectSet getContainedSet();

    /** The containers structure may be cleared by the implementing class */
    protected abstract void clearStructure();

    /** Gets a of list of all elements (including nested ones), which have been generated by the given object. */
    public List getAllElementsListGeneratedBy(ModelIDObject object) {
        return getAllElementsListGeneratedBy(object.getObjectID());
    }

    /** Gets a of list of all elements (including nested ones), which have been generated by the object with the given id. */
    public List getAllElementsListGeneratedBy(String generatorID) {
        List list = new ArrayList();
        Iterator it = getElementsAndNestedElementsCollection().iterator();
        while (it.hasNext()) {
            ContainedObject co = (ContainedObject)it.next();
            // Fails with NullPointerException if generatorID is null.
            if (generatorID.equals(co.getGeneratorID())) {
                list.add(co);
            }
        }
        return list;
    }

    /** Sets the structured type basis of this container */
    public void setBasedOnStructuredType(StructuredType basedOnStructuredType) {
        // Assigning the same type again does nothing.
        if (this.basedOnStructuredType != basedOnStructuredType) {
            // The old type's listeners are removed before switching, so it no longer triggers
            // structure updates here.
            if (this.basedOnStructuredType != null) {
                this.basedOnStructuredType.removeObjectListener(this);
                getDesign().getDataTypesDesign().getStructuredTypeSet().removeSetListener(this);
            }
            // Outside loading, the old substitutions and structure are cleared and rebuilt from
            // the new type.
            if (!getDesign().isLoading()) {
                clearTypeSubstitutions();
                clearStructure();
                this.basedOnStructuredType = basedOnStructuredType;
                if (this.basedOnStructuredType != null) {
                    // Backup containers rebuild their structure but do not listen to the type.
                    if (!isBackup()) {
                        this.basedOnStructuredType.addObjectListener(this);
                        getDesign().getDataTypesDesign().getStructuredTypeSet().addSetListener(this);
                    }
                    updateStructure();
                }
            } else {
                // don't clear structure while loading. The structure already has been loaded
                this.basedOnStructuredType = basedOnStructuredType;
                if (this.basedOnStructuredType != null) {
                    this.basedOnStructuredType.addObjectListener(this);
                    getDesign().getDataTypesDesign().getStructuredTypeSet().addSetListener(this);
                }
            }
        }
    }    
    
    public String getBasedOnStructuredTypeLongName() {
        StructuredType structuredType = getBasedOnStructuredType();        
        if (structuredType != null) { 
            // A storage proxy's long name is preferred; otherwise the plain type name is used, and
            // only without a linked type is the stored long name returned.
            StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
            if (sd != null) {
                StructuredTypeProxySet stpSet = sd.getStructuredTypeProxySet();
                if (stpSet != null) {
                    StructuredTypeProxy stp = (StructuredTypeProxy)stpSet.getProxy(structuredType.getObjectID());
                    if (stp != null) {
                        return stp.getLongName();
                    }
                }
            }
            return structuredType.getName();
        }
        return basedOnStructuredTypeLongName;
    }
    
    public String getBasedOnStructuredTypeName() {
        StructuredType structuredType = getBasedOnStructuredType(); 
        if (structuredType != null) {
            return structuredType.getName();
        }
        if (basedOnStructuredTypeLongName != null && !basedOnStructuredTypeLongName.isEmpty()) {
            // Without a linked type, the name is the text after the first period of the stored
            // long name, e.g. "S.T" gives "T"; a long name without a period gives "".
            int ind = basedOnStructuredTypeLongName.indexOf('.');
            if (ind>-1) {
                return basedOnStructuredTypeLongName.substring(ind+1);
            }
        }
        return "";        
    }    
    
    public void setBasedOnStructuredTypeLongName(String longName) {
        StructuredType structuredType = null;
        if (longName != null && !longName.isEmpty()) {
            // The long name is kept even when no structured type by that name exists, so isBST()
            // still reports true.
            basedOnStructuredTypeLongName = longName; 
            int ind = longName.indexOf('.');
            if (ind>-1) {
                String name = longName.substring(ind+1);
                // The type is looked up by the part after the first period, e.g. "S.T" looks up
                // "T".
                structuredType = (StructuredType)getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(name);
            } else {                
                structuredType = (StructuredType)getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(longName);
            }
        } else {
            // A null or empty long name clears both the stored name and the linked type.
            basedOnStructuredTypeLongName = null;
        }
        setBasedOnStructuredType(structuredType);
    }
    
    public boolean isBST() {
        return basedOnStructuredType != null || (basedOnStructuredTypeLongName != null && !basedOnStructuredTypeLongName.isEmpty());
    }

    /**
     * Clears the type substitution. Only allowed to clear a
     * type substitution that belongs to this entity.
     *
     * @param typeSubstitution The type Substitution
     */
    public void clearTypeSubstitution(TypeSubstitution typeSubstitution) {
        // Only the substitution currently held is cleared; any other argument does nothing.
        if (this.typeSubstitution == typeSubstitution) {
            this.typeSubstitution = null;
            this.typeSubstitutionID = null;
            this.typeSubstitutionParentID = null;
            // An event is fired only when a substitution was actually cleared.
            if (typeSubstitution != null) {
                fireChange(ObjectChangeEvent.ROOT_CHANGED);
            }
        }
    }
    
    // Removes the child type substitutions and the own type substitution

    private void clearTypeSubstitutions() {
        // The children are copied to an array first because removing a substitution can alter the
        // child list while it is being walked.
        Object [] subst = getSubTypeSubstitutions().toArray();
        for (int i = 0; i < subst.length; i++) {
            if (subst[i] instanceof TypeSubstitution) {
                ((TypeSubstitution)subst[i]).remove();
            }
        }
        if (getTypeSubstitution() != null) {
            getTypeSubstitution().remove();
        }
    }

    /**
     * Gets the list of type substitutions beeing the children of this container
     */
    public List getSubTypeSubstitutions() {
        return typeSubstitutions;
    }

    /**
     * The array is a snapshot, since each remove() alters the element list.
     */
    public void clearAll() {
        ContainedObject[] elms = getElements();
        for (int i = 0; i < elms.length; i++) {
            elms[i].remove();
        }
    }

    public Collection getElementsCollection() {
        // Returns the live element list; changes bypass IDs, listeners and events.
        return elements;
    }
    
    public Collection getElementsCollectionImmutable() {
        return Collections.unmodifiableList(elements);
    }
    
    public boolean containsAll(Collection elements) {
    	return this.elements.containsAll(elements);
    }

    /**
     * Gets the number of the elements direct belonging to this container
     * @return the number
     */
    public int size() {
        return elements.size();
    }

    /**
     * Gets a collection of the direct elements followed by the nested elements.
     * @return the collection of all elements
     */
    public Collection getElementsAndNestedElementsCollection() {
        // With no nested elements the live direct list itself is returned, not a copy.
        if (nestedElements.size() == 0) {
            return elements;
        }
        List combinedList = new ArrayList(elements);
        combinedList.addAll(nestedElements);
        return combinedList;
    }

    /**
     * Gets the elements direct and indirect contained in this container in an array.
     * @return the elements array
     */
    public ContainedObject[] getElementsAndNestedElements() {
        return toContainedObjectArray(getElementsAndNestedElementsCollection());
    }

    /**
     * Gets an elements on the given index.
     * @param index the index of the element
     * @return the element
     */
    public ContainedObject getElement(int index) {
        return (ContainedObject)elements.get(index);
    }

    public ContainedObject getOidElement() {
        if (isBST()) {
            Iterator it = getElementsCollection().iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                if (co.isOid()) {
                    return co;
                }
            }
        }
        return null;
    }

    /** Moves an element to a determined position in the list, situated after the target object.
     * @return false if moving failed. f.x. if the object and target aren't existing.
    */
    public boolean moveAfter(ContainedObject object, ContainedObject target) {
        // Fails when either object is not a direct element or both are the same object.
        if (!elements.contains(object) || !elements.contains(target) || object.equals(target)) {
            return false;
        }
        // move the element
        elements.remove(object);
        int index = elements.indexOf(target);
        index++;
        elements.add(index, object);
        // fire event
        sharedEvent.setType(7);
        sharedEvent.setElement(object);
        fireChange(sharedEvent);
        return true;
    }

    /** Moves an element to a determined position in the list. */
    public boolean moveToIndex(ContainedObject object, int index) {
        // The index must be within the current size, so moving to the position just past the last
        // element is refused.
        if (!elements.contains(object) || elements.size() <= index || index < 0) {
            return false;
        }
        // move the element
        elements.remove(object);
        elements.add(index, object);
        // fire event
        sharedEvent.setType(7);
        sharedEvent.setElement(object);
        fireChange(sharedEvent);
        return true;
    }

    public int getIndexOf(ContainedObject object) {
        return elements.indexOf(object);
    }
    
    public void remove(ContainedObject object) {
        // Uses isWriteable(), whereas add() checks isReadOnly().
        if (object == null || !isWriteable()) {
            return;
        }
        elements.remove(object);
        // Nested children of the element are removed before the element itself.
        removeNestedCOFor(object);
        nestedElements.remove(object);
        if (!(this instanceof SubsetCO)) {
            // a SubsetCO is not the container of its elements
            object.setContainer(null);
        }
        localIDs.remove(object.getObjectID());
        object.removeObjectListener(this);
        object.setParent(this);
        getDesign().removeDesignObject(object);
        
        sharedEvent.setElement(object);
        sharedEvent.setType(1);
        fireChange(sharedEvent);
    }

    public void removeNestedCOFor(ContainedObject parent) {
        Object[] nelements = nestedElements.toArray();
        for (int i = 0; i < nelements.length; i++) {
            ContainedObject co = (ContainedObject)nelements[i];
            // Recursion removes whole nested subtrees; the snapshot array stays valid while
            // nestedElements changes.
            if (co.getParentObject() == parent) {
                removeNestedCOFor(co);
                co.remove();
                nestedElements.remove(co);
            }
        }
    }

    @Override
    public void changed(DesignObjectSet set, SetEvent event) {
        // When the base structured type is deleted from its set, the listeners, substitutions and
        // structure are cleared and the type is dropped.
        if (set instanceof StructuredTypeSet && event.isRemoved() && event.getAffected() == this.basedOnStructuredType) {
            basedOnStructuredType.removeObjectListener(this);
            getDesign().getDataTypesDesign().getStructuredTypeSet().removeSetListener(this);
            clearTypeSubstitutions();
            clearStructure();
            basedOnStructuredType = null;
        }
        // When the linked schema object is deleted, the link is cleared and the container marked
        // dirty.
        if (schemaObject != null && set instanceof SchemaObjectSet && event.isRemoved() && event.getAffected() == schemaObject) {
            schemaObject = null;
            set.removeSetListener(this);
            setDirty(true);
        }
    }

    @Override
    public void changed(DesignObject object, ObjectChangeEvent event) {
        // A change to a structured type this container listens to rebuilds its structure before
        // listeners are told.
        if (object instanceof StructuredType) {
            updateStructure();
        }
        sharedEvent.setElement(object);
        sharedEvent.setType(6);
        fireChange(sharedEvent);
        // keep listening to the structured type of a changed element
        if (object instanceof ContainedObjectWithDomain) {
            Datatype coDatatype = ((ContainedObjectWithDomain)object).getDataType();
            if (coDatatype instanceof StructuredType) {
                // Listening to the element's structured type stops once the element is removed and
                // is renewed on other changes.
                if (ObjectChangeEvent.OBJECT_REMOVED == event) {
                    ((StructuredType)coDatatype).removeObjectListener(this);
                } else {
                    ((StructuredType)coDatatype).addObjectListener(this);
                }
            }
        }
    }

    /**
     * Gets an elements from the contained elements. The structAttributeId is useful,
     * when a ContainerObject is based on a new StructuredType and the objects have to be reidentified inside this table.
     * @param id the new id
     * @return the object or null if no object with this id can be found
     */
    public ContainedObject getElementByStructAttributeID(String id) {
        if (id != null && !"".equals(id)) {
            Iterator it = elements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                // Fails if an element has a null struct attribute ID.
                if (co.getStructAttributeID().equalsIgnoreCase(id)) {
                    return co;
                }
            }
        }
        return null;
    }

    public ContainedObject getElementByStructAttributeID(String id, ContainedObject parent) {
        if (id != null) {
            Iterator it = elements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                // Both the ID and the parent must match; parents compare by identity, and a null
                // parent matches only top-level elements.
                if (co.getStructAttributeID().equalsIgnoreCase(id) && co.getParentObject() == parent) {
                    return co;
                }
            }
            it = nestedElements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                if (co.getStructAttributeID().equalsIgnoreCase(id) && co.getParentObject() == parent) {
                    return co;
                }
            }
        }
        return null;
    }

    /**
     * Gets an elements from the nested elements. The structAttributeId is useful,
     * when a ContainerObject is based on a new StructuredType and the objects have to be reidentified inside this table.
     * @param id the new id
     * @return the object or null if no object with this id can be found
     */
    // only use this, if nestedElements are important
    public ContainedObject getNestedElementByStructAttributeID(String id) {
        if (id != null) {
            Iterator it = nestedElements.iterator();
            while (it.hasNext()) {
                ContainedObject co = (ContainedObject)it.next();
                if (co.getStructAttributeID().equalsIgnoreCase(id)) {
                    return co;
                }
            }
        }
        return null;
    }

    public List getNestedElements() {
        return nestedElements;
    }

    protected void removeLocalId(String localID) {
        localIDs.remove(localID);
    }

    public boolean isSubstitutable() {
        return hasTypeSubstitutionChildren() || isAllowTypeSubstitution();
    }

    public boolean hasTypeSubstitutionChildren() {
        return getSubTypeSubstitutions().size() > 0;
    }

    public boolean isRoot() {
        // Both branches give the same result: a BST container is a root exactly when it has no own
        // substitution; non-BST containers are never roots.
        if (isBST()) {
            if (hasTypeSubstitutionChildren()) {
                return getTypeSubstitution() == null;
            } else { // child
                return getTypeSubstitution() == null;
            }
        } else {
            return false;
        }
    }

    public boolean isPartOfTypeSubstHierarchy() {
        if (hasTypeSubstitutionChildren() || getTypeSubstitution() != null) {
            return true;
        } else {
            return false;
        }
    }

    protected int getByteSize(String rdbmsName) {
        // Only containers of ContainedObjectWithDomain elements have a byte size; it sums the byte
        // size of each element's datatype for the given RDBMS.
        if (ContainedObjectWithDomain.class.isAssignableFrom(getContainedClass())) {
            int count = 0;
            ContainedObjectWithDomain[] elements = (ContainedObjectWithDomain[])getElements();
            for (int i = 0; i < elements.length; i++) {
                count += elements[i].getDomain().getDataType(rdbmsName).getByteSize();
            }
            return count;
        } else {
            throw new IllegalStateException("Only ContainerObjects containing ContainedObjectWithDomain elements can calculate bytesizes");
        }
    }

    public ContainedObject[] removeAll() {
        ContainedObject[] elms = getElements();
        for (int i = 0; i < elms.length; i++) {
            elms[i].remove();
        }
        return elms;
    }

    @Override
    public void remove() {
        // Listeners and substitutions are released before the elements are removed and the base
        // type reference is dropped.
        if (basedOnStructuredType != null) {
            basedOnStructuredType.removeObjectListener(this);
            getDesign().getDataTypesDesign().getStructuredTypeSet().removeSetListener(this);
        }
        if (typeSubstitution != null) {
            typeSubstitution.remove();
        }
        Object [] ts_arr = typeSubstitutions.toArray();
        for (int i = 0; i < ts_arr.length; i++) {
            ((TypeSubstitution)ts_arr[i]).remove();
        }

        removeAll();
        localIDs.clear();
        super.remove();
        basedOnStructuredType = null;
    }

    static public String getLongestName(ContainedObject[] elements, boolean expandComplextypes) {
        String name = "";
        for (int i = 0; i < elements.length; i++) {
            String n = elements[i].getName();
            if (n.length() > name.length()) {
                name = n;
            }
            if (expandComplextypes && elements[i] instanceof ContainedObjectWithDomain) {
                ContainedObjectWithDomain cod = (ContainedObjectWithDomain)elements[i];
                // Use 3 expands an embedded structured type and use 4 a collection of a structured
                // type; references are not expanded.
                if (cod.getUse() == 3 && !cod.isReference()) {
                    StructuredType st = cod.getStructuredType();
                    if (st != null) {
                        TypeElement[] tes = st.getElements();
                        n = getLongestTypeName(tes, 1);
                        if (StructuredType.UNIONTYPE.equalsIgnoreCase(st.getHiveType())) {
                            // A leading ">" lengthens union type names by one character.
                            n = ">" + n;
                        }
                        if (n.length() > name.length()) {
                            name = n;
                        }
                    }
                } else if (cod.getUse() == 4) {
                    CollectionType ct = cod.getCollectionType();
                    if (ct != null) {
                        TypeElement te = ct.getElementType();
                        if (te.getType() instanceof StructuredType && !te.isReference()) {
                            StructuredType st = (StructuredType)te.getType();
                            if (st != null) {
                                TypeElement[] tes = st.getElements();
                                n = getLongestTypeName(tes, 1);
                                if (StructuredType.UNIONTYPE.equalsIgnoreCase(st.getHiveType())) {
                                    n = ">" + n;
                                }
                                if (n.length() > name.length()) {
                                    name = n;
                                }
                            }
                        }
                    }
                }
            }
        }
        return name;
    }

    static public String getLongestTypeName(TypeElement[] elements, int level) {
        String pref = "";
        for (int i = 0; i < level; i++) {
            // Each nesting level adds "MMM", so level 2 prefixes six characters, to allow for
            // indentation when measuring.
            pref += "MMM";
        }
        String name = "";
        for (int i = 0; i < elements.length; i++) {
            String n = pref + elements[i].getName();
            if (n.length() > name.length()) {
                name = n;
            }
            TypeElement elm = elements[i];
            if (elm.getType() instanceof StructuredType && !elm.isReference()) {
                StructuredType st2 = (StructuredType)elm.getType();
                if (st2 != null) {
                    n = getLongestTypeName(st2.getElements(), level + 1);
                    if (n.length() > name.length()) {
                        name = n;
                    }
                }
            } else if (elm.getType() instanceof CollectionType && !elm.isReference()) {
                CollectionType ct = (CollectionType)elm.getType();
                if (ct != null) {
                    TypeElement te = ct.getElementType();
                    if (te.getType() instanceof StructuredType && !te.isReference()) {
                        StructuredType st2 = (StructuredType)te.getType();
                        n = getLongestTypeName(st2.getElements(), level + 1);
                        if (n.length() > name.length()) {
                            name = n;
                        }
                    }
                }
            }
        }

        return name;
    }

    public final static String TYPE_FACT = "Fact";
    public final static String TYPE_DIMENSION = "Dimension";
    public final static String TYPE_CONSOLIDATED = "Consolidated";
    public final static String TYPE_SUMMARY = "Summary";
    public final static String TYPE_TEMPORARY = "Temporary";
    public final static String TYPE_LOGGING = "Logging";
    
    public final static String TYPE_EXTERNAL = "External";
    
    
    private transient List<String> existingTablespaces = null; 
    
    public List<String> getExistingTablespaces() {
		return existingTablespaces;
	}


	public void setExistingTablespaces(List<String> existingTablespaces) {
		this.existingTablespaces = existingTablespaces;
	}


    public static Map<String, String> DWH_TO_CLASSIFICATION_TYPES = new HashMap<String, String>();

    static {
        // This map and the reverse map below must stay mirror images of each other.
        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_FACT, "1");
        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_DIMENSION, "2");

        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_EXTERNAL, "6");

        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_SUMMARY, "4");
        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_LOGGING, "3");
        DWH_TO_CLASSIFICATION_TYPES.put(TYPE_TEMPORARY, "5");
    }

    public static Map<String, String> CLASSIFICATION_TO_DWH_TYPES = new HashMap<String, String>();

    static {
        CLASSIFICATION_TO_DWH_TYPES.put("1" , TYPE_FACT);
        CLASSIFICATION_TO_DWH_TYPES.put("2" , TYPE_DIMENSION);

        CLASSIFICATION_TO_DWH_TYPES.put("6" , TYPE_EXTERNAL);

        CLASSIFICATION_TO_DWH_TYPES.put("4" , TYPE_SUMMARY);
        CLASSIFICATION_TO_DWH_TYPES.put("3" , TYPE_LOGGING);
        CLASSIFICATION_TO_DWH_TYPES.put("5" , TYPE_TEMPORARY);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void copy(DesignObject desObject) throws IOException {
    	copySchemaObject((ContainerObject)desObject);
    	super.copy(desObject);
    }
    private void copySchemaObject(ContainerObject co) {
    	// TableObject and SchemaObject are in same design part, just point to origninal
    	if (getDesignPart()==co.getDesignPart()) {
    		co.setSchemaObject(this.getSchemaObject());
    		return;
    	}
    	// not same design part; create the SO if it does not exist
    	if (this.getDesignPart() instanceof RelationalDesign && this.getSchemaObject() != null) {
            RelationalDesign rd = (RelationalDesign) co.getDesignPart();
            SchemaObject so = (SchemaObject) rd.getSchemaObjectSet().getByName(this.getSchemaObject().getName());
            if (so == null) {
                so = (SchemaObject)rd.getSchemaObjectSet().createSchemaObject(null);
                so.setName(this.getSchemaObject().getName());
                StorageDesign sd = rd.getStorageDesign();
                if (sd.isOpen()) {
                	StorageObject ob = (StorageObject) sd.getUserSchemaSet().getByName(this.getSchemaObject().getName());
                	if(ob==null){
                        ob = (StorageObject)sd.getUserSchemaSet().createElement(null);
                	}
                	if(ob!=null){
                		ob.setName(so.getName());
                		ob.setSchemaObject(so);
                	}
                }
            }
            co.setSchemaObject(so);
        }
    }
}
