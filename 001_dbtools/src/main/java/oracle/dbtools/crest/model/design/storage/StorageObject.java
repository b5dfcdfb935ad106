/*
 * Base behaviour for objects in a physical storage design. It builds display and DDL names,
 * optionally prefixing the owner or schema name. It decides read-only state from placeholder flags
 * and repository checkout, and fires change events that mark the object, its repository element
 * and the storage design dirty. It removes objects from their object set and keeps the design's ID
 * registry in step when IDs change. During loading it maps saved IDs back to live objects through
 * the design's correspondence map, and it builds the file paths the object is persisted under.
 */
package oracle.dbtools.crest.model.design.storage;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;
import oracle.dbtools.crest.util.SubstitutionPattern;

public abstract class StorageObject extends ModelIDObject implements RDBMSObject {
	/**
	 * These event objects belong to each instance and are reused on every fire; fireChange and
	 * fireChangeNoDirty set the affected object only while they dispatch.
	 */
	public final ObjectChangeEvent GENERATED_IN_RDBMS_CHANGED = new ObjectChangeEvent("generated in RDBMS");
	public final ObjectChangeEvent DATAFIELD_CHANGED = new ObjectChangeEvent("Some data field changed");

	/**
	 * The same shared array is returned by getRelativePath unless a subclass overrides it.
	 */
	public static final String[] RELATIVE_PATH_DUMMY = { "proxy_or_site_elm", "object_type_elm" };

	private StorageDesign storageDesign = null;
	private boolean generatedInRDBMS = false;
	/**
	 * Defaults to true, but isMarkedGenerate also requires that the object is not a null instance.
	 */
	private boolean markedGenerate = true;
	private boolean isNullInstance = false;
	/**
	 * Lets a null-instance placeholder be edited; isReadOnly treats a null instance as read-only
	 * only when this flag is false.
	 */
	private boolean storableNullInstance = false;
	private boolean rawObject = false;
	public static String OBJECT_FILE_EXT= ".xml"; 
	/**
	 * With owner "HR" and object "EMP" this gives "HR.EMP". A schema object's name replaces the
	 * owner name only when the owner was not renamed. An empty prefix gives ".EMP", which the
	 * leading-dot strip turns into "EMP". Objects without an owner, or whose owner is a null
	 * instance, get the plain name.
	 */
	public String getFullyQualifiedName() {
		if (this instanceof OwnedObject) {
			Owner owner = ((OwnedObject)this).getOwner();
			String name = "";
			if (!owner.isNullInstance()) {
				if (owner.isNameChanged()) {
					name = new StringBuffer(owner.getName()).append('.').append(this.getName()).toString();
				} else if (owner.getSchemaObject()!= null){
					name = new StringBuffer(owner.getSchemaObject().getName()).append('.').append(this.getName()).toString();
				} else {
					name = new StringBuffer(owner.getName()).append('.').append(this.getName()).toString();
				}
				if (name.indexOf('.') == 0 && name.length() > 0) {
					name = name.substring(1);
				}
				return name;
			}
		}
		return getName();
	}

	public String getLongName() {
		return getFullyQualifiedName();
	}

	/**
	 * Requires a storage design, because the schema prefix depends on that design's include-schema
	 * setting.
	 */
	public String getLongNameDDL() {
		if (getStorageDesign().isIncludeSchemaInDDL()) {
			return getLongName();
		} else {
			return getName();
		}
	}

	public void setStorageDesign(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}
	/**
	 * Checks run in order and the first to apply wins. A null instance that is not storable is
	 * read-only. Otherwise, for an object that is not its own PAC element, the PAC element's
	 * checkout decides. This applies once it has a repository OID, the design was loaded from the
	 * database and loading has finished. The object's own checkout decides under the same
	 * conditions. Failing both, the stored flag decides.
	 */
	public boolean isReadOnly() {
		if (isNullInstance() && !isStorableNullInstance()) {
			return true;
		}
		if (!isPAC_Element()) {
			RepositoryObject pac = getPAC_Element();
			if (pac.getRepositoryOID() != null && getDesign().isLoadFromDB() && !getStorageDesign().isLoading()) {
				return (!pac.isCheckedOutByMe());
			}
		}
		if (getRepositoryOID() != null && getDesign().isLoadFromDB() && !getStorageDesign().isLoading()) {
			return (!isCheckedOutByMe());
		}
		return readOnly;
	}

