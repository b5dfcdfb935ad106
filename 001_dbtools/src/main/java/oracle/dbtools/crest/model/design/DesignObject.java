package oracle.dbtools.crest.model.design;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.TopViewCollection;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;

public abstract class DesignObject extends ModelIDObject
{
    /**
     *    A prototype - an array of length zero.  Used to trigger the
     *    toArray method to return a properly typed array
     */
    public static final DesignObject[] PROTOTYPE = new DesignObject[0];

    private DesignPart designPart;

    private String importedID;
    
    /**
     *    the background (fill) color for the object
     */
    private Color backgroundColor = null;

    /**
     *    the foreground (line color) for the object
     */
    private Color foregroundColor = null;
 
    /**
     *    true if the background color is to be ignored and assumed to be in diagram
     */
    protected boolean noBackgroundColor = false;
 
    /**
     *    true if the foreground color is to be ignored and assumed to be in diagram
     */
    protected boolean noForegroundColor = false;
 
    /**
     *    true if the default color for the type is used, false if the supplied color is used
     */
    private boolean useDefaultColor = true;
    
    /**
     *    the width of the line in a line based drawing
     */
    private int lineWidth = 1;

    protected boolean isBeingRemoved;

    /**
     * the deprecated flag
     */
    protected boolean deprecated;

    /**
     *    true if this object has been removed, false otherwise
     */
    protected boolean removed;
 
    /**
     *    true if the backup flag of this object is on, false otherwise (Note: some objects may not have a backup flag)
     */
    protected boolean backup = false;
    
    private boolean selected;

    /**
     * object run as ords drop schema
     */
    private boolean ordsDropSchema = false;

    /**
     * object run as ords enable
     */
    private boolean ordsEnable = false;

    // ORDS
    private boolean ordsAuth = false;

    // ORDS
    private String ordsAlias;
    
    private boolean useDDLTransformationScript = false;

    private boolean visible = true;
    private List measurements;
    private List documents;
    private List changeRequests;
    private List responsibleParties;
    private boolean copyForIncrementalDDL;

    /**
     *    the proxy object corresponding to this design object
     */
    protected StorageObject physicalProperties;
    
    private static final Logger LOGGER = new Logger(DesignObject.class);


    // constructors

    public DesignObject (DesignPart designPart)
    {
        super();
        this.designPart = designPart;
        // With a null part no design is set and the object is not marked dirty.
        if (designPart != null) {
            // The name is cleared so getName() creates one through the container set.
            name = null;
            setDesign(designPart.getDesign());
            // Objects created after the part has loaded are new edits and mark it dirty; objects
            // built during loading do not.
            if (designPart.isLoaded()) {
                setDirty(true);
            }
        }
    }
    
    // instance methods

    public void setDesignPart (DesignPart designPart)
    {
        this.designPart = designPart;
    }

    public DesignPart getDesignPart ()
    {
        return designPart;
    }

    public String getDesignPartId ()
    {
        return getDesignPart().getObjectID();
    }

    public String getImportedId ()
    {
        return importedID;
    }

    public void setImportedId (String importedID)
    {
        this.importedID = importedID;
    }
   
    public int getLineWidth() {
        return lineWidth;
    }
    
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isDeprecated () {
        return deprecated;
    }

    public void setDeprecated (boolean deprecated) {
        this.deprecated = deprecated;
    }

    /**
     * @return the ordsDropSchema
     */
    public boolean isORDSDropSchema() {
        return ordsDropSchema;
    }

    /**
     * @param ordsDropSchema the ordsDropSchema to set
     */
    public void setORDSDropSchema(boolean ordsDropSchema) {
        this.ordsDropSchema = ordsDropSchema;
    }

    /**
     * @return the ordsEnable
     */
    public boolean isORDSEnable() {
        return ordsEnable;
    }

    /**
     * @param ordsEnable the ordsEnable to set
     */
    public void setORDSEnable(boolean ordsEnable) {
        this.ordsEnable = ordsEnable;
    }

    public boolean isORDSAuth() {
        return ordsAuth;
    }

