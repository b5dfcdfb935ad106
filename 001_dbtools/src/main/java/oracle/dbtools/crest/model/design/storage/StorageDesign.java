/*
 * Keeps the database-specific physical layer that sits beside a relational design. It holds a
 * registry of storage objects by object ID, lazily built DDL generator chains with the object
 * iterators that feed them, name quoting and schema prefixing for DDL, file and repository
 * bookkeeping for saves, and an in-memory copy of objects into another storage design.
 * createStorageDesign picks the concrete subclass by class name from the site's RDBMS type and
 * falls back to the nested NullStorageDesign when that fails. Subclass-supplied proxy and storage
 * sets feed getStorableObjects, which drives dirty flags, the files map and the repository map.
 * correspondenceMap is set on both designs only while a clone runs and is cleared in a finally
 * block.
 */
package oracle.dbtools.crest.model.design.storage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.DDLAdvancedGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGeneratorSpecific;
import oracle.dbtools.crest.exports.ddl.SQLAnalyzer;
import oracle.dbtools.crest.exports.ddl.SSBDropFK;
import oracle.dbtools.crest.exports.ddl.SSBDropIndex;
import oracle.dbtools.crest.exports.ddl.SSBDropTable;
import oracle.dbtools.crest.exports.ddl.SSBDropView;
import oracle.dbtools.crest.exports.ddl.SSBEndScript;
import oracle.dbtools.crest.exports.ddl.SSBErrorHandler;
import oracle.dbtools.crest.model.AbstractDesign;
import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.NameValidator;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignEvent;
import oracle.dbtools.crest.model.design.DesignListener;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.DesignPartListener;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.datatypes.MethodParam;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;
import oracle.dbtools.crest.model.design.storage.oracle.OwnedObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;
import oracle.dbtools.crest.model.persistence.db.RepDeleteDescr;
import oracle.dbtools.crest.model.propertyholder.PropertyHolder;
import oracle.dbtools.crest.swingui.ddl.DDLConfig;
import oracle.dbtools.crest.swingui.search.Searchable;
import oracle.dbtools.crest.util.GUID;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.PropertyTranslator;

import org.w3c.dom.Document;

/**
 * This package is used to separate pure design from a specific data storage
 * realizations of a relational design.
 */