	public boolean isPhysicalObjectProxy() {
		return false;
	}

	public boolean isNullInstance() {
		return isNullInstance;
	}

	public void setIsNullInstance(boolean value) {
		isNullInstance = value;
	}

	public void addObjectListener(StorageObjectListener listener) {
		getListeners().add(listener);
	}

	public void removeObjectListener(StorageObjectListener listener) {
		getListeners().remove(listener);
	}

	// ObjectListener enables other objects to listen to dm model change
	// events
	protected void fireDataFieldChange() {
		fireChange(DATAFIELD_CHANGED);
	}

	/**
	 * Marks the object dirty and timestamps the change before any listener runs. Listeners are
	 * copied to an array first, so a listener can add or remove listeners without disturbing the
	 * loop. The event's previous affected object is restored at the end, because the event
	 * instance is reused.
	 */
	protected void fireChange(ObjectChangeEvent event) {
		Object saveAffected = event.getAffected();
		event.setAffected(this);
		setDirty(true);
		getChange().setTimeNow();
		// fill array to avoid sync issues
		Object[] array = getListeners().toArray();
		for (int i = 0; i < array.length; i++) {
			StorageObjectListener listener = (StorageObjectListener)array[i];
			listener.changed(this, event);
		}

		fireUpdate();
		event.setAffected(saveAffected);
	}

	/**
	 * Same dispatch as fireChange, but the dirty flag and change time are left untouched.
	 */
	protected void fireChangeNoDirty(ObjectChangeEvent event) {
		Object saveAffected = event.getAffected();
		event.setAffected(this);

		// fill array to avoid sync issues
		Object[] array = getListeners().toArray();
		for (int i = 0; i < array.length; i++) {
			StorageObjectListener listener = (StorageObjectListener) array[i];
			listener.changed(this, event);
		}

		fireUpdate();
		event.setAffected(saveAffected);
	}

	@Override
	public void setDirty(boolean dirty) {
		// The PAC element follows both true and false. The storage design is only ever set dirty
		// here, so cleaning one object does not mark the whole design clean.
		super.setDirty(dirty);
		RepositoryObject pac = getPAC_Element();
		if (pac != null) {
			pac.setDirty(dirty);
		}
		if (dirty && storageDesign != null) {
			storageDesign.setDirty(dirty);
		}
	}
	/**
	 * Hook run after listeners in both fire methods; empty here.
	 */
	protected void fireUpdate() {
	}

	public boolean isGeneratedInRDBMS() {
		return generatedInRDBMS;
	}

	public void setGeneratedInRDBMS(boolean value) {
		this.generatedInRDBMS = value;
		// Because this goes through fireChange, toggling the flag also makes the object and its
		// design dirty.
		fireChange(GENERATED_IN_RDBMS_CHANGED);
	}

	public boolean isMarkedGenerate() {
		return markedGenerate && !isNullInstance();
	}

	public void setMarkedGenerate(boolean value) {
		this.markedGenerate = value;
	}

	public boolean belongsTo(StorageDesign storageDesign) {
		if (getStorageDesign() == null) {
			return false;
		}

		// False when the object has no storage design; otherwise it must be that design and also
		// pass belongsToDesign.
		return getStorageDesign().equals(storageDesign) && belongsToDesign();
	}

	public RDBMSSite getRDBMSSite() {
		return getStorageDesign().getRDBMSSite();
	}

	public RDBMSType getRDBMSType() {
		return getStorageDesign().getRDBMSType();
	}

