/*
 * Models the Oracle 9i physical storage design: it owns one set per kind of database object, such
 * as tablespaces, users, tables, views, sequences, partitions and types. Each set is built on the
 * first call to its getter. The constructor registers the top-level sets as folders and seeds two
 * built-in users. After a design is read, the load hooks give objects that lack one a default
 * owner and a default tablespace, clear the dirty flags and run migrations. The class also
 * resolves sets from type strings for loading and search, and builds the DDL generators.
 * Generators are paired with methods that list objects in a matching order, so CREATE, DROP, type
 * and user scripts come out in dependency sequence.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.DDLAdvancedGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGeneratorSpecific;
import oracle.dbtools.crest.exports.ddl.SSBDropIndex;
import oracle.dbtools.crest.exports.ddl.SSBDropTable;
import oracle.dbtools.crest.exports.ddl.SSBDropView;
import oracle.dbtools.crest.exports.ddl.SSBEndScript;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAlterTableScope;
import oracle.dbtools.crest.exports.ddl.oracle.SSBDropFKOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBDropSequenceOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBDropSnapshotOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBDropTableSpaceOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBIncompleteStructuredTypeOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBPackageOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBStoredProcedureOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDirectoryOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSynonymOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBClusterIndexOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBClusterOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCollectionTypeOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBContextOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBDataBaseOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBDimensionOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBExternalTableOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBFKOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBMaterializedViewLogOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBNotNullConstraintOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBPKOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBRoleOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBRollbackSegmentOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBSequenceOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBSnapshotOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBSpatialTableOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBStructuredTypeBodyOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBStructuredTypeOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableSpaceOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTemporaryTablespaceOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTriggerOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBUndoTablespaceOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBUniqueOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBUserOraclev9i;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBViewOraclev9i;
import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.CollectionTypeProxySet;
import oracle.dbtools.crest.model.design.storage.ColumnProxySet;
import oracle.dbtools.crest.model.design.storage.IndexProxySet;
import oracle.dbtools.crest.model.design.storage.MethodParamProxySet;
import oracle.dbtools.crest.model.design.storage.MethodProxySet;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;
import oracle.dbtools.crest.model.design.storage.TableProxySet;
import oracle.dbtools.crest.model.design.storage.TableViewProxySet;
import oracle.dbtools.crest.model.design.storage.TypeElementProxySet;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterColumnSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterIndexSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ContextSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DataBaseSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DataFileSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DirectorySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableColumnSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FunctionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionLobItemSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionsListSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ListPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ListStorageTemplatePartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.NotNullConstraintSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PackageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.QuotaItemOracle;
import oracle.dbtools.crest.model.design.storage.oracle.QuotaItemSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RedoLogGroupSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RollbackSegmentSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UndoTablespaceSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;
import oracle.dbtools.crest.swingui.search.SearchSet;
import oracle.dbtools.crest.swingui.wizards.reports.ReportConstants;

/**
 * Every set getter below follows one lazy pattern, so the set fields are only a cache. Code in
 * this class reads a field directly only where its getter has already run; reloadDefaults relies
 * on this.
 */
public class StorageDesignOraclev9i extends StorageDesignOracle {
	/**
	 * Type descriptor returned by getRDBMSType and listed alone by getRDBMSTypesForClone. Its
	 * string form is also the initial value of name, before the constructor replaces it.
	 */
	public static final RDBMSType RDBMS_TYPE
    = new RDBMSType(
        "ORACLE",
        "Oracle",
        "9i", 
        "oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i",
        7,
        false); 
    /**
     * Site descriptor bound to RDBMS_TYPE. Designs built for this site resolve to this class
     * through the class name held in the type.
     */
    public static final RDBMSSite RDBMS_SITE
        = new RDBMSSite("Oracle9i", RDBMS_TYPE, true, "9807C1FA-0550-772D-1F14-16B19CA63681", 4, false); 

    /**
     * Holds RDBMS_TYPE's string form only until the constructor runs, which replaces it with the
     * given site's name. getName therefore reports the site a design was built for, not the type.
     */
    private String name = RDBMS_TYPE.toString();

    /**
     * This field and every set field below stays null until its getter first runs. The getter then
     * creates the set and stores the design that getDesign returns at that moment. Every later
     * call returns that same instance.
     */
    private DataFileSetOraclev9i dataFileSetOraclev9i = null;
    
    private RedoLogGroupSetOraclev9i redoLogGroupSetOraclev9i = null;
    
    /**
     * Backing field for getDataBaseSet. The set is registered as a folder by addElements and opens
     * both ddlUserObjects and siteObjects.
     */
    private DataBaseSetOraclev9i dataBaseSetOraclev9i = null;
    
    /**
     * Read directly by reloadDefaults. It is non-null by then only because addElements has already
     * called getUserSet.
     */
    private UserSetOraclev9i userSetOraclev9i = null;
    private QuotaItemSetOraclev9i quotaItemSetOraclev9i = null;

    
    private TableSpaceSetOraclev9i tableSpaceSetOraclev9i = null;

    /**
     * The relational proxy sets below get this storage design through their constructors rather
     * than through setStorageDesign. The index and foreign key sets also get their fixed names at
     * creation.
     */
    private TableProxySetOraclev9i tableProxies = null;
    private ColumnProxySetOraclev9i columnProxy = null;
    private IndexProxySetOraclev9i indexProxy = null;
    private PKProxySetOraclev9i pkProxy = null;
    private FKProxySetOraclev9i fkProxy = null;
    
    /**
     * Oracle storage sets: clusters, segment templates, partitions, LOB storage, roles,
     * permissions and sequences. Each getter creates its set with a no-argument constructor, then
     * calls setDesign and setStorageDesign.
     */
    private ClusterSetOraclev9i clusterSet = null;
    private SegmentSetOraclev9i segmentSet = null;
    private PartitionListSetOraclev9i partitionListSet = null;
    private PartitionSetOraclev9i partitionSet = null;
    private LobStorageSetOraclev9i lobStorageSet = null;
    private HashPartitionSetOraclev9i hashPartitionSet = null;
    private HashPartitionLobItemSetOraclev9i hashPartitionLobItemSet = null;
    private RoleSetOraclev9i roleSet = null;
    private PermissionsSetOraclev9i permissionsSet = null;
    private TableViewProxySetOraclev9i viewProxySet = null;
    private SequenceSetOraclev9i sequenceSet = null;
    
    /**
     * Cluster indexes and global index partitioning are reached through getAllSetsList and the
     * type lookup. They are not registered as top-level folders.
     */
    private ClusterIndexSetOraclev9i clusterIndexSet = null;
    private IndexGlobalPartitionsListSetOraclev9i indexGlobalPartitionsListSet = null;
    private IndexGlobalPartitionSetOraclev9i indexGlobalPartitionSet = null;

    
    private ClusterColumnSetOraclev9i clusterColumnSet = null;
    
    private SynonymSetOraclev9i synonymSet = null;
    
    /**
     * Constraint sets. Only the unique set receives this design through its constructor; the other
     * two use setStorageDesign.
     */
    private UniqueSetOraclev9i uniqueSet = null;
    private NotNullConstraintSetOraclev9i notNullConstraintSet = null;
    private TableCheckConstraintSetOraclev9i tableCheckConstraintSet = null;

    private TriggerSetOraclev9i triggerSet = null;

    private StoredProcedureSetOraclev9i storedProcedureSet = null;
    /**
     * Dimension parts: levels, hierarchies, the dimensions themselves and dimension attributes.
     * Only the dimension set becomes a top-level folder.
     */
    private LevelSetOraclev9i levelSet = null;
    private HierarchySetOraclev9i hierarchySet = null;
    private DimensionSetOraclev9i dimensionSet = null;
    private DimensionAttributeSetOraclev9i dimensionAttrSet = null;

    private SnapshotSetOraclev9i snapshotSet = null;
    private MaterializedViewLogSetOraclev9i materializedViewLogSet = null;
    private BitmapJoinIndexSetOraclev9i bitmapJoinIndexSet = null;
    private ContextSetOraclev9i contextSet = null;
    private DirectorySetOraclev9i directorySet = null;
    private TemporaryTablespaceSetOraclev9i tempTablespaceSet = null;
    private UndoTablespaceSetOraclev9i undoTablespaceSet = null;
    private RollbackSegmentSetOraclev9i rollbackSegmentSet = null;
    private ListPartitionSetOraclev9i listPartitionSet = null;
    private ExternalTableSetOraclev9i externalTableSet = null;
    private ExternalTableColumnSetOraclev9i externalColumnSet = null;
    /**
     * Backing field for getListStorageTemplatePartitionSet, which resolves the type string
     * ListStorageTemplatePartition.
     */
    private ListStorageTemplatePartitionSetOraclev9i listStotageTemplatePartitionSet = null;

