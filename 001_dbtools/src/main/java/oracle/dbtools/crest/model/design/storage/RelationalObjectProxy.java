package oracle.dbtools.crest.model.design.storage;

import java.io.File;
import java.io.IOException;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.util.logging.Logger;

// Storage proxy for an object in a design.
// A proxy has:
//		the design object it stands for
//		comment and comment in RDBMS change flags
//		Object name - default name or reset name set by user

public class RelationalObjectProxy extends StorageObject implements ObjectListener {

	// see if comments changed and need to be written to file
	// note: both may be changed
	private boolean commentChanged = false;
	private boolean commentInRDBMSChanged = false;
	private boolean nameChanged = false;
	
	private DesignObject object = null;				// design object reference
	private String longName = null;

	private RelationalObjectProxySet proxySet;
	
	private static final Logger LOGGER = new Logger(RelationalObjectProxy.class);
	
	public RelationalObjectProxy(DesignObject object, 
								 StorageDesign storageDesign) {
		super();
		
		this.object = object;	
		setStorageDesign(storageDesign);
		setObjectID(object.getObjectID());
		
		// cache long name in case of object Drop/delete
		longName = object.getLongName();	
		setDesign(object.getDesign());

		// note: set name before adding to storage set
		this.setName(object.getName());
		setNameChanged(false);
		
		// The proxy listens to the object for name and ID changes; remove() detaches it again.
		object.addObjectListener(this);
		object.setPhysicalProperties(this);
	}
	
	/**
	 * Used by the loader: the design object is left null and is loaded on first access through
	 * getObject().
	 */
	public RelationalObjectProxy(Design design, String id, String longName, StorageDesign storageDesign) {
		super();
		
		this.setObjectID(id);
		this.longName = longName;		// set long name from cache
		
		this.setDesign(design);
		setStorageDesign(storageDesign);
	}
	
	public DesignObject getObject() {
		
		// object is null when created from loader
		// load it when requested
		if (object == null) {
			this.loadDesignObject();
		}
		
		return object;
	}
	
	public void setObject(DesignObject object) {
		this.object = object;
	}
	
	public boolean loadDesignObject() {
		
		// show no loading if in the middle of closing the storage design
		if (getStorageDesign().isClosing()) {
			return false;
		}
		
		// check if object registered in the model, re-load it
		if (object == null && getDesign() != null) {
			object = getDesign().getDesignObject(id);

			if (object == null) {
			}
			
			// NOTE: just got the DesignObject
			// but we already set the proxy name earlier - before this OBJECT
			// was registered in the design
			if (this.isLoaded()) {
				this.setName(object.getName());
			}
		}
		
		return this.isLoaded();
	}


	public boolean isLoaded() {
		return (object != null);
	}
	
	public String getObjectID() {
		return id;
	}

        @Override
	public String getLongName() {
		// Once loaded, the long name is refreshed and cached, from the object for contained
		// objects and from the storage object otherwise; unloaded proxies return the cached name,
		// or the object ID if none was cached.
		if (this.isLoaded()) {
		    if (this.getObject().isContainedObject()) {
			longName = this.getObject().getLongName();
		    } else {
			longName = super.getLongName();
		    }
		} else {
			if (longName == null) {
				longName = this.getObjectID();
			}
		}

		return longName;
	}
	
        @Override
	public String getLongNameDDL() {
		if (this.getStorageDesign().isIncludeSchemaInDDL()) {	
			return this.getLongName();
		} else {
			return this.getName();
		}
	}

	@Override
	public String toString() {
		return this.getLongName();
	}
	
	public boolean isTable() {
		return false;
	}

	@Override
	public String getIDPrefix() {
		return "PROXY";
	}

	@Override
	public String getObjectTypeName() {
		return "PROXY";
	}
	
	@Override
	public final boolean isPhysicalObjectProxy() {
		return true;
	}

	@Override
	public String getName() {
		// if set, use the user-chosen proxy name
		if (this.isNameChanged() && !"".equals(super.getName())) {
			return super.getName();
		} else {
			// else, use the object name
			String name = this.getObject().getName();
			
			// update the name per the name substitution rules
			name = applyNameSubstitution(name);
			
			return name;
		}
	}
	