    public void setORDSAuth(boolean ordsAuth) {
        this.ordsAuth = ordsAuth;
    }
    
    public String getORDSAlias() {
        return ordsAlias;
    }

    public String getORDSAliasNotEmpty()
    {
        // An empty alias falls back to the lower-cased name, e.g. "Emp" gives "emp".
        if (StringUtilities.isEmpty(ordsAlias))
       {
           return getName().toLowerCase();
       }
        else
        {
            return ordsAlias;
        }
       
    }

    public void setORDSAlias(String ordsAlias) {
        this.ordsAlias = ordsAlias;
    }
    
    public boolean isUseDDLTransformationScript() {
        return useDDLTransformationScript;
    }

    public void setUseDDLTransformationScript(boolean useDDLTransformationScript) {
        this.useDDLTransformationScript = useDDLTransformationScript;
    }
    

    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public FontObjectWr createFontObjectWr()
    {
        return new FontObjectWr();
    }

    public void addFontObjectWrapper(FontObjectWr foWr)
    {
    }

    public boolean hasProxyToDelete()
    {
        return false;
    }
    
    public Measurement createMeasurement() {
        Measurement measurement = new Measurement(getDesignPart());
        measurement.setDesign(getDesign());
        measurement.setObject(this);
        return measurement;
    }
    
    public  List getMeasurements() {
        // The list is created on first access, so these getters never return null and the returned
        // list is the one held by this object.
        if (measurements == null) {
            measurements = new ArrayList();
        }
        return measurements;
    }
    
    public List getDocuments() {
        if (documents == null) {
            documents = new ArrayList();
        }
        return documents;
    }

    public List getRequests() {
        if (changeRequests == null) {
            changeRequests = new ArrayList();
        }
        return changeRequests;
    }

    public List getResponsibleParties() {
        if (responsibleParties == null) {
            responsibleParties = new ArrayList();
        }
        return responsibleParties;
    }
    
    /**
     * Determines whether this object is an accessible object on the Design level (known to Design).<br>
     * Some objects may be behind the scenes and only be accessible/viewable through some other object, such as
     * constraints or join data.
     * 
     * @return <code>true</code> if this object is accessible on the Design level, <code>false</code> otherwise
     */
    public boolean isDesignLevelAccessibleObject() {
        return true;
    }

    public synchronized void addObjectListener (ObjectListener listener) {
        // A listener already present is not added again, so it is notified once per event.
        if (!getListeners().contains(listener)) {
            getListeners().add(listener);
        }
    }


        public void removeObjectListener (ObjectListener listener) {
            getListeners().remove(listener);
    }


    @Override
    protected void fireChange (ObjectChangeEvent event) {

        // The design is marked dirty and the change time stamped only once the part is loaded and
        // the design is not loading, so building objects during a load does not count as a user
        // edit.
        if (getDesignPart() != null && getDesignPart().isLoaded() && !getDesign().isLoading()) {
            setDirty(true);
            getDesignPart().setObjectListChanged(true);

            getChange().setTimeNow();
        }

        // The affected object is filled in only when the caller left it null, so an event raised
        // on behalf of another object keeps that object.
        Object saveAffected = event.getAffected();
        if (saveAffected == null) {
            event.setAffected(this);
        }
        // Listeners are copied into an array first so a listener that adds or removes listeners
        // during its callback does not disturb this loop.
        ObjectListener[] listeners = (ObjectListener[]) getListeners().toArray(new ObjectListener[0]);
        // Each listener runs in its own try block, so one that throws is logged and the rest still
        // get the event.
        for (int i = 0; i < listeners.length; i++) {
            try {
                if (listeners[i] != null) {
                    listeners[i].changed(this, event);
                }
            } catch (Exception e) {
                LOGGER.error("Listener caused exception: ", e);
            }
        }
        // The event's original affected object is put back, so a shared event constant does not
        // keep pointing at this object after the call.
        event.setAffected(saveAffected);
    }
    