    /**
     * Object type proxy sets. Like the relational proxies, each receives this storage design
     * through its constructor.
     */
    private StructuredTypeProxySetOraclev9i structuredTypeProxies = null;
    private TypeElementProxySetOraclev9i typeElementProxies = null;
    private MethodProxySetOraclev9i methodProxies = null;
    private MethodParamProxySetOraclev9i methodParamProxies = null;
    private CollectionTypeProxySetOraclev9i collectionTypeProxies;

    /**
     * The order of these steps matters. reloadDefaults reads the user set field directly, and only
     * addElements creates that set, through getUserSet. Calling reloadDefaults first would make it
     * dereference a null field.
     */
    public StorageDesignOraclev9i(RelationalDesign physicalDesign, RDBMSSite site, Design design) {
        super(physicalDesign, site, design);
        // Overrides the field initializer, so getName returns the name of the site passed in here.
        name = site.getName();
        addElements();
        reloadDefaults();
    }
    
    /**
     * Registers the browsable folders: each set gets this design as its parent and a localized
     * display name, and is appended to elements. Folders appear in elements in call order. The
     * trigger set and child sets are not added here; these include columns, partitions, indexes
     * and constraints. They are reached through getAllSetsList and getStorageObjectSetForType
     * instead.
     */
    protected void addElements() {
        getClusterSet().setParent(this);
        elements.add(getClusterSet());
        // The display names come from Messages keys. Only the function and package sets below use
        // the FUNCTIONS and PACKAGES constants instead.
        getClusterSet().setName(Messages.getString("StorageDesignOracle.Clusters")); //$NON-NLS-1$
        getContextSet().setParent(this);
        getContextSet().setName(Messages.getString("StorageDesignOracle.Contexts")); //$NON-NLS-1$
        elements.add(getContextSet());

        getDataBaseSet().setParent(this);
        elements.add(getDataBaseSet());
        getDataBaseSet().setName(Messages.getString("StorageDesignOracle.Databases")); //$NON-NLS-1$
        
        getDimensionSet().setParent(this);
        getDimensionSet().setName(Messages.getString("StorageDesignOracle.Dimensions")); //$NON-NLS-1$
        elements.add(getDimensionSet());
        getDirectorySet().setParent(this);
        getDirectorySet().setName(Messages.getString("StorageDesignOracle.Directories")); //$NON-NLS-1$
        elements.add(getDirectorySet());
        getExternalTableSet().setParent(this);
        elements.add(getExternalTableSet());
        getExternalTableSet().setName(Messages.getString("StorageDesignOracle.ExternalTables")); //$NON-NLS-1$

        getSnapshotSet().setParent(this);
        getSnapshotSet().setName(Messages.getString("StorageDesignOracle.MaterializedViews")); //$NON-NLS-1$
        elements.add(getSnapshotSet());
        getMaterializedViewLogSet().setParent(this);
        getMaterializedViewLogSet().setName(Messages.getString("StorageDesignOracle.MaterializedViewLogs")); //$NON-NLS-1$
        elements.add(getMaterializedViewLogSet());
        getRoleSet().setParent(this);
        elements.add(getRoleSet());
        getRoleSet().setName(Messages.getString("StorageDesignOracle.Roles")); //$NON-NLS-1$
        getRollbackSegmentSet().setParent(this);
        elements.add(getRollbackSegmentSet());
        getRollbackSegmentSet().setName(Messages.getString("StorageDesignOracle.RollbackSegments")); //$NON-NLS-1$
        getSegmentSet().setParent(this);
        elements.add(getSegmentSet());
        getSegmentSet().setName(Messages.getString("StorageDesignOracle.SegmentTemplates")); //$NON-NLS-1$
        getSequenceSet().setParent(this);
        elements.add(getSequenceSet());
        getSequenceSet().setName(Messages.getString("StorageDesignOracle.Sequences")); //$NON-NLS-1$
        
        getStoredProcedureSet().setParent(this);
        getStoredProcedureSet().setName(Messages.getString("StorageDesignOracle.StoredProcedures")); //$NON-NLS-1$
        elements.add(getStoredProcedureSet());

        // Function and package sets come from inherited getters, so their creation and
        // initialization are defined by the superclass, not by this file.
        getFunctionSet().setParent(this);
        getFunctionSet().setName(FUNCTIONS);
        elements.add(getFunctionSet());
        getPackageSet().setParent(this);
        getPackageSet().setName(PACKAGES);
        elements.add(getPackageSet());

        // Collection types are registered before structured types. elements keeps call order, so
        // that is the order the two folders appear in.
        getCollectionTypeProxySet().setParent(this);
        elements.add(getCollectionTypeProxySet());
        getCollectionTypeProxySet().setName(Messages.getString("StorageDesignOracle.CollectionTypes")); //$NON-NLS-1$

        getStructuredTypeProxySet().setParent(this);
        elements.add(getStructuredTypeProxySet());
        getStructuredTypeProxySet().setName(Messages.getString("StorageDesignOracle.StructuredTypes")); //$NON-NLS-1$
        
        getSynonymSet().setParent(this);
        elements.add(getSynonymSet());
        getSynonymSet().setName(Messages.getString("StorageDesignOracle.Synonyms")); //$NON-NLS-1$
        
        // The table proxy set is created with this design as its constructor argument. Here it
        // also gets an explicit parent and a folder name.
        getTableProxySet().setParent(this);
        elements.add(getTableProxySet());
        getTableProxySet().setName(Messages.getString("StorageDesignOracle.Tables")); //$NON-NLS-1$
        
        getTableSpaceSet().setParent(this);
        elements.add(getTableSpaceSet());
        getTableSpaceSet().setName(Messages.getString("StorageDesignOracle.Tablespaces")); //$NON-NLS-1$
        
        getTemporaryTablespaceSet().setParent(this);
        elements.add(getTemporaryTablespaceSet());
        getTemporaryTablespaceSet().setName(Messages.getString("StorageDesignOracle.TempTablespaces")); //$NON-NLS-1$
        
        getUndoTablespaceSet().setParent(this);
        elements.add(getUndoTablespaceSet());
        getUndoTablespaceSet().setName(Messages.getString("StorageDesignOracle.UndoTablespaces")); //$NON-NLS-1$

        // The trailing whitespace inside the comment marker is harmless; the Messages key is
        // "StorageDesignOracle.Users".
        getUserSet().setParent(this);
        elements.add(getUserSet());
        getUserSet().setName(Messages.getString("StorageDesignOracle.Users")); //$NON-NLS-1$      

        // Views are registered last and so end up as the final folder in elements.
        getTableViewProxySet().setParent(this);
        elements.add(getTableViewProxySet());
        getTableViewProxySet().setName(Messages.getString("StorageDesignOracle.Views")); //$NON-NLS-1$
    }
    
    /**
     * Builds a new list on each call, holding the top-level sets whose objects are stored.
     * Database, tablespace and user sets come first and roles last. The list includes the trigger
     * set, which addElements does not register as a folder.
     */
    public List getStorableSetsList() {
        List list = new ArrayList();
        list.add(getDataBaseSet());
        list.add(getTableSpaceSet());
        list.add(getTemporaryTablespaceSet());
        list.add(getUndoTablespaceSet());
        list.add(getUserSet());
        list.add(getDirectorySet());
        list.add(getStructuredTypeProxySet());
        list.add(getCollectionTypeProxySet());
        list.add(getPackageSet());
        list.add(getFunctionSet());
        list.add(getTableProxySet());
        list.add(getExternalTableSet());
        list.add(getSegmentSet());
        list.add(getClusterSet());
        list.add(getRollbackSegmentSet());
        list.add(getSnapshotSet());
        list.add(getMaterializedViewLogSet());
        list.add(getTableViewProxySet());
        list.add(getSequenceSet());
        list.add(getSynonymSet());
        list.add(getTriggerSet());
        list.add(getStoredProcedureSet());
        list.add(getDimensionSet());
        list.add(getContextSet());
        list.add(getRoleSet());
        return list;
    }
    
