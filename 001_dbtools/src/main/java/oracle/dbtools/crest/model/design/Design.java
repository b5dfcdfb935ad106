/*
 * Acts as the root of a model. It owns the relational models, the logical model, the data type
 * model and the domain set, creating each on first request and binding it to itself. It also keeps
 * a map of every registered object by ID, so that references stored as IDs can be resolved with
 * getDesignObject; objects enter that map through addNewObject or addDesignObject and leave
 * through removeDesignObject. Besides this it carries file and path settings, the persistence the
 * model was loaded with, flags for the current operation (loading, closing, cleaning) and helpers
 * that delete files.
 */
package oracle.dbtools.crest.model.design;

import java.util.Map;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.crest.model.SensitiveTypeSet;
import oracle.dbtools.crest.model.TSDPSubPolicySet;
import oracle.dbtools.crest.util.GUID;

/**
 * A design: the root that owns the model's objects and their sets.
 */
public class Design {

	/** Persistence where the whole model is kept in one file (no file per object). */
	public static final int PERS_MODEL_IN_ONE_FILE = 1;

	/** Persistence with one file per object. */
	public static final int PERS_MODEL_FILE_PER_OBJECT = 0;

	/** Drop statements are made only for objects marked to be generated. */
	public static boolean DROP_GENERATED_OBJECTS_ONLY = false;

	/** Removing an object also drops the objects that depend on it (e.g. the FKs on a key). */
	public static boolean USE_DROP_DEPENDENCY = true;

	private String name;

	private String objectID;

	// the design file, and the directory its objects are stored under
	private String fileName;

	private String storagePath;

	// the persistence the design was loaded with
	private int loadedModelPersistence = PERS_MODEL_FILE_PER_OBJECT;

	// the operation in progress (load, save, ...), as a number the storage designs check
	private int currentOperation;

	private boolean loading;

	private boolean closing;

	private boolean cleaning;

	private boolean loadFromDB;

	private boolean oldRepositoryType;

	private boolean applyNameSubstitution;

	private boolean engineerGenerated;

	private boolean tempVar;

	// whether a change of a primary key is carried on into the foreign keys that refer to it
	private boolean propagatePKChahges = true;

	/**
	 * Starts as an empty array rather than null, so callers can loop over it without a null check;
	 * the setter stores the passed array itself.
	 */
	private String[] importedDesignNames = new String[0];

	private final DesignSettings settings = new DesignSettings();

	private final TSDPSubPolicySet tsdpSubPolicySet = new TSDPSubPolicySet();

	private final SensitiveTypeSet sensitiveTypeSet = new SensitiveTypeSet();

	public TSDPSubPolicySet getTSDPSubPolicySet() {
		return tsdpSubPolicySet;
	}

	public SensitiveTypeSet getSensitiveTypeSet() {
		return sensitiveTypeSet;
	}

	public DesignSettings getSettings() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public int getLoadedModelPersistence() {
		return loadedModelPersistence;
	}

	public void setLoadedModelPersistence(int loadedModelPersistence) {
		this.loadedModelPersistence = loadedModelPersistence;
	}

	public int getCurrentOperation() {
		return currentOperation;
	}

