/*
 * Base for model objects that carry a string ID, which names their stored XML file and lets other
 * objects refer to them. getStorageName derives the file path from the design's storage path, the
 * type name and the ID and caches it, and getRelativeStorageName cuts the design directory off
 * that path. translateObjectToID writes a referenced object as its ID, and translateIdToObject
 * resolves it back through the design. Beyond its fixed fields it keeps free-form properties in a
 * sorted map, plus flags that steer generation, merging, engineering and dropping. Subclasses
 * supply the type name and the ID prefix.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.metadata.ID_ObjectPropertyTranslator;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;
import oracle.dbtools.crest.util.GUID;
import oracle.dbtools.crest.util.propertymap.PropertyMap;

/**
 * A model object identified by an object ID, under which it is stored and referenced.
 */
public abstract class ModelIDObject extends ModelObject implements ID_ObjectPropertyTranslator, RepositoryObject, StorableObject,
		PropertyMap {

	/**
	 * Set by setObjectID or createGlobalID; getStorageName builds the file name from it.
	 */
	protected String id;

	protected boolean readOnly;

	/** The file extension of a stored object. */
	public static final String OBJECT_FILE_EXT = ".xml"; //$NON-NLS-1$

	// the listeners told of this object's changes
	// whether the object's own file has been read in full, or only its reference
	private boolean loadedCompletely = true;

	/**
	 * getListeners hands out this list itself, so callers change it in place.
	 */
	private final List listeners = new ArrayList();

	/**
	 * getChange returns this one instance, so calling setTimeNow on it marks this object as
	 * changed.
	 */
	private final ChangeTime change = new ChangeTime();

	// the ID of the object this one was generated from (engineering), if any
	private String generatorID;

	// the ID of the object in another design this one corresponds to
	private String remoteObjectID;

	// for an object that stands for one of another design (a remote object): that design, its
	// model, and the object's file relative to that design's directory
	private String remoteDesignID;

	private String remoteModelID;

	private String remoteObjectRelativeStorageName;

	private String repositoryOID;

	private String repositoryOVID;

	private String ownerDesignName;

	// who made the object and when (as text)
	private String createdBy;

	private String createdTime;

	// the set the object is kept in
	private ModelObjectSet objectSet;

	private boolean checkedOutByMe;

	// the description, the comment written to the database, and free notes
	private String comment = ""; //$NON-NLS-1$

	private String commentInRDBMS = ""; //$NON-NLS-1$

	private String notes = ""; //$NON-NLS-1$

	private boolean nameHasQuotes;

	private boolean markedGenerate = true;

	private boolean parsedForDependency;

	private boolean shouldBeMerge = true;

	// a fixed name is kept when names are derived again (e.g. from naming rules)
	private boolean nameFixed;

	// whether the object takes part in engineering between the logical and relational models
	private boolean shouldEngineer = true;

	// whether drop statements are made for the object
	private boolean dropEnabled = true;

	// the objects this one depends on, as found by parsing its text
	private List parsedDependOnList = new ArrayList();

	// the subdirectory the object is stored in; "" until looked up
	protected String directorySegmentName = ""; //$NON-NLS-1$

	// the storage path with the segment directory; null until computed
	protected String segmentedStorageName;

	// the path of the file the object is stored in; null until computed
	protected String storageName;

	public String getObjectID() {
		return id;
	}

	public void setObjectID(String id) {
		// Leaves a cached storageName as it is, so the ID should be set before the path is first
		// asked for.
		this.id = id;
	}

	/**
	 * Gives the object a new globally unique ID.
	 */
	public void createGlobalID() {
		// Makes a new GUID on each call and sets it through setObjectID, with the same effect on a
		// cached path.
		setObjectID(new GUID().toString());
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isWriteable() {
		// Always the negation of isReadOnly, so overriding isReadOnly changes both.
		return !isReadOnly();
	}

	public List getListeners() {
		return listeners;
	}

	public ChangeTime getChange() {
		return change;
	}

	public String getGeneratorID() {
		return generatorID;
	}

	public void setGeneratorID(String generatorID) {
		this.generatorID = generatorID;
	}

	public String getRemoteObjectID() {
		return remoteObjectID;
	}

	public void setRemoteObjectID(String remoteObjectID) {
		this.remoteObjectID = remoteObjectID;
	}

	public String getRemoteDesignID() {
		return remoteDesignID;
	}

	public void setRemoteDesignID(String remoteDesignID) {
		this.remoteDesignID = remoteDesignID;
	}

	public String getRemoteModelID() {
		return remoteModelID;
	}

	public void setRemoteModelID(String remoteModelID) {
		this.remoteModelID = remoteModelID;
	}

	/**
	 * Relative to the other design's directory, unlike getRelativeStorageName, which is relative
	 * to this design's.
	 */
	public String getRemoteObjectRelativeStorageName() {
		return remoteObjectRelativeStorageName;
	}

	public void setRemoteObjectRelativeStorageName(String remoteObjectRelativeStorageName) {
		this.remoteObjectRelativeStorageName = remoteObjectRelativeStorageName;
	}

	/** Whether the object stands for an object of another design. */
	public boolean isRemoteObject() {
		// An empty design ID counts as local, just like null.
		return remoteDesignID != null && !remoteDesignID.isEmpty();
	}

	/** The path of the object's file relative to the design's directory. */
	public String getRelativeStorageName() throws IOException {
		// With base /d/model and name /d/model/Table/X.xml the result is Table/X.xml; a name
		// outside the base, or null, comes back unchanged.
		String name = getStorageName();
		// Canonicalized like the name in getStorageName, so relative parts or links do not spoil
		// the prefix test.
		String base = new File(getDesign().getStoragePath()).getCanonicalPath();
		// The added separator keeps /d/model2/... from matching the base /d/model.
		if (name != null && name.startsWith(base + File.separator)) {
			return name.substring(base.length() + 1);
		}
		return name;
	}

	public String getRepositoryOID() {
		return repositoryOID;
	}

	public void setRepositoryOID(String repositoryOID) {
		this.repositoryOID = repositoryOID;
	}

	public String getRepositoryOVID() {
		return repositoryOVID;
	}

	public void setRepositoryOVID(String repositoryOVID) {
		this.repositoryOVID = repositoryOVID;
	}

	/**
	 * Starts as "" rather than null, as do commentInRDBMS and notes; the setters still accept
	 * null.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public void setCommentInRDBMS(String commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isCheckedOutByMe() {
		return checkedOutByMe;
	}

	public void setCheckedOutByMe(boolean checkedOutByMe) {
		this.checkedOutByMe = checkedOutByMe;
	}

	/**
	 * Whether the object is kept in the repository as a unit of its own (a PAC element); true
	 * unless the object belongs to another one, like a column to its table.
	 */
	public boolean isPAC_Element() {
		return true;
	}

	/** The object this one is kept with in the repository; none for a PAC element. */
	public RepositoryObject getPAC_Element() {
		return null;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Kept as text, in whatever form the setter was given.
	 */
	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Only a reference: setObjectSet does not add the object to the set.
	 */
	public ModelObjectSet getObjectSet() {
		return objectSet;
	}

	public void setObjectSet(ModelObjectSet objectSet) {
		this.objectSet = objectSet;
	}

	/** The type name the object was stored under in older versions; the current one by default. */
	public String getOldObjectTypeName() {
		return getObjectTypeName();
	}

	/**
	 * Whether the object is the design's own, not one taken over from another design (whose name
	 * is then the owner design name).
	 */
	public boolean belongsToDesign() {
		// True when there is no owner name or no design; otherwise the two names must match
		// exactly, case included.
		return ownerDesignName == null || getDesign() == null || ownerDesignName.equals(getDesign().getName());
	}

	public String getOwnerDesignName() {
		return ownerDesignName;
	}

	public void setOwnerDesignName(String ownerDesignName) {
		this.ownerDesignName = ownerDesignName;
	}

	/** The full name of the object; the plain name unless a subclass qualifies it. */
	public String getLongName() {
		return getName();
	}

	public boolean getShouldEngineer() {
		return shouldEngineer;
	}

	public void setShouldEngineer(boolean shouldEngineer) {
		this.shouldEngineer = shouldEngineer;
	}

	public boolean isDropEnabled() {
		return dropEnabled;
	}

	public void setDropEnabled(boolean dropEnabled) {
		this.dropEnabled = dropEnabled;
	}

	/**
	 * The name as written in DDL: between double quotes when quoting is asked for or the validator
	 * does not accept the name as it is.
	 */
	public String getFormatedName(NameValidator validator, boolean quoted) {
		String name = getName();
		// Quoting comes from the quoted flag or a rejected name: an accepted EMP with quoted false
		// stays EMP, and quoted true gives "EMP" in double quotes.
		if (quoted || !validator.isValidName(name)) {
			return "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return name;
	}

	/** Opens the object's property editor; a model object has none by default. */
	public void showPropertyDialog() {
	}

	public boolean isNameFixed() {
		return nameFixed;
	}

	public void setNameFixed(boolean nameFixed) {
		this.nameFixed = nameFixed;
	}

	public boolean getNameHasQuotes() {
		return nameHasQuotes;
	}

	public void setNameHasQuotes(boolean nameHasQuotes) {
		this.nameHasQuotes = nameHasQuotes;
	}

	/** Whether the object is generated (e.g. in DDL); true unless unmarked. */
	public boolean isMarkedGenerate() {
		return markedGenerate;
	}

	public void setMarkedGenerate(boolean markedGenerate) {
		this.markedGenerate = markedGenerate;
	}

	public boolean isParsedForDependency() {
		return parsedForDependency;
	}

	public void setParsedForDependency(boolean parsedForDependency) {
		this.parsedForDependency = parsedForDependency;
	}

	/**
	 * Returns the live list; setParsedDependOnList stores the caller's list itself, not a copy.
	 */
	public List getParsedDependOnList() {
		return parsedDependOnList;
	}

	public void setParsedDependOnList(List parsedDependOnList) {
		this.parsedDependOnList = parsedDependOnList;
	}

	/** Whether a merge of models takes this object over; true unless deselected. */
	public boolean shouldBeMerge() {
		return shouldBeMerge;
	}

	public void setShouldMerge(boolean shouldBeMerge) {
		this.shouldBeMerge = shouldBeMerge;
	}

	/**
	 * The path of the file the object is stored in: the design's storage path, the type name and
	 * the object ID, e.g. "storage/Table/ID.xml".
	 */
	public String getStorageName() throws IOException {
		// Computed once: design path /d/model, type Table and ID X give /d/model/Table/X.xml,
		// which is kept until storageName is cleared, even if the ID changes.
		if (storageName == null) {
			// File accepts "/" on every platform, and getCanonicalPath turns it into the native
			// separator.
			storageName = new File(getStoragePath(), getObjectTypeName() + "/" + getObjectID() + OBJECT_FILE_EXT) //$NON-NLS-1$
					.getCanonicalPath();
		}
		return storageName;
	}

	/** The directory the object's files are stored under; the design's directory by default. */
	public String getStoragePath() throws IOException {
		return getDesign().getStoragePath();
	}

	/** The subdirectory the object is stored in; none by default. */
	public String getDirectorySegmentName() {
		// An empty string, not null, until a segment is set.
		return directorySegmentName;
	}

	/** Sets the subdirectory; clear tells to drop an earlier entry of the object first. */
	public void setDirectorySegmentName(String directorySegmentName, boolean clear) {
		this.directorySegmentName = directorySegmentName;
		// Drops the cached segmented path so it is computed again with the new segment.
		segmentedStorageName = null;
	}

	public void setDirectorySegmentName(String directorySegmentName) {
		// Same as passing clear as false.
		setDirectorySegmentName(directorySegmentName, false);
	}

	/** The storage path including the segment directory; the plain storage path by default. */
	public String getSegmentedStorageName() throws IOException {
		return getStorageName();
	}

	/** A model preference, e.g. the ID prefix of an object kind. */
	protected String getPreference(String key) {
		// All objects share the default preferences instance, so a prefix set there applies to
		// every object.
		return MDPreferences.getDefaultInstance().get(key);
	}

	/**
	 * The type name under which objects of this kind are stored.
	 */
	public abstract String getObjectTypeName();

	/**
	 * The prefix of the IDs of objects of this kind.
	 */
	public abstract String getIDPrefix();

	/**
	 * Removes the object from its owners; an object that nothing owns has nothing to do, the
	 * kinds that are held in sets or containers override it.
	 */
	public void remove() {
	}

	/**
	 * A property that refers to another object of the design by its ID (a column's logical type or
	 * domain, a view's schema) is that object; subclasses resolve the others they have.
	 */
	public Object translateIdToObject(String propertyName, String id) {
		// Null outside a design or for a null ID; the property name plays no part here, and the
		// design's getDesignObject does the lookup.
		return getDesign() == null || id == null ? null : getDesign().getDesignObject(id);
	}

	/**
	 * A referenced model object is written as its object ID, anything else as its text.
	 */
	public String translateObjectToID(String propertyName, Object object) {
		// Null stays null; a model object becomes its ID, so translateIdToObject can resolve it
		// back; anything else becomes its toString, so Boolean.TRUE gives "true".
		if (object == null) {
			return null;
		}
		if (object instanceof ModelIDObject) {
			return ((ModelIDObject) object).getObjectID();
		}
		return object.toString();
	}

	private boolean checkedOut;

	private String checkedOutBy;

	public boolean allowName(String name, boolean flag) {
		return false;
	}

	/** Gives the object the free-form (dynamic) properties of this one. */
	public void copyDynamicProperties(DesignObject designObject) {
		((ModelIDObject) designObject).dynamicProperties.putAll(dynamicProperties);
	}

	// the free-form properties, those the model has no field for
	private final Map<String, String> dynamicProperties = new TreeMap<String, String>();

	/**
	 * Null when the property is unset.
	 */
	public String getProperty(String name) {
		return dynamicProperties.get(name);
	}

	/**
	 * The TreeMap keeps names sorted and throws NullPointerException for a null name; a value may
	 * be null.
	 */
	public void setProperty(String name, String value) {
		dynamicProperties.put(name, value);
	}

	/**
	 * Clears only the free-form properties; fixed fields keep their values.
	 */
	public void clearProperties() {
		dynamicProperties.clear();
	}

	public void changed(DesignObject designObject, ObjectChangeEvent objectChangeEvent) {
	}

	/**
	 * Defaults to true; only a caller marks an object as a bare reference.
	 */
	public boolean isLoadedCompletely() {
		return loadedCompletely;
	}

	/**
	 * The Oracle import sets this true once a table's columns and primary key are read.
	 */
	public void setLoadedCompletely(boolean loadedCompletely) {
		this.loadedCompletely = loadedCompletely;
	}

	/** The database type the object is made for: that of the selected site. */
	public RDBMSType getSelectedRDBMSType() {
		RDBMSSite site = getSelectedRDBMSSite();
		// Null when no site is selected.
		return site == null ? null : site.getType();
	}

	public List getSearchableSets() {
		return null;
	}

	/**
	 * The database site the object is made for: that of its relational model, else of the
	 * design's relational model; null outside a design.
	 */
	public RDBMSSite getSelectedRDBMSSite() {
		// A design object in a relational model takes that model's site; other objects fall back
		// to the design's relational model.
		if (this instanceof DesignObject && ((DesignObject) this).getDesignPart() instanceof RelationalDesign) {
			return ((DesignObject) this).getDesignPart().getSelectedRDBMSSite();
		}
		// Null outside a design, rather than an exception.
		return getDesign() == null ? null : getDesign().getRelationalDesign().getSelectedRDBMSSite();
	}

	public void copyAllRemoteObjectIDsAndPath(FKIndexAssociation fkIndexAssociation) {
	}

	public void setCheckedOut(boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	protected Object createDesignPartSubView(String name) {
		return null;
	}

	/** The name as the physical model writes it in DDL. */
	public String getFormatedName(StorageDesign storageDesign) {
		// The physical model decides the form here, unlike the overload that quotes according to
		// the validator.
		return storageDesign.getFormatedName(this);
	}
}