	public String[] getRelativePath() {
		return RELATIVE_PATH_DUMMY;
	}

    public boolean isSiteStorageObject() {
        return true;
    }

    public final boolean isDesignStorageObject() {
        return !isSiteStorageObject();
    }
	
    public boolean isOwnedObject() {
    	return (this instanceof OwnedObject);
    }
	public OwnedObject asOwnedObject() {
		return (OwnedObject)this;
	}

    public void clearChildren() {
    }

	/**
	 * Null instances are never removed. Without force this is just remove(), which only acts when
	 * the object is writeable. With force the object is taken out of its set whatever its write
	 * state. The trailing remove() then repeats the removal only when the object is writeable.
	 */
	public void remove(boolean force) {
		if (!isNullInstance) {
			if (force == false) {
				remove();
			} else {
				if (getStorageDesign() != null) {
					// The set is looked up first as the object's own set, then by current type
					// name, then by old type name. A renamed type is therefore still found.
					StorageObjectSet set = (StorageObjectSet)getObjectSet();
					if (set == null) {
						set = getStorageDesign().getStorageObjectSetForType(getObjectTypeName());
						if (set == null) {
							set = getStorageDesign().getStorageObjectSetForType(getOldObjectTypeName());
						}
					}
					if (set != null) {
						StorageDesign sd = getStorageDesign();
                        // Children are cleared before the set removal, and here only when a set
                        // was found.
                        clearChildren();
                        set.remove(this);
                        sd.setDirty(true);
					}
					RepositoryObject pac = getPAC_Element();
					if (pac != null) {
						pac.setDirty(true);
					}
					
					remove();
				}
			}
		}
	}

	/**
	 * Unlike the forced path, clearChildren runs even when no set is found.
	 */
	public void remove() {
		if (isWriteable()) {
			if (getStorageDesign() != null) {
				StorageObjectSet set = (StorageObjectSet)getObjectSet();
				if (set == null) {
					set = getStorageDesign().getStorageObjectSetForType(getObjectTypeName());
					if (set == null) {
						set = getStorageDesign().getStorageObjectSetForType(getOldObjectTypeName());
					}
				}
	            clearChildren();
	            if (set != null) {
					StorageDesign sd = getStorageDesign();
					set.remove(this);
					sd.setDirty(true);
				}
				RepositoryObject pac = getPAC_Element();
				if (pac != null) {
					pac.setDirty(true);
				}
			}
		}
	}

	public void setObjectID(String id) {
        if (storageDesign != null) {
     	// The object is unregistered under its old ID and re-registered under the new one, so the
     	// design's registry stays keyed by the current ID.
     	getStorageDesign().unregisterModelIDObject(this);
        String oldID = this.id;
        this.id = id;
        // Set maps are rekeyed only when both IDs are non-empty; assigning a first ID skips it.
        if (oldID != null && !oldID.isEmpty() && id != null && !id.isEmpty()) {
        	updateSetMap(oldID, id);
        }
        getStorageDesign().registerModelIDObject(this);
        } else {
        	// Without a storage design there is no registry, so the ID is just assigned.
        	this.id = id;
        }
	}

	public void setLongName(String value) {
	}

	public abstract void showPropertyDialog();

	public boolean canDeleteInGUI() {
		return true;
	}
	
	public boolean hasPropertyDialog() {
		return true;
	}
	
	public static final String NAME_SUBSTITUTION_TYPE = "Unsupported Type";

	public String getNameSubstitutionType() {
		return NAME_SUBSTITUTION_TYPE;
	}

	public boolean allowName(String name, boolean isLongName) {
        if (getStorageDesign() != null) {
        	// While the design is loading every name is accepted, so saved names bypass
        	// validation.
        	if (getStorageDesign().isLoading()) {
        		return true;
        	}
        }
        return super.allowName(name, isLongName);
    }
		