	public void setCurrentOperation(int currentOperation) {
		this.currentOperation = currentOperation;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public boolean isCleaning() {
		return cleaning;
	}

	public void setCleaning(boolean cleaning) {
		this.cleaning = cleaning;
	}

	public boolean isLoadFromDB() {
		return loadFromDB;
	}

	public void setLoadFromDB(boolean loadFromDB) {
		this.loadFromDB = loadFromDB;
	}

	public boolean isOldRepositoryType() {
		return oldRepositoryType;
	}

	public void setOldRepositoryType(boolean oldRepositoryType) {
		this.oldRepositoryType = oldRepositoryType;
	}

	public boolean isApplyNameSubstitution() {
		return applyNameSubstitution;
	}

	public void setApplyNameSubstitution(boolean applyNameSubstitution) {
		this.applyNameSubstitution = applyNameSubstitution;
	}

	public boolean isEngineerGenerated() {
		return engineerGenerated;
	}

	public void setEngineerGenerated(boolean engineerGenerated) {
		this.engineerGenerated = engineerGenerated;
	}

	public boolean isTempVar() {
		return tempVar;
	}

	public void setTempVar(boolean tempVar) {
		this.tempVar = tempVar;
	}

	public boolean isPropagatePKChahges() {
		return propagatePKChahges;
	}

	public void setPropagatePKChahges(boolean propagatePKChahges) {
		this.propagatePKChahges = propagatePKChahges;
	}

	public String[] getImportedDesignNames() {
		return importedDesignNames;
	}

	public void setImportedDesignNames(String[] importedDesignNames) {
		this.importedDesignNames = importedDesignNames;
	}

	/** Deletes a directory with everything in it. */
	public void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or on an I/O error; in that case only the path
		// itself is deleted, so passing a plain file removes just that file.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are removed depth first because File.delete cannot remove a
					// directory that still has entries. Results of delete are not checked, so a
					// file that stays behind keeps its directory in place without an error.
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/** Deletes the files whose paths are in the list. */
	public void deleteFiles(List files) {
		for (Object f : files) {
			// Each entry's toString is taken as a path, so both File and String entries work.
			new File(f.toString()).delete();
		}
	}

	public static String dmInternalsDistDir;

	private String designPath;

	private Map correspondenceMap;

	// the design's parts: its relational models, the logical model and the user data types
	private final List relationalDesigns = new ArrayList();

	private LogicalDesign logicalDesign;

	private DataTypesDesign dataTypesDesign;

	private DomainSet domainSet;

	// every object of the design by its ID, for the references stored as IDs
	private final Map designObjects = new HashMap();

	/**
	 * The design's first relational model; a design that has none gets one.
	 */
	public RelationalDesign getRelationalDesign() {
		// The getter has a side effect: on a design with no relational model, the first call adds
		// one named Relational_1.
		if (relationalDesigns.isEmpty()) {
			createRelationalDesign();
		}
		return (RelationalDesign) relationalDesigns.get(0);
	}

	/**
	 * A new relational model of the design, named Relational_n.
	 */
	public RelationalDesign createRelationalDesign() {
		RelationalDesign rd = new RelationalDesign();
		rd.setDesign(this);
		rd.createGlobalID();
		// The number comes from the current count: with two models present, the new one is named
		// Relational_3.
		rd.setName("Relational_" + (relationalDesigns.size() + 1)); //$NON-NLS-1$
		relationalDesigns.add(rd);
		return rd;
	}

	public void setDesignPath(String designPath) {
		this.designPath = designPath;
	}

	public String getDesignPath() {
		return designPath;
	}

	/**
	 * The folder the design's parts are stored in: unless set, the folder named like the design
	 * file, beside it.
	 */
	public String getStoragePath() {
		// Example: designPath "/work" and fileName "sales" give "/work/sales". An explicitly set
		// storagePath wins, and with either part missing the result is the stored value, which may
		// be null.
		if (storagePath == null && designPath != null && fileName != null) {
			return new File(designPath, fileName).getPath();
		}
		return storagePath;
	}

	public DataTypesDesign getDataTypesDesign() {
		// Created lazily and bound to this design with its own global ID on first access.
		if (dataTypesDesign == null) {
			dataTypesDesign = new DataTypesDesign();
			dataTypesDesign.setDesign(this);
			dataTypesDesign.createGlobalID();
		}
		return dataTypesDesign;
	}

	public List getRelationalDesigns() {
		return relationalDesigns;
	}

	// the design sends no events of its own yet, so there is nothing to listen to
	public void addDesignListener(StorageDesign storageDesign) {
	}

	public void removeDesignListener(StorageDesign storageDesign) {
	}

	public void removeDesignObject(DesignObject designObject) {
		// Removes by the object's current ID, so an object whose ID changed after registering
		// leaves its old entry in place.
		designObjects.remove(designObject.getObjectID());
	}

	/**
	 * Gives a new object its ID (a new one when none is given), adds it to its set and makes it
	 * known to the design; the sets' factories end here.
	 */
	public DesignObject addNewObject(DesignObjectSet set, DesignObject object, String id) {
		// A null id gets a fresh GUID string. The ID is set before the object is added, so that
		// the design map is keyed by its final ID.
		object.setObjectID(id != null ? id : new GUID().toString());
		set.add(object);
		addDesignObject(object);
		return object;
	}

	/** The object of the design with the ID, or null. */
	public DesignObject getDesignObject(String id) {
		return (DesignObject) designObjects.get(id);
	}

	public void addDesignObject(DesignObject designObject) {
		// Objects without an ID are not registered. A second object with the same ID replaces the
		// first in the map.
		if (designObject.getObjectID() != null) {
			designObjects.put(designObject.getObjectID(), designObject);
		}
	}

	/** The domains of the design, shared by all its parts. */
	public DomainSet getDomainSet() {
		if (domainSet == null) {
			// Building the domain set calls getDataTypesDesign, which creates the data type model
			// first if it does not exist yet.
			domainSet = new DomainSet(getDataTypesDesign());
			domainSet.setDesign(this);
		}
		return domainSet;
	}

	public Map getCorrespondenceMap() {
		return correspondenceMap;
	}

	public LogicalDatatypeSet getLogicalDatatypeSet() {
		// Goes through getLogicalDesign, so the logical model is created if it does not exist yet.
		return getLogicalDesign().getLogicalTypeSet();
	}

	public DesignSettings getDesignLevelSettings() {
		// Returns the same settings object as getSettings.
		return settings;
	}

	public LogicalDesign getLogicalDesign() {
		if (logicalDesign == null) {
			logicalDesign = new LogicalDesign();
			logicalDesign.setDesign(this);
			logicalDesign.createGlobalID();
		}
		return logicalDesign;
	}

	public MDDataTypeFactory getDTFactoryInstance(RDBMSType rdbmsType) {
		return null;
	}

	public DesignStorageDesc getDesignStorageDesc(String name) {
		return null;
	}

	public void addDesignStorageDesc(Design design) {
	}

	public void setCorrespondenceMap(Map correspondenceMap) {
		this.correspondenceMap = correspondenceMap;
	}

	/**
	 * The storage designs of a design as they are kept on disk, for merging them into another.
	 */
	public static class DesignStorageDesc {
	}
}