    /**
     * Starts from the superclass list, so inherited sets come first, then appends this class's
     * sets. These include the child sets that no folder exposes: type elements, methods, method
     * parameters, columns, partitions, LOB storage, quota items, permissions and cluster columns.
     * A set not appended here is missing from the result.
     */
    public List getAllSetsList() {
        List list = super.getAllSetsList();
        list.add(getStructuredTypeProxySet());
        list.add(getTypeElementProxySet());
        list.add(getMethodProxySet());
        list.add(getMethodParamProxySet());
        list.add(getCollectionTypeProxySet());
        list.add(getTableProxySet());
        list.add(getColumnProxySet());
        list.add(getIndexGlobalPartitionsListSet());
        list.add(getIndexGlobalPartitionSet());
        list.add(getIndexProxySet());
        list.add(getPKProxySet());
        list.add(getFKProxySet());
        list.add(getTableViewProxySet());
        list.add(getSnapshotSet());
        list.add(getMaterializedViewLogSet());
        list.add(getDataFileSet());
        list.add(getRedoLogGroupSet());
        list.add(getDataBaseSet());
        list.add(getUserSet());
        list.add(getQuotaItemSet());
        list.add(getTableSpaceSet());
        list.add(getClusterSet());
        list.add(getSegmentSet());
        list.add(getPartitionListSet());
        list.add(getPartitionSet());
        list.add(getLobStorageSet());
        list.add(getHashPartitionSet());
        list.add(getHashPartitionLobItemSet());
        list.add(getRoleSet());
        list.add(getPermissionsSet());
        list.add(getSequenceSet());
        list.add(getClusterIndexSet());
        list.add(getBitmapJoinIndexSet());
        list.add(getClusterColumnSet());
        list.add(getSynonymSet());
        list.add(getUniqueSet());
        list.add(getTableCheckConstraintSet());
        list.add(getTriggerSet());
        list.add(getStoredProcedureSet());
        list.add(getLevelSet());
        list.add(getHierarchySet());
        list.add(getDimensionSet());
        list.add(getDimensionAttributeSet());
        list.add(getContextSet());
        list.add(getDirectorySet());
        list.add(getTemporaryTablespaceSet());
        list.add(getUndoTablespaceSet());
        list.add(getRollbackSegmentSet());
        list.add(getListPartitionSet());
        list.add(getExternalTableSet());
        list.add(getExternalColumnSet());
        list.add(getListStorageTemplatePartitionSet());
        // The local index properties set comes from an inherited getter; it is appended last.
        list.add(this.getLocalIndexPropertiesSet());
        return list;
    }
    
    /**
     * Maps a type string to its set by case-insensitive comparison. Several kinds accept a short
     * and a long spelling, so "tspace", "TSpace" and "TableSpaceOracle" all return the tablespace
     * set. Null returns null, and so does any string not listed. For example, "Table" and "View"
     * match no branch here and give null. Branches are checked top to bottom and the first match
     * wins.
     */
    public StorageObjectSet getStorageObjectSetForType(String objectType) {
        if (objectType == null) return null;
        if (objectType.equalsIgnoreCase("DataFile")) 
            return getDataFileSet();
        else if (objectType.equalsIgnoreCase("RLGrp") || objectType.equalsIgnoreCase("RedoLogGroup")) 
            return getRedoLogGroupSet(); 
        else if (objectType.equalsIgnoreCase("DB") || objectType.equalsIgnoreCase("DB")) 
            return getDataBaseSet();
        else if (objectType.equalsIgnoreCase("User")) 
            return getUserSet();
        else if (objectType.equalsIgnoreCase("QuotaItem"))
            return getQuotaItemSet();
        else if (objectType.equalsIgnoreCase("TSpace") || objectType.equalsIgnoreCase("TableSpaceOracle"))
            return getTableSpaceSet();
        else if (objectType.equalsIgnoreCase("TmpTSpace") || objectType.equalsIgnoreCase("TemporaryTablespace"))
            return getTemporaryTablespaceSet();
        else if (objectType.equalsIgnoreCase("UTSpace") || objectType.equalsIgnoreCase("UndoTablespace"))
            return getUndoTablespaceSet();
        else if (objectType.equalsIgnoreCase("Cluster"))
            return getClusterSet();
        else if (objectType.equalsIgnoreCase("Segment"))
            return getSegmentSet();
        else if (objectType.equalsIgnoreCase("PartList") || objectType.equalsIgnoreCase("PartitionList"))
            return getPartitionListSet();
        else if (objectType.equalsIgnoreCase("Partition"))
            return getPartitionSet();
        else if (objectType.equalsIgnoreCase("LobStorage"))
            return getLobStorageSet();
        else if (objectType.equalsIgnoreCase("HashPartition"))
            return getHashPartitionSet();
        else if (objectType.equalsIgnoreCase("HashPartitionLobItem"))                            
            return getHashPartitionLobItemSet();
        else if (objectType.equalsIgnoreCase("Role"))
            return getRoleSet();
        else if (objectType.equalsIgnoreCase("Permissions"))
            return getPermissionsSet();
        else if (objectType.equalsIgnoreCase("Sequence"))
            return getSequenceSet();
        else if (objectType.equalsIgnoreCase("ClIndex") || objectType.equalsIgnoreCase("ClusterIndex"))
            return getClusterIndexSet();
        else if ((objectType.equalsIgnoreCase("IndexGlobalPartitionsList"))) 
            return getIndexGlobalPartitionsListSet();
        else if ((objectType.equalsIgnoreCase("IndexGlobalPartition"))) 
            return getIndexGlobalPartitionSet();
        else if (objectType.equalsIgnoreCase("ClColumn") || objectType.equalsIgnoreCase("ClusterColumn"))
            return getClusterColumnSet();
        else if (objectType.equalsIgnoreCase("Synonym"))
            return getSynonymSet();
        else if (objectType.equalsIgnoreCase("NotNullConstraint"))
            return getNotNullConstraintSet();
        else if (objectType.equalsIgnoreCase("TableCheckConstraint"))
            return getTableCheckConstraintSet();
        else if (objectType.equalsIgnoreCase("Trigger"))
            return getTriggerSet();
        else if (objectType.equalsIgnoreCase("StProc") || objectType.equalsIgnoreCase("StoredProcedure"))
            return getStoredProcedureSet();
        else if (objectType.equalsIgnoreCase("Level")) { 
            // Dimension components resolve to separate sets: "Level", "Hierarchy", "Dimension",
            // and either "DimenAttr" or "DimensionAttr" for attributes.
            return getLevelSet();
        } else if (objectType.equalsIgnoreCase("Hierarchy")) {
            return getHierarchySet();
        } else if (objectType.equalsIgnoreCase("Dimension")) {
            return getDimensionSet();
        } else if (objectType.equalsIgnoreCase("DimenAttr") || objectType.equalsIgnoreCase("DimensionAttr"))
            return getDimensionAttributeSet();

        else if (objectType.equalsIgnoreCase("Snapshot")) {             
            // "Snapshot" gives the materialized view set, and "MVLog" gives the materialized view
            // log set.
            return getSnapshotSet();
        } else if (objectType.equalsIgnoreCase("MVLog")) {
            return getMaterializedViewLogSet();
        } else if (objectType.equalsIgnoreCase("BJIndex") || objectType.equalsIgnoreCase("BitmapJoinIndex")) {
            // Bitmap join indexes accept "BJIndex" or "BitmapJoinIndex". Both resolve to the
            // design-wide set, not to the per-table collections used by
            // addDDLSelectionTableSetsList.
            return getBitmapJoinIndexSet();
        } else if (objectType.equalsIgnoreCase("Context")) {
            return getContextSet();
        } else if (objectType.equalsIgnoreCase("Directory")) {
            return getDirectorySet();
        } else if (objectType.equalsIgnoreCase("RSeg") || objectType.equalsIgnoreCase("RollbackSegment")) {
            return getRollbackSegmentSet();
        } else if (objectType.equalsIgnoreCase("ListPartition")) {
            return getListPartitionSet();
        } else if (objectType.equalsIgnoreCase("ExtTbl") || objectType.equalsIgnoreCase("ExternalTable")) {
            return getExternalTableSet();
        } else if (objectType.equalsIgnoreCase("ExternalTableColumn")) {
            return getExternalColumnSet();
        } else if (objectType.equalsIgnoreCase("ListStorageTemplatePartition")) {
            return getListStorageTemplatePartitionSet();
        } else if (objectType.equalsIgnoreCase("LocIndProp") || objectType.equalsIgnoreCase("LocalIndexProperties")) {
            // Local index properties, packages and functions resolve to sets from inherited
            // getters.
            return getLocalIndexPropertiesSet();
        } else if (objectType.equalsIgnoreCase("Package")) {
            return getPackageSet();
        } else if (objectType.equalsIgnoreCase("Function")) {
            return getFunctionSet();
        } else
            return null;
    }
    
    /**
     * Returns the site name assigned in the constructor, not the type descriptor's string.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Always the static 9i descriptor, whatever site the design was built with.
     */
    public RDBMSType getRDBMSType() {
        return RDBMS_TYPE;        
    }
    
    /**
     * First call creates the data file set, hands it the current design and links it back to this
     * storage design. Later calls return that same object.
     */
    public DataFileSetOracle getDataFileSet(){
        if (dataFileSetOraclev9i == null){
            dataFileSetOraclev9i = new DataFileSetOraclev9i();
            dataFileSetOraclev9i.setDesign(getDesign());
        	dataFileSetOraclev9i.setStorageDesign(this);
        }
        
        return dataFileSetOraclev9i;
    }
    
    /**
     * The table proxy set takes this design as a constructor argument instead of through
     * setStorageDesign. Its folder name is given later by addElements, not here.
     */
    public TableProxySet getTableProxySet(){
        if (tableProxies == null) {
            tableProxies = new TableProxySetOraclev9i(this);
            tableProxies.setDesign(getDesign());
        }
        
        return tableProxies;
    }
    