	/**
	 * Returns true when the name is unchanged and false when it is null or fixed. Any real change
	 * flags the design's object list as changed.
	 */
	public boolean setName(String name) {
		if (name != null && !isNameFixed()) {
			if (this.name.equals(name)) {
				return true;
			} else {
				if (getStorageDesign() != null) {
					getStorageDesign().setObjectListChanged(true);
				}
				if (isTopLevelObject()) {
					// an empty name is set directly while loading or importing
					if ("".equals(this.name) && getStorageDesign() !=null && ( getStorageDesign().isLoading() || getStorageDesign().isImporting())) {
						this.name = name;
						return true;
					} 
					boolean result =  super.setName(name);
					if (result && getStorageDesign() != null) {
						if (!getStorageDesign().isLoading()) {
							// The set is re-sorted by name only outside loading, so loading does
							// not re-sort on each insertion.
							sortObjectSet();
						}
					}
					return result;
				} else {
					// Objects that are not top level take the name directly, with no validation or
					// sorting.
					this.name = name;
					return true;
				}
			}
		}
		return false;
	}
	
	protected void sortObjectSet() {
		StorageObjectSet set = (StorageObjectSet) getObjectSet();
		if (set != null) {
			set.sort();
		}
	}

	public String getName() {
		String name = super.getName();
		name = applyNameSubstitution(name);
		return name;
	}

	protected String applyNameSubstitution(String myname) {
		String name;
		// Substitution is considered only when the design enables it and this type overrides the
		// default "Unsupported Type". The storage design must also have this type selected.
		if (getDesign().isApplyNameSubstitution() && !getNameSubstitutionType().equals(NAME_SUBSTITUTION_TYPE)
				&& getStorageDesign().isNameSubstitutionTypeSelected(getNameSubstitutionType())) {
			SubstitutionPattern substPattern = getsSubstitutionPatterns(myname);
			if (substPattern != null) {
				name = myname;
				if (name == null) {
					return "";
				}
				name = replaceWord(name, substPattern);
				if (name.indexOf('.') == 0 ) {
					name = name.substring(1);
				}
				return name;
			}
		}
		return myname;
	}

	private SubstitutionPattern getsSubstitutionPatterns(String name) {
		return null;
	}

	/**
	 * Containment test that upper-cases both strings when the pattern is not case sensitive.
	 */
	private boolean hasString(String name, SubstitutionPattern substPattern) {
		String sourceString = substPattern.getSourceString();
		if (!substPattern.isCaseSensitive()) {
			sourceString = sourceString.toUpperCase();
			name = name.toUpperCase();
		}
		return name.indexOf(sourceString) > -1;
	}