    protected void fireChangeNoDirty (ObjectChangeEvent event) {
        // Unlike fireChange, this always sets this object as affected and leaves the dirty flag,
        // the object list flag and the change time untouched.
        Object saveAffected = event.getAffected();
        event.setAffected(this);
        Object[] array = getListeners().toArray();
        for (int i = 0; i < array.length; i++) {
            ObjectListener listener = (ObjectListener)array[i];
            listener.changed(this, event);
        }
        event.setAffected(saveAffected);
    }

    /**
     *    Tell all the viewable objects that the name changed, but don't mark design dirty.
     */
    public void fireNameChangedNoDirty () {
        fireChangeNoDirty(ObjectChangeEvent.NAME_CHANGED);
    }

    public boolean isContainedObject() { // override to return true for objects that are auto-contained, like pks, columns, tables
        return false;
    }

    public Collection getAffectedDPVs() {
        return Collections.EMPTY_SET;
    }

    public boolean isRemoved () {
        return removed;
    }

    public void setRemoved (boolean removed) {
        this.removed = removed;
    }

    public boolean isBackup () {
        return backup;
    }

    public void setBackup (boolean backup) {
        this.backup = backup;
    }
    
    public void setDesignObjectSet (DesignObjectSet set) {
        // A null set is replaced by NULL_SET, so getDesignObjectSet() never returns null after
        // this call.
        containerSet = set;
        if (set == null) {
            containerSet = DesignObjectSet.NULL_SET;
        }
    }

    public DesignObjectSet getDesignObjectSet () {
        return containerSet;
    }
    
    protected DesignObjectSet containerSet = DesignObjectSet.NULL_SET;
             
    /**
     * Return the schema for this object
     * 
     * @return the schema name, empty by default
     */
    public String getSchema() {
        return "";
    }

    public String getVeryLongName() {
        return getLongName();
    }
    
    protected void setIsBeingRemoved (boolean value) {
        isBeingRemoved = value;
    }    