    public ColumnProxySet getColumnProxySet(){
        if (columnProxy == null) {
            columnProxy = new ColumnProxySetOraclev9i(this);
            columnProxy.setDesign(getDesign());
        }
        
        return columnProxy;
    }
    
    /**
     * Unlike the table proxy set, the index proxy set is named here at creation with
     * RelationalDesign.INDEX_SET_NAME, because addElements never registers or names it.
     */
    public IndexProxySet getIndexProxySet(){
        if (indexProxy == null) {
            indexProxy = new IndexProxySetOraclev9i(this);
            indexProxy.setDesign(getDesign());
            indexProxy.setName(RelationalDesign.INDEX_SET_NAME);
        }
        
        return indexProxy;
    }
    
    /**
     * Narrows the return type to the Oracle primary key proxy set type. Creation follows the same
     * lazy pattern, with this design passed to the constructor.
     */
    @Override
    public PKProxySetOracle getPKProxySet(){
        if (pkProxy == null) {
            pkProxy = new PKProxySetOraclev9i(this);
            pkProxy.setDesign(getDesign());
        }
        
        return pkProxy;
    }
    
    /**
     * Named at creation with RelationalDesign.FK_SET_NAME, for the same reason as the index proxy
     * set.
     */
    public FKProxySetOracle getFKProxySet(){
        if (fkProxy == null) {
            fkProxy = new FKProxySetOraclev9i(this);
            fkProxy.setDesign(getDesign());
            fkProxy.setName(RelationalDesign.FK_SET_NAME);
        }
        
        return fkProxy;
    }
    
    /**
     * Redo log groups have no folder. They are reached through getAllSetsList and the type strings
     * "RLGrp" and "RedoLogGroup".
     */
    public RedoLogGroupSetOracle getRedoLogGroupSet(){
        if (redoLogGroupSetOraclev9i == null){
            redoLogGroupSetOraclev9i = new RedoLogGroupSetOraclev9i();
            redoLogGroupSetOraclev9i.setDesign(getDesign());
            redoLogGroupSetOraclev9i.setStorageDesign(this);
        }
        
        return redoLogGroupSetOraclev9i;
    }
    
    /**
     * The database set leads ddlUserObjects and siteObjects, so its objects come first in both
     * iterators.
     */
    public DataBaseSetOracle getDataBaseSet(){
        if (dataBaseSetOraclev9i == null){
            dataBaseSetOraclev9i = new DataBaseSetOraclev9i();
            dataBaseSetOraclev9i.setDesign(getDesign());
            dataBaseSetOraclev9i.setStorageDesign(this);
        }
        
        return dataBaseSetOraclev9i;
    }
    
    /**
     * The inherited default user is cast to the 9i user class, so a default user of any other
     * class would throw ClassCastException. With no default user, owners are left as they are.
     */
    private void initDefaultUser() {
        UserOraclev9i defOwner = (UserOraclev9i) getDefaultUser();
        if (defOwner != null) {
            initDefOwner(defOwner);
        }
    }

    /**
     * Runs after the superclass finishes loading. Defaults are filled in first, then dirty flags
     * are cleared, so the filled-in owners and tablespaces do not count as edits.
     */
    public void doAfterLoad() throws IOException {
        super.doAfterLoad();
        initDefaultUser();
        initDefaultTableSpace();
        //also set all dirty to OFF
        setAllStorableObjectsDirty(false);
        // The migrations and regeneration run after the dirty reset. Any dirty marks they set are
        // not cleared by this method.
        migrateOlderExternalTables();
        migrateOldSnapshotQueries();
        generateSnapshots();
        refreshSynonymReferences();
    }
    
    /**
     * Fills the same default owner and tablespace as doAfterLoad. It does not clear dirty flags or
     * run the migration steps.
     */
    public void load() throws IOException {
        super.load();
        initDefaultUser();
        initDefaultTableSpace();
    }

    /**
     * Must exist before reloadDefaults runs; the constructor ensures this through addElements.
     */
    public UserSetOracle getUserSet(){
        if (userSetOraclev9i == null){
            userSetOraclev9i = new UserSetOraclev9i();
            userSetOraclev9i.setDesign(getDesign());
            userSetOraclev9i.setStorageDesign(this);
        }
        
        return userSetOraclev9i;
    }

    /**
     * Creates the built-in users PUBLIC and MDSYS and marks each as a null instance that is still
     * storable. MDSYS is then passed on so it can own the spatial geometry type. The method reads
     * the user set field directly rather than through getUserSet, so the set must already have
     * been created.
     */
    public void reloadDefaults() {
        UserOraclev9i user = (UserOraclev9i) userSetOraclev9i.createElement("PUBLIC");
        user.setName("PUBLIC");
        user.setIsNullInstance(true);
        user.setStorableNullInstance(true);
        // The user variable is reused; after this line it refers to the MDSYS user, not PUBLIC.
        user = (UserOraclev9i) userSetOraclev9i.createElement("MDSYS");
        user.setName("MDSYS");
        user.setIsNullInstance(true);
        user.setStorableNullInstance(true);
        // If a structured type named SDO_GEOMETRY exists at this point, MDSYS becomes its owner.
        initDefaultStructureType(user);
    }

    /**
     * Gives objects without an owner the default owner. For clusters, cluster indexes, dimensions,
     * sequences, materialized views, materialized view logs, synonyms, stored procedures and
     * triggers, an existing owner is never replaced. For example, a sequence whose user is null
     * gets defOwner, while a sequence already owned by another user keeps it. Tables and views
     * follow a different rule, described below.
     */
    private void initDefOwner(UserOraclev9i defOwner) {
        ClusterOracle cluster;
        ClusterIndexOracle ind;
        DimensionOracle dim;
        SequenceOracle seq;
        SnapshotOracle snapshot;
        MaterializedViewLogOracle mvLog;
        StoredProcedureOracle proc;
        SynonymOracle syn;
        TableProxyOracle table;
        IndexProxyOracle index;
        TableViewProxyOracle view;
        TriggerOracle tr;
        
        // Each loop casts elements to the Oracle interface of its set, so a set holding any other
        // class would throw ClassCastException here.
        Iterator it = getClusterSet().iterator();
        while(it.hasNext()) {
            cluster = (ClusterOracle)it.next();
            if (cluster.getUser() == null) cluster.setUser(defOwner);
        }

        it = getClusterIndexSet().iterator();
        while (it.hasNext()) {
            ind = (ClusterIndexOracle)it.next();
            if (ind.getUser() == null) ind.setUser(defOwner);            
        }

        it = getDimensionSet().iterator();
        while(it.hasNext()) {
            dim = (DimensionOracle) it.next();
            if (dim.getUser() == null) dim.setUser(defOwner);
        }
        
        it = getSequenceSet().iterator();
        while(it.hasNext()) {
            seq = (SequenceOracle) it.next();
            if (seq.getUser() == null) seq.setUser(defOwner);
        }

        it = getSnapshotSet().iterator();
        while (it.hasNext()) {
            snapshot = (SnapshotOracle)it.next();
            if (snapshot.getUser() == null) snapshot.setUser(defOwner);
        }

        it = getMaterializedViewLogSet().iterator();
        while (it.hasNext()){
            mvLog = (MaterializedViewLogOracle)it.next();
            if (mvLog.getUser() == null) mvLog.setUser(defOwner);
        }
        
        // Stored procedures and triggers use owner accessors instead of user accessors. The rule
        // is the same: only a null owner is filled.
        it = getStoredProcedureSet().iterator();
        while(it.hasNext()) {
            proc = (StoredProcedureOracle)it.next();
            if (proc.getOwner() == null) proc.setOwner(defOwner);
        }
        
        it = getSynonymSet().iterator();
        while(it.hasNext()){
            syn = (SynonymOracle)it.next();
            if (syn.getUser() == null) syn.setUser(defOwner);
        }        
        
        // For tables the test is the schema implementing object, not the current user. When that
        // object is not a StorageObject, including when it is null because instanceof is false for
        // null, the user is set to defOwner even if one is already assigned. Tables whose schema
        // comes from a storage object keep their user.
        it = getTableProxySet().iterator();
        while(it.hasNext()){
            table = (TableProxyOracle)it.next();
            ModelIDObject obj = table.getSchemaImplementingObject();
            if (!(obj instanceof StorageObject)) {
            	table.setUser(defOwner);
            }
        }
        
        it = getIndexProxySet().iterator();
        while(it.hasNext()){
            index = (IndexProxyOracle)it.next();
            if (index.getUser() == null && index.getTableProxy() != null)
                ;
        }
        
        // Views follow the same rule as tables: the user is replaced whenever the schema
        // implementing object is not a StorageObject.
        it = getTableViewProxySet().iterator();
        while (it.hasNext()) {
            view = (TableViewProxyOracle)it.next();
            ModelIDObject obj = view.getSchemaImplementingObject();
            if (!(obj instanceof StorageObject)) {
            	view.setUser(defOwner);
            }
        }
        
        it = getTriggerSet().iterator();
        while (it.hasNext()) {
            tr = (TriggerOracle)it.next();
            if (tr.getOwner() == null) tr.setOwner(defOwner);
        }
        
    }
    
