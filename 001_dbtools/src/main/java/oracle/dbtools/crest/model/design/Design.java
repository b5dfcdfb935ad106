package oracle.dbtools.crest.model.design;

import java.util.Map;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.datatypes.DataTypesDesign;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import java.io.File;
import java.util.List;

import oracle.dbtools.crest.model.SensitiveTypeSet;
import oracle.dbtools.crest.model.TSDPSubPolicySet;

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

	public String getStoragePath() {
		return storagePath;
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
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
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
			new File(f.toString()).delete();
		}
	}

	public static String dmInternalsDistDir;

	private String designPath;

	private Map correspondenceMap;

	public RelationalDesign getRelationalDesign() {
		return null;
	}

	public void setDesignPath(String designPath) {
		this.designPath = designPath;
	}

	public String getDesignPath() {
		return designPath;
	}

	public DataTypesDesign getDataTypesDesign() {
		return null;
	}

	public List getRelationalDesigns() {
		return null;
	}

	public void addDesignListener(StorageDesign storageDesign) {
	}

	public void removeDesignObject(DesignObject designObject) {
	}

	public DesignObject getDesignObject(String name) {
		return null;
	}

	public void addDesignObject(DesignObject designObject) {
	}

	public DomainSet getDomainSet() {
		return null;
	}

	public Map getCorrespondenceMap() {
		return correspondenceMap;
	}

	public LogicalDatatypeSet getLogicalDatatypeSet() {
		return null;
	}

	public DesignSettings getDesignLevelSettings() {
		return settings;
	}

	public DesignStorageDesc getDesignStorageDesc(String name) {
		return null;
	}

	public void addDesignStorageDesc(Design design) {
	}

	public LogicalDesign getLogicalDesign() {
		return null;
	}

	public MDDataTypeFactory getDTFactoryInstance(RDBMSType rdbmsType) {
		return null;
	}

	public void removeDesignListener(StorageDesign storageDesign) {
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