    public boolean getIsBeingRemoved () {
        return isBeingRemoved;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setShouldEngineer(boolean value) {
        super.setShouldEngineer(value);
    }
    
    @Override
    public boolean getShouldEngineer() {
        return super.getShouldEngineer();
    }

    public boolean shouldBeEngineered() {
        boolean result = false;
        
        if (this.getShouldEngineer()) {
            // Objects are engineered only when their flag is set and either the design is engineer
            // generated or the generator ID is "User generated" in any case.
            if (this.getDesign().isEngineerGenerated()) {
                result = true;
            } else if ("User generated".equalsIgnoreCase(this.getGeneratorID())) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * If target should be stamped, source will be an imported object with targets connection and source objects properties.
     * @param source
     * @param target
     */
    private static void copySourceStamp(ModelObject source, ModelObject target) {
        
        // Nothing is copied when either side is null.
        if (source == null || target == null)
            return;
        
        // set new target connection stamp thru source object's stamp to put DBConnection connName into target's design
        if (!"".equals(source.getSourceConnName()) && "".equals(target.getSourceConnName()) ) { // require source has a stamp and target does not
            
            // Backup targets take the source stamp directly, skipping the design-part and
            // duplicate checks.
            if (target instanceof DesignObject && ((DesignObject)target).isBackup()) { // backup objects take the source stamp directly
                target.setSourceConnName(source.getSourceConnName());
                target.setSourceObjName(source.getSourceObjName());
                target.setSourceObjSchema(source.getSourceObjSchema());
            } else if (validTargetStamp(source, target)) {{                     
                // The connection stamp is added to the target design before the object takes the
                // connection name, so the name can be resolved in that design.
                setTargetDesignStamp(source, target);

                // if gotten to here, all validated source should be stamped
                target.setSourceConnName(source.getSourceConnName());
                target.setSourceObjName(source.getSourceObjName());
                target.setSourceObjSchema(source.getSourceObjSchema());
            }
        }
            
        }           
          
        // copy ddl file name too
        if (!"".equals(source.getSourceDDLFile()) && "".equals(target.getSourceDDLFile()) )
           target.setSourceDDLFile(source.getSourceDDLFile());  
            
    }

    /**
     * Determine if the target should be stamped by like source.<br>
     * Target must not be in the same design part as the source and no imported object of the same type with the same stamp may exist in the target design.
     * @param source
     * @param target
     * @return true if the target may be stamped
     */
    private static boolean validTargetStamp(ModelObject source, ModelObject target) {
        
        // Objects in the same design part, or storage objects in the same physical design, already
        // share the stamp, so no stamp is copied.
        if (source instanceof DesignObject && target instanceof DesignObject) {
            if ( ((DesignObject)source).getDesignPart().equals(   ((DesignObject)target).getDesignPart() ) ) {
                return false;
            }            
        } else if (source instanceof StorageObject && target instanceof StorageObject) {
            if ( ((StorageObject)source).getStorageDesign().getPhysicalDesign().equals(   ((StorageObject)target).getStorageDesign().getPhysicalDesign() ) ) {
                return false;
            }            
        }
        
        // do not stamp if an imported object of the same type with the same stamp already exists in the target design
        Class srcClass = source.getClass();
        String srcIndexState = "";
        if (source instanceof Index)
            srcIndexState =((Index)source).getIndexState(); 
        String  srcConnName = source.getSourceConnName();
        String  srcObjName = source.getSourceObjName();
        String  srcObjSchema = source.getSourceObjSchema();        
        
        RelationalDesign tgtDes = null;
        if (target instanceof DesignObject) {
            // This cast assumes a DesignObject target belongs to a RelationalDesign part.
            tgtDes = (RelationalDesign)((DesignObject)target).getDesignPart();
        } else if (target instanceof StorageObject) {
            tgtDes = ((StorageObject)target).getStorageDesign().getPhysicalDesign();
        }       
     
        List tgtObjs  = tgtDes.getAllImportedObjects();
        for (int i = 0; i < tgtObjs.size(); i++) {
            ModelObject tgtObj = (ModelObject)tgtObjs.get(i);
            // Indexes match on index state as well as the connection, object name and schema;
            // other objects must have the same class. All comparisons ignore case.
            if (source instanceof Index && tgtObj instanceof Index) {
                if (    (((Index)tgtObj).getIndexState()).equalsIgnoreCase(srcIndexState) && 
                        (tgtObj.getSourceConnName()).equalsIgnoreCase(srcConnName) && 
                        (tgtObj.getSourceObjName()).equalsIgnoreCase(srcObjName) && 
                        (tgtObj.getSourceObjSchema()).equalsIgnoreCase(srcObjSchema) )
                    return false;               
            } else if ( (tgtObj.getClass()).equals(srcClass) && 
                        (tgtObj.getSourceConnName()).equalsIgnoreCase(srcConnName) && 
                        (tgtObj.getSourceObjName()).equalsIgnoreCase(srcObjName) &&
                        (tgtObj.getSourceObjSchema()).equalsIgnoreCase(srcObjSchema) )                   
                return false;
             
        }
        
        // Reached only when no imported object in the target design carries the same stamp.
        return  true; // not disallowed so is valid
        
    }

    /**
     * stamp target design with source connection name stamp
     * @param source
     * @param target
     */
    private static void setTargetDesignStamp(ModelObject source, ModelObject target) {
        String srcConnName = source.getSourceConnName();  
        
        RelationalDesign srcDes = null;
        RelationalDesign tgtDes = null;
        if (source instanceof DesignObject && target instanceof DesignObject) {
            srcDes= (RelationalDesign)((DesignObject)source).getDesignPart();
            tgtDes = (RelationalDesign)((DesignObject)target).getDesignPart();        
        } else if (source instanceof StorageObject && target instanceof StorageObject) {
            srcDes= ((StorageObject)source).getStorageDesign().getPhysicalDesign();
            tgtDes = ((StorageObject)target).getStorageDesign().getPhysicalDesign();                
        }
        
         
        // The stamp is looked up by connection name in the source design; the target design gets
        // it only when found.
        DBConnectionStamp stamp = srcDes.getImportConnectionStamp(srcDes.findImportConnectionStamp(srcConnName));          
        if (stamp != null)
            tgtDes.addImportConnectionStamp(stamp);
    }

    public void copy (DesignObject desObject) throws IOException {
        copyDefaults(desObject);
        // Defaults are copied before the source stamp, then the generator ID, into the target
        // object.
        copySourceStamp(this, desObject);
        desObject.setGeneratorID(getGeneratorID());
    }
    
    /**
     *    Perform a deep copy.
     */
    public void copy (DesignObject desObject, Map copyMap, boolean remoteObject) throws IOException {
        // The copy map and remote flag are not used here; subclasses may override.
        copy(desObject);
    }

    protected void copyFormatOptions(DesignObject desObject) {
    }

    /**
     * Copies generally relevant properties.  Order is unimportant
     */
    public void copyDefaults (DesignObject desObject) {

        // copy referenced attributes
        desObject.setName(getName());
        desObject.setNameHasQuotes(getNameHasQuotes());
        desObject.setMarkedGenerate(isMarkedGenerate());
        desObject.setComment(getComment());
        desObject.setCommentInRDBMS(getCommentInRDBMS());
        desObject.setNotes(getNotes());
        desObject.setShouldEngineer(getShouldEngineer());
        desObject.setDeprecated(isDeprecated());
        desObject.setUseDDLTransformationScript(isUseDDLTransformationScript());
                
        
        // Remove all old ones from target.
        desObject.getMeasurements().clear();
        desObject.getRequests().clear();
        desObject.getResponsibleParties().clear();
        desObject.getDocuments().clear();
        
        for (int i = 0; i < getMeasurements().size(); i++) {
        }
        for (int i = 0; i < getRequests().size(); i++) {
        }
        for (int i = 0; i < getResponsibleParties().size(); i++) {
        }
        for (int i = 0; i < getDocuments().size(); i++) {
        }
        
        // Dynamic properties and format options are copied after the fixed properties.
        copyDynamicProperties(desObject);
        copyFormatOptions (desObject);
    }

    public boolean isCopyForIncrementalDDL() {
        return copyForIncrementalDDL;
    }

    public void setCopyForIncrementalDDL(boolean copyForIncrementalDDL) {
        this.copyForIncrementalDDL = copyForIncrementalDDL;
    }
 
    
    /**
     * Returns the name of this object, creating one through the container set if none is set.
     * 
     * @return the name of the object.
     */
    @Override
    public String getName () {
        // A missing or empty name is replaced by one created by the container set, and that name
        // is stored, so later calls return the same value.
        if ((name == null || "".equals(name)) && containerSet != null) {
            name = containerSet.createName(this);
        }
        return name;
    }

    /**
     * default remove method for objects
     */
    @Override
    public void remove () {
        // The flag stops re-entry: a listener or the container set that calls remove() again on
        // this object while it is being removed does nothing.
        if (!getIsBeingRemoved()) {
            setIsBeingRemoved(true);
            if (getDesignObjectSet() != null) {
                // The object leaves its container set before the OBJECT_REMOVED event fires, so
                // listeners already see it gone from the set.
                getDesignObjectSet().remove(this);
            }
            ObjectChangeEvent event = ObjectChangeEvent.OBJECT_REMOVED;
            event.setAffected(this);
            fireChange(event);
            // The shared OBJECT_REMOVED event is cleared after use so it holds no reference to
            // this object.
            event.setAffected(null);
            setIsBeingRemoved(false);
            // removed is set only after listeners have run, so during the event isRemoved() still
            // returns false.
            removed = true;
            // mark property of container as dirty
            RepositoryObject pac = getPAC_Element();
            if (pac != null) {
                pac.setDirty(true);
            }
        }
    }

    /**
     * Gets the segment (directory) name for this design item.
     * 
     * @return the directory name
     */
    @Override
    public String getDirectorySegmentName() {
        // The segment name is looked up in the container set only while it is the empty string;
        // null is returned as it is.
        if ("".equals(directorySegmentName)) {
        	directorySegmentName = getDesignObjectSet().getSegmentName(this);
        }
        return directorySegmentName; 
    }
    
    /**
     * Gets the pathname for the external file.
     * 
     * @return the external pathname with segment directory (where appropriate)
     */
    @Override
    public synchronized String getSegmentedStorageName() throws IOException {
        boolean segDirNotEmpty = directorySegmentName != null && !directorySegmentName.isEmpty();
    	// The path is rebuilt when none is cached, or when a segment is set that the cached path
    	// does not contain, e.g. after the segment changes from "a" to "b".
    	if (segmentedStorageName == null || segDirNotEmpty && !segmentedStorageName.contains(directorySegmentName)) {
        	String sname = getDesignObjectSet().getSegmentName(this);
        	// prefix for new objects
        	if ((sname == null || sname.isEmpty()) && segDirNotEmpty) {
        		// force add
        		sname = directorySegmentName;
        		getDesignObjectSet().addSegmentEntry(directorySegmentName, getObjectID(), true);
        	}
        	// With no segment, the path without a segment directory from the superclass is used
        	// and nothing is cached here.
        	if (sname == null || "".equals(sname)) {
        		return super.getSegmentedStorageName();
        	}
        	String sn = this.getStorageName();
            // With no storage name the cached value stays as it was, which may be null.
            if (sn != null && !sn.isEmpty()) {
				File file = new File(sn);
				String fname = file.getName();
	        	// The segment becomes a directory between the parent and the file name, e.g.
	        	// "dir/tables/x.xml" with segment "s" gives "dir/tables/s/x.xml".
	        	segmentedStorageName = file.getParent() + "/" + sname + "/" + fname;
            }
        }
        return segmentedStorageName; 
    }      
    
    /**
     * Sets the segment (directory) name for this design item.
     * 
     * @param directorySegmentName the name of the directory where this object should be stored or an empty string or null for no directory
     * @param clear passed on when registering the segment entry
     */
    @Override
    public synchronized void setDirectorySegmentName(String directorySegmentName, boolean clear) {
    	// The set is updated when a non-empty segment is given, or whenever clear is true, so
    	// passing null or "" with clear still reaches the set.
    	if (directorySegmentName != null && !directorySegmentName.isEmpty() || clear) {
    		getDesignObjectSet().addSegmentEntry(directorySegmentName, getObjectID(), clear);
    	}
        this.directorySegmentName = directorySegmentName;
    }
    
    /**
     * Sets the segment (directory) name for this design item.
     * 
     * @param directorySegmentName the name of the directory where this object should be stored or an empty string or null for no directory
     */
    @Override
    public void setDirectorySegmentName(String directorySegmentName) {
    	// The one-argument form always passes clear as true.
    	setDirectorySegmentName(directorySegmentName, true);
    }

    /**
     *    Gets the proxy object that allows access to the physical properties of this 
     *    object.
     *    @return the StorageObject for this object or null if none exists
     */
    public StorageObject getProxyObject() {
        // The storage object is looked up once and cached; later calls return the cached one even
        // if the storage design changes.
        if (physicalProperties != null) {
            return physicalProperties;
        }
        DesignPart dp = getDesignPart();
        if (dp instanceof RelationalDesign) {
            physicalProperties = ((RelationalDesign)dp).getStorageDesign().getStorageObject(getObjectID());
        } else if (dp instanceof DataTypesDesign) {
            // Objects in a data types design keep their physical properties in the relational
            // design's storage design.
            physicalProperties = getDesign().getRelationalDesign().getStorageDesign().getStorageObject(getObjectID());
        }
        return physicalProperties;
    }
                        
    /**
     *    Gets the proxy object that allows access to the physical properties of this
     *    object.  May return null if this object does not have physical properties.
     *    @return the StorageObject for this object
     */
    public StorageObject getPhysicalProperties() {
        // Unlike getProxyObject, this returns null unless the subclass exposes physical
        // properties.
        if (!exposePhysicalProperties()) {
            return null;
        }
        if (physicalProperties != null) {
            return physicalProperties;
        }
        DesignPart dp = getDesignPart();
        if (dp instanceof RelationalDesign) {
            physicalProperties = ((RelationalDesign)dp).getStorageDesign().getStorageObject(getObjectID());
        } else if (dp instanceof DataTypesDesign) {
            physicalProperties = getDesign().getRelationalDesign().getStorageDesign().getStorageObject(getObjectID());
        }
        return physicalProperties;
    }
                    
    public void setPhysicalProperties( StorageObject physicalProperties ) {
        this.physicalProperties = physicalProperties;
    }
    
    /**
     *    Returns true if this object exposes its physical properties through
     *    getPhysicalProperties().  Override to return true where needed.
     */
    protected boolean exposePhysicalProperties() {
        return false;
    }
    
    /**
     *    Gets the physical properties object as currently set, without looking it up.
     *    @return the StorageObject for this object or null if none is set
     */
    public StorageObject getPhysicalPropertiesObject() {
        return physicalProperties;
    }
    
    /**
     *    returns the background (fill) color for the object
     */
    public Color getBackgroundColor () {
        return backgroundColor;
    }
    
    /**
     *    sets a new background (fill) color for the object
     */
    public void setBackgroundColor (Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     *    returns the foreground (line) color for the object
     */
    public Color getForegroundColor () {
        return foregroundColor;
    }
    
    /**
     *    sets a new foreground (line) color for the object
     */
    public void setForegroundColor (Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public boolean useDefaultColor () {
        return useDefaultColor;
    }

    public void setUseDefaultColor (boolean useDefaultColor) {
        this.useDefaultColor = useDefaultColor;
    }
            
    /**
     *    Get the 'first' topview. 
     */
    public TopView getTopView () {
        return null;
    }

    /**
     * Get first view that can be used for calculating colors for the specified dpv.
     * @param dpv
     * @return the first view for this object in the dpv
     */
    public TopView getFirstViewForDPV (DesignPartView dpv ) {
        return dpv.getFirstViewFor(this);
    }

    public void setTopView (TopView view) {
    }

    /**
     *    Returns the view number of the given view; 0 by default.
     */
    public int getViewNumber (TopView tv) {
        return 0;
    }

    public boolean hasRepresentationInDPV (DesignPartView dpv) {
        return false;
    }   
	
    @Override
    public void setObjectID(String id) {
        // A null or empty ID is ignored, so an object never loses its ID this way.
        if (id != null && !id.isEmpty()) {
            // The storage object with this object's ID is looked up and takes the new ID too, so
            // the two stay linked by ID.
            StorageObject sto = this.getProxyObject();
            super.setObjectID(id);
            if (sto != null) {
                sto.setObjectID(id);
            }
        }
    }

	public TopViewCollection getViewsForDPV (DesignPartView dpv) {
	    TopViewCollection tvc = new TopViewCollection();
	    tvc.setDPV(dpv);
	    return tvc;
	}
	
	public TopView getTopViewByID(DesignPartView dpv, String id, int viewnumber) {
	    // A view is first matched by ID; only when none matches is the position in the collection
	    // used.
	    Collection tvc = getViewsForDPV(dpv);
	    Iterator it = tvc.iterator();
	    while (it.hasNext()) {
	        TopView tv = (TopView)it.next();
	        if (tv.getViewID().equals(id)) {
	            return tv;
	        }
	    }
	            
	    int i = 0;
        it = tvc.iterator();
        while (it.hasNext()) {
            TopView tv = (TopView)it.next();
            // viewnumber is a zero-based position, e.g. 1 returns the second view, which then gets
            // that number set; past the end returns null.
            if (viewnumber == i) {
                tv.setViewNumber(viewnumber);
                return tv;
            }
            i++;           
        }
        return null;
	}
	
    public boolean getNoBackgroundColor() {
        return noBackgroundColor;
    }
    
    public void setNoBackgroundColor(boolean noBackgroundColor) {
        this.noBackgroundColor = noBackgroundColor;
    }

    public boolean getNoForegroundColor() {
        return noForegroundColor;
    }
    
    public void setNoForegroundColor(boolean noForegroundColor) {
        this.noForegroundColor = noForegroundColor;
    }
	
}