    /**
     * Quota items are not a folder, but initDefTablespace walks them, and the type string
     * "QuotaItem" resolves here.
     */
    public QuotaItemSetOracle getQuotaItemSet() {
        if (quotaItemSetOraclev9i == null) {
            quotaItemSetOraclev9i = new QuotaItemSetOraclev9i();
            quotaItemSetOraclev9i.setDesign(getDesign());
            quotaItemSetOraclev9i.setStorageDesign(this);
        }
        return quotaItemSetOraclev9i;
    }
    
    /**
     * With no default tablespace the method does nothing, so objects without a tablespace keep a
     * null one.
     */
    private void initDefaultTableSpace() {
        TableSpaceOracle ts = getDefaultTableSpace();
        if (ts != null) initDefTablespace(ts);
    }
    
    public TableSpaceSetOracle getTableSpaceSet(){
        if (tableSpaceSetOraclev9i == null){
            tableSpaceSetOraclev9i = new TableSpaceSetOraclev9i();
            tableSpaceSetOraclev9i.setDesign(getDesign());
            tableSpaceSetOraclev9i.setStorageDesign(this);
        }
        
        return tableSpaceSetOraclev9i;
    }
    
    /**
     * Fills in the default tablespace for every object in the listed sets whose tablespace is
     * null; an existing tablespace is never replaced. Unlike the owner rule, tables are handled
     * like everything else here. A table with no tablespace gets ts, and one that already has a
     * tablespace keeps it. Segments, LOB storage and quota items are covered here but have no
     * owner in initDefOwner.
     */
    private void initDefTablespace(TableSpaceOracle ts) {
        ClusterOracle cluster;
        ClusterIndexOracle ind;
        SegmentOracle seg;
        SnapshotOracle snapshot;
        MaterializedViewLogOracle mvLog;
        LobStorageOracle lob;
        TableProxyOracle table;
        IndexProxyOracle index;
        
        Iterator it = getClusterSet().iterator();
        while(it.hasNext()) {
            cluster = (ClusterOracle)it.next();
            if (cluster.getTableSpace() == null) cluster.setTableSpace(ts);
        }

        it = getClusterIndexSet().iterator();
        while(it.hasNext()) {
            ind = (ClusterIndexOracle)it.next();
            if (ind.getTableSpace() == null) ind.setTableSpace(ts);            
        }

        
        it = getSegmentSet().iterator();
        while(it.hasNext()) {
            seg = (SegmentOracle)it.next();
            if (seg.getTableSpace() == null) seg.setTableSpace(ts);
        }
        
        // Materialized views and their logs spell the accessor getTablespace/setTablespace, but
        // the rule is the same null check.
        it = getSnapshotSet().iterator();
        while (it.hasNext()) {
            snapshot = (SnapshotOracle)it.next();
            if (snapshot.getTablespace() == null) snapshot.setTablespace(ts);
        }
        
        it = getMaterializedViewLogSet().iterator();
        while (it.hasNext()){
            mvLog = (MaterializedViewLogOracle)it.next();
            if (mvLog.getTablespace() == null) mvLog.setTablespace(ts);
        }
        
        it = getLobStorageSet().iterator();
        while(it.hasNext()){
            lob = (LobStorageOracle)it.next();
            if (lob.getTableSpace() == null) lob.setTableSpace(ts);
        }

        // Each table proxy is checked independently of the index proxies below, so a table and its
        // indexes may end up in different tablespaces if only some of them were null.
        it = getTableProxySet().iterator();
        while(it.hasNext()){
            table = (TableProxyOracle)it.next();
            if (table.getTableSpace() == null) table.setTableSpace(ts);                        
        }
        
        it = getIndexProxySet().iterator();
        while(it.hasNext()){
            index = (IndexProxyOracle)it.next();
            if (index.getTableSpace() == null) index.setTableSpace(ts);
        }

        // Quota items with no tablespace are pointed at the default too, so each quota refers to
        // an actual tablespace.
        it = getQuotaItemSet().iterator();
        while(it.hasNext()){
            QuotaItemOracle qi = (QuotaItemOracle)it.next();
            if (qi.getTableSpace() == null) qi.setTableSpace(ts);
        }

    }
    
    /**
     * First of the plain lazy getters. Each of these creates its set with a no-argument
     * constructor, then sets the design and this storage design, and caches the result.
     */
    public ClusterSetOracle getClusterSet(){
        if (clusterSet == null){
            clusterSet = new ClusterSetOraclev9i();
            clusterSet.setDesign(getDesign());
            clusterSet.setStorageDesign(this);
        }
        
        return clusterSet;
    }
    
    public SegmentSetOracle getSegmentSet(){
        if (segmentSet == null){
            segmentSet = new SegmentSetOraclev9i();
            segmentSet.setDesign(getDesign());
            segmentSet.setStorageDesign(this);
        }
        
        return segmentSet;
    }
    
    public PartitionListSetOracle getPartitionListSet(){
        if (partitionListSet == null){
            partitionListSet = new PartitionListSetOraclev9i();
            partitionListSet.setDesign(getDesign());
            partitionListSet.setStorageDesign(this);
        }
        
        return partitionListSet;
    }
    
    public PartitionSetOracle getPartitionSet(){
        if (partitionSet == null){
            partitionSet = new PartitionSetOraclev9i();
            partitionSet.setDesign(getDesign());
            partitionSet.setStorageDesign(this);
        }
        
        return partitionSet;
    }
    
    public LobStorageSetOracle getLobStorageSet(){
        if (lobStorageSet == null){
            lobStorageSet = new LobStorageSetOraclev9i();
            lobStorageSet.setDesign(getDesign());
            lobStorageSet.setStorageDesign(this);
        }
        
        return lobStorageSet;
    }
    
    public HashPartitionSetOracle getHashPartitionSet(){
        if (hashPartitionSet == null){
            hashPartitionSet = new HashPartitionSetOraclev9i();
            hashPartitionSet.setDesign(getDesign());
            hashPartitionSet.setStorageDesign(this);
        }
        
        return hashPartitionSet;
    }
    
    public HashPartitionLobItemSetOracle getHashPartitionLobItemSet(){
        if (hashPartitionLobItemSet == null){
            hashPartitionLobItemSet = new HashPartitionLobItemSetOraclev9i();
            hashPartitionLobItemSet.setDesign(getDesign());
            hashPartitionLobItemSet.setStorageDesign(this);
        }
        
        return hashPartitionLobItemSet;
    }
    
    public RoleSetOracle getRoleSet(){
        if (roleSet == null){
            roleSet = new RoleSetOraclev9i();
            roleSet.setDesign(getDesign());
            roleSet.setStorageDesign(this);
        }
        
        return roleSet;
    }
    
    public PermissionsSetOracle getPermissionsSet(){
        if (permissionsSet == null){
            permissionsSet = new PermissionsSetOraclev9i();
            permissionsSet.setDesign(getDesign());
            permissionsSet.setStorageDesign(this);
        }
        
        return permissionsSet;
    }
    
    /**
     * The view proxy set receives this design twice, through its constructor and again through
     * setStorageDesign; the table and other proxy sets get only the constructor call.
     */
    public TableViewProxySet getTableViewProxySet() {
        if (viewProxySet == null) {
            viewProxySet = new TableViewProxySetOraclev9i(this);
            viewProxySet.setDesign(getDesign());
            viewProxySet.setStorageDesign(this);
        }
        
        return viewProxySet;
    }
    
    public SequenceSetOracle getSequenceSet() {
        if (sequenceSet == null) {
            sequenceSet = new SequenceSetOraclev9i();
            sequenceSet.setDesign(getDesign());
            sequenceSet.setStorageDesign(this);
        }        
        return sequenceSet;
    }
    
    public ClusterIndexSetOracle getClusterIndexSet() {
        if (clusterIndexSet == null) {
            clusterIndexSet = new ClusterIndexSetOraclev9i();
            clusterIndexSet.setDesign(getDesign());
            clusterIndexSet.setStorageDesign(this);
        }        
        return clusterIndexSet;
    }
    
    public IndexGlobalPartitionsListSetOracle getIndexGlobalPartitionsListSet() {
        if (indexGlobalPartitionsListSet == null) {
            indexGlobalPartitionsListSet = new IndexGlobalPartitionsListSetOraclev9i();
            indexGlobalPartitionsListSet.setDesign(getDesign());
            indexGlobalPartitionsListSet.setStorageDesign(this);
        }        
        return indexGlobalPartitionsListSet;
    }
    