	/**
	 * Replaces only the first match. For "EMP_TAB" with case-insensitive source "tab" and
	 * replacement "T", the index is 4, giving "EMP_" + "T" + "" = "EMP_T". The text before and
	 * after keeps its original case.
	 */
	private String replaceWord(String name, SubstitutionPattern substPattern) {
		String sourceString = substPattern.getSourceString();
		String partBefore;
		String partAfter;
		int index = -1;
		if (!substPattern.isCaseSensitive()) {
			String mysourceString = sourceString.toUpperCase();
			String myname = name.toUpperCase();

			index = myname.indexOf(mysourceString);

		} else {
			index = name.indexOf(sourceString);
		}
		if (index > -1) {
			partBefore = name.substring(0, index);
			partAfter = name.substring(index + substPattern.getSourceString().length());
			name = partBefore + substPattern.getReplacementString() + partAfter;
		}
		return name;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void copy(StorageDesign stDesign) {
	}

	public boolean isRawObject() {
		return rawObject;
	}

	public void setRawObject(boolean rawObject) {
		this.rawObject = rawObject;
	}
	
	public boolean isTopLevelObject() {
		return true;
	}
	
	public void clearNoneMergableStructure() {
	}
	
	public void clearMergableStructure(Map reverseMap) {
	}
	
	public String getIDPrefix() {
		return null;
	}
	
	public String getObjectTypeName() {
		return null;
	}
	
	/**
	 * Case-sensitive substring tests where the first match wins, so a name containing both "Index"
	 * and "PKProxy" gets "Index.". Null, empty or unmatched names give "".
	 */
	private String getTypePrefix(String className) {
		String res = "";
		if (className == null || className.isEmpty()) {
			return res;
		}
		if (className.indexOf("Column") > -1) {
			return "Column.";
		}
		if (className.indexOf("Index") > -1) {
			return "Index.";
		}
		if (className.indexOf("PKProxy") > -1) {
			return "IndexPK.";
		}
		if (className.indexOf("Unique") > -1) {
			return "IndexUK.";
		}
		return res;
	}
	
	/**
	 * Returns null for a null ID. Resolution steps run in order, and each later step runs only
	 * while nothing has been found.
	 */
	public Object translateIdToObject(String propertyName, String id) {
		if (id == null) {
			return null;
		}
		Object result = storageDesign.getStorageObject(id);
		// For these two properties a correspondence-map entry of the matching type overrides any
		// direct ID hit.
		if ("schemaObject".equals(propertyName)) {
			Map map = storageDesign.getCorrespondenceMap();
			Object obj;
			if (map != null) {
				obj = map.get(id);
				if (obj instanceof SchemaObject) {
					result = obj;
				}
			}
		} else if ("implementedDomain".equals(propertyName)) {
			Map map = storageDesign.getCorrespondenceMap();
			Object obj;
			if (map != null) {
				obj = map.get(id);
				if (obj instanceof Domain) {
					result = obj;
				}
			}
		} else if (result == null) {
			String newID = null;
			Map map = storageDesign.getCorrespondenceMap();
			if (map != null) {
				ModelIDObject obj = (ModelIDObject) map.get(id);
				if (obj != null) {
					newID = obj.getObjectID();
					result = storageDesign.getStorageObject(newID);
				}
			}
		}
		if (result == null) {
			// Retries with a type prefix taken from the property name, e.g. "Column." + id.
			String pref = getTypePrefix(propertyName);
			if (!pref.isEmpty()) {
				result = storageDesign.getStorageObject(pref + id);
			}
		}
		
		if (result == null) {
			if ("tableSpace".equalsIgnoreCase(propertyName)) {
				// For tablespaces the value is treated as a name, and a missing tablespace is
				// created.
				result = storageDesign.getOrCreateTablespaceByName(id);
			} 
		}
		if (result != null) {
			return result;
		}
		// Only these two properties fall back to the inherited resolution when all else fails.
		if ("schemaObject".equals(propertyName) || "implementedDomain".equals(propertyName)) {
			result = super.translateIdToObject(propertyName, id);
		}
 
		return result;
	}
	
	/**
	 * Return the names of saved physical object file as a String.
	 * @return the names of saved physical object file as a String.
	 */
	public String getStorageName() {
		// Storage path "/m", type "Table" and ID "ABC" give the canonical path "/m/Table/ABC.xml";
		// an IOException yields null.
		try {
			return new File(getStorageDesign().getStoragePath(), 
					getObjectTypeName() + "/" + getObjectID() + OBJECT_FILE_EXT).getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	protected SchemaObject schemaObject;
	
	public SchemaObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(SchemaObject schemaObject) {
		this.schemaObject = schemaObject;
	}
	
	private boolean nameChanged = false;

	public boolean isNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
	
	public String getDirectorySegmentName() {
		// Fetched lazily from the set only while the cached value is "", and then cached.
		if ("".equals(directorySegmentName)) {
			StorageObjectSet set = (StorageObjectSet) getObjectSet();
			if (set != null) {
				directorySegmentName = set.getSegmentName(this);
			}
		}
		return directorySegmentName;
	}
	
	public String getSegmentedStorageName() throws IOException {
		StorageObjectSet set = (StorageObjectSet) getObjectSet();
		// Once computed the path is cached. Storage name "/m/Table/ABC.xml" with segment "S1"
		// becomes "/m/Table/S1/ABC.xml". With no set or an empty segment the inherited name is
		// returned without caching.
		if (segmentedStorageName == null) {
			if (set == null) {
				return super.getSegmentedStorageName();
			}
			String sname = set.getSegmentName(this);
			if ("".equals(sname)) {
				return super.getSegmentedStorageName();
			}
			String sn = getStorageName();
			if (sn != null && !"".equals(sn)) {
				File file = new File(sn);
				String fname = file.getName();
				segmentedStorageName = file.getParent() + "/" + sname + "/" + fname;
			}
		}
		return segmentedStorageName;
	}

	public void setDirectorySegmentName(String directorySegmentName) {
		setDirectorySegmentName(directorySegmentName, true);
	}

	public void setDirectorySegmentName(String directorySegmentName, boolean clear) {
		// Only a non-empty name is recorded in the set's segment entries, but the field is
		// assigned in every case, even with null or "".
		if (directorySegmentName != null && !"".equals(directorySegmentName)) {
			StorageObjectSet set = (StorageObjectSet) getObjectSet();
			if (set != null) {
				set.addSegmentEntry(directorySegmentName, getObjectID(), clear);
			}
		} 
		this.directorySegmentName = directorySegmentName;
	}

	public boolean isStorableNullInstance() {
		return storableNullInstance;
	}

	public void setStorableNullInstance(boolean storableNullInstance) {
		this.storableNullInstance = storableNullInstance;
	}
	 /**
	  * Null, empty values and values seen without a correspondence map are returned unchanged.
	  */
	 public String replaceIDsInValue(String value) {
		 if (value == null || "".equals(value)) {
			 return value;
		 }
		 String res = "";
		 String newID;
		 Map map = getStorageDesign().getCorrespondenceMap();
		 if (map != null) {
			String separator = null;
			// The separator is the first of comma, pipe or space found past position 0, tested in
			// that order. A value such as "A,B|C" therefore splits only on commas.
			if (value.indexOf(',') > 0) {
				separator = ",";
			} else if (value.indexOf('|') > 0) {
				separator = "|";
			} else if (value.trim().indexOf(' ') > 0) {
				value = value.trim();
				separator = " ";
			}
			if (separator != null) {
				// StringTokenizer drops empty tokens, so "A,,B" comes back as "A,B". With A mapped
				// to X, "A,B" becomes "X,B". A token is looked up trimmed but kept as written when
				// it has no mapping.
				StringTokenizer st = new StringTokenizer(value, separator);
				boolean first = true;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					String id = token.trim();
					ModelIDObject obj = (ModelIDObject) map.get(id);
					if (obj != null) {
						if (obj.getObjectID() != id) {
							token = obj.getObjectID();
						} 
					} 
					if (first) {
						res = token;
						first = false;
					} else {
						res = res + separator + token;
					}
					
				}
				return res;
			} else {
				// A value with no separator is looked up whole and replaced by the mapped object's
				// current ID when found.
				ModelIDObject obj = (ModelIDObject) map.get(value);
				if (obj != null) {
					newID = obj.getObjectID();
					return newID;
				}	
			}
		 }
		 return value;
	 } 

	public ElementSet getSet() {
		return getObjectSet();
	}

	public String getModelID() {
		// The model ID reported for a storage object is its storage design's ID.
		return getStorageDesign().getObjectID();
	}
	
	public DesignObject getGenerator() {
		return null;
	}
	
	public StorageObject getStObGenerator() {
		// Resolves the generator ID against this object's storage design.
		return getStorageDesign().getStorageObject(getGeneratorID());
	}
	
	/**
	 * Hook called by setObjectID when a non-empty ID changes; empty here.
	 */
	public void updateSetMap(String oldID, String newID) {
	}
}