	// object set name from user
	// this is set when the Object is first set in storage design
	@Override
	public boolean setName(String name) {
		
		// do not allow user to change the object name if object name is fixed
		if (!isNameFixed()) {
	
			boolean result = true;
			
			// update the storage object name only if not equal to current
			// this would be the proxy name or the object name
			if (!this.getName().equals(name)) {
			
				// apply any rules to the name
				result = super.setName(applyNameRules(name));
				
				// user-set name dirties the storage design
				if (result) {
					setNameChanged(true);
					this.setDirty(true);
				}
			}

			// reset proxy name usage if new name same as object name
			if (this.getObject() != null && isNameChanged() && this.getName().equals(this.getObject().getName())) {
				setNameChanged(false);
				this.setDirty(true);
			}
			
			return result;
		}

		return false;
	}

	// apply any rules to the name; by default the name is kept as is
	protected String applyNameRules(String name) {
		
		return name;
	}

	// copy from design as this could be a proxy object which is reloaded that does not
	// have physical properties set yet
	public void copyCommentInRDBMS() {
		if (isLoaded()) {
			this.setCommentInRDBMS(getObject().getCommentInRDBMS());
		}
	}

	// helper method - assume object is container object, ie. with columns
	protected ColumnProxy[] getColumnProxies() {
		// Assumes the object is a container; an entry stays null when no column proxy is found by
		// ID or by generated-from lookup.
		ContainedObject[] columns = ((ContainerObject)getObject()).getElements();
		ColumnProxy[] array = new ColumnProxy[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getProxyObject() != null) {
				array[i] = (ColumnProxy)columns[i].getProxyObject();
			} else {	
				array[i] = getColumnProxy(columns[i].getObjectID());
			}
		}
		