    public IndexGlobalPartitionSetOracle getIndexGlobalPartitionSet() {
        if (indexGlobalPartitionSet == null) {
            indexGlobalPartitionSet = new IndexGlobalPartitionSetOraclev9i();
            indexGlobalPartitionSet.setDesign(getDesign());
            indexGlobalPartitionSet.setStorageDesign(this);
        }        
        return indexGlobalPartitionSet;
    }
    
    public ClusterColumnSetOracle getClusterColumnSet() {
        if (clusterColumnSet == null) {
            clusterColumnSet = new ClusterColumnSetOraclev9i();
            clusterColumnSet.setDesign(getDesign());
            clusterColumnSet.setStorageDesign(this);
        }        
        return clusterColumnSet;
    }
    
    public SynonymSetOracle getSynonymSet() {
        if (synonymSet == null) {
            synonymSet = new SynonymSetOraclev9i();
            synonymSet.setDesign(getDesign());
            synonymSet.setStorageDesign(this);
        }        
        return synonymSet;    
    }
    
    /**
     * Like the relational proxies, the unique set takes this design in its constructor and has no
     * setStorageDesign call.
     */
    public UniqueSetOracle getUniqueSet() {
        if (uniqueSet == null)
        {
            uniqueSet = new UniqueSetOraclev9i(this);
            uniqueSet.setDesign(getDesign());
        }
        return uniqueSet;
    }

    /**
     * Not part of getAllSetsList or any DDL list. It is reachable here and through the type string
     * "NotNullConstraint".
     */
    public NotNullConstraintSetOracle getNotNullConstraintSet() {
        if (notNullConstraintSet == null) {
            notNullConstraintSet = new NotNullConstraintSetOraclev9i();
            notNullConstraintSet.setDesign(getDesign());
            notNullConstraintSet.setStorageDesign(this);
        }        
        return notNullConstraintSet; 
    }
    
    public TableCheckConstraintSetOracle getTableCheckConstraintSet() {
        if (tableCheckConstraintSet == null) {
            tableCheckConstraintSet = new TableCheckConstraintSetOraclev9i();
            tableCheckConstraintSet.setDesign(getDesign());
            tableCheckConstraintSet.setStorageDesign(this);
        }        
        return tableCheckConstraintSet;  
    }
    
    /**
     * Triggers are listed in getStorableSetsList, getAllSetsList and the DDL object list, but are
     * never added to elements as a folder.
     */
    public TriggerSetOracle getTriggerSet() {
        if (triggerSet == null) {
            triggerSet = new TriggerSetOraclev9i();
            triggerSet.setDesign(getDesign());
            triggerSet.setStorageDesign(this);
        }
        return triggerSet;
    }    
    
    public StoredProcedureSetOracle getStoredProcedureSet() {
        if (storedProcedureSet == null){
            storedProcedureSet = new StoredProcedureSetOraclev9i();
            storedProcedureSet.setDesign(getDesign());
            storedProcedureSet.setStorageDesign(this);
        }
        return storedProcedureSet;
    }
    
    public LevelSetOracle getLevelSet() {
        if (levelSet == null) {
            levelSet = new LevelSetOraclev9i();
            levelSet.setDesign(getDesign());
            levelSet.setStorageDesign(this);
        }
        return levelSet;
    }
    public HierarchySetOracle getHierarchySet() {
        if (hierarchySet == null) {
            hierarchySet = new HierarchySetOraclev9i();
            hierarchySet.setDesign(getDesign());
            hierarchySet.setStorageDesign(this);
        }
        return hierarchySet;
    }

    public DimensionSetOracle getDimensionSet() {
        if (dimensionSet == null) {
            dimensionSet = new DimensionSetOraclev9i();
            dimensionSet.setDesign(getDesign());
            dimensionSet.setStorageDesign(this);
        }
        return dimensionSet;
        
    }

    public DimensionAttributeSetOracle getDimensionAttributeSet() {
        if (dimensionAttrSet == null) {
            dimensionAttrSet = new DimensionAttributeSetOraclev9i();
            dimensionAttrSet.setDesign(getDesign());
            dimensionAttrSet.setStorageDesign(this);
        }
        return dimensionAttrSet;
    }   

    public SnapshotSetOracle getSnapshotSet() {
        if (snapshotSet == null) {
            snapshotSet = new SnapshotSetOraclev9i();
            snapshotSet.setDesign(getDesign());
            snapshotSet.setStorageDesign(this);
        }
        return snapshotSet;
    }
    
    public MaterializedViewLogSetOracle getMaterializedViewLogSet() {
        if (materializedViewLogSet == null) {
            materializedViewLogSet = new MaterializedViewLogSetOraclev9i();
            materializedViewLogSet.setDesign(getDesign());
            materializedViewLogSet.setStorageDesign(this);
        }
        return materializedViewLogSet;
    }
    
    /**
     * Holds the design-wide bitmap join indexes. Per-table collections come from each table proxy
     * in addDDLSelectionTableSetsList.
     */
    public BitmapJoinIndexSetOracle getBitmapJoinIndexSet() {
        if (bitmapJoinIndexSet == null) {
        	bitmapJoinIndexSet = new BitmapJoinIndexSetOraclev9i();
            bitmapJoinIndexSet.setDesign(getDesign());
            bitmapJoinIndexSet.setStorageDesign(this);
        }
        return bitmapJoinIndexSet;
    }
    
    public ContextSetOracle getContextSet() {
        if (contextSet == null) {
            contextSet = new ContextSetOraclev9i();
            contextSet.setDesign(getDesign());
            contextSet.setStorageDesign(this);
        }
        return contextSet;
    }
    
    public DirectorySetOracle getDirectorySet() {
        if (directorySet == null) {
            directorySet = new DirectorySetOraclev9i();
            directorySet.setDesign(getDesign());
            directorySet.setStorageDesign(this);
        }
        return directorySet;
     }

    public TemporaryTablespaceSetOracle getTemporaryTablespaceSet() {
        if (tempTablespaceSet == null) {
            tempTablespaceSet = new TemporaryTablespaceSetOraclev9i();
            tempTablespaceSet.setDesign(getDesign());
            tempTablespaceSet.setStorageDesign(this);
        }
        return tempTablespaceSet;
     }
    
    public UndoTablespaceSetOracle getUndoTablespaceSet() {
        if (undoTablespaceSet == null) {
            undoTablespaceSet = new UndoTablespaceSetOraclev9i();
            undoTablespaceSet.setDesign(getDesign());
            undoTablespaceSet.setStorageDesign(this);
        }
        return undoTablespaceSet;
     }
    
    public RollbackSegmentSetOracle getRollbackSegmentSet() {
        if (rollbackSegmentSet == null) {
            rollbackSegmentSet = new RollbackSegmentSetOraclev9i();
            rollbackSegmentSet.setDesign(getDesign());
            rollbackSegmentSet.setStorageDesign(this);
        }
        return rollbackSegmentSet;
     }
    
    /**
     * List partitions are only reached through getAllSetsList and the type string "ListPartition".
     */
    public ListPartitionSetOracle getListPartitionSet() {
        if (listPartitionSet == null) {
            listPartitionSet = new ListPartitionSetOraclev9i();
            listPartitionSet.setDesign(getDesign());
            listPartitionSet.setStorageDesign(this);
        }
        return listPartitionSet;
     }
    public ExternalTableSetOracle getExternalTableSet(){
        if (externalTableSet == null) {
            externalTableSet = new ExternalTableSetOraclev9i();
            externalTableSet.setDesign(getDesign());
            externalTableSet.setStorageDesign(this);
        }
        return externalTableSet;
    }

    public ExternalTableColumnSetOracle getExternalColumnSet(){
        if (externalColumnSet == null) {
            externalColumnSet = new ExternalTableColumnSetOraclev9i();
            externalColumnSet.setDesign(getDesign());
            externalColumnSet.setStorageDesign(this);
        }
        return externalColumnSet;
    }
    
    public ListStorageTemplatePartitionSetOracle getListStorageTemplatePartitionSet() {
        if (listStotageTemplatePartitionSet == null) {
            listStotageTemplatePartitionSet = new ListStorageTemplatePartitionSetOraclev9i();
            listStotageTemplatePartitionSet.setDesign(getDesign());
            listStotageTemplatePartitionSet.setStorageDesign(this);
        }
        return listStotageTemplatePartitionSet;
    }    