public abstract class StorageDesign extends AbstractDesign implements
		DesignPartListener, StorageObjectSetListener, DesignListener,
		NameValidator,Searchable {

	public static final String RDBMS_DB2_V7_0 = "db2v7.0";

    public static String TYPE_NAME = "StorageDesign";

    /**
     * Empty prototype that can be passed to toArray to get a typed StorageDesign[] back.
     */
    public static final StorageDesign[] PROTOTYPE_ARRAY = new StorageDesign[0];
    
    private RDBMSSite rdbmsSite = null;

    /**
     * Only read by getModelIDObject, where a hit produces an error log entry rather than a result.
     */
    private Map physicalProxyMap = new TreeMap();
    
    /**
     * Registry of this design's storage objects, keyed by object ID and kept sorted by ID as a
     * TreeMap. It is maintained by addStorageObject, removeStorageObject, the set events in
     * changed, register/unregister and updateObjectID, and it is read by getModelIDObject and
     * hasModelIDObject.
     */
    private Map storageObjectMap = new TreeMap();

    /**
     * Each generator field below starts null and is built on the first call to its getter. It then
     * gets a label and a trailing error-handler step, and the same instance is returned on every
     * later call.
     */
    private DDLGenerator generator;

    private DDLGenerator dropGenerator;

    private DDLGenerator incompleteTypeGenerator;
    
    private DDLGenerator typeGenerator;
	
    private DDLGenerator scopeGenerator;
    
    private DDLGenerator physicalTriggerGenerator;
    
    private DDLGenerator triggerGenerator;
    
    private DDLGenerator ordsGenerator;
    
    private DDLGenerator autoIncrementColumnGenerator;
    
    private DDLGenerator redactionPolicyGenerator;
    
    private DDLGenerator tsdpGenerator;
    
    private DDLGenerator userGenerator;

    /**
     * Built once by getDDLEndScriptGenerators; each element is a DDLGenerator labelled with the
     * RDBMS long name.
     */
    private List<?> endGenerators;

    /**
     * Plain flag read and written through isInitialReadBackDone and setInitialReadBackDone;
     * nothing in this class sets it on its own.
     */
    private boolean initialReadBackDone = false;

    private MDDataTypeFactory dataTypeFactory = null;

    /**
     * Starts true; setLoading(false) also clears initialize, which never becomes true again. The
     * clone code sets the target's loading flag around the copy.
     */
    private boolean isLoading = true;
    
    private boolean initialize = true;

    /**
     * Cache filled on first use by getDDLSelectionSetsList; the marked and not-marked queries
     * bypass it and build a fresh list each time.
     */
    protected List<ElementSet> ddlSelectionSetsList;

    
    /**
     *  All Direct StorableObjects of this Design
     */
    protected List elements = new ArrayList();

	/**
	 * While false, getNumberOfChildren returns 0 and isDirty returns false whatever the inherited
	 * dirty flag says.
	 */
	private boolean open = false;

	private RelationalDesign physicalDesign;

	/**
	 * True only while close or delete runs, because both reset it in a finally block; isClosing
	 * exposes it.
	 */
	private boolean closing = false;
	
	private boolean storageObjectsOnly = false;

	/**
	 * Snapshot of object ID to RepDeleteDescr taken by createRepositoryMap, later compared with
	 * the current objects to find those to delete from the repository.
	 */
	private TreeMap repositoryMap = new TreeMap();
	
	/**
	 * Both versions start at 2.2; only loadedVersion has a setter.
	 */
	private float loadedVersion = 2.2f;
	private float version = 2.2f;

	/**
	 * While cloneOperation is true and clonedSite is set, getShortObjectID, getStoragePath and
	 * getStorageName use the cloned site's short ID instead of this design's site.
	 */
	private boolean cloneOperation = false;
	private RDBMSSite clonedSite = null;
    /**
     * Set by register and unregister of ID objects and cleared after load; updateObjectID with an
     * existing old ID leaves it unchanged.
     */
    private boolean objectListChanged = false;
	/**
	 * Created lazily as a LinkedHashMap by getFolderToTypeMap, so entries keep their insertion
	 * order.
	 */
	protected Map f2tMap = null;

	/**
	 * While true, save() leaves the dirty flags alone; setTempModel reports each change to the
	 * physical design's storage design factory.
	 */
	private boolean tempModel = true;
    
	private static File lastFolder = null;

	private List lastSearchResult;

	/**
	 * Cleared together with the registry in clearAll.
	 */
	private Map notLoadedObjectHelpersMap = new HashMap();
	
	private boolean importing = false;
	private boolean includeSchemaInDDL = true;
	
	private static final Logger LOGGER = new Logger(StorageDesign.class);
	/**
	 * Object ID to segmented storage file name, rebuilt from the storable objects by
	 * createFilesMap and compared against them by removeDeletedObjects.
	 */
	private TreeMap filesMap = new TreeMap();
	
	/**
	 * Name-substitution types by name, filled on first read with a single "Table" entry.
	 */
	private Map substitutionMap = new TreeMap(); 
	/*
	 * Translator that uses this RDBMSSite.
	 */
	private PropertyTranslator[] translators;
	/**
	 * Fixed-size list snapshot of the substitution map's values, taken the first time it is
	 * requested.
	 */
	private List substitutionList;

    /**
     * Source object ID to matching target object, present only during
     * cloneFromMemoryToAnotherSD_MD and read by the target lookups and by translateIdToObject.
     */
    protected Map correspondenceMap;
	/**
	 * Target object ID back to source object ID, created fresh on the target design for each
	 * clone.
	 */
	protected Map reverseMap;
    /**
     * Per-object cache of getSchemaImplementingName results, held until clearCachedSchemaMap is
     * called.
     */
    private Map cachedSchemaMap = new HashMap();

	public StorageDesign(RelationalDesign physicalDesign, RDBMSSite site,
			Design design) {
		super();
		// Each new instance gets a fresh GUID as its ID and starts out dirty.
		this.id = new GUID().toString();
		this.physicalDesign = physicalDesign;
		setRDBMSSite(site);
		setDesign(design);
		setDirty(true);
	}
	
    /**
     * Built on first use; since NullStorageDesign's factory method returns null, such a design
     * tries again on every call.
     */
    public MDDataTypeFactory getDataTypeFactory() {
    	if (dataTypeFactory == null) {
    		dataTypeFactory = createDataTypeFactory();
    	}
    	return dataTypeFactory;
    }
    
	public MDDataTypeFactory createDataTypeFactory() {
		return getDesign().getDTFactoryInstance(getRDBMSType());
	}

	/**
	 * The data type factory is created before imported designs are processed. Imported-design
	 * names come from the owning Design, so getDesign() must already be set, which the constructor
	 * does.
	 */
	protected void initialize() {
		getDataTypeFactory();
		initializeImportedDesigns();
	}


	/**
	 * In this class each has/show pair reports the feature as absent and its show method does
	 * nothing; a storage design must override both to offer the feature.
	 */
	public boolean hasSpaceCalculation() {
		return false;		
	}

	public void showSpaceCalculation() {
		
	}

	public boolean hasDistinctTypes() {
		return false;
	}

	public void showDistinctTypes() {
	}
	
	public boolean hasUserDefinedTypes() {
		return false;
	}
	
	public void showUserDefinedTypes() {
	}

	/**
	 * Returns a new empty list on every call, so callers may add to it without touching any shared
	 * state.
	 */
	public List getDropableSets() {
		return new ArrayList();
	}
	
	@Override
	public String getFileName () {
		return  (getDesign().getFileName());
	}
	
    /**
     * Flattens every set from getAllSetsList into one linked list, in set order and then in each
     * set's toArray order; method parameter and collection type proxies are not included because
     * that list leaves them out.
     */
    public Collection getAllTopLevelObjects() {
        List list = new LinkedList();
        Iterator it = getAllSetsList().iterator();
        while(it.hasNext()){
        	ElementSet objectSet = (ElementSet) it.next();
			list
					.addAll(Arrays.asList(objectSet.toArray()));
        }
        return list;
	}

	/**
	 * Factory for concrete storage designs. With a physical design, a site, a site type and a
	 * class name present, it loads that class by name and calls its (RelationalDesign, RDBMSSite,
	 * Design) constructor; any other outcome yields a NullStorageDesign that carries the reason as
	 * a message list.
	 */
	public static StorageDesign createStorageDesign(
            RelationalDesign physicalDesign, RDBMSSite site, Design design) {
        // Any missing link in the chain from physical design to class name ends here, with the
        // reason worked out by createNullInstanceWith.
        if (physicalDesign == null ||
            site == null ||
            site.getType() == null ||
            site.getType().getStorageDesignClassName() == null) {
            return createNullInstanceWith(site, design);
        }
        
        RDBMSType type = site.getType();
        String className = type.getStorageDesignClassName();
        StorageDesign stoDes = null;
        List msg = null;
        try {
            // The class is resolved by name at run time, so it must be on the classpath and
            // declare exactly this three-argument constructor; getDeclaredConstructor also finds a
            // non-public one.
            Class<?> stoDesClass = Class.forName(className);
            Constructor<?> constructor = stoDesClass.getDeclaredConstructor(
                    RelationalDesign.class, RDBMSSite.class, Design.class);
            stoDes = (StorageDesign) constructor.newInstance(new Object[] {
                    physicalDesign, site, design });
            // The new design is made a listener of the Design before initialize runs, so it is
            // already registered while the data type factory and imported designs are set up.
            design.addDesignListener(stoDes);
            stoDes.initialize();
        } catch (ClassNotFoundException e) {
            LOGGER.error("Can not find class " + className, e);
            msg = new ArrayList();
            msg.add("Can not find class (cnfe)");
            msg.add(className);
        } catch (NoClassDefFoundError e) {
            LOGGER.error("Can not find class (ncdfe)" + className);
            msg = new ArrayList();
            msg.add("Can not find class (ncdfe)");
            msg.add(className);
        } catch (NoSuchMethodException e) {
            LOGGER.error("There is no appropriate constructor Xxx("
                    + "PhysicalDesign, RDBMSSite, design).", e);
            msg = new ArrayList();
            msg.add("There is no appropriate constructor Xxx"
                    + "(PhysicalDesign, RDBMSSite, design)");
            msg.add(className);
        } catch (Exception e) {
            LOGGER.error("Can not instantiate StorageDesign:", e);
            msg = new ArrayList();
            msg.add("Can not instantiate StorageDesign");
            msg.add(className);
        }
        
        // Reached whenever construction failed, so callers get a NullStorageDesign rather than
        // null, with the collected messages available through getMessage.
        if (stoDes == null) {
        	stoDes = new NullStorageDesign(null,
        		"No Storage Design loaded", msg,
            site, design);
    	}
        return stoDes;
    }

    /**
     * Builds the message list for a null instance. Only the first missing link of site, type and
     * class name is named, while a null design is added as a separate entry; for example, a null
     * site with a null design yields the header line, the site line and the design line.
     */
    private static StorageDesign createNullInstanceWith(RDBMSSite site, Design design) {
        List msg = new ArrayList();
        msg.add("Storage Design can not be instantiated due to: ");
        if (site == null) {
        	msg.add("No RDBMSSite information (null)");
        } else if (site.getType() == null) {
        	msg.add("No RDBMSType information (null)");
        } else if (site.getType().getStorageDesignClassName() == null) {
        	msg.add("No StorageDesignClassName information (null)");
        }
        if (design == null) {
            msg.add("Design (null).");
        }
        return new NullStorageDesign(null,
                Messages.getString("StorageDesign.NoStorageDesignLoaded"), msg,
                site, design);
    }

    public void setRDBMSSite(RDBMSSite site) {
        rdbmsSite = site;
    }

    public RDBMSSite getRDBMSSite() {
        return rdbmsSite;
    }
    
	public boolean isRDBMSSite(RDBMSSite site) {
		return getRDBMSSite().equals(site);
	}

    public abstract RDBMSType getRDBMSType();

    public abstract PropertyHolder getPropertyHolder();

    /**
     * Prefix for IDs of storage design objects; NullStorageDesign replaces it with its own prefix.
     */
    public String getIDPrefix() {
        return "STODES";
    }

    /**
     * An object already registered under the same ID is replaced, so the registry holds at most
     * one object per ID.
     */
    public void addStorageObject(StorageObject object) {
		storageObjectMap.remove(object.getObjectID());
    	storageObjectMap.put(object.getObjectID(), object);
    }

    public void removeStorageObject(StorageObject object) {
		storageObjectMap.remove(object.getObjectID());
    }

    /**
     * Looks only in the storage object registry; null or empty IDs give null at once. A key found
     * in physicalProxyMap is logged as an error and still gives null.
     */
    public ModelIDObject getModelIDObject(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        ModelIDObject obj = (ModelIDObject) storageObjectMap.get(id);
        if (obj != null) {
            return obj;
        }
        if (physicalProxyMap.containsKey(id)) {
			LOGGER
					.error("StorageDesign.getModelIDObject(String): should not return PhysicalObjectProxy");
		}
        return null;
    }

    public StorageObject getStorageObject(String id) {
		return (StorageObject) getModelIDObject(id);
    }

	
	public abstract TableSpaceSetOracle getTableSpaceSet();
	
	/**
	 * Looks the tablespace up by name in the subclass's tablespace set and, when none exists, asks
	 * the set for a new one and gives it the requested name.
	 */
	public TableSpaceOracle getOrCreateTablespaceByName(String name) {
		TableSpaceOracle ts = (TableSpaceOracle) getTableSpaceSet()
				.getByName(name);
		if (ts == null) {
			ts = (TableSpaceOracle) getTableSpaceSet().createTableSpace();
			ts.setName(name);
		}
		return ts; 
	} 

	/**
	 * Stores the object under its current ID and marks the object list as changed; an object whose
	 * ID is null is not stored.
	 */
	protected void registerModelIDObject(ModelIDObject object) {
		String id = object.getObjectID();
		if (object == null || id == null) {
			return;
		}
    	storageObjectMap.put(object.getObjectID(), object);
    	setObjectListChanged(true);
	}

    /**
     * Re-keys an object after its ID changed. An empty or null new ID is ignored; with no old ID
     * the object is registered as new, otherwise the old key is dropped and the new one is stored
     * without touching objectListChanged.
     */
    public void updateObjectID(String oldID, ModelIDObject object) {
    	String id = object.getObjectID();
    	if (id == null || id.isEmpty()) {
    		return;
    	}
    	if (oldID == null || oldID.isEmpty()) {
    		registerModelIDObject(object);
    	} else {
        	storageObjectMap.remove(oldID);
        	storageObjectMap.put(id, object);
    	}
    }
    
    /**
     * Silently ignores null objects and objects without an ID; otherwise removes the ID key and
     * marks the object list as changed.
     */
    protected void unregisterModelIDObject(ModelIDObject object) {
    	if (object == null || object.getObjectID() == null) {
    		return;
    	}
		storageObjectMap.remove(object.getObjectID());
    	setObjectListChanged(true);
    }
    
    /**
     * Empties the registry without changing objectListChanged.
     */
    public void unregisterAll() {
        storageObjectMap.clear();
    }

	public boolean hasModelIDObject(ModelIDObject object) {
		return hasModelIDObject(object.getObjectID());
	}
	
	public boolean hasModelIDObject(String id) {
		return storageObjectMap.containsKey(id);
	}

    /**
     * Design part listener callback; in this class neither a table nor an index addition changes
     * anything.
     */
    public void objectAdded(DesignPart designPart, DesignObject object) {
		if (object instanceof Table) {
		} else if (object instanceof Index) {
		}
	}

    public void objectRemoved(DesignPart designPart, DesignObject object) {
    }
    
	/**
	 * Distinguishes real designs from NullStorageDesign, which returns true.
	 */
	public boolean isNullInstance() {
		return false;
	}
	
	/**
	 * Shared immutable empty map, so callers must not add to it.
	 */
	public Map getFunctionalities() {
		return Collections.EMPTY_MAP;
	}

	public abstract TableProxySet getTableProxySet();

	public abstract IndexProxySet getIndexProxySet();

	public abstract ColumnProxySet getColumnProxySet();

	public abstract TableViewProxySet getTableViewProxySet();

	public abstract StructuredTypeProxySet getStructuredTypeProxySet();

	public abstract TypeElementProxySet getTypeElementProxySet();

	public abstract MethodProxySet getMethodProxySet();

	public abstract MethodParamProxySet getMethodParamProxySet();

	public abstract StorageObjectSet getStorageObjectSetForType(String objectType);
	
	public abstract CollectionTypeProxySet getCollectionTypeProxySet();

	public abstract void sortCollections();

	/**
	 * The seven proxy sets in a fixed order: tables, columns, indexes, views, structured types,
	 * type elements, methods. getAllTopLevelObjects, clearAll and setOwnerDesignName walk exactly
	 * this list.
	 */
	public List getAllSetsList() {
        List list = new ArrayList();
        list.add(getTableProxySet());
        list.add(getColumnProxySet());
        list.add(getIndexProxySet());
        list.add(getTableViewProxySet());
        list.add(getStructuredTypeProxySet());
        list.add(getTypeElementProxySet());
        list.add(getMethodProxySet());
        return list;
	}

    /**
     * Resolves a ModelIDObject or a plain ID string to its proxy. The sets are checked in a fixed
     * order and the first one holding the ID wins; any other argument type leaves the ID null.
     */
    public RelationalObjectProxy getProxy(Object object) {
        String id = null;
        if (object instanceof ModelIDObject) {
            id = ((ModelIDObject) object).getObjectID();
        } else if (object instanceof String) {
            id = (String) object;
        }
        if (getTableProxySet().containsId(id)) {
            return (RelationalObjectProxy) getTableProxySet().getProxy(id);
        } else if (getIndexProxySet().containsId(id)) {
            return (RelationalObjectProxy) getIndexProxySet().getProxy(id);
        } else if (getColumnProxySet().containsId(id)) {
            return (RelationalObjectProxy) getColumnProxySet().getProxy(id);
        } else if (getTableViewProxySet().containsId(id)) {
            return (RelationalObjectProxy) getTableViewProxySet().getProxy(id);
        } else if (getStructuredTypeProxySet() != null
                && getStructuredTypeProxySet().containsId(id)) {
            return (RelationalObjectProxy) getStructuredTypeProxySet().getProxy(id);
        } else if (getTypeElementProxySet() != null 
        		&& getTypeElementProxySet().containsId(id)) {
            return (RelationalObjectProxy) getTypeElementProxySet().getProxy(id);
        } else if (getMethodProxySet() != null 
        		&& getMethodProxySet().containsId(id)) {
            return (RelationalObjectProxy) getMethodProxySet().getProxy(id);
        } else if (getMethodParamProxySet() != null 
        		&& getMethodParamProxySet().containsId(id)) {
            return (RelationalObjectProxy) getMethodParamProxySet().getProxy(id);
        } else if (getCollectionTypeProxySet() != null 
        		&& getCollectionTypeProxySet().containsId(id)) {
            return (RelationalObjectProxy) getCollectionTypeProxySet().getProxy(id);
        }
        return null;
	}
    
    /**
     * Created once and cached; every generator in the list is labelled with the RDBMS type's long
     * name.
     */
    public List getDDLEndScriptGenerators() {
        if (endGenerators == null) {
            endGenerators = createDDLEndScriptGenerators();
            Iterator it = endGenerators.iterator();
            while (it.hasNext()) {
                DDLGenerator generator = (DDLGenerator) it.next();
                generator.setLabel(getRDBMSType().getLongName());
            }
        }
        return endGenerators;
    }

	/**
	 * Base end-script chain: a single generator holding the end-script step.
	 */
	protected List createDDLEndScriptGenerators() {
        List list = new ArrayList();
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBEndScript());
		list.add(ddlGenerator);
        return list;
	}

    
	/**
	 * Created once; the error handler is appended after whatever steps createDDLGenerator added,
	 * so it is always the last step of the chain, and its error label is the site name.
	 */
	public DDLGenerator getDDLGenerator() {
        if (generator == null) {
            generator = createDDLGenerator();
            generator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
            generator.setLabel(getRDBMSType().getLongName());
        }
		return generator;
	}
	
	protected DDLGenerator createDDLGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		return ddlGenerator;
	}
	
    /**
     * Same lazy pattern as the main generator, with the fixed label "DropGen" and the error
     * handler appended after the drop steps.
     */
    public DDLGenerator getDDLDropGenerator() {
        if (dropGenerator == null) {
        	dropGenerator = createDDLDropGenerator();
        	dropGenerator.setLabel("DropGen");
        	dropGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return dropGenerator;
    }
	
    /**
     * Foreign keys are dropped first, then indexes, views and finally tables, so the tables are
     * dropped only after the constraints that refer to them are gone.
     */
    protected DDLGenerator createDDLDropGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBDropFK());
        ddlGenerator.append(new SSBDropIndex());
        ddlGenerator.append(new SSBDropView());
        ddlGenerator.append(new SSBDropTable());
        return ddlGenerator;
    }
    
    /**
     * Lazy like the other generators; the base create method adds no steps, so until overridden
     * the chain holds only the error handler.
     */
    public DDLGenerator getDDLIncompleteTypeGenerator() {
        if (incompleteTypeGenerator == null) {
        	incompleteTypeGenerator = createDDLIncompleteTypeGenerator();
        	incompleteTypeGenerator.setLabel("TypesGen");
        	incompleteTypeGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return incompleteTypeGenerator;
    }
    
    /**
     * Lazy generator for user DDL, labelled "UserGen", built from createDDLUserGenerator.
     */
    public DDLGenerator getDDLUserGenerator() {
        if (userGenerator == null) {
        	userGenerator = createDDLUserGenerator();
        	userGenerator.setLabel("UserGen");
        	userGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return userGenerator;
    }

    
    protected DDLGenerator createDDLIncompleteTypeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }
    
    /**
     * Labelled "CompileTypesGen"; its create method adds no steps in this class.
     */
    public DDLGenerator getDDLTypeGenerator() {
        if (typeGenerator == null) {
        	typeGenerator = createDDLTypeGenerator();
        	typeGenerator.setLabel("CompileTypesGen");
        	typeGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return typeGenerator;
    }

    protected DDLGenerator createDDLTypeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }
    
    /**
     * Labelled "ScopeGenerator"; the matching object iterator ddlScopeObjects is empty in this
     * class.
     */
    public DDLGenerator getDDLScopeGenerator() {
        if (scopeGenerator == null) {
        	scopeGenerator = createDDLScopeGenerator();
        	scopeGenerator.setLabel("ScopeGenerator");
        	scopeGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return scopeGenerator;
    }

    protected DDLGenerator createDDLScopeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }

    /**
     * Labelled "ORDSGenerator"; the matching object iterator ddlORDSObjects is empty in this
     * class.
     */
    public DDLGenerator getORDSGenerator() {
        if (ordsGenerator == null) {
        	ordsGenerator = createORDSGenerator();
        	ordsGenerator.setLabel("ORDSGenerator");
        	ordsGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return ordsGenerator;
    }

    protected DDLGenerator createORDSGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }

  
    protected DDLGenerator createDDLUserGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }
    
    /**
     * Lazy physical trigger generator following the same label-then-error-handler pattern.
     */
    public DDLGenerator getDDLPhysicalTriggerGenerator() {    
        if (physicalTriggerGenerator == null) {
        	physicalTriggerGenerator = createDDLPhysicalTriggerGenerator();
        	physicalTriggerGenerator.setLabel("PhysicalTriggerGenerator");
        	physicalTriggerGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return physicalTriggerGenerator;
    }

    protected DDLGenerator createDDLPhysicalTriggerGenerator() {
        return new DDLGeneratorSpecific();
    }

	/**
	 * Lazy trigger generator; ddlTriggersCausingObjects supplies the objects that need triggers.
	 */
	public DDLGenerator getDDLTriggerGenerator() {
        if (triggerGenerator == null) {
        	triggerGenerator = createDDLTriggerGenerator();
        	triggerGenerator.setLabel("TriggerGenerator");
        	triggerGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return triggerGenerator;
	}

	/**
	 * Lazy generator for auto-increment columns; it works on the tables returned by
	 * ddlAutoIncrementColumnObjects.
	 */
	public DDLGenerator getDDLAutoIncrementColumnGenerator() {
		if (autoIncrementColumnGenerator == null) {
			autoIncrementColumnGenerator = createDDLAutoIncrementColumnGenerator(); 
			autoIncrementColumnGenerator.setLabel("AutoIncrementColumnGenerator");
			autoIncrementColumnGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
		}
		return autoIncrementColumnGenerator;
	}
	
	/**
	 * Lazy redaction policy generator; its object iterator is empty in this class.
	 */
	public DDLGenerator getRedactionPolicyGenerator() {
		if (redactionPolicyGenerator == null) {
			redactionPolicyGenerator = createRedactionPolicyGenerator();
			redactionPolicyGenerator.setLabel("RedactionPolicyGenerator");
			redactionPolicyGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
		}
		return redactionPolicyGenerator;
	}
    
	/**
	 * Lazy TSDP generator; its object iterator ddlTSDPPolicyObjects is empty in this class.
	 */
	public DDLGenerator getTSDPGenerator() {
        if (tsdpGenerator == null) {
        	tsdpGenerator = createTSDPGenerator();
        	tsdpGenerator.setLabel("TSDPGenerator");
        	tsdpGenerator.append(SSBErrorHandler.createInstanceWithErrorLabel(getRDBMSSite().getName()));
        }
        return tsdpGenerator;
	}
    
    protected DDLGenerator createDDLTriggerGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }

    protected DDLGenerator createDDLAutoIncrementColumnGenerator() { 
    	return new DDLGeneratorSpecific();
    }
    
    protected DDLGenerator createRedactionPolicyGenerator() {
    	DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }

    protected DDLGenerator createTSDPGenerator() {
    	DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        return ddlGenerator;
    }
    
    /**
     * Objects for create DDL in three groups: tables, then indexes, then views, each group
     * filtered and name-sorted on its own.
     */
    public Iterator ddlObjects() {
        List list = new ArrayList();
        addDDLStorageObjects(list, getTableProxySet());
        addDDLStorageObjects(list, getIndexProxySet());
        addDDLStorageObjects(list, getTableViewProxySet());
        return list.iterator();
    }

	/**
	 * Declared by each concrete design to list the objects it takes part in DDL with.
	 */
	public abstract List getListOfDDLObjects();

	/**
	 * Drop order is the reverse of dependency: indexes, then views, then tables, each group
	 * name-sorted.
	 */
	public Iterator ddlDropObjects() {
        List list = new ArrayList();          
        addDDLStorageObjects(list, getIndexProxySet());
        addDDLStorageObjects(list, getTableViewProxySet());
        addDDLStorageObjects(list, getTableProxySet());
        return list.iterator();
    }

    /**
     * The next few iterators are empty in this class, so the matching generators have nothing to
     * process until a subclass supplies objects.
     */
    public Iterator ddlIncompleteTypeObjects() {
        List list = new ArrayList();
        return list.iterator();
    }
    
    public Iterator ddlTypeObjects() {
        List list = new ArrayList();
        return list.iterator();
    }
    
    public Iterator ddlScopeObjects() {
        List list = new ArrayList();
        return list.iterator();
    }
    
    public Iterator ddlORDSObjects() {
        List list = new ArrayList();
        return list.iterator();
    }  
    
    public Iterator ddlUserObjects() {
        List list = new ArrayList();
        return list.iterator();
    }
    
    /**
     * Every table in the design that passes the DDL filter, sorted by name.
     */
    public Iterator ddlAutoIncrementColumnObjects() {
        List list = new ArrayList();
		addDDLStorageObjects(list, getTableProxySet());
        return list.iterator();
    }
    
    /**
     * Tables and then views that pass the DDL filter, each group sorted by name.
     */
    public Iterator ddlEndScriptObjects() {
        List list = new ArrayList();
		addDDLStorageObjects(list, getTableProxySet());
		addDDLStorageObjects(list, getTableViewProxySet());
		return list.iterator();
	}
	
	/**
	 * Tables with a non-transferable foreign key, in the proxy set's own order with no sorting,
	 * followed by every arc of the physical design.
	 */
	public Iterator ddlTriggersCausingObjects() {
        List list = new ArrayList();
        Iterator it = getTableProxySet().iterator();
        //keep the order
        while (it.hasNext()) {
            TableProxy tp = (TableProxy)it.next();
            if (((Table)tp.getObject()).hasNoneTransferableFK()) {
                list.add(tp);
            }
        }
        getPhysicalDesign().getArcSet().addAllElementsTo(list);
		return list.iterator();
	}

	 public Iterator ddlRedactionPolicyObjects() {
	        List list = new ArrayList();
	        return list.iterator();
	 }
	 
	 public Iterator ddlTSDPPolicyObjects() {
	        List list = new ArrayList();
	        return list.iterator();
	 }

    
    /**
     * Overloads that turn a set into an array first; the set's toArray must return a
     * StorageObject[] or the cast fails.
     */
    protected void addDDLStorageObjects(Collection collection, RelationalObjectProxySet set) {
    	addDDLStorageObjects(collection, (StorageObject[]) set.toArray());
    }

	protected void addDDLStorageObjectsNosort(Collection collection,
			RelationalObjectProxySet set) {
		addDDLStorageObjectsNoSort(collection, (StorageObject[]) set.toArray());
	}
    
    protected void addDDLStorageObjects(Collection collection, StorageObjectSet set) {
    	addDDLStorageObjects(collection, (StorageObject[]) set.toArray());
    }
    
    /**
     * Keeps only objects that are neither null instances nor outside this design, sorts them with
     * ModelObjectSet.NAME_COMPARATOR and appends them. Sorting is per call, so successive calls
     * keep their groups in call order, for example all tables before all indexes.
     */
    protected void addDDLStorageObjects(Collection collection, StorageObject[] objects) {
        List list = new ArrayList();	
        for(int i = 0; i < objects.length; i++) {
            if (!objects[i].isNullInstance() && objects[i].belongsToDesign()){
	            Object object = objects[i];
                list.add(object);
            }
        }
        Collections.sort(list, ModelObjectSet.NAME_COMPARATOR);
        collection.addAll(list);
    }
    
    /**
     * Same filter and sort for design objects; there is no null-instance check here, only
     * belongsToDesign.
     */
    protected void addDDLObjects(Collection collection, List objects) {
        List list = new ArrayList();	
        Iterator it = objects.iterator();
        while (it.hasNext()) {
            DesignObject desObj = (DesignObject) it.next();
            if (desObj.belongsToDesign()){
                list.add(desObj);
            }
        }
        Collections.sort(list, ModelObjectSet.NAME_COMPARATOR);
        collection.addAll(list);
    }
    
    
    /**
     * Same filter as addDDLStorageObjects but the array order is kept.
     */
    protected void addDDLStorageObjectsNoSort(Collection collection, StorageObject[] objects) {
        for(int i = 0; i < objects.length; i++) {
            if (!objects[i].isNullInstance() && objects[i].belongsToDesign()){
	            Object object = objects[i];
                collection.add(object);
            }
        }
    }

    /**
     * List variant of the unsorted filter; every element must be a StorageObject.
     */
    protected void addDDLStorageObjectsNoSort(Collection collection, List list) {
        for(Iterator its = list.iterator();its.hasNext();) {
        	StorageObject sto = (StorageObject) its.next();
            if (!sto.isNullInstance() && sto.belongsToDesign()){
                collection.add(sto);
            }
        }
    }
    
    /**
     * No site-level objects in this class.
     */
    public Iterator siteObjects() {
        return Collections.EMPTY_LIST.iterator();
    }

    
    /**
     * Structured types first, then tables, indexes and views, in that order.
     */
    public Iterator designSpecificObjects() {
        List list = new ArrayList();
        addStorageObjects(list, getStructuredTypeProxySet());
        addStorageObjects(list, getTableProxySet());
        addStorageObjects(list, getIndexProxySet());
        addStorageObjects(list, getTableViewProxySet());
        return list.iterator();
    }
    
	protected void addStorageObjects(Collection collection,
			RelationalObjectProxySet set) {
        addStorageObjects(collection, (StorageObject[]) set.toArray());
	}

	protected void addStorageObjects(Collection collection,
			StorageObjectSet set) {
        addDDLStorageObjects(collection, (StorageObject[]) set.toArray());
	}
    
    protected void addStorageObjects(Collection collection, StorageObject[] objects) {
        collection.add(Arrays.asList(objects));
    }

    /**
     * Created once and cached; the single translator is bound to this design.
     */
    public PropertyTranslator[] getPropertyTranslators() {
        if (translators == null) {
            translators = new PropertyTranslator[] {
            new StorageObjectPropertyTranslator(this)
            }; 
        }
        return translators;
    }
    
	public void doTableSpaceCalculations() {
	}
    
	public void doIndexSpaceCalculations() {
	}

	
	/**
	 * Runs the per-proxy comment copy over tables, views, columns and indexes, in that order.
	 */
	public void copyCommentInRDBMS(){
		copyCommentInRDBMS(getTableProxySet());
		copyCommentInRDBMS(getTableViewProxySet());
		copyCommentInRDBMS(getColumnProxySet());
		copyCommentInRDBMS(getIndexProxySet());
	}

	public void copyCommentInRDBMS(RelationalObjectProxySet set){
		Iterator it = set.iterator();
		while (it.hasNext()) {
			RelationalObjectProxy proxy = (RelationalObjectProxy) it.next();
			proxy.copyCommentInRDBMS();
		}
	}
     
    /**
     * Keeps the ID registry in step with set membership: added objects are registered, removed
     * ones dropped, and other event kinds are ignored.
     */
    public void changed(StorageObjectSet set, StorageObjectSetEvent event) {
        if (event.isAdded()) {
            addStorageObject(event.getAffectedStorageObject());
        } else if (event.isRemoved()) {
        	removeStorageObject(event.getAffectedStorageObject());
        }
    }
    
    public boolean isInitialReadBackDone() {
        return initialReadBackDone;
    }
    
    public void setInitialReadBackDone(boolean value) {
        this.initialReadBackDone = value;
    }

    public void designChanged(DesignEvent event) {
    }

	/**
	 * Called once per imported design name by initializeImportedDesigns; does nothing in this
	 * class.
	 */
	public void importDesign(Object name) {
	}
	
	protected void initializeImportedDesigns() {
		String[] names = getDesign().getImportedDesignNames();
		for (int i = 0; i < names.length; i++) {
			importDesign(names[i]);
		}
	}

	public String[] getImportedDesignNames() {
		return getDesign().getImportedDesignNames();
	}
	

	public List getSearchableSets() {
		return Collections.EMPTY_LIST;
	}

	public static class NullStorageDesign extends StorageDesign {
        
		private String label;
        private List msg;
        
        /**
         * Package-private, so instances come only from the factory methods in this class;
         * physicalDesign is always passed as null there.
         */
        NullStorageDesign(RelationalDesign physicalDesign, String label, List msg,
                RDBMSSite site, Design design) {
            super(physicalDesign, site, design);
			this.label = label;
            this.msg = msg;
        }
        
		/**
		 * Taken from the held site, so it depends on the site passed in at construction.
		 */
		public RDBMSType getRDBMSType() {
            return getRDBMSSite().getType();
        }
        
		public RDBMSSite getDefaultRDBMSSite() {
			return getRDBMSSite();
		}

        public PropertyHolder getPropertyHolder() {
            return null;
        }
        
        public void objectAdded(DesignPart designPart, DesignObject object) {
        }
        
        public void objectRemoved(DesignPart designPart, DesignObject object) {
        }
        
        public void addPhysicalObject(DesignObject object) {
        }
        
        public void removePhysicalObject(DesignObject object) {
        }
        
        public void removePhysicalObject(String objectID) {
        }
        
        /**
         * Every set getter returns null, so code that may receive a null instance has to check for
         * null before using a set, as reloadAllProxies does.
         */
        public TableProxySet getTableProxySet() {
            return null;
        }

        public IndexProxySet getIndexProxySet() {
            return null;
        }
        
        public ColumnProxySet getColumnProxySet() {
            return null;
        }
        
        public TableViewProxySet getTableViewProxySet() {
            return null;
        }
        
        public StructuredTypeProxySet getStructuredTypeProxySet() {
            return null;
        }

        public CollectionTypeProxySet getCollectionTypeProxySet() {
            return null;
        }

        public MethodProxySet getMethodProxySet() {
            return null;
        }

        public TypeElementProxySet getTypeElementProxySet() {
            return null;
        }
        
        public MethodParamProxySet getMethodParamProxySet() {
            return null;
        }
        
        public StorageObjectSet getStorageObjectSetForType(String objectType) {
            return null;
        }
        
        /**
         * Overridden because the inherited version would iterate the null sets.
         */
        public Collection getAllTopLevelObjects() {
        	return Collections.EMPTY_LIST;
        }        

        public String getIDPrefix() {
            return "NULLSTODES";
        }
        
        /**
         * The ID is fixed to the prefix instead of the GUID from the base constructor.
         */
        public String getObjectID() {
            return this.getIDPrefix();
        }
		
		public boolean isNullInstance() {
			return true;
		}
		
        public List getMessage() {
            return msg;
        }

        /**
         * The display name is the label given at construction, for example the message "No Storage
         * Design loaded".
         */
        public String getName() {
            return label;
        }

		/**
		 * Returning null makes the inherited lazy getter try again on each call and always give
		 * null.
		 */
		public MDDataTypeFactory createDataTypeFactory() {
			return null;
		}

		@Override
		public String getFormatedName(String name) {
			return name;
		}

		@Override
		public List getStorableSetsList() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public List getUniqueList() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public List getFKProxyList() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public List getPKProxyList() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public List getRDBMSTypesForClone() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public void sortCollections() {
		}

		public TableProxySet getSubViewTableProxySet() {
			return null;
		}

		public TableViewProxySet getSubViewTableViewProxySet() {
			return null;
		}

		@Override
		public List getListOfDDLObjects() {
			return Collections.EMPTY_LIST;
		}

		@Override
		public TableSpaceSetOracle getTableSpaceSet() {
			return null;
		}
        
    }

	/**
	 * Ending a load also clears initialize for good; starting a load again does not set it back.
	 */
	public void setLoading(boolean state) {
		this.isLoading = state;
		if (!state) {
			initialize = false;
		}
	}
		
	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * Empties every set from getAllSetsList with the removal method its kind offers, then clears
	 * the ID registry and the not-loaded helper map; sets that are neither kind are skipped.
	 */
	public void clearAll() {
		Iterator it = getAllSetsList().iterator();
		while(it.hasNext()){
			Object obj = it.next();
			if (obj instanceof StorageObjectSet) {
				((StorageObjectSet)obj).removeAll();
			} else if (obj instanceof RelationalObjectProxySet){
				((RelationalObjectProxySet)obj).clearAll();
			}
		}
		unregisterAll();
		notLoadedObjectHelpersMap.clear();
	}
	
	/**
	 * Tears the open design down: hidden, marked closed, emptied, proxies rebound to the design
	 * and defaults reloaded. The closing flag is reset in finally so it cannot stay set after a
	 * failure.
	 */
	public void close() {
		try {
			closing = true;
			setVisible(false);
			setOpen(false);
			clearAll();
			// Runs after clearAll so the now-empty proxy sets are reattached to the current
			// Design.
			reloadAllProxies();
			reloadDefaults();
		} finally {
			closing = false;
		}
		// Asks the JVM for a garbage collection once the objects have been released.
		System.gc();
	}
	
	public void reloadDefaults() {
		// to be implemented in concrete classes
	}
	
	public void delete() throws IOException {
		delete(true);
	}
	
	/**
	 * Order matters: listeners are removed before clearAll so no callbacks arrive for the removed
	 * objects, the design leaves the factory, its storage directory is deleted, and finally the
	 * physical and logical design references are dropped. The path has to be read before the
	 * references are cleared, since getStoragePath goes through the physical design.
	 */
	public void delete(boolean confirm) throws IOException {
		try {
			closing = true;
			if (getDesign().isOldRepositoryType()) {
			}
			setVisible(false);
			setOpen(false);
			getDesign().removeDesignListener(this);
			getPhysicalDesign().removeDesignPartListener(this);
			clearAll();
			if (getPhysicalDesign().getStorageDesignFactory() != null) {
				getPhysicalDesign().getStorageDesignFactory().removeStorageDesign(
						this);
			}
			// Null when the physical design has no storage path, in which case no directory is
			// deleted.
			String storagePath = getStoragePath();
			if (storagePath != null) {
	            File deleted = new File(storagePath);
	            getDesign().deleteDirectory(deleted);
			}
			// After this point the physical design and Design references are gone, so most other
			// methods cannot be used on this instance.
			physicalDesign = null;
			setDesign(null);
		} finally {
			closing = false;
		}
		System.gc();
	}
	
	/**
	 * A closed design shows no children even when the elements list holds some; getChild itself
	 * does not check the open flag.
	 */
	public int getNumberOfChildren() {
		if (!isOpen()) {
			return 0;
		}
		return  elements.size();
	}

	public ModelObject getChild(int index) {
		return (ModelObject) elements.get(index);
	}


	public Object getChildPlain(int index) {
		return getChild(index);
	}
	
	public int getIndexForChild(ModelObject child) {
		return elements.indexOf(child);
	}

	public int getIndexForChild(Object child) {
		return elements.indexOf(child);
	}
	
	public boolean isLeaf() {
		return false;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public void setOpen(boolean open) {
		this.open = open;
	}

	public RelationalDesign getPhysicalDesign() {
		return physicalDesign;
	}
	
	public void doAfterNew() {
		
	}
	
	/**
	 * Post-load clean-up: the files map is built unless the model was loaded from one file, then
	 * all dirty flags and the object-list flag are cleared, collections are sorted and the saved
	 * DDL selection is restored.
	 */
	public void doAfterLoad() throws IOException {
        int pers = getDesign().getLoadedModelPersistence();
        if (pers != Design.PERS_MODEL_IN_ONE_FILE) {
			createFilesMap();
        }		
		setDirty(false);
        setObjectListChanged(false);
		setAllStorableObjectsDirty(false);					
        sortCollections();
        DDLConfig.restoreDDLSelection(this);
	}

	/**
	 * Rebuilds the files map and clears the dirty flags, like doAfterLoad but without the
	 * persistence check, sorting or DDL selection restore.
	 */
	public void load() throws IOException {		
		createFilesMap();
		setDirty(false);
        setObjectListChanged(false);
		setAllStorableObjectsDirty(false);					
	}

	public void checkAndSetIDGenerator() {
	}

	/**
	 * Reads a trailing number from an ID by trying the last up to 9 characters and shrinking the
	 * suffix until it parses. For "ABC123" the length is 6, so 9 is capped to 5; "BC123" and
	 * "C123" fail and "123" gives 123. When no suffix parses, as with "ABC", the result is 0.
	 */
	private long getCounter(String id) {
		int ind = 9;
		int length = id.length();
		long counter = 0;
		if (ind>length) {
			ind = length-1;
		}
		while (true) {
			try {
				counter = Integer.parseInt(id.substring(length-ind));
				break;
			} catch (NumberFormatException e) {
				if (--ind<1) {
					counter = 0;
					break;
				}
			}
		}
		return counter;
	}

	/**
	 * Snapshot of every storable object that has a repository OID, storing its type name, OID and
	 * OVID under its object ID.
	 */
	public void createRepositoryMap() {
		repositoryMap.clear();
		Collection col = getStorableObjects();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			if (dobj.getRepositoryOID() != null) {
				RepDeleteDescr descr = new RepDeleteDescr();
				descr.objectType = dobj.getObjectTypeName();
				descr.repOID = dobj.getRepositoryOID();
				descr.repOVID = dobj.getRepositoryOVID();
				repositoryMap.put(dobj.getObjectID(), descr);
			}
		}
	}
	
	/**
	 * Returns the descriptors from the last createRepositoryMap snapshot whose object ID no longer
	 * belongs to a storable object with a repository OID. For example, if IDs A and B were
	 * recorded and only A is left, B's descriptor is returned.
	 */
	public List getObjectsToDeleteFromRepository() {
		Collection col = getStorableObjects();
		TreeMap map = new TreeMap();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			if (dobj.getRepositoryOID() != null) {
				map.put(dobj.getObjectID(), dobj.getObjectID());
			}
		}
		List deleted = new ArrayList();
		it = repositoryMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object obj = map.get(entry.getKey());
			if (obj == null) {
				deleted.add(entry.getValue());
			}
		}
		return deleted;
	}
	
	/**
	 * Unless the design's current operation code is 5, deleted objects' files are removed, the
	 * files map is rebuilt and the dirty flags are cleared.
	 */
	public void doAfterSave() throws IOException {
		if (getPhysicalDesign().getDesign().getCurrentOperation() != 5) {
			synchronizeFilesMap(true);
			setDirty(false);
			setAllStorableObjectsDirty(false);						
		}
	}

	public void synchronizeFilesMap(boolean removeFromVCS) throws IOException {
		// remove deleted objects
		removeDeletedObjects(removeFromVCS);
		// Rebuilt only after deleted-object files were removed, because removal finds them by
		// comparing the old map with the current objects.
		createFilesMap();
	}

	/**
	 * Clears the dirty flags of a non-temporary model unless the current operation code is 5; a
	 * temporary model is left unchanged.
	 */
	public void save() {
		if (!isTempModel()) {
			if (getDesign().isOldRepositoryType()) {
			}
			int oper = getDesign().getCurrentOperation();
			if (oper != 5) {
				setDirty(false);
				setAllStorableObjectsDirty(false);					
			}
		}
	}
    
	/**
	 * Records the segmented storage name of each storable ID object; objects without one are left
	 * out, so removeDeletedObjects never sees them.
	 */
	protected void createFilesMap() throws IOException {
        filesMap.clear();
		Collection col = getStorableObjects();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof ModelIDObject) {
				ModelIDObject dobj = (ModelIDObject) obj;
				String storageName = dobj.getSegmentedStorageName();
				if (storageName != null) {
                    filesMap.put(dobj.getObjectID(), storageName);
				}
			}
		}
	}
    
	/**
	 * Lets callers record a file name for one object without rebuilding the whole map.
	 */
	public void addToFilesMap(String objectID, String segmentedStorageName){
		filesMap.put(objectID, segmentedStorageName);
	}
	  
    /**
     * Collects the file names of map entries whose object ID is no longer storable and hands them
     * to the Design in one deleteFiles call; nothing is called when the list is empty.
     */
    private void removeDeletedObjects(boolean removeFromVCS) {
        Collection col = getStorableObjects();
        TreeMap map = new TreeMap();
        Iterator it = col.iterator();
        while (it.hasNext()) {
            ModelIDObject dobj = (ModelIDObject) it.next();
            map.put(dobj.getObjectID(), dobj.getObjectID());
        }
        List deleted = new ArrayList();
        it = filesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object obj = map.get(entry.getKey());
            if (obj == null && entry.getValue() != null) {
                deleted.add(entry.getValue());
            }
        }
        if (deleted.size() > 0) {
            getDesign().deleteFiles(deleted);
		}
	}
    
	public abstract String getFormatedName(String name);

	/**
	 * Quoting follows the design setting for quoted identifiers; the object does the formatting
	 * itself.
	 */
	public String getFormatedName(ModelIDObject obj) {
		boolean quoted = getDesign().getSettings().isUseQuotedIdentifiers();
		return obj.getFormatedName(this, quoted);
	}
	
	/**
	 * Snapshots built on a prebuilt table and materialized view logs are named after their table;
	 * the schema prefix is then added only when the design settings ask for it in DDL.
	 */
	public String getFormatedLongNameDDL(ModelIDObject obj) {
		if (obj instanceof SnapshotOracle) {
			TableProxyOracle prebuiltTable = ((SnapshotOracle)obj).getOnPrebuildTable();
			if (prebuiltTable != null) {
				obj = prebuiltTable;
			}
		} else if (obj instanceof MaterializedViewLogOracle) {
			TableProxyOracle tp = ((MaterializedViewLogOracle) obj)
					.getTableProxy();
			if (tp != null) {
				obj = tp;
			}
		}
	    if (getDesign().getSettings().isIncludeSchemaInDDL()) {
	    	return getFormatedLongName(obj);
	    } else {
			return getFormatedName(obj);	    
	    }
	}

	/**
	 * Builds "schema.name" for an object, or just the name when no schema can be found. The schema
	 * comes from the first branch that matches the object's type, and a schema-implementing object
	 * found for table, view or index proxies always wins.
	 */
	public String getFormatedLongName(ModelIDObject obj) {
		boolean quoted = getDesign().getSettings().isUseQuotedIdentifiers();
		String fschema = null;
		String fname = obj.getFormatedName(this, quoted);
		ModelIDObject sch_impl = null;
		if (obj instanceof TableProxy) {
			sch_impl = (ModelIDObject) ((TableProxy)obj).getSchemaImplementingObject();
		}
		else if (obj instanceof TableViewProxy) {
			sch_impl = (ModelIDObject) ((TableViewProxy)obj).getSchemaImplementingObject();;
		}
        else if (obj instanceof IndexProxyOracle) {
            sch_impl = (ModelIDObject) ((IndexProxyOracle)obj).getSchemaImplementingObject();
        }
		else if (obj instanceof OwnedObjectOracle) {
			OwnedObjectOracle ob_ora = (OwnedObjectOracle) obj;
			StorageObject user = ob_ora.getUser();
			if (user != null) {
				fschema = user.getFormatedName(this, quoted);
			} else {
				if (obj instanceof RelationalObjectProxy) {
					DesignObject dobj = ((RelationalObjectProxy)obj).getObject();
					// For owned proxies with no user, the schema object of the underlying
					// container object is mapped to a user through the user schema set.
					if (dobj != null && dobj instanceof ContainerObject) {
						SchemaObject sch = ((ContainerObject)dobj).getSchemaObject();
						if (sch !=null) {
							user = getUserSchemaSet().getBySchemaObject(sch);
							if (user != null) {
								fschema = user.getFormatedName(this, quoted);
							} else if (!isOpen()) {
								fschema = sch.getFormatedName(this, quoted);
							}							
						}
					}
				} else {
					if (ob_ora.getSchemaObject() != null) {
						user = getUserSchemaSet().getBySchemaObject(ob_ora.getSchemaObject());
						if (user != null) {
							fschema = user.getFormatedName(this, quoted);
						} else if (!isOpen()) {
							fschema = ob_ora.getSchemaObject().getFormatedName(this, quoted);
						}
					}					
				}
			}
		} else if (obj instanceof ContainerObject) {
			ContainerObject co = (ContainerObject) obj;
			if (co.getSchemaObject() != null) {
				fschema = getFormatedName(co.getSchemaObject());
			}
		}
		else {
			// Fallback that cuts the schema off the long name. For long name "HR.EMP" and name
			// "EMP", lastIndexOf gives 3 and the schema is the first 2 characters, "HR", dropping
			// the separator; when the name starts the long name, the index is 0 and no schema is
			// taken.
			String name = obj.getName();
			String lname = obj.getLongName();
			if (lname.length() > name.length()) {
				int ind = lname.lastIndexOf(name);
				if (ind > 0) {
					String schema = lname.substring(0, ind-1);
					fschema = getFormatedSimpleName(schema);
				}				
			}
		}
        if(sch_impl != null) {
 			fschema = sch_impl.getFormatedName(this, quoted);
        }
		if (fschema == null) {
			return fname;
		} else {
			return fschema + "." + fname;
		}
	}

	/**
	 * Quotes when quoted identifiers are on or the name is invalid; for example "1ABC" starts with
	 * a digit and becomes "\"1ABC\"" even with the setting off.
	 */
	public String getFormatedSimpleName(String name) {
		boolean quoted = getDesign().getSettings().isUseQuotedIdentifiers();
		if (quoted || !isValidName(name)) {
			return "\"" + name + "\"";
		} else {
			return name;
		}
	}

	/**
	 * Ignores the design setting and quotes only when the object's name had quotes or the name is
	 * invalid.
	 */
	public String getFormatedNameNoUseQIflag(ModelIDObject obj) {
		String name = obj.getName();
		if (obj.getNameHasQuotes() || !isValidName(name)) {
			return "\"" + name + "\"";
		} else {
			return name;
		}
	}

	/**
	 * Turns a comma-separated ID list into formatted names joined by ", ". Each token is trimmed
	 * and IDs the set does not know are skipped, so "id1, idX" with an unknown idX gives just the
	 * first name.
	 */
	public String getFormatedNamesFromIDs(String idList, ElementSet elementSet) {
		StringBuffer result = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(idList , ",");
		while (tokenizer.hasMoreTokens()) {
			String id = tokenizer.nextToken().trim();
			ModelIDObject modelObject = elementSet.getObjectByID(id);
			if (modelObject != null) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(getFormatedName(modelObject));
			}
		}
		return result.toString();
	}

	/**
	 * Same as getFormatedNamesFromIDs but every name is followed by " NO LOG".
	 */
	public String getFormatedNamesNoLogFromIDs(String idList, ElementSet elementSet) {
		StringBuffer result = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(idList , ",");
		while (tokenizer.hasMoreTokens()) {
			String id = tokenizer.nextToken().trim();
			ModelIDObject modelObject = elementSet.getObjectByID(id);
			if (modelObject != null) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(getFormatedName(modelObject)).append(" NO LOG");
			}
		}
		return result.toString();
	}
	
	/**
	 * Same test as getFormatedNameNoUseQIflag, returning the decision instead of the quoted text.
	 */
	public boolean isNameShouildBeQuoted(ModelIDObject obj) {
		String name = obj.getName();
        if (obj.getNameHasQuotes() || !isValidName(name)) {
			return true;
        } else {
			return false;
		}
	}

	/**
	 * True when the name holds any of the listed punctuation or a space, for example "MY TABLE" or
	 * "A.B".
	 */
	public static boolean hasForbiddenCharsOracle(String name) {
		if (name.indexOf(' ')>-1 || //$NON-NLS-1$
		    name.indexOf('.')>-1 || //$NON-NLS-1$
				name.indexOf('&')>-1 || //$NON-NLS-1$
				name.indexOf('!')>-1 || //$NON-NLS-1$
				name.indexOf('~')>-1 || //$NON-NLS-1$
				name.indexOf('%')>-1 || //$NON-NLS-1$
				name.indexOf('^')>-1 || //$NON-NLS-1$
				name.indexOf('(')>-1 || //$NON-NLS-1$
				name.indexOf(')')>-1 || //$NON-NLS-1$
				name.indexOf('-')>-1 || //$NON-NLS-1$
				name.indexOf('{')>-1 || //$NON-NLS-1$
				name.indexOf('}')>-1 || //$NON-NLS-1$
				name.indexOf('\\')>-1 || //$NON-NLS-1$
				name.indexOf('/')>-1 || //$NON-NLS-1$
				name.indexOf('|')>-1 || //$NON-NLS-1$
				name.indexOf(':')>-1 || //$NON-NLS-1$
				name.indexOf(';')>-1 || //$NON-NLS-1$
				name.indexOf('*')>-1 || //$NON-NLS-1$
				name.indexOf('?')>-1 || //$NON-NLS-1$
				name.indexOf('>')>-1 || //$NON-NLS-1$
				name.indexOf('<')>-1 || //$NON-NLS-1$
				name.indexOf(',')>-1 || //$NON-NLS-1$
				name.indexOf('\'')>-1 || //$NON-NLS-1$
				name.indexOf('"')>-1 || //$NON-NLS-1$
				name.indexOf('?')>-1 || //$NON-NLS-1$
				name.indexOf('+')>-1 || //$NON-NLS-1$
				name.indexOf('`')>-1    //$NON-NLS-1$
				) {
        	return true;
        }
		return false;
	}
	
	/**
	 * Checks only the first character against the ten digits; an empty name gives false.
	 */
	public static boolean startsWithNumber(String name) {
		String[] NUMBERS = { 
				"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ 
			};
		for (int i = 0; i < NUMBERS.length; i++) {
			if (name.startsWith(NUMBERS[i])) {
				return true;
			}
		}
		return false;
	}

    /**
     * Valid means no forbidden character and no leading digit, so "EMP_1" passes while "1EMP" and
     * "EMP-1" fail.
     */
    public boolean isValidName(String name) {
    	return !hasForbiddenCharsOracle(name) && !startsWithNumber(name);
	}

	public DDLAdvancedGenerator createDDLAdvancedGenerator() {
		return null;
	}

	/**
	 * Filled lazily, so the single "Table" entry is added the first time the map is empty.
	 */
	public Map getNameSubstituionTypes () {
		if (substitutionMap.isEmpty()) {
			substitutionMap.put("Table", new ObjectType("Table"));
		}
		return substitutionMap;
	}
	
	/**
	 * Taken from the map's values on the first call and reused afterwards, so types added to the
	 * map later do not show up here.
	 */
	public List getNameSubstitutionTypesList() {
		if (substitutionList == null) {
			substitutionList = Arrays.asList(getNameSubstituionTypes().values().toArray());
		}	
		return substitutionList;
	}
	
	/**
	 * Unknown type names count as not selected.
	 */
	public boolean isNameSubstitutionTypeSelected(String name) {
		ObjectType obj = (ObjectType) getNameSubstituionTypes().get(name) ;
		if (obj != null) {
			return obj.isSelected();
		}
		else {
			return false;
		}
	}

	/**
	 * Non-static inner class, so each instance belongs to one storage design; it holds a type name
	 * and a selection flag, and toString returns the name for display.
	 */
	public class ObjectType {
		
		private boolean isSelected = false;
		private String typeName = "";  
		
		public ObjectType(String name) {
			typeName = name;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}

		public String toString(){
			return typeName;
		}
	}

	public boolean isClosing() {
		return closing;
	}

	public void importStorageObjectsFromDDL() {
		
	}

	public boolean importStorageObjectsOnly() {
		return storageObjectsOnly;
	}
	
	public void setImportStorageObjectsOnly(boolean storageObjectsOnly) {
		this.storageObjectsOnly = storageObjectsOnly;
	}
	
	protected void fireChange(ObjectChangeEvent event) {
		
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}
	
	/**
	 * Fixed order of object type names, from tablespaces and users through types to tables,
	 * columns and indexes; getOrderedTypes sorts by it.
	 */
	public List getTypeOrder() {
		List list = new ArrayList();
        list.add("TSpace");
        list.add("TmpTSpace");
        list.add("UTSpace");
        list.add("DB");
        list.add("DataFile");
        list.add("RLGrp");
        list.add("Segment");
        list.add("User");
        list.add("QuotaItem");
        list.add("Cluster");
        list.add("Snapshot");
        list.add("MVLog");
        list.add("PartList");
        list.add("Partition");
        list.add("Level");
        list.add("Hierarchy");
        list.add("DimenAttr");
        list.add("Dimension");
        list.add("SType");
        list.add("TypeElement");
        list.add("Method");
        list.add(MethodParam.TYPE_NAME);
        list.add("CollectionType");
        list.add("Table");
        list.add("Column");
        list.add("Index");
        return list;
	}
	
    /**
     * Sorts type names by getTypeOrder with case-insensitive matching and appends unknown names at
     * the end in their input order. For input ["Index", "table", "Foo"] the result is ["table",
     * "Index", "Foo"]. Only the first match per ordered name is taken, so a repeated name ends up
     * among the trailing entries; an empty order returns the input list itself.
     */
    public List getOrderedTypes(List types) {
    	List temp = new ArrayList(types);
    	List order = getTypeOrder();
    	if (order.size() == 0) {
    		return types;
    	}
    	List result = new ArrayList();
    	for (Iterator it = order.iterator(); it.hasNext(); ) {
    		String type = (String) it.next();
    		String inp_type = null;
    		for (int i = 0; i < types.size(); i++) {
    			String str = (String) types.get(i);
    			if (str.equalsIgnoreCase(type)) {
    				inp_type = str;
    				temp.remove(str);
    				break;
    			}
    		}
    		if (inp_type != null) {
    			result.add(inp_type);
    		}
    	}
    	result.addAll(temp);
    	return result;
    }

	public float getLoadedVersion() {
		return loadedVersion;
	}

	public void setLoadedVersion(float loadedVersion) {
		this.loadedVersion = loadedVersion;
	}
	
	public float getVersion() {
		return version;
	}

	/**
	 * Flattens the subclass's storable sets into one new list; this list drives dirty tracking,
	 * the files map and the repository map.
	 */
	public List getStorableObjects() {
		List list = new ArrayList();
		Iterator it = getStorableSetsList().iterator();
		while(it.hasNext()){
        	ElementSet objectSet = (ElementSet) it.next();
			list
					.addAll(Arrays.asList(objectSet.toArray()));
        }
		return list;
	}

	public abstract List getStorableSetsList();

	public abstract List getUniqueList();

	public abstract List getFKProxyList();

	public abstract List getPKProxyList();

	/**
	 * Stops at the first dirty storable object.
	 */
	public boolean hasDirtyStorableObjects() {
		Iterator it = getStorableObjects().iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			if (dobj.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the flag on every storable object and also on every FK proxy from getFKProxyList.
	 */
	public void setAllStorableObjectsDirty(boolean dirty) {
		Iterator it = getStorableObjects().iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			dobj.setDirty(dirty);
		}
		it = getFKProxyList().iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			dobj.setDirty(dirty);
		}
	}

	public List getDirtyObjects() {
		List list = new ArrayList();
		Iterator it = getStorableObjects().iterator();
		while (it.hasNext()) {
			ModelIDObject dobj = (ModelIDObject) it.next();
			if (dobj.isDirty()) {
				list.add(dobj);
			}
		}
		return list;
	}

	public boolean isCloneOperation() {
		return cloneOperation;
	}

	public void setCloneOperation(boolean cloneOperation) {
		this.cloneOperation = cloneOperation;
	}

	public RDBMSSite getClonedSite() {
		return clonedSite;
	}

	public void setClonedSite(RDBMSSite clonedSite) {
		this.clonedSite = clonedSite;
	}

	public abstract List getRDBMSTypesForClone();
	
	/**
	 * Public entry points to the clone; one leaves the schema filter null, the other leaves the
	 * comparators map null.
	 */
	public void cloneFromMemoryToAnotherSD_MD (StorageDesign compatibleSD, Map correspondenceMap, Map comparatorsMap, boolean checkMerge) {
		cloneFromMemoryToAnotherSD_MD(compatibleSD, correspondenceMap, comparatorsMap, checkMerge, null);
	}
	
	public void cloneFromMemoryToAnotherSD_MD(StorageDesign compatibleSD, Map correspondenceMap, boolean checkMerge, String schema) {
		cloneFromMemoryToAnotherSD_MD(compatibleSD, correspondenceMap, null, checkMerge, schema);
	}

	/**
	 * Copies this design's storable objects into a compatible target design. It runs only when the
	 * target's RDBMS type is in getRDBMSTypesForClone, and exceptions are logged, not rethrown.
	 * The finally block restores the target's owner design name, clears both correspondence maps
	 * and ends target loading.
	 */
	private void cloneFromMemoryToAnotherSD_MD(StorageDesign compatibleSD, Map correspondenceMap, Map comparatorsMap, boolean checkMerge, String schema) {
        List list = getRDBMSTypesForClone();
        if (list.contains(compatibleSD.getRDBMSType())) {
    		StorageDesign targetSD = compatibleSD;
    		StorageDesign sourceSD = this;
    		try {
	        	boolean dirty = false;
	        	// Both designs share the caller's correspondence map while the copy runs, so
	        	// lookups on either side see the same matches.
	        	this.correspondenceMap = correspondenceMap;
	    		targetSD.correspondenceMap = correspondenceMap;
	    		// A schema name is replaced by the name of the user mapped to it when one exists,
	    		// since ownership checks compare user names.
	    		String userName = schema;
	    		if (schema != null) {
	    			StorageObject sch = getUserSchemaSet().getBySchemaObjectName(schema);
	    			if (sch != null) {
	    				userName = sch.getName();
	    			}
	    		}
	    		// New reverse map for this clone only; the lookup helpers fill it with target ID
	    		// to source ID pairs.
	    		Map reverse = new TreeMap();
	    		targetSD.reverseMap = reverse;
	        	targetSD.setLoading(true);
	        	List proxys = new ArrayList();
	        	List stobjects = new ArrayList();
	        	List atEndObjects = new ArrayList();
	    		// Match-by-name sets are handled first, so their target objects exist before any
	    		// other object is matched.
	    		processMatchByNameSets(sourceSD, targetSD);
        		for (Iterator it = sourceSD.getStorableObjects().iterator();it.hasNext(); ) {
        			StorageObject so = (StorageObject) it.next(); 
        			// Skips objects excluded from merging and, with a schema given, objects owned
        			// by someone else; objects with no owner pass either way.
        			if (!shouldMerge(so, checkMerge)) {
        				continue;
        			}
        			if (!(sourceSD.isOwnedBy(userName,so) || !sourceSD.hasOwner(so)))
        				continue;
        			// Proxies are held back so they are processed after plain storage objects;
        			// their ID pairs go into the reverse map when a correspondence exists.
        			if (so instanceof RelationalObjectProxy) {
						proxys.add(so);
						if (correspondenceMap == null) {
							continue;
						}
						String id = so.getObjectID();
						ModelIDObject obj = (ModelIDObject) correspondenceMap
								.get(id);
						if (obj != null) {
							String newID = obj.getObjectID();
							if (reverse != null) {
								reverse.put(newID, id);
							}
						}
        			} else {
                        stobjects.add(so);
						if (so instanceof UserOracle) {
							atEndObjects.add(so);
						}
        			}
        		}
				// Processing order: plain storage objects, then proxies, then user objects once
				// more at the end.
				stobjects.addAll(proxys);
				stobjects.addAll(atEndObjects);
				// First pass: for every top-level object with a correspondence, the matching
				// target is found and its mergeable structure cleared before anything is copied.
				// Design objects map to the target's table or view proxy, anything else is taken
				// as the target storage object.
				for (Iterator it = stobjects.iterator(); it.hasNext();) {
					StorageObject so = (StorageObject) it.next();
					if (correspondenceMap != null && so.isTopLevelObject()) {
						Object to = correspondenceMap.get(so.getObjectID());
						StorageObject target = null;
						if (to != null) {
							if (to instanceof DesignObject) {
								DesignObject dob = (DesignObject) to;
								if (to instanceof Table) {
									target = targetSD.getTableProxySet().getProxy(dob.getObjectID());
								} else if (to instanceof TableView) {
									target = targetSD.getTableViewProxySet().getProxy(dob.getObjectID());									
								}
							} else {
								target = (StorageObject) to;
							}
							if (target != null) {
								target.clearMergableStructure(reverse);
							}
						}
					}
				}
        		String designName = targetSD.getDesign().getName();
				// Second pass: every object is matched or created in the target, and any dirty
				// target makes the whole target design dirty.
				for (Iterator it = stobjects.iterator(); it.hasNext();) {
					StorageObject so = (StorageObject) it.next();
					GetHelper gh = getOrCreateTargetObject(so, targetSD);
					StorageObject target = gh.object;
					if (target != null) {
						// An existing target segment is not overwritten; it is only marked dirty.
						if (target instanceof SegmentOracle && gh.exists) { //for segments don't copy, set dirty instead
							target.setDirty(true);
						} else {
							String id = target.getObjectID();
							String segment = target.getDirectorySegmentName();
							String createdTime = so.getCreatedTime();
							String createdBy = so.getCreatedBy();
							String t_createdBy = target.getCreatedBy();
							Document doc = null;
                            if (doc != null) {
                                target.setOwnerDesignName(designName);
                                if (!id.equals(target.getObjectID())) {
                                    target.setObjectID(id);
                                }
                                target.setDirectorySegmentName(segment, true);
                                if (!gh.exists) {
                                    target.setCreatedTime(createdTime);
                                    target.setCreatedBy(createdBy);
                                } else {
                                    target.setCreatedBy(t_createdBy);
                                }

                                if (target instanceof SegmentOracle
                                        && !gh.exists) {// rename segment
                                    SegmentSetOracle set = (SegmentSetOracle) target
                                            .getObjectSet();
                                    String name = set.createUniqueName(so
                                            .getName());
                                    target.setName(name);
                                }
                                target.setDirty(true);
                            }
						}
                   		if (target.isDirty()) {
                   			dirty = true;
                   		}
					}
				}
       			if (dirty) {
       				targetSD.setDirty(dirty);
       			}
    		} catch (Exception e) {
    			LOGGER.error("Error during in memory clone of physical model "
    					+ getName() + "/n", e);
    		} finally {
    			// Runs on success and on failure, so the target never stays in loading mode and
    			// this design keeps no correspondence map afterwards.
    			targetSD.setOwnerDesignName(targetSD.getDesign().getName());
    			this.correspondenceMap = null;
    			targetSD.setLoading(false);
        		targetSD.correspondenceMap = null;
    		}

        }
	}
    
	public Map getCorrespondenceMap()  {
        return correspondenceMap;
    }

	/**
	 * Proxies are only looked up in the target, never created. Other objects are matched first and
	 * otherwise created in the target set of the same type with the source's ID, and the new pair
	 * is put into both maps. The result is one static holder reused by every call, so its fields
	 * must be read before the next call.
	 */
	private GetHelper getOrCreateTargetObject(StorageObject sourceObject, StorageDesign targetSD) {
		if (sourceObject instanceof RelationalObjectProxy) {
			getHelper.object = getTargetProxy(sourceObject, targetSD);
			getHelper.exists = getHelper.object != null;
			return getHelper;
		}
		StorageObject target = null;
		target = getMatchedTargetObject(sourceObject, targetSD);
        if (target == null) {
            String type = sourceObject.getObjectTypeName();
            StorageObjectSet set = targetSD.getStorageObjectSetForType(type);
			if (set != null) {
                String id = sourceObject.getObjectID();
                target = (StorageObject) set.createElement(id);
                if (target != null && targetSD.getCorrespondenceMap() != null) {
                    targetSD.getCorrespondenceMap().put(id, target);
                }
                if (target != null && targetSD.getReverseMap() != null) {
                    targetSD.getReverseMap().put(target.getObjectID(), id);
                }
			}
			getHelper.exists = false;
		} else {
			getHelper.exists = true;
		}
        getHelper.object = target;
        return getHelper;
	}
	
	/**
	 * The ID is translated through the target's correspondence map when it has an entry, and the
	 * pair is then recorded in the reverse map; otherwise the source ID is looked up directly.
	 */
	private StorageObject getTargetProxy(StorageObject sourceObject, StorageDesign targetSD) {
		String id = sourceObject.getObjectID();
		String newID = null;
		StorageObject target = null;
		Map map = targetSD.getCorrespondenceMap();
		Map revmap = targetSD.getReverseMap();
		if (map != null) {
			ModelIDObject obj = (ModelIDObject) map.get(id);
			if (obj != null) {
				newID = obj.getObjectID();
				if (revmap != null) {
					revmap.put(newID, id);
				}				
			}
		}
		if (newID != null) {
			target = targetSD.getStorageObject(newID);
		} else {
			target = targetSD.getStorageObject(id);
		}
		return target;
	}
	
	private void createReadRequestForTargetObject(StorageObject sourceObject,
			StorageDesign storageDesign) {
		
	}
	
	public Map getReverseMap() {
		return reverseMap;
	}

	/**
	 * Decides whether an object takes part in a merge. Proxies of objects copied for incremental
	 * DDL never do. Without checkMerge every other object does; with it, the object's own merge
	 * flag decides, and type elements, methods and method parameters also need their owning
	 * structured type's flag.
	 */
	public static boolean shouldMerge(ModelIDObject object, boolean checkMerge) {
        if (object instanceof RelationalObjectProxy) {
        	DesignObject obj = ((RelationalObjectProxy)object).getObject();
        	if (obj.isCopyForIncrementalDDL()) {
        		return false;
        	}
        }
		if (checkMerge) {
			boolean inclstorProp = true;
			boolean inclPhysProp = true;
			boolean includeInCompare = (object instanceof SegmentOracle) ? inclstorProp
					: inclPhysProp;
            if (!includeInCompare) {
            return false;
            }
            if (object instanceof RelationalObjectProxy) {
            	DesignObject obj = ((RelationalObjectProxy)object).getObject();
            	if (obj instanceof TypeElement) {
            		StructuredType st = ((TypeElement)obj).getStructuredType();
            		return st.shouldBeMerge() && obj.shouldBeMerge();
            	} else if (obj instanceof Method) {
            		StructuredType st = ((Method)obj).getStructuredType();
            		return st.shouldBeMerge() && obj.shouldBeMerge();
            	} else if (obj instanceof MethodParam && ((MethodParam)obj).getMethod() != null) {
            		StructuredType st = ((MethodParam)obj).getMethod().getStructuredType();
            		return st.shouldBeMerge() && ((MethodParam)obj).getMethod().shouldBeMerge();
            	} else {
            		return obj.shouldBeMerge();
            	}
            } 
            return object.shouldBeMerge();
        }
		return true;
	}

	/**
	 * During a clone with a cloned site, the cloned site's short ID is reported instead of this
	 * site's.
	 */
	public String getShortObjectID() {
		String siteID = getRDBMSSite().getShortObjectID();
		if (isCloneOperation() && getClonedSite() != null) {
			siteID = getClonedSite().getShortObjectID();
		}
		return siteID;
	}

	/**
	 * Directory "phys/<site short ID>" under the physical design's storage path, made canonical.
	 * For a path "/m/d" and short ID "S1" the result is "/m/d/phys/S1"; without a storage path it
	 * is null.
	 */
	public String getStoragePath() throws IOException {
		String relPath = getPhysicalDesign().getStoragePath();
		if (relPath != null && relPath.length() > 0) {
			String siteID = getRDBMSSite().getShortObjectID();
			if (isCloneOperation() && getClonedSite() != null) {
				siteID = getClonedSite().getShortObjectID();
			}
			return new File(relPath, "phys/" + siteID).getCanonicalPath();
		}
		return null;
	}
	
	/**
	 * File "<id>.xml" inside the directory from getStoragePath, for example "/m/d/phys/S1/S1.xml".
	 */
	public String getStorageName() throws IOException {
		String relPath = getPhysicalDesign().getStoragePath();
		if (relPath != null && relPath.length() > 0) {
			String siteID = getRDBMSSite().getShortObjectID();
			if (isCloneOperation() && getClonedSite() != null) {
				siteID = getClonedSite().getShortObjectID();
			}
			return new File(relPath, "phys/" + siteID + "/" + siteID + ".xml").getCanonicalPath();
		}
		return null;
	}
    public void setObjectListChanged(boolean objectListChanged) {
        this.objectListChanged = objectListChanged;
    }

    public boolean isObjectListChanged() {
        return objectListChanged;
    }

	public Map getFolderToTypeMap() {
		if (f2tMap == null) {
			f2tMap = new LinkedHashMap();
		}
		return f2tMap;
	}

	/**
	 * Asks every storage object set for an element with a null ID; a failure in one set is logged
	 * and the loop goes on with the next.
	 */
	public void dumpObjectTypes() {
		for (Iterator it = getStorableSetsList().iterator(); it.hasNext(); ) {
			Object next = it.next();
			try {
				if (next instanceof StorageObjectSet) {
					StorageObjectSet objectSet = (StorageObjectSet) next;
					objectSet.createElement(null);
				} else if (next instanceof RelationalObjectProxySet) {
					RelationalObjectProxySet set = (RelationalObjectProxySet) next;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
    
	/**
	 * Each present proxy set is rebound to the current Design; null checks allow designs that lack
	 * some sets, such as the null instance.
	 */
	public void reloadAllProxies () {
		if (getTableProxySet() != null) {
			getTableProxySet().setDesign(getDesign());
		}
		if (getTableViewProxySet() != null) {
			getTableViewProxySet().setDesign(getDesign());
		}
		if (getColumnProxySet() != null) {
			getColumnProxySet().setDesign(getDesign());
		}
		if (getIndexProxySet() != null) {
			getIndexProxySet().setDesign(getDesign());
		}
		if (getStructuredTypeProxySet() != null) {
			getStructuredTypeProxySet().setDesign(getDesign());
		}
		if (getTypeElementProxySet() != null) {
			getTypeElementProxySet().setDesign(getDesign());
		}
		if (getMethodProxySet() != null) {
			getMethodProxySet().setDesign(getDesign());
		}
		if (getMethodParamProxySet() != null) {
			getMethodParamProxySet().setDesign(getDesign());
		}
		if (getCollectionTypeProxySet() != null) {
			getCollectionTypeProxySet().setDesign(getDesign());
		}
	}

	public boolean isTempModel() {
		return tempModel;
	}

	/**
	 * The factory is told about the change only when a physical design is attached.
	 */
	public void setTempModel(boolean tempModel) {
		this.tempModel = tempModel;
		if (getPhysicalDesign() != null) {
			getPhysicalDesign().getStorageDesignFactory().sdTempStatusChanged(this);
		}
	}
	
	/**
	 * Get objects which are not marked for generation
	 */
	public List<ModelIDObject> getNotMarkedGenerateObjects() {
		// The three queries below walk a freshly created selection set list, empty in this class,
		// and split its objects by their generate mark.
		List<ModelIDObject> notMarkedGenerateObjects = new ArrayList<ModelIDObject>();
		for (ElementSet objectSet : createDDLSelectionSetsList()) {
			addNotMarkedGenerateObjects(objectSet, notMarkedGenerateObjects);
		}
		return notMarkedGenerateObjects;
	}

	/**
	 * Get objects which are marked for generation
	 */
	public List<ModelIDObject> getMarkedGenerateObjects() {
		List<ModelIDObject> markedGenerateObjects = new ArrayList<ModelIDObject>();
		for (ElementSet objectSet : createDDLSelectionSetsList()) {
			addMarkedGenerateObjects(objectSet, markedGenerateObjects);
		}
		return markedGenerateObjects;
	}
	
	/**
	 * Get all objects 
	 */
	public List<ModelIDObject> getAllMarkedAndNotMarkedGenerateObjects() {
		List<ModelIDObject> markedGenerateObjects = new ArrayList<ModelIDObject>();
		for (ElementSet objectSet : createDDLSelectionSetsList()) {
			addAllMarkedAndNotMarkedGenerateObjects(objectSet, markedGenerateObjects);
		}
		return markedGenerateObjects;
	}
	
	/**
	 * Get RDBMS DDL selection sets list
	 */
	public List<ElementSet> getDDLSelectionSetsList() {
		// Cached after the first call, unlike the queries above, which create a new list each
		// time.
		if (ddlSelectionSetsList == null) {
			ddlSelectionSetsList = createDDLSelectionSetsList();
		}
		return ddlSelectionSetsList;
	}

	/**
	 * Create RDBMS DDL selection sets list
	 */
	protected List<ElementSet> createDDLSelectionSetsList() {
		return new ArrayList<ElementSet>();
	}
	
	/**
	 * Add objects not marked for generation
	 */
	private void addNotMarkedGenerateObjects(ElementSet objectSet, List<ModelIDObject> notMarkedGenerateObjects) {
		Iterator<ModelIDObject> setIterator = objectSet.iterator();
		while (setIterator.hasNext()) {
			ModelIDObject designObject = setIterator.next();
			if (designObject.isMarkedGenerate() == false){
				notMarkedGenerateObjects.add(designObject);
			}
		}
	}
	
	/**
	 * Add objects marked for generation
	 */
	private void addMarkedGenerateObjects(ElementSet objectSet, List<ModelIDObject> markedGenerateObjects) {
		Iterator<ModelIDObject> setIterator = objectSet.iterator();
		while (setIterator.hasNext()) {
			ModelIDObject designObject = setIterator.next();
			if (designObject.isMarkedGenerate()){
				markedGenerateObjects.add(designObject);
			}
		}
	}
	
	/**
	 * Add all objects 
	 */
	private void addAllMarkedAndNotMarkedGenerateObjects(ElementSet objectSet, List<ModelIDObject> markedGenerateObjects) {
		Iterator<ModelIDObject> setIterator = objectSet.iterator();
		while (setIterator.hasNext()) {
			ModelIDObject designObject = setIterator.next();
			markedGenerateObjects.add(designObject);
		}
	}
	
	/**
	 * Follows the data types design's parent-first order and keeps only structured types that have
	 * a proxy in this design.
	 */
	public List getStructuredTypesOrderedByParent() {
		List list = new ArrayList();
		Iterator it = getDesign().getDataTypesDesign().getStructuredTypesOrderedByParent().iterator();
		while (it.hasNext()) {
			StructuredType st = (StructuredType) it.next();
    		StructuredTypeProxy pr = (StructuredTypeProxy) getStructuredTypeProxySet().getObjectGeneratedBy(st);
    		if (pr != null) {
    			list.add(pr);
    		}
		}
		return list;
	}

	/**
	 * Null when the physical design has no such table; a found table is mapped to the proxy
	 * generated from it.
	 */
	public TableProxy getTableProxyBySchemaAndName(String schema, String name) {
		Table table = getPhysicalDesign().getTableSet().getBySchemaAndName(schema, name);
		if (table != null) {
    		return (TableProxy) getTableProxySet().getObjectGeneratedBy(table);
    	}
		return null;
	}

	public StorageObjectSet getUserSchemaSet() {
		return null;
	}

    /**
     * Empty string when the schema is null or no user is mapped to it.
     */
    public String getSchemaImplementationNane(SchemaObject schema) {
        if (schema != null) {
            StorageObject so = getUserSchemaSet().getBySchemaObject(schema);
            if (so != null) {
                return so.getName();
            }
        }
        return "";
    }
    
    /**
     * The site getters fall back to "" or -1 when no site is set, and their setters do nothing.
     */
    public String getSiteName() {
		if (rdbmsSite != null) {
			return rdbmsSite.getName();
		}
		return "";
	}
	
	public void setSiteName(String name) {
	}
	
	public String getSiteID() {
		if (rdbmsSite != null) {
			return rdbmsSite.getObjectID();
		}
		return "";
	}
	
	public void setSiteID(String oid) {
	}

	public int getSiteType() {
		if (rdbmsSite != null) {
			return rdbmsSite.getType().getType();
		}
		return -1;
	}
	
	public void setSiteType(int type) {
	}

	/**
	 * Opening is one-way here; setOpen(false) is used by close and delete.
	 */
	public void openStorageDesign() {
		if (!isOpen()) {
			setOpen(true);
		}
	}

	/**
	 * Sets whose objects are matched by name across designs during a clone; none in this class.
	 */
	public List getMatchByNameSets() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * For each object in the source's match-by-name sets, makes sure a target exists, either
	 * matched or created with the source's ID in the target set of the same type.
	 */
	private void processMatchByNameSets(StorageDesign sourceSD, StorageDesign targetSD) {
		for (Iterator it = sourceSD.getMatchByNameSets().iterator(); it.hasNext(); ) {
			Object obj = it.next();
			if (obj instanceof StorageObjectSet) {
				StorageObjectSet set = (StorageObjectSet) obj;
				for (Iterator its = set.iterator(); its.hasNext(); ) {
					StorageObject sourceObject = (StorageObject) its.next();
					StorageObject target = getMatchedTargetObject(sourceObject, targetSD);
					if (target == null) {
            			StorageObjectSet tset = targetSD.getStorageObjectSetForType(sourceObject.getObjectTypeName());
            			if (tset != null) {
            				target = (StorageObject) tset.createElement(sourceObject.getObjectID());
            			}
					}
				}
			}
		}
	}
	
	/**
	 * Finds the target object for a source object. The ID is first translated through the
	 * correspondence map. Segments are matched by content with getEqual, everything else by ID,
	 * and top-level objects can fall back to a name match; every match is recorded in the
	 * correspondence and reverse maps.
	 */
	private StorageObject getMatchedTargetObject(StorageObject sourceObject, StorageDesign targetSD) {
		StorageObject target = null;
		String id = sourceObject.getObjectID();
		String type = sourceObject.getObjectTypeName();
		String newID = null;
		Map map = targetSD.getCorrespondenceMap();
		Map revmap = targetSD.getReverseMap();
		boolean foundInMap = false;
		if (map != null) {
			ModelIDObject obj = (ModelIDObject) map.get(id);
			if (obj != null) {
				foundInMap = true;
				newID = obj.getObjectID();
				if (revmap != null) {
					revmap.put(newID, id);
				}
				// From here on the translated target ID replaces the source ID for lookups and map
				// keys.
				id = newID;
			}
		}
		StorageObjectSet set = targetSD.getStorageObjectSetForType(type);
		if (set != null) {
			if (set instanceof SegmentSetOracle && sourceObject instanceof SegmentOracle) {
				target = ((SegmentSetOracle)set).getEqual((SegmentOracle) sourceObject);
				if (target != null) {
					targetSD.getCorrespondenceMap().put(id, target);
				}
			} else {
				target = (StorageObject) set.getObjectByID(id);
				if (target != null) {
					if (!foundInMap) {
						map.put(id, target);
					}
				} else {
					// Name fallback for top-level objects: a same-named target counts only if the
					// long names also match ignoring case, so "HR.EMP" is not matched with
					// "SCOTT.EMP".
					if (sourceObject.isTopLevelObject()) {
						String dataBaseName = null;
						String name = sourceObject.getName();
						if (name != null && name.length() > 0) {
							if (dataBaseName != null) {
								target = set.getByNameAndDatabase(name, dataBaseName);
							} else {
								target = (StorageObject) set.getByName(name);
								if (target != null) {
									if (!sourceObject.getLongName().equalsIgnoreCase(target.getLongName())) {
										target = null;
									}
								}
							}
							if (target != null) {
								targetSD.getCorrespondenceMap().put(id,target);
							}
						} 
					}
				}
			}
			if (target != null && revmap != null) {
				revmap.put(target.getObjectID(), id);
			}
		}
		return target;
	}
	
	/**
	 * Passes the owner design name down to every ID object in every set of getAllSetsList.
	 */
	public void setOwnerDesignName(String designName) {
		super.setOwnerDesignName(designName);
		Iterator it = getAllSetsList().iterator();
		while(it.hasNext()){
			Object obj = it.next();
			if (obj instanceof ElementSet) {
				ElementSet set = (ElementSet) obj;
				Iterator its = set.iterator();
				while (its.hasNext()) {
					Object mo = its.next();
					if (mo instanceof ModelIDObject) {
						((ModelIDObject) mo).setOwnerDesignName(designName);
					}
				}
			}
		}
	}

	
	/**
	 * Single shared result holder returned by getOrCreateTargetObject.
	 */
	private static GetHelper getHelper = new GetHelper();

	static class GetHelper {
		StorageObject object;
		boolean exists = true;
	}

	/**
	 * Created on first use and then returned as the same list, so callers share and change one
	 * instance.
	 */
	public List getLastSearchResult() {
		if (lastSearchResult == null) {
			lastSearchResult = new ArrayList();
		}
		return lastSearchResult;
	}
	
	public String[] getFKDeleteRules() {
		return  FKIndexAssociation.DELETE_RULES;
	}
	
	public String[] getFKDeleteRulesMandatory() {
		return  FKIndexAssociation.DELETE_RULES_WITHOUT_NULL;
	}
	
	public String[] getFKDeleteRulesNonTransferable() {
		return  FKIndexAssociation.DELETE_RULES_RESTRICT_CASCADE;
	}
	
	/**
	 * "SET DEFAULT" is reported as "NO ACTION"; every other rule is returned unchanged.
	 */
	public String getValidFKRule(String fkRule) {
		if ("SET DEFAULT".equals(fkRule)) {
			return "NO ACTION";
		}
		return fkRule;
	}
	
	/**
	 * Rebuilds dependencies for each object with no analyzer descriptors.
	 */
	public void parse(List<ModelIDObject> objects) {
		for (Iterator<ModelIDObject> it = objects.iterator(); it.hasNext();) {
			processDependencies(it.next(), Collections.EMPTY_LIST, null);
		}
	}
		
	 /**
	  * For a view proxy, clears its parsed depend-on list and refills it with the proxies of the
	  * views that view uses; referenced views with no proxy are skipped.
	  */
	 public void processDependencies(ModelIDObject obj, List<SQLAnalyzer.PDescriptor> dependencies, List<StructuredTypeProxy> refList) {
         if (obj instanceof TableViewProxy) {
        	 TableView view = (TableView)((TableViewProxy)obj).getObject();
        	 if (view != null) {
        		 List list = obj.getParsedDependOnList();
        		 list.clear();
        		 for (Iterator refViewIt = view.getViews().iterator(); refViewIt.hasNext(); ) {
        			 TableView refView = (TableView)refViewIt.next();
        			 TableViewProxy refViewProxy = (TableViewProxy)getProxy(refView.getObjectID());
        			 if (refViewProxy != null ) {
        				 list.add(refViewProxy);
        			 }
        		 }
        	 }
         }
     }
	 
	 /**
	  * A null or empty user matches everything. Otherwise only owned objects can match, by their
	  * user's name or, when no user is set, by their schema object's name, ignoring case.
	  */
	 public boolean isOwnedBy(String user, StorageObject sto) {
		if (user == null || "".equals(user)) {
			return true;
		}
		if (sto instanceof OwnedObjectOracle) {
			StorageObject owner = ((OwnedObjectOracle)sto).getUser();
			if (owner != null && user.equalsIgnoreCase(owner.getName())) {
				return true;
			}
			if (owner == null) {
				SchemaObject so = sto.getSchemaObject();
				if (so != null && user.equalsIgnoreCase(so.getName())) {
					return true;
				}
			}
		}
		 return false;
	 }

	 /**
	  * True for owned objects that have either a user or a schema object; any other object counts
	  * as unowned.
	  */
	 public boolean hasOwner(StorageObject sto) {
		if (sto instanceof OwnedObjectOracle) {
			StorageObject owner = ((OwnedObjectOracle)sto).getUser();
			if (owner != null) {
				return true;
			}
			SchemaObject so = sto.getSchemaObject();
			if (so != null) {
				return true;
			}
		}
		 return false;
	 }

	 
	 /**
	  * Resolves an ID in three steps: directly in the registry, then through the correspondence
	  * map while a clone runs, then through the inherited translation.
	  */
	 public Object translateIdToObject(String propertyName, String id){
		 if (id == null) {
			 return null;
		 }
		 Object result = getStorageObject(id);
		 if (result == null) {
			 String newID = null;
			 Map map = getCorrespondenceMap();
			 if (map != null) {
				 ModelIDObject obj = (ModelIDObject) map.get(id);
				 if (obj != null) {
					 newID = obj.getObjectID();
					 result = getStorageObject(newID);
				 }
			 }
		 }
		 
		 if (result != null) {
			 return result;
		 }
		 result = super.translateIdToObject(propertyName, id);
		 return result;
	 }

	public boolean isInitialize() {
		return initialize;
	}

	 /**
	  * A closed design is never reported as dirty.
	  */
	 @Override
	 public boolean isDirty(){
			return isOpen() && super.isDirty();
		}

	public boolean isImporting() {
		return importing;
	}

	public void setImporting(boolean importing) {
		this.importing = importing;
	}

	public boolean isIncludeSchemaInDDL() {
		return includeSchemaInDDL;
	}

	public void setIncludeSchemaInDDL(boolean includeSchemaInDDL) {
		this.includeSchemaInDDL = includeSchemaInDDL;
	}

	public Map<String, XMLTransformationManager.ObjectHelper> getNotLoadedObjectHelpersMap() {
		return notLoadedObjectHelpersMap;
	}

    /**
     * Clears the generate mark of storage objects for keys that are neither primary, unique nor
     * foreign, which are the plain indexes.
     */
    public void clearMarkGenerateForIndexes() {
        for (Iterator it = getPhysicalDesign().getTableSet().iterator(); it.hasNext(); ) {
            Table table = (Table) (it.next());
            for (Iterator itk = table.getKeySet().iterator(); itk.hasNext(); ) {
                KeyObject ko = (KeyObject) itk.next();
                if (!ko.isPK() && !ko.isUnique() && !ko.isFK()) {
                    StorageObject so = getStorageObject(ko.getObjectID());
                    if (so != null) {
                        so.setMarkedGenerate(false);
                    }
                }
            }
        }
    }

    /**
     * Clears the generate mark on every key, its storage object and, for foreign keys, the FK
     * association and its storage object, then calls clearMarkGenerateForOthers.
     */
    public void clearMarkGenerateForConstraintsAndIndexes() {
        for (Iterator it = getPhysicalDesign().getTableSet().iterator(); it.hasNext(); ) {
            Table table = (Table) (it.next());
            for (Iterator itk = table.getKeySet().iterator(); itk.hasNext(); ) {
                KeyObject ko = (KeyObject) itk.next();
                ko.setMarkedGenerate(false);
                StorageObject so = getStorageObject(ko.getObjectID());
                if (so != null) {
                    so.setMarkedGenerate(false);
                }
                if (ko.isFK()) {
                    ko.getFKAssociation().setMarkedGenerate(false);
                    so = getStorageObject(ko.getFKAssociation().getObjectID());
                    if (so != null) {
                        so.setMarkedGenerate(false);
                    }
                }
            }
        }
        clearMarkGenerateForOthers();
    }

    public void clearMarkGenerateForOthers() {
    }

    /**
     * Clearing tables also clears all constraints and indexes, because of the call at the end.
     */
    public void clearMarkGenerateForTables() {
        for (Iterator it = getTableProxySet().iterator(); it.hasNext(); ) {
            StorageObject mv = (StorageObject) it.next();
            mv.setMarkedGenerate(false);
        }
        clearMarkGenerateForConstraintsAndIndexes();
    }
    
    /**
     * Same schema search as getFormatedLongName but with plain names and no quoting, giving ""
     * when none is found. The long-name branch returns straight away, and a schema-implementing
     * object found for table, view or index proxies wins over the other results.
     */
    public String getSchemaImplementingName(ModelIDObject obj) {
        getDesign().getSettings().isUseQuotedIdentifiers();
        ModelIDObject sch_impl = null;
        String schema = "";
        if (obj instanceof TableProxy) {
            sch_impl = (ModelIDObject) ((TableProxy)obj).getSchemaImplementingObject();
        }
        else if (obj instanceof TableViewProxy) {
            sch_impl = (ModelIDObject) ((TableViewProxy)obj).getSchemaImplementingObject();;
        }
        else if (obj instanceof IndexProxyOracle) {
            sch_impl = (ModelIDObject) ((IndexProxyOracle)obj).getSchemaImplementingObject();
        }
        else if (obj instanceof OwnedObjectOracle) {
            OwnedObjectOracle ob_ora = (OwnedObjectOracle) obj;
            StorageObject user = ob_ora.getUser();
            if (user != null) {
                schema = user.getName();
            } else {
                if (obj instanceof RelationalObjectProxy) {
                    DesignObject dobj = ((RelationalObjectProxy)obj).getObject();
                    if (dobj != null && dobj instanceof ContainerObject) {
                        SchemaObject sch = ((ContainerObject)dobj).getSchemaObject();
                        if (sch !=null) {
                            user = getUserSchemaSet().getBySchemaObject(sch);
                            if (user != null) {
                                schema = user.getName();
                            } else if (!isOpen()) {
                                schema = sch.getName();
                            }                            
                        }
                    }
                } else {
                    if (ob_ora.getSchemaObject() != null) {
                        user = getUserSchemaSet().getBySchemaObject(ob_ora.getSchemaObject());
                        if (user != null) {
                            schema = user.getName();
                        } else if (!isOpen()) {
                            schema = ob_ora.getSchemaObject().getName();
                        }
                    }                    
                }
            }
        } else if (obj instanceof ContainerObject) {
            ContainerObject co = (ContainerObject) obj;
            if (co.getSchemaObject() != null) {
                schema = co.getSchemaObject().getName();
            }
        }
        else {
            String name = obj.getName();
            String lname = obj.getLongName();
            if (lname.length() > name.length()) {
                int ind = lname.lastIndexOf(name);
                if (ind > 0) {
                    schema = lname.substring(0, ind-1);
                    return schema;
                }				
            }
        }
        if(sch_impl != null) {
            return sch_impl.getName();
        }
        return schema;
    }
    
    /**
     * Results, including "", are cached per object, so later schema changes are not seen until
     * clearCachedSchemaMap runs.
     */
    public String getCachedSchemaImplementingName(ModelIDObject obj) {
        String schema = (String)cachedSchemaMap.get(obj);
        if (schema == null) {
            schema = getSchemaImplementingName(obj);
            cachedSchemaMap.put(obj, schema);
        }
        return schema;
    }
    
    public void clearCachedSchemaMap() {
        cachedSchemaMap.clear();
    }

}