		return array;
	}

	
	protected ColumnProxy getColumnProxy(String colID) {

		ColumnProxy pr = (ColumnProxy)this.getStorageDesign().getColumnProxySet().getProxy(colID);
		if (pr == null) {
			pr = (ColumnProxy)this.getStorageDesign().getColumnProxySet().getObjectGeneratedBy(colID);
		}
		return pr;
	}
	
	@Override
	public void changed(DesignObject obj, ObjectChangeEvent event) {
		
		// sync the name to the object unless the user set a proxy name
		// NOTE: do not change to dirty when updating from the object
		if (event.isType(ObjectChangeEvent.NAME_CHANGED)) {

			// A user-set proxy name is kept; only an unchanged name follows the object.
			if (!isNameChanged()) {
				setName(obj.getName());
			}

			// re-sort the set to keep name order
			if (this.isTopLevelObject()) {
				ElementSet set = this.getSet();
				if (set != null && set.canSort()) {
					set.sort(); 
				}
			} 

			// The change is passed on without marking the storage design dirty.
			fireChangeNoDirty(event);	
		} else if (event.isType(ObjectChangeEvent.OBJECT_ID_CHANED)) {
			// register object under new ID
			String old = this.getObjectID();
			String id = obj.getObjectID();
			// The ID is re-registered only when it really differs; it is unregistered under the
			// old ID before the set map and ID are updated, then registered under the new one.
			if (old != null && !old.equals(id)) {
				this.getStorageDesign().unregisterModelIDObject(this);
				if (this.proxySet != null) {
					proxySet.updateProxyID(old, id);
				}
				this.setObjectID(id);
				this.getStorageDesign().registerModelIDObject(this);
			}
		}
	}

	// do nothing here
	@Override
	public void showPropertyDialog() {
		// do nothing
	}

	
	public boolean isCommentChanged() {
		return commentChanged;
	}

	public void setCommentChanged(boolean commentChanged) {
		this.commentChanged = commentChanged;
	}

	public boolean isCommentInRDBMSChanged() {
		return commentInRDBMSChanged;
	}

	public void setCommentInRDBMSChanged(boolean commentInRDBMSChanged) {
		this.commentInRDBMSChanged = commentInRDBMSChanged;
	}

	public boolean isNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
	
	// use object for marked generate flag
	// if storage is open and loaded, use the storage flag
	@Override
	public boolean isMarkedGenerate() {
		// The proxy flag is used only when storage is open and this proxy is completely loaded,
		// otherwise the design object's flag is read, which loads the object on demand.
		if (getStorageDesign().isOpen() && this.isLoadedCompletely()) {
			return super.isMarkedGenerate();
		} else {
			return getObject().isMarkedGenerate();
		}
	}
	
	// set the storage flag, and also the object flag
	// unless the storage is loading or already loaded completely
	@Override
	public void setMarkedGenerate(boolean value) {
		super.setMarkedGenerate(value);
		
		// don't set while loading storage
		if ((!getStorageDesign().isOpen() && !getStorageDesign().isLoading()) ||
			(getStorageDesign().isOpen() && !getStorageDesign().isLoading() && !this.isLoadedCompletely())) {
			getObject().setMarkedGenerate(value);
		}
	}

	@Override
	public void setDropEnabled(boolean dropEnabled) {
		super.setDropEnabled(dropEnabled);
		
		// set the object flag which is also the proxy flag
		getObject().setDropEnabled(dropEnabled);
	}

	@Override
	public boolean isDropEnabled() {

		// use storage flag when open, else object flag
		if (getStorageDesign().isOpen()) {
			// With DROP_GENERATED_OBJECTS_ONLY set, dropping also requires the generate flag,
			// whichever source is in use.
			if (!Design.DROP_GENERATED_OBJECTS_ONLY) {
				return super.isDropEnabled();
			} else {
				return this.isMarkedGenerate() && super.isDropEnabled();
			}
		} else {
			if (!Design.DROP_GENERATED_OBJECTS_ONLY) {
				return getObject().isDropEnabled();
			} else {
				return this.isMarkedGenerate() && getObject().isDropEnabled();
			}
		}
	}

	// clear any circular references so object can be garbage collected
	@Override
	public void remove() {
	
		if (object != null) {
			object.removeObjectListener(this);
		}
		
		super.remove();
	}

	public RelationalObjectProxySet getProxySet() {
		return proxySet;
	}

	public void setProxySet(RelationalObjectProxySet proxySet) {
		this.proxySet = proxySet;
	}
	
	// optional for certain proxy objects
    public void reloadExistingData() {
    }

	// the directory segment name for the object used as a subdirectory
	// to store the proxy properties file
	@Override
	public String getDirectorySegmentName() {
    	// An empty segment name is looked up from the proxy set on demand and cached.
    	if ("".equals(directorySegmentName)) {
        	RelationalObjectProxySet set = getProxySet();
	        	if (set != null) {
			directorySegmentName = set.getSegmentName(this);
		}
        }
	return directorySegmentName;
	}
	
	@Override
	public String getSegmentedStorageName() throws IOException {
		RelationalObjectProxySet set = getProxySet();
		 // The segmented path is computed once and cached; while no proxy set or no segment name
		 // exists nothing is cached, so each call falls back to the storage object's path and
		 // checks again.
		 if (segmentedStorageName == null) {
			 if (set == null) {
				 return super.getSegmentedStorageName();
				}
				String sname = set.getSegmentName(this);
				if ("".equals(sname)) {
					return super.getSegmentedStorageName();
				}
				String sn = this.getStorageName();
				// With no storage name yet, nothing is cached and null is returned.
				if (sn != null && !"".equals(sn)) {
					File file = new File(sn);
					String fname = file.getName();
					// Example: a storage name of "a/b/T1.xml" with segment "seg" gives
					// "a/b/seg/T1.xml".
					segmentedStorageName = file.getParent() + "/" + sname + "/" + fname;
				}

		}
		
		return segmentedStorageName;
	}

	// the directory segment name for the object used as a subdirectory
	// to store the proxy properties file
	public void setDirectorySegmentName(String directorySegmentName, boolean clear) {
		// Only a non-empty name is registered with the proxy set, but any value, including null,
		// is stored on the proxy.
		if (directorySegmentName != null && !"".equals(directorySegmentName)) {
			RelationalObjectProxySet set = getProxySet();
			if (set != null) {
				set.addSegmentEntry(directorySegmentName, 
						this.getObjectID(), clear);
			}
		}
		this.directorySegmentName = directorySegmentName;
	}
	public void setDirectorySegmentName(String directorySegmentName) {
		setDirectorySegmentName(directorySegmentName, true);
	}
	
	@Override
	protected void sortObjectSet() {
		RelationalObjectProxySet objectSet = this.getProxySet();
		if (objectSet != null) {
			objectSet.sort(); 
		}	
	}
	
	@Override
	public ElementSet getSet() {
		return this.getProxySet();
	}
	
	// for proxy object get underlying model name quotes state
	@Override
	public boolean getNameHasQuotes() {
		DesignObject obj = this.getObject();
		if (obj != null) {
			return obj.getNameHasQuotes();
		}
		return super.getNameHasQuotes();
	}

	@Override
	public SchemaObject getSchemaObject() {
		DesignObject obj = this.getObject();
		if (obj != null && obj instanceof ContainerObject) {
			return ((ContainerObject)obj).getSchemaObject();
		}
		return super.getSchemaObject();
	}

	@Override
	public void updateSetMap(String oldID, String newID) {
		// Assumes the proxy set is already assigned.
		this.getProxySet().updateProxyID(oldID, newID);
	}
}