    /**
     * The type proxy sets take this design as a constructor argument and are not named here. The
     * structured and collection type sets get folder names in addElements; the element, method and
     * parameter sets get none.
     */
    public StructuredTypeProxySet getStructuredTypeProxySet() {
        if (structuredTypeProxies == null) {
            structuredTypeProxies = new StructuredTypeProxySetOraclev9i(this);
            structuredTypeProxies.setDesign(getDesign());
        }
        return structuredTypeProxies;
    }    
    public CollectionTypeProxySet getCollectionTypeProxySet() {
        if (collectionTypeProxies == null) {
            collectionTypeProxies = new CollectionTypeProxySetOraclev9i(this);
            collectionTypeProxies.setDesign(getDesign());
        }
        return collectionTypeProxies;
    }    
    public TypeElementProxySet getTypeElementProxySet() {
        if (typeElementProxies == null) {
            typeElementProxies = new TypeElementProxySetOraclev9i(this);
            typeElementProxies.setDesign(getDesign());
        }
        return typeElementProxies;
    }    
    public MethodProxySet getMethodProxySet() {
        if (methodProxies == null) {
            methodProxies = new MethodProxySetOraclev9i(this);
            methodProxies.setDesign(getDesign());
        }
        return methodProxies;
    }    
    public MethodParamProxySet getMethodParamProxySet() {
        if (methodParamProxies == null) {
            methodParamProxies = new MethodParamProxySetOraclev9i(this);
            methodParamProxies.setDesign(getDesign());
        }
        return methodParamProxies;
    }    
    
    /**
     * Fills the main creation generator with statement builders in this sequence. Tables come
     * first, then keys and constraints, then views, dimensions and materialized views, then code
     * objects, clusters, contexts and directories. Synonyms and directories use the 10g builders,
     * while stored procedures and packages use the generic Oracle builders.
     */
    protected void appendAll(DDLGenerator generator) {
        SSBTableOraclev9i ssbtab = new SSBTableOraclev9i();
        generator.append(ssbtab);
        generator.append(new SSBUniqueOraclev9i());
        generator.append(new SSBPKOraclev9i());
        generator.append(new SSBNotNullConstraintOraclev9i());
        generator.append(new SSBFKOraclev9i());
        generator.append(new SSBCreateBitmapJoinIndexOraclev9i());
        generator.append(new SSBExternalTableOraclev9i());
        generator.append(new SSBViewOraclev9i());
        generator.append(new SSBDimensionOraclev9i());
        // The materialized view builder is given the same table builder instance that was appended
        // above, so the two builders share one object rather than working from separate copies.
        SSBSnapshotOraclev9i ssbsn = new SSBSnapshotOraclev9i();
        ssbsn.setSSBTableOraclev9i(ssbtab);
        generator.append(ssbsn);
        generator.append(new SSBMaterializedViewLogOraclev9i());
        generator.append(new SSBSequenceOraclev9i());
        generator.append(new SSBSynonymOraclev10g());
        generator.append(new SSBTriggerOraclev9i());
        generator.append(new SSBStoredProcedureOracle());
        generator.append(new SSBStructuredTypeBodyOraclev9i());
        generator.append(new SSBPackageOracle());
        generator.append(new SSBClusterOraclev9i());
        generator.append(new SSBClusterIndexOraclev9i());
        generator.append(new SSBContextOraclev9i());
        generator.append(new SSBDirectoryOraclev10g());
    }
    
    /**
     * Drops foreign keys, indexes and views before the tables they depend on, then sequences and
     * materialized views, and tablespaces last once their contents are gone. ddlDropObjects lists
     * objects in a closely matching order.
     */
    protected DDLGenerator createDDLDropGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBDropFKOracle());
        ddlGenerator.append(new SSBDropIndex());
        ddlGenerator.append(new SSBDropView());
        ddlGenerator.append(new SSBDropTable());
        ddlGenerator.append(new SSBDropSequenceOracle());
        ddlGenerator.append(new SSBDropSnapshotOracle());
        ddlGenerator.append(new SSBDropTableSpaceOracle());
        return ddlGenerator;    
    }
    
    /**
     * Emits incomplete (forward) declarations for structured types so that types referring to each
     * other can be created. The full definitions come later from createDDLTypeGenerator.
     * ddlIncompleteTypeObjects supplies its objects.
     */
    protected DDLGenerator createDDLIncompleteTypeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBIncompleteStructuredTypeOracle());
        return ddlGenerator;    
    }
    
    /**
     * Full structured and collection type definitions, fed by ddlTypeObjects, which lists
     * structured types before collection types.
     */
    protected DDLGenerator createDDLTypeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBStructuredTypeOraclev9i());
        ddlGenerator.append(new SSBCollectionTypeOraclev9i());
        return ddlGenerator;    
    }
    
    /**
     * A single table-scope ALTER builder, paired with ddlScopeObjects, which supplies only the
     * table proxies.
     */
    protected DDLGenerator createDDLScopeGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBAlterTableScope());
        return ddlGenerator;    
    }
    
    /**
     * Builders for storage and security objects: the three kinds of tablespace, rollback segments,
     * roles, users and the database. ddlUserObjects supplies the matching objects.
     */
    protected DDLGenerator createDDLUserGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBTableSpaceOraclev9i());
        ddlGenerator.append(new SSBTemporaryTablespaceOraclev9i());
        ddlGenerator.append(new SSBUndoTablespaceOraclev9i());
        ddlGenerator.append(new SSBRollbackSegmentOraclev9i());
    	ddlGenerator.append(new SSBRoleOraclev9i());
        ddlGenerator.append(new SSBUserOraclev9i());
        ddlGenerator.append(new SSBDataBaseOraclev9i());
        return ddlGenerator;    
    }
    
    /**
     * A generator holding only the trigger builder, separate from the trigger builder in
     * appendAll.
     */
    protected DDLGenerator createDDLPhysicalTriggerGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBTriggerOraclev9i());
        return ddlGenerator;    
    }
    
    /**
     * Collects the objects for the main script in a fixed sequence, each set through
     * addDDLStorageObjects. Packages come first and package bodies near the end, so specifications
     * precede bodies. Unique constraints precede primary keys, which precede foreign keys, and
     * views come after tables and materialized views. Structured types are added last.
     */
    public List getListOfDDLObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getPackageSet());
        addDDLStorageObjects(list, getClusterSet());
        addDDLStorageObjects(list, getClusterIndexSet());
        addDDLStorageObjects(list, getContextSet());
        addDDLStorageObjects(list, getDirectorySet());  
        addDDLStorageObjects(list, getSequenceSet());
        addDDLStorageObjects(list, getFunctionSet());
        addDDLStorageObjects(list, getStoredProcedureSet());
        addDDLStorageObjects(list, getExternalTableSet());
        addDDLStorageObjects(list, getTableProxySet());
        addDDLStorageObjects(list, getSnapshotSet());
        addDDLStorageObjects(list, getMaterializedViewLogSet());
        //UNIQUE
        addDDLStorageObjects(list, getUniqueSet());
        addDDLStorageObjects(list, getPKProxySet());
        // add columns with exceptions
        list.addAll(getNNC_ColumnsWithExceptionsTableForDDL());
        addDDLStorageObjects(list, getFKProxySet());
        addDDLStorageObjects(list, getBitmapJoinIndexSet());
        addDDLStorageObjects(list, getTableViewProxySet());
        addDDLStorageObjects(list, getDimensionSet());
        addDDLStorageObjects(list, getSynonymSet());
        addDDLStorageObjects(list, getTriggerSet());
        // Package bodies are added after triggers, separately from the package specifications
        // added at the start.
        addDDLStorageObjects(list, getPackageBodies());
        addDDLStorageObjects(list, getStructuredTypeProxySet());
        return list;
    }

    /**
     * Returns a fresh iterator over objects to drop, ordered from the most dependent to the least.
     * Foreign keys, indexes and views come first, tables later, and tablespaces last.
     */
    public Iterator ddlDropObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getFKProxySet());
        addDDLStorageObjects(list, getIndexProxySet());
        addDDLStorageObjects(list, getTableViewProxySet());
        addDDLStorageObjects(list, getSnapshotSet());
        addDDLStorageObjects(list, getMaterializedViewLogSet());
        addDDLStorageObjects(list, getTableProxySet());
        addDDLStorageObjects(list, getSequenceSet());
        addDDLStorageObjects(list, getTableSpaceSet());
        return list.iterator();    
    }
    
    /**
     * Only structured types get incomplete declarations; collection types are left to
     * ddlTypeObjects.
     */
    public Iterator ddlIncompleteTypeObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getStructuredTypeProxySet());
        return list.iterator();    
    }
    
    /**
     * Structured types are listed before collection types.
     */
    public Iterator ddlTypeObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getStructuredTypeProxySet());
        addDDLStorageObjects(list, getCollectionTypeProxySet());
        return list.iterator();    
    }
    
    /**
     * Only table proxies take part in the scope pass.
     */
    public Iterator ddlScopeObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getTableProxySet());
        return list.iterator();    
    }
    
    /**
     * Storage objects come first: the database, then tablespaces of each kind and rollback
     * segments. Roles and users follow.
     */
    public Iterator ddlUserObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getDataBaseSet());
        addDDLStorageObjects(list, getTableSpaceSet());
        addDDLStorageObjects(list, getTemporaryTablespaceSet());
        addDDLStorageObjects(list, getUndoTablespaceSet());
        addDDLStorageObjects(list, getRollbackSegmentSet());
        // Roles are taken from getDependencyList and added without addDDLStorageObjects, so the
        // order that list gives is kept. This matters when roles are granted to other roles.
        addDDLStorageObjectsNoSort(list, getRoleSet().getDependencyList());
        addDDLStorageObjects(list, getUserSet());
        return list.iterator();    
    }
    
    /**
     * A shorter view of the site: only databases, permanent tablespaces and users, in that order.
     */
    public Iterator siteObjects() {
        List list = new ArrayList(); 
        addDDLStorageObjects(list, getDataBaseSet());
        addDDLStorageObjects(list, getTableSpaceSet());
        addDDLStorageObjects(list, getUserSet());
        return list.iterator();    
    }

    public void updateGeneralRule(){

        List list = new ArrayList();
        list.addAll(getTableProxySet().getElements());
        list.addAll(getColumnProxySet().getElements());
        list.addAll(getIndexProxySet().getElements());
        list.addAll(getPKProxySet().getElements());
        list.addAll(getFKProxySet().getElements());
        list.addAll(getUniqueSet().getElements());
        list.addAll(getTableCheckConstraintSet().getElementsList());
    }
    
    /**
     * Returns a new generator on every call; nothing is cached.
     */
    public DDLAdvancedGenerator createDDLAdvancedGenerator() {
        return new DDLAdvancedGenerator();    
    }
    
    /**
     * Looks up the structured type named SDO_GEOMETRY and sets the given user as its owner. If no
     * such type exists, or the user is null, nothing changes. A type of another class under that
     * name would make the cast throw.
     */
    private void initDefaultStructureType(UserOraclev9i user){
        StructuredTypeProxyOraclev9i st  = (StructuredTypeProxyOraclev9i) getStructuredTypeProxySet().getByName("SDO_GEOMETRY");
        if (st !=null && user !=null) {
			st.setOwner(user);
		}
    }

    /**
     * Returns two generators that run after the main script: the spatial table builder first, then
     * the end script builder. The list order is the order they are given back.
     */
    protected List createDDLEndScriptGenerators() {
        List list = new ArrayList();
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBSpatialTableOraclev9i());
        list.add(ddlGenerator);    
        ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBEndScript());
        list.add(ddlGenerator);    
        return list;    
    }
    
    /**
     * Only this class's own type is offered as a clone target.
     */
    public List getRDBMSTypesForClone() {
        List list = new ArrayList();
        list.add(RDBMS_TYPE);
        return list;
    }
    
    /**
     * Built once and then cached in the inherited f2tMap field. LinkedHashMap keeps insertion
     * order, so folders come out in the order shown, from databases through roles. Each key maps
     * to itself. Some keys are also accepted by getStorageObjectSetForType, such as "TSpace" and
     * "RSeg"; others, such as "Table", "View", "SType" and "ColType", match no branch there.
     */
    public Map getFolderToTypeMap() {
        if (f2tMap == null) {
            f2tMap = new LinkedHashMap();
            f2tMap.put("DB", "DB");
            f2tMap.put("TSpace", "TSpace");
            f2tMap.put("TmpTSpace", "TmpTSpace");
            f2tMap.put("UTSpace", "UTSpace");
            f2tMap.put("User", "User");
            f2tMap.put("Directory", "Directory");
            f2tMap.put("SType", "SType");
            f2tMap.put("ColType", "ColType");
            f2tMap.put("Package", "Package");
            f2tMap.put("Function", "Function");
            f2tMap.put("Table", "Table");
            f2tMap.put("ExtTbl", "ExtTbl");
            f2tMap.put("Segment", "Segment");
            f2tMap.put("Cluster", "Cluster");
            f2tMap.put("RSeg", "RSeg");
            f2tMap.put("Snapshot", "Snapshot");
            f2tMap.put("View", "View");
            f2tMap.put("Sequence", "Sequence");
            f2tMap.put("Synonym", "Synonym");
            f2tMap.put("Trigger", "Trigger");
            f2tMap.put("StProc", "StProc");
            f2tMap.put("Dimension", "Dimension");
            f2tMap.put("Context", "Context");
            f2tMap.put("Role", "Role");
        }
        return f2tMap;
    }
    
    /**
     * Adds three sets to the inherited DDL selection sets: undo tablespaces, external tables and
     * collection types. They follow whatever the superclass supplies.
     */
    @Override
    protected List<ElementSet> createDDLSelectionSetsList() {
       List<ElementSet> objectSets=super.createDDLSelectionSetsList();
       objectSets.add(getUndoTablespaceSet());
       objectSets.add(getExternalTableSet());
       objectSets.add(getCollectionTypeProxySet());
       return objectSets;
    }
    
    /**
     * After the inherited table sets, adds each table proxy's own bitmap join index collection,
     * one entry per table, in iteration order. Every element must be a 9i table proxy, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void addDDLSelectionTableSetsList(List<ElementSet> objectSets) {
       super.addDDLSelectionTableSetsList(objectSets);
        TableProxySet tableProxySet=getTableProxySet();
        Iterator tableProxySetIterator=tableProxySet.iterator();
        while (tableProxySetIterator.hasNext()){
        	TableProxyOraclev9i tableProxyOracle=(TableProxyOraclev9i)tableProxySetIterator.next();
            objectSets.add(tableProxyOracle.getBjIndexes());
        }
    }
    
    /**
     * Sorts the inherited collections first, then the undo tablespace, external table and external
     * table column sets, which the superclass does not cover here.
     */
    @Override
    public void sortCollections() {
       super.sortCollections();
       getUndoTablespaceSet().sort();        
       getExternalTableSet().sort();        
       getExternalColumnSet().sort();        
    }

	/**
	 * Builds one SearchSet per searchable class. Each pairs a display label looked up in
	 * ReportConstants.classToNameMap with the class and its set. A class missing from that map
	 * gets a null label, since Map.get returns null. The list covers folders as well as the
	 * column, foreign key, primary key and unique sets, which have no folder.
	 */
	@Override
	public List getSearchableSets() {		
        List<Object> sets = new ArrayList<Object>(); 
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(ClusterOraclev9i.class),ClusterOraclev9i.class,this,getClusterSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(ContextOraclev9i.class),ContextOraclev9i.class,this,getContextSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(DataBaseOraclev9i.class),DataBaseOraclev9i.class,this,getDataBaseSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(DirectoryOraclev9i.class),DirectoryOraclev9i.class,this,getDirectorySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(ExternalTableOraclev9i.class),ExternalTableOraclev9i.class,this,getExternalTableSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(SnapshotOraclev9i.class),SnapshotOraclev9i.class,this,getSnapshotSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(MaterializedViewLogOraclev9i.class),MaterializedViewLogOraclev9i.class,this,getMaterializedViewLogSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(RoleOraclev9i.class),RoleOraclev9i.class,this,getRoleSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(RollbackSegmentOraclev9i.class),RollbackSegmentOraclev9i.class,this,getRollbackSegmentSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(SegmentOraclev9i.class),SegmentOraclev9i.class,this,getSegmentSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(SequenceOraclev9i.class),SequenceOraclev9i.class,this,getSequenceSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(StoredProcedureOraclev9i.class),StoredProcedureOraclev9i.class,this,getStoredProcedureSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(StructuredTypeProxyOraclev9i.class),StructuredTypeProxyOraclev9i.class,this,getStructuredTypeProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(FunctionOracle.class),FunctionOracle.class,this,getFunctionSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(PackageOracle.class),PackageOracle.class,this,getPackageSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(SynonymOraclev9i.class),SynonymOraclev9i.class,this,getSynonymSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableSpaceOraclev9i.class),TableSpaceOraclev9i.class,this,getTableSpaceSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(TemporaryTablespaceOraclev9i.class),TemporaryTablespaceOraclev9i.class,this,getTemporaryTablespaceSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(UndoTablespaceOraclev9i.class),UndoTablespaceOraclev9i.class,this,getUndoTablespaceSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(UserOraclev9i.class),UserOraclev9i.class,this,getUserSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(TriggerOraclev9i.class),TriggerOraclev9i.class,this,getTriggerSet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableProxyOraclev9i.class),TableProxyOraclev9i.class,this,getTableProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(ColumnProxyOraclev9i.class),ColumnProxyOraclev9i.class,this,getColumnProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableViewProxyOraclev9i.class),TableViewProxyOraclev9i.class,this,getTableViewProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(FKProxyOraclev9i.class),FKProxyOraclev9i.class,this,getFKProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(PKProxyOraclev9i.class),PKProxyOraclev9i.class,this,getPKProxySet()));
        sets.add(new SearchSet(ReportConstants.classToNameMap.get(UniqueOraclev9i.class),UniqueOraclev9i.class,this,getUniqueSet()));
        return sets;
	}
}
