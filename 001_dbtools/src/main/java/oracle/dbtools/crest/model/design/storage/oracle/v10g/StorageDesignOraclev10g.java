/*
 * Builds the storage side of a design for one Oracle database type, which is registered as a child
 * of the v9i type. It owns several dozen object sets (users, tablespaces, tables, partitions,
 * indexes, types, procedures and more), and each set is created on first use and wired back to
 * this object and its design. The constructor registers the top-level sets as folders and seeds
 * the PUBLIC and MDSYS users, and the load hooks then give objects that lack them the design's
 * default owner and tablespace. DDL output pairs lists of objects drawn from the sets with
 * generators holding statement builders in a fixed order, so both orders shape the script.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBClusterIndexOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBClusterOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCollectionTypeOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBContextOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCreateBitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDataBaseOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDimensionOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDirectoryOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBDiskGroupOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBExternalTableOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBNotNullConstraintOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBORDSObject;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBORDSSchema;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBPKOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBRoleOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBRollbackSegmentOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSequenceOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSnapshotOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSpatialTableOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBStructuredTypeBodyOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBStructuredTypeOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBSynonymOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableSpaceOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTemporaryTablespaceOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTriggerOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBUndoTablespaceOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBUniqueOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBUserOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBViewOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBMaterializedViewLogOraclev9i;
import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.TableView;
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
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FunctionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionLobItemSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexGlobalPartitionsListSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexHashPartitionLobItemSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexHashPartitionSetOracle;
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
import oracle.dbtools.crest.model.design.storage.oracle.v9i.MaterializedViewLogOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.MaterializedViewLogSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.swingui.search.SearchSet;
import oracle.dbtools.crest.swingui.wizards.reports.ReportConstants;

/**
 * Storage design for the 10g Oracle type; it fills the inherited set accessors with v10g set
 * classes and extends the parent's element, search, sort and DDL lists with the sets this level
 * adds.
 */
public class StorageDesignOraclev10g extends StorageDesignOracle {

	/**
	 * Type descriptor returned by getRDBMSType and listed first by getRDBMSTypesForClone; it names
	 * this class by its fully qualified name, so that string must be updated if the class moves or
	 * is renamed.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType(
			"ORACLE", "Oracle Database", "10g", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g",  //$NON-NLS-1$
			8);
	

	/**
	 * Site descriptor that pairs a display name with RDBMS_TYPE; the identifier string and the
	 * numeric arguments are passed through unchanged to the RDBMSSite constructor.
	 */
	public static final RDBMSSite RDBMS_SITE = new RDBMSSite(
			"Oracle Database 10g", RDBMS_TYPE, //$NON-NLS-1$
			true, "D9582E4E-79E2-319F-387A-2ED963CB9D32", 3, false); //$NON-NLS-1$

	static {
		// Links this type under the v9i type once, when the class is initialised, so that type
		// lookups can move from 10g up to its parent.
		RDBMS_TYPE.setParentType(StorageDesignOraclev9i.RDBMS_TYPE);
	}
	
	/**
	 * Starts as the type's string form but is replaced in the constructor by the site name, so
	 * getName reports the site and not the type.
	 */
	private String name = RDBMS_TYPE.toString();

	/**
	 * Each set field below stays null until its getter first runs; the getter then creates the
	 * v10g set, sets its design and storage design, and caches it, so code should reach a set
	 * through its getter and not through the field.
	 */
	private DataFileSetOraclev10g dataFileSet = null;
	private RedoLogGroupSetOraclev10g redoLogGroupSet = null;
	private DataBaseSetOraclev10g dataBaseSet = null;
	private UserSetOraclev10g userSet = null;
	private QuotaItemSetOraclev10g quotaItemSet = null;
	private TableSpaceSetOraclev10g tableSpaceSet = null;
	private TableProxySetOraclev10g tableProxies = null;
	private ColumnProxySetOraclev10g columnProxy = null;
	private IndexProxySetOraclev10g indexProxy = null;
	private PKProxySetOraclev10g pkProxy = null;
	private FKProxySetOraclev10g fkProxy = null;
	private ClusterSetOraclev10g clusterSet = null;
	private SegmentSetOraclev10g segmentSet = null;
	private PartitionListSetOraclev10g partitionListSet = null;
	private PartitionSetOraclev10g partitionSet = null;
	private LobStorageSetOraclev10g lobStorageSet = null;
	private HashPartitionSetOraclev10g hashPartitionSet = null;
	private HashPartitionLobItemSetOraclev10g hashPartitionLobItemSet = null;
	private RoleSetOraclev10g roleSet = null;
	private PermissionsSetOraclev10g permissionsSet = null;
	private TableViewProxySetOraclev10g viewProxySet = null;
	private SequenceSetOraclev10g sequenceSet = null;
	private ClusterIndexSetOraclev10g clusterIndexSet = null;
	private IndexGlobalPartitionsListSetOraclev10g indexGlobalPartitionsListSet = null;
	private IndexGlobalPartitionSetOraclev10g indexGlobalPartitionSet = null;
	private ClusterColumnSetOraclev10g clusterColumnSet = null;
	private SynonymSetOraclev10g synonymSet = null;
	private UniqueSetOraclev10g uniqueSet = null;
	private NotNullConstraintSetOraclev10g notNullConstraintSet = null;
	private TableCheckConstraintSetOraclev10g tableCheckConstraintSet = null;
	private TriggerSetOraclev10g triggerSet = null;
	private StoredProcedureSetOraclev10g storedProcedureSet = null;
	private LevelSetOraclev10g levelSet = null;
	private HierarchySetOraclev10g hierarchySet = null;
	private DimensionSetOraclev10g dimensionSet = null;
	private DimensionAttributeSetOraclev10g dimensionAttrSet = null;
	private SnapshotSetOraclev10g snapshotSet = null;
	/**
	 * Holds the v9i materialized view log set class; this level uses it unchanged rather than a
	 * v10g subclass.
	 */
	private MaterializedViewLogSetOraclev9i materializedViewLogSet = null;
	private BitmapJoinIndexSetOraclev10g bitmapJoinIndexSet = null;
	private ContextSetOraclev10g contextSet = null;
	private DirectorySetOraclev10g directorySet = null;
	private TemporaryTablespaceSetOraclev10g tempTablespaceSet = null;
	private UndoTablespaceSetOraclev10g undoTablespaceSet = null;
	private RollbackSegmentSetOraclev10g rollbackSegmentSet = null;
	private ListPartitionSetOraclev10g listPartitionSet = null;
	private ExternalTableSetOraclev10g externalTableSet = null;
	private ExternalTableColumnSetOraclev10g externalColumnSet = null;
	private ListStorageTemplatePartitionSetOraclev10g listStotageTemplatePartitionSet = null;
	private IndexHashPartitionLobItemSetOraclev10g indexHashPartitionLobItemSet = null;
	private IndexHashPartitionSetOraclev10g indexHashPartitionSet = null;
	private DiskGroupSetOraclev10g diskGroupSet = null;
	private FailGroupSetOraclev10g failGroupSet = null;
	private ASMDiskSetOraclev10g asmDiskSet = null;
	/**
	 * Backing field for getRollbackSegmentSetOracle; it is created on its own and is a separate
	 * instance from rollbackSegmentSet.
	 */
	private RollbackSegmentSetOraclev10g rollbackSegmentSetOracle = null;
	private StructuredTypeProxySetOraclev10g structuredTypeProxies = null;
	private TypeElementProxySetOraclev10g typeElementProxies = null;
	private MethodProxySetOraclev10g methodProxies = null;
	private MethodParamProxySetOraclev10g methodParamProxies = null;
	private CollectionTypeProxySetOraclev10g collectionTypeProxies = null;

	/**
	 * Builds the design in a set order: the superclass constructor first, then the site name, then
	 * the folder registration, then the default users.
	 */
	public StorageDesignOraclev10g(RelationalDesign physicalDesign, RDBMSSite site, Design design) {
		super(physicalDesign, site, design);
		// Overrides the type-based initial value, so two sites that share RDBMS_TYPE can still
		// show different names.
		this.name = site.getName();
		// Must run before reloadDefaults, because registering the folders calls getUserSet, and
		// that is what first fills the userSet field which reloadDefaults reads directly.
		addElements();
		reloadDefaults();
	}
	
	/**
	 * Registers the top-level sets as child elements of this design; for each set it sets the
	 * parent to this object, adds the set to the inherited elements list and gives it a localised
	 * display name.
	 */
	protected void addElements() {
		
		
		// The order of the elements.add calls fixes the order of the children in the elements
		// list; sets not added here (column, index, key and trigger proxies, partitions and
		// similar) are reachable only through their getters and getAllSetsList.
		getClusterSet().setParent(this);
		elements.add(getClusterSet());
		getClusterSet().setName(Messages.getString("StorageDesignOracle.Clusters"));

		// Within a block, whether setName comes before or after elements.add varies; each set ends
		// with both a parent and a name once the method returns.
		getContextSet().setParent(this);
		getContextSet().setName(Messages.getString("StorageDesignOracle.Contexts"));
		elements.add(getContextSet());
		
		
		
		getDataBaseSet().setParent(this);
		elements.add(getDataBaseSet());
		getDataBaseSet().setName(Messages.getString("StorageDesignOracle.Databases"));
		getDimensionSet().setParent(this);
		getDimensionSet().setName(Messages.getString("StorageDesignOracle.Dimensions"));
		elements.add(getDimensionSet());
		
		getDirectorySet().setParent(this);
		getDirectorySet().setName(Messages.getString("StorageDesignOracle.Directories"));
		elements.add(getDirectorySet());
		
		getDiskGroupSet().setParent(this);
		getDiskGroupSet().setName(Messages.getString("StorageDesignOracle.DiskGroups"));
		elements.add(getDiskGroupSet());
		
		
		getExternalTableSet().setParent(this);
		elements.add(getExternalTableSet());
		getExternalTableSet().setName(Messages.getString("StorageDesignOracle.ExternalTables"));
		getSnapshotSet().setParent(this);
		getSnapshotSet().setName(Messages.getString("StorageDesignOracle.MaterializedViews"));
		elements.add(getSnapshotSet());
		getMaterializedViewLogSet().setParent(this);
		getMaterializedViewLogSet().setName(Messages.getString("StorageDesignOracle.MaterializedViewLogs"));
		elements.add(getMaterializedViewLogSet());
		getRoleSet().setParent(this);
		elements.add(getRoleSet());
		getRoleSet().setName(Messages.getString("StorageDesignOracle.Roles"));
		
		getRollbackSegmentSet().setParent(this);
		elements.add(getRollbackSegmentSet());
		getRollbackSegmentSet().setName(Messages.getString("StorageDesignOracle.RollbackSegments"));
		getSegmentSet().setParent(this);
		elements.add(getSegmentSet());
		getSegmentSet().setName(Messages.getString("StorageDesignOracle.SegmentTemplates"));
		getSequenceSet().setParent(this);
		elements.add(getSequenceSet());
		getSequenceSet().setName(Messages.getString("StorageDesignOracle.Sequences"));
		getStoredProcedureSet().setParent(this);
		getStoredProcedureSet().setName(Messages.getString("StorageDesignOracle.StoredProcedures"));
		elements.add(getStoredProcedureSet());
		
		
		// Functions and packages take inherited constant names rather than Messages keys, unlike
		// the other folders.
		getFunctionSet().setParent(this);
		getFunctionSet().setName(FUNCTIONS);
		elements.add(getFunctionSet());
		getPackageSet().setParent(this);
		getPackageSet().setName(PACKAGES);
		elements.add(getPackageSet());
		getCollectionTypeProxySet().setParent(this);
		elements.add(getCollectionTypeProxySet());
		getCollectionTypeProxySet().setName(Messages.getString("StorageDesignOracle.CollectionTypes"));
		getStructuredTypeProxySet().setParent(this);
		elements.add(getStructuredTypeProxySet());
		getStructuredTypeProxySet().setName(Messages.getString("StorageDesignOracle.StructuredTypes"));
		getSynonymSet().setParent(this);
		elements.add(getSynonymSet());
		getSynonymSet().setName(Messages.getString("StorageDesignOracle.Synonyms"));
		getTableProxySet().setParent(this);
		elements.add(getTableProxySet());
		getTableProxySet().setName(Messages.getString("StorageDesignOracle.Tables"));
		getTableSpaceSet().setParent(this);
		elements.add(getTableSpaceSet());
		getTableSpaceSet().setName(Messages.getString("StorageDesignOracle.Tablespaces"));
		getTemporaryTablespaceSet().setParent(this);
		elements.add(getTemporaryTablespaceSet());
		getTemporaryTablespaceSet().setName(Messages.getString("StorageDesignOracle.TempTablespaces"));
		getUndoTablespaceSet().setParent(this);
		elements.add(getUndoTablespaceSet());
		getUndoTablespaceSet().setName(Messages.getString("StorageDesignOracle.UndoTablespaces"));
		
		getUserSet().setParent(this);
		elements.add(getUserSet());
		getUserSet().setName(Messages.getString("StorageDesignOracle.Users"));
		getTableViewProxySet().setParent(this);
		elements.add(getTableViewProxySet());
		getTableViewProxySet().setName(Messages.getString("StorageDesignOracle.Views"));
	
	}
	
	/**
	 * Returns a new list of the sets that hold top-level storable objects; it is not based on the
	 * superclass list, and its order runs from disk groups and tablespaces through users, types,
	 * tables, clusters, views, code objects and roles.
	 */
	public List getStorableSetsList() {
		// Child sets such as columns, partitions, LOB items and keys are left out here; they
		// appear only in getAllSetsList.
		List list = new ArrayList();
		list.add(getDiskGroupSet());
		list.add(getTableSpaceSet());
		list.add(getTemporaryTablespaceSet());
		list.add(getUndoTablespaceSet());
		
		list.add(getDataBaseSet());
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
	 * Adds every set this level manages, child sets included, to the superclass list, so anything
	 * that walks every set of the design sees the v10g sets as well as those the parent
	 * contributes.
	 */
	public List getAllSetsList() {
		// The superclass list is extended in place; if two levels both add the same set object, it
		// appears in the list twice.
		List list = super.getAllSetsList();
		list.add(getStructuredTypeProxySet());
		list.add(getTypeElementProxySet());
		list.add(getMethodProxySet());
		list.add(getMethodParamProxySet());
		list.add(getCollectionTypeProxySet());
		list.add(getTableProxySet());
		list.add(getColumnProxySet());
		list.add(getIndexProxySet());
		list.add(getIndexGlobalPartitionsListSet());
		list.add(getIndexGlobalPartitionSet());
		list.add(getPKProxySet());
		list.add(getTableViewProxySet());
		list.add(getFKProxySet());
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
		list.add(getListPartitionSet());
		list.add(getLobStorageSet());
		list.add(getHashPartitionSet());
		list.add(getHashPartitionLobItemSet());
		list.add(getIndexHashPartitionSet());
		list.add(getIndexHashPartitionLobItemSet());
		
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
		
		list.add(getExternalTableSet());
		list.add(getExternalColumnSet());
		list.add(getListStorageTemplatePartitionSet());
		
		list.add(getDiskGroupSet());
		list.add(getFailGroupSet());
		list.add(getASMDiskSet());
		
		// The local index properties set comes from an inherited getter and is added last.
		list.add(getLocalIndexPropertiesSet());
		
		return list;
	}

	/**
	 * Maps a type code to its owning set through a case-insensitive chain of comparisons; several
	 * sets accept both a short code and a long name, for example "TSpace" or "TableSpaceOracle"
	 * both give the tablespace set.
	 */
	public StorageObjectSet getStorageObjectSetForType(String objectType) {
		// Null input returns null before any comparison, so callers get the same result as for an
		// unknown code.
		if (objectType == null) {
			return null;
		}
		// The first matching branch wins; "tspace", "TSPACE" and "TSpace" all stop at the
		// tablespace branch because equalsIgnoreCase ignores case.
		if (objectType.equalsIgnoreCase("DataFile")) {
			return getDataFileSet();
		} else if (objectType.equalsIgnoreCase("RLGrp") ||
				objectType.equalsIgnoreCase("RedoLogGroup")) {
			return getRedoLogGroupSet();
		} else if (objectType.equalsIgnoreCase("DB") ||
				objectType.equalsIgnoreCase("DB")) {
			return getDataBaseSet();
		} else if (objectType.equalsIgnoreCase("User")) {
			return getUserSet();
		} else if (objectType.equalsIgnoreCase("QuotaItem")) {
			return getQuotaItemSet();
		} else if (objectType.equalsIgnoreCase("TSpace") ||
				objectType.equalsIgnoreCase("TableSpaceOracle")) {
			return getTableSpaceSet();
		} else if (objectType.equalsIgnoreCase("TmpTSpace") ||
				objectType.equalsIgnoreCase("TemporaryTablespace")) {
			return getTemporaryTablespaceSet();
		} else if (objectType.equalsIgnoreCase("UTSpace") ||
				objectType.equalsIgnoreCase("UndoTablespace")) {
			return getUndoTablespaceSet();
		} else if (objectType.equalsIgnoreCase("Cluster")) {
			return getClusterSet();
		} else if (objectType.equalsIgnoreCase("Segment")) {
			return getSegmentSet();
		} else if (objectType.equalsIgnoreCase("PartList") ||
				objectType.equalsIgnoreCase("PartitionList")) {
			return getPartitionListSet();
		} else if (objectType.equalsIgnoreCase("Partition")) {
			return getPartitionSet();
		} else if (objectType.equalsIgnoreCase("LobStorage")) {
			return getLobStorageSet();
		} else if (objectType.equalsIgnoreCase("HashPartition")) {
			return getHashPartitionSet();
		} else if (objectType.equalsIgnoreCase("HashPartitionLobItem")) {
			return getHashPartitionLobItemSet();
		} else if (objectType.equalsIgnoreCase("IndexHashPartition")) {
			return getIndexHashPartitionSet();
		} else if (objectType.equalsIgnoreCase("IndexHashPartitionLobItem")) {
			return getIndexHashPartitionLobItemSet();
		} else if (objectType.equalsIgnoreCase("Role")) {
			return getRoleSet();
		} else if (objectType.equalsIgnoreCase("Permissions")) {
			return getPermissionsSet();
		} else if (objectType.equalsIgnoreCase("Sequence")) {
			return getSequenceSet();
		} else if (objectType.equalsIgnoreCase("ClIndex") ||
				objectType.equalsIgnoreCase("ClusterIndex")) {
			return getClusterIndexSet();
		} else if (objectType.equalsIgnoreCase("IndexGlobalPartitionsList")) {
			return getIndexGlobalPartitionsListSet();
		} else if (objectType.equalsIgnoreCase("IndexGlobalPartition")) {
			return getIndexGlobalPartitionSet();
		} else if (objectType.equalsIgnoreCase("ClColumn")  ||
				objectType.equalsIgnoreCase("ClusterColumn")) {
			return getClusterColumnSet();
		} else if (objectType.equalsIgnoreCase("Synonym")) {
			return getSynonymSet();
		} else if (objectType.equalsIgnoreCase("NotNullConstraint")) {
			return getNotNullConstraintSet();
		} else if (objectType.equalsIgnoreCase("TableCheckConstraint")) {
			return getTableCheckConstraintSet();
		} else if (objectType.equalsIgnoreCase("Trigger")) {
			return getTriggerSet();
		} else if (objectType.equalsIgnoreCase("StProc")  ||
				objectType.equalsIgnoreCase("StoredProcedure")) {
			return getStoredProcedureSet();
		} else if (objectType.equalsIgnoreCase("Level")) {
			return getLevelSet();
		} else if (objectType.equalsIgnoreCase("Hierarchy")) {
			return getHierarchySet();
		} else if (objectType.equalsIgnoreCase("Dimension")) {
			return getDimensionSet();
		} else if (objectType.equalsIgnoreCase("DimenAttr") || 
				    objectType.equalsIgnoreCase("DimensionAttr")) {
			return getDimensionAttributeSet();
		} else if (objectType.equalsIgnoreCase("Snapshot")) {
			return getSnapshotSet();
		} else if (objectType.equalsIgnoreCase("MVLog")) {
			// Only the short code "MVLog" reaches the materialized view log set; no long alias is
			// checked for it.
			return getMaterializedViewLogSet();
		} else if (objectType.equalsIgnoreCase("BJIndex") ||
				objectType.equalsIgnoreCase("BitmapJoinIndex")) {
			return getBitmapJoinIndexSet();
		} else if (objectType.equalsIgnoreCase("Context")) {
			return getContextSet();
		} else if (objectType.equalsIgnoreCase("Directory")) {
			return getDirectorySet();
		} else if (objectType.equalsIgnoreCase("RSeg") || 
				objectType.equalsIgnoreCase("RollbackSegment")) {
			return getRollbackSegmentSet();
		} else if (objectType.equalsIgnoreCase("ListPartition")) {
			return getListPartitionSet();
		} else if (objectType.equalsIgnoreCase("ExtTbl") ||
				objectType.equalsIgnoreCase("ExternalTable")) {
			return getExternalTableSet();
		} else if (objectType.equalsIgnoreCase("ExternalTableColumn")) {
			return getExternalColumnSet();
		} else if (objectType.equalsIgnoreCase("ListStorageTemplatePartition")) {
			return getListStorageTemplatePartitionSet();
		} else if (objectType.equalsIgnoreCase("DiskGroup")) {
			return getDiskGroupSet();
		} else if (objectType.equalsIgnoreCase("FailGroup")) {
			return getFailGroupSet();
		} else if (objectType.equalsIgnoreCase("ASMDisk")) {
			return getASMDiskSet();
		} else if (objectType.equalsIgnoreCase("LocIndProp") || 
				objectType.equalsIgnoreCase("LocalIndexProperties")) {
			return getLocalIndexPropertiesSet();
		} else if (objectType.equalsIgnoreCase("Package")) {
			return getPackageSet();
		} else if (objectType.equalsIgnoreCase("Function")) {
			return getFunctionSet();
		}
		// Reached for any code no branch matches, including the empty string, so callers must
		// handle a null set.
		return null;
	}



	/**
	 * Returns the site name stored by the constructor rather than the type descriptor's string.
	 */
	public String getName() {
		return name;
	}

	public RDBMSType getRDBMSType() {
		return RDBMS_TYPE;
	}

	/**
	 * Builds the data file set on first call and reuses it afterwards; setDesign and
	 * setStorageDesign run only at creation, so the design in force at that moment is the one the
	 * set keeps.
	 */
	public DataFileSetOracle getDataFileSet() {
		if (dataFileSet == null) {
			dataFileSet = new DataFileSetOraclev10g();
			dataFileSet.setDesign(getDesign());
			dataFileSet.setStorageDesign(this);
		}
		return dataFileSet;
	}

	/**
	 * Unlike the plain sets, the proxy sets take this object through their constructor and have no
	 * setStorageDesign call here; only setDesign follows.
	 */
	public TableProxySet getTableProxySet() {
		if (tableProxies == null) {
			tableProxies = new TableProxySetOraclev10g(this);
			tableProxies.setDesign(getDesign());
		}
		return tableProxies;
	}
	
	public ColumnProxySet getColumnProxySet() {
		if (columnProxy == null) {
			columnProxy = new ColumnProxySetOraclev10g(this);
			columnProxy.setDesign(getDesign());
		}
		return columnProxy;
	}
	
	/**
	 * Besides the design, the index proxy set is named with the relational design's index set
	 * name, so it shows the same label as the relational index set.
	 */
	public IndexProxySet getIndexProxySet() {
		if (indexProxy == null) {
			indexProxy = new IndexProxySetOraclev10g(this);
			indexProxy.setDesign(getDesign());
			indexProxy.setName(RelationalDesign.INDEX_SET_NAME);
		}
		return indexProxy;
	}
	
	public PKProxySetOracle getPKProxySet() {
		if (pkProxy == null) {
			pkProxy = new PKProxySetOraclev10g(this);
			pkProxy.setDesign(getDesign());
		}
		return pkProxy;
	}
	
	/**
	 * The foreign key proxy set likewise takes its name from the relational design's foreign key
	 * set name when it is created.
	 */
	public FKProxySetOracle getFKProxySet() {
		if (fkProxy == null) {
			fkProxy = new FKProxySetOraclev10g(this);
			fkProxy.setDesign(getDesign());
			fkProxy.setName(RelationalDesign.FK_SET_NAME);
		}
		return fkProxy;
	}

	public RedoLogGroupSetOracle getRedoLogGroupSet() {
		if (redoLogGroupSet == null) {
			redoLogGroupSet = new RedoLogGroupSetOraclev10g();
			redoLogGroupSet.setDesign(getDesign());
			redoLogGroupSet.setStorageDesign(this);
		}
		return redoLogGroupSet;
	}

	public DataBaseSetOracle getDataBaseSet() {
		if (dataBaseSet == null) {
			dataBaseSet = new DataBaseSetOraclev10g();
			dataBaseSet.setDesign(getDesign());
			dataBaseSet.setStorageDesign(this);
		}
		return dataBaseSet;
	}
	
	/**
	 * The structured type proxy set is searched by name in initDefaultStructureType, so the
	 * constructor's call to reloadDefaults can create it earlier than any other use would.
	 */
	public StructuredTypeProxySet getStructuredTypeProxySet() {
		if (structuredTypeProxies == null) {
			structuredTypeProxies = new StructuredTypeProxySetOraclev10g(this);
			structuredTypeProxies.setDesign(getDesign());
		}
		return structuredTypeProxies;
	}
	
	public CollectionTypeProxySet getCollectionTypeProxySet() {
		if (collectionTypeProxies == null) {
			collectionTypeProxies = new CollectionTypeProxySetOraclev10g(this);
			collectionTypeProxies.setDesign(getDesign());
		}
		return collectionTypeProxies;
	}
	
	public TypeElementProxySet getTypeElementProxySet() {
		if (typeElementProxies == null) {
			typeElementProxies = new TypeElementProxySetOraclev10g(this);
			typeElementProxies.setDesign(getDesign());
		}
		return typeElementProxies;
	}
	
	public MethodParamProxySet getMethodParamProxySet() {
		if (methodParamProxies == null) {
			methodParamProxies = new MethodParamProxySetOraclev10g(this);
			methodParamProxies.setDesign(getDesign());
		}
		return methodParamProxies;
	}
	
	public MethodProxySet getMethodProxySet() {
		if (methodProxies == null) {
			methodProxies = new MethodProxySetOraclev10g(this);
			methodProxies.setDesign(getDesign());
		}
		return methodProxies;
	}

	/**
	 * Gives objects with no owner the design's default user, when there is one; a null default
	 * leaves every owner as it was.
	 */
	private void initDefaultUser() {
		// The cast requires the default user to be a UserOraclev10g; any other user class raises
		// ClassCastException here.
		UserOraclev10g defOwner = (UserOraclev10g) getDefaultUser();
		if (defOwner != null) {
			initDefOwner(defOwner);
		}
	}

	/**
	 * Post-load hook: after the superclass work it fills default owners and tablespaces, resets
	 * the storable objects' dirty state, and only then runs the migrations and the snapshot and
	 * synonym updates.
	 */
	public void doAfterLoad() throws IOException {
		super.doAfterLoad();
		initDefaultUser();
		initDefaultTableSpace();
		// Sits after the two default passes and before the migrations, so changes made by
		// migrateOlderExternalTables and the later steps are not covered by this reset.
		setAllStorableObjectsDirty(false);
		migrateOlderExternalTables();
		migrateOldSnapshotQueries();
		generateSnapshots();
		refreshSynonymReferences();
	}

	/**
	 * Reapplies the default owner and tablespace after the superclass load, the same passes
	 * doAfterLoad runs, so a load followed by doAfterLoad runs them twice; each pass only touches
	 * empty values, except the table and view owner rule.
	 */
	@Override
	public void load() throws IOException {
		super.load();
		initDefaultUser();
		initDefaultTableSpace();
	}

	/**
	 * Same lazy pattern as the other sets; reloadDefaults depends on this having run once, because
	 * it reads the userSet field without calling this getter.
	 */
	public UserSetOracle getUserSet() {
		if (userSet == null) {
			userSet = new UserSetOraclev10g();
			userSet.setDesign(getDesign());
			userSet.setStorageDesign(this);
		}
		return (UserSetOracle)userSet;
	}
	
	/**
	 * Creates the PUBLIC and MDSYS users and marks each as a null instance and a storable null
	 * instance, then hands the SDO_GEOMETRY structured type, if present, to MDSYS.
	 */
	public void reloadDefaults() {
		
		// Reads the userSet field directly, so a call before getUserSet has ever run fails with
		// NullPointerException; the constructor avoids this by calling addElements first.
		UserOraclev10g publicUser = (UserOraclev10g)userSet.createElement("PUBLIC");
		// The name is set again after createElement, so the user carries "PUBLIC" whatever name
		// handling createElement applies.
		publicUser.setName("PUBLIC");
		publicUser.setIsNullInstance(true);
		publicUser.setStorableNullInstance(true);
		
		
		UserOraclev10g mdsysUser = (UserOraclev10g)userSet.createElement("MDSYS");
		mdsysUser.setName("MDSYS");
		mdsysUser.setIsNullInstance(true);
		mdsysUser.setStorableNullInstance(true);
			
		// Runs after MDSYS exists, because the structured type's owner is set to that user object.
		initDefaultStructureType(mdsysUser);
	}

	
	/**
	 * Walks each ownable set and assigns defOwner only where the owner is empty, so owners chosen
	 * by the user survive; tables and views follow a different test.
	 */
	private void initDefOwner(UserOraclev10g defOwner) {
		
		
		// Each loop casts every element to the set's Oracle element class; an element of another
		// class in a set raises ClassCastException partway through, after earlier sets have
		// already been filled.
		Iterator it = getClusterSet().iterator();
		while (it.hasNext()) {
			ClusterOracle cluster = (ClusterOracle) it.next();
			if (cluster.getUser() == null) {
				cluster.setUser(defOwner);
			}
		}
		
		
		it = getClusterIndexSet().iterator();
		while (it.hasNext()) {
			ClusterIndexOracle ind = (ClusterIndexOracle) it.next();
			if (ind.getUser() == null) {
				ind.setUser(defOwner);
			}
		}
		
		it = getDimensionSet().iterator();
		while (it.hasNext()) {
			DimensionOracle dim = (DimensionOracle) it.next();
			if (dim.getUser() == null) {
				dim.setUser(defOwner);
			}
		}
		
		it = getSequenceSet().iterator();
		while (it.hasNext()) {
			SequenceOracle seq = (SequenceOracle) it.next();
			if (seq.getUser() == null) {
				seq.setUser(defOwner);
			}
		}
		
		it = getSnapshotSet().iterator();
		while (it.hasNext()) {
			SnapshotOracle snapshot = (SnapshotOracle) it.next();
			if (snapshot.getUser() == null) {
				snapshot.setUser(defOwner);
			}
		}
		
		it = getMaterializedViewLogSet().iterator();
		while (it.hasNext()) {
			MaterializedViewLogOracle mvLog = (MaterializedViewLogOracle) it.next();
			if (mvLog.getUser() == null) {
				mvLog.setUser(defOwner);
			}
		}
		
		// Stored procedures and, further down, triggers keep their owner through getOwner and
		// setOwner; the other sets use getUser and setUser.
		it = getStoredProcedureSet().iterator();
		while (it.hasNext()) {
			StoredProcedureOracle proc = (StoredProcedureOracle) it.next();
			if (proc.getOwner() == null) {
				proc.setOwner(defOwner);
			}
		}

		it = getSynonymSet().iterator();
		while (it.hasNext()) {
			SynonymOracle syn = (SynonymOracle) it.next();
			if (syn.getUser() == null) {
				syn.setUser(defOwner);
			}
		}
		
		
		// Tables are matched on their schema implementing object, not on a null user: a table
		// whose implementing object is not a StorageObject, or is null, gets defOwner even if it
		// already had a user, while one implemented by a StorageObject is left as it is.
		it = getTableProxySet().iterator();
		while (it.hasNext()) {
			TableProxyOracle table = (TableProxyOracle) it.next();
			ModelIDObject obj = table.getSchemaImplementingObject();
			if (!(obj instanceof StorageObject)) {
				table.setUser(defOwner);
			}
		}
		
		it = getIndexProxySet().iterator();
		while (it.hasNext()) {
			IndexProxyOracle index = (IndexProxyOracle) it.next();
			if ((index.getUser() == null) && (index.getTableProxy() != null)) {
			}
		}
		
		// Views follow the same rule as tables, so the default owner overwrites a view's user
		// whenever its implementing object is not a StorageObject.
		it = getTableViewProxySet().iterator();
		while (it.hasNext()) {
			TableViewProxyOracle view = (TableViewProxyOracle) it.next();
			ModelIDObject obj = view.getSchemaImplementingObject();
			if (!(obj instanceof StorageObject)) {
				view.setUser(defOwner);
			}
		}
		
		it = getTriggerSet().iterator();
		while (it.hasNext()) {
			TriggerOracle tr = (TriggerOracle) it.next();
			if (tr.getOwner() == null) {
				tr.setOwner(defOwner);
			}
		}
	}


	public QuotaItemSetOracle getQuotaItemSet() {
		if (quotaItemSet == null) {
			quotaItemSet = new QuotaItemSetOraclev10g();
			quotaItemSet.setDesign(getDesign());
			quotaItemSet.setStorageDesign(this);
		}
		return quotaItemSet;
	}
	
	/**
	 * Fills in missing tablespaces from the design's default tablespace; with no default
	 * tablespace nothing changes.
	 */
	private void initDefaultTableSpace() {
		TableSpaceOracle ts = getDefaultTableSpace();
		if (ts != null) {
			initDefTablespace(ts);
		}
	}

	public TableSpaceSetOracle getTableSpaceSet() {
		if (tableSpaceSet == null) {
			tableSpaceSet = new TableSpaceSetOraclev10g();
			tableSpaceSet.setDesign(getDesign());
			tableSpaceSet.setStorageDesign(this);
		}
		return tableSpaceSet;
	}

	/**
	 * Sets ts on every cluster, cluster index, segment, snapshot, materialized view log, LOB
	 * storage, table, index and quota item whose tablespace is null; objects that already have a
	 * tablespace keep it.
	 */
	private void initDefTablespace(TableSpaceOracle ts) {
		
		Iterator it = getClusterSet().iterator();
		while (it.hasNext()) {
			ClusterOracle cluster = (ClusterOracle) it.next();
			if (cluster.getTableSpace() == null) {
				cluster.setTableSpace(ts);
			}
		}
		
		
		it = getClusterIndexSet().iterator();
		while (it.hasNext()) {
			ClusterIndexOracle ind = (ClusterIndexOracle) it.next();
			if (ind.getTableSpace() == null) {
				ind.setTableSpace(ts);
			}
		}
		it = getSegmentSet().iterator();
		while (it.hasNext()) {
			SegmentOracle seg = (SegmentOracle) it.next();
			if (seg.getTableSpace() == null) {
				seg.setTableSpace(ts);
			}
		}
		

		
		// Snapshots and materialized view logs use the getTablespace and setTablespace accessors,
		// spelled with a lower-case s, rather than getTableSpace.
		it = getSnapshotSet().iterator();
		while (it.hasNext()) {
			SnapshotOracle snapshot = (SnapshotOracle) it.next();
			if (snapshot.getTablespace() == null) {
				snapshot.setTablespace(ts);  
			}
		}
		
		it = getMaterializedViewLogSet().iterator();
		while (it.hasNext()) {
			MaterializedViewLogOracle mvLog = (MaterializedViewLogOracle) it.next();
			if (mvLog.getTablespace() == null) {
				mvLog.setTablespace(ts);  
			}
		}
		
		
		it = getLobStorageSet().iterator();
		while (it.hasNext()) {
			LobStorageOracle lob = (LobStorageOracle) it.next();
			if (lob.getTableSpace() == null) {
				lob.setTableSpace(ts);  
			}
		}
		

		it = getTableProxySet().iterator();
		while (it.hasNext()) {
			TableProxyOracle table = (TableProxyOracle) it.next();
			if (table.getTableSpace() == null) {
				table.setTableSpace(ts);
			}
		}
		

		it = getIndexProxySet().iterator();
		while (it.hasNext()) {
			IndexProxyOracle index = (IndexProxyOracle) it.next();
			if (index.getTableSpace() == null) {
				index.setTableSpace(ts);
			}
		}
		
		// Quota items get the default tablespace too, so a user quota with no tablespace is tied
		// to the default one after load.
		it = getQuotaItemSet().iterator();
		while (it.hasNext()) {
			QuotaItemOracle quotaItem = (QuotaItemOracle) it.next();
			if (quotaItem.getTableSpace() == null) {
				quotaItem.setTableSpace(ts);
			}
		}
	}

	public ClusterSetOracle getClusterSet() {
		if (clusterSet == null) {
			clusterSet = new ClusterSetOraclev10g();
			clusterSet.setDesign(getDesign());
			clusterSet.setStorageDesign(this);
		}
		return clusterSet;
	}

	public SegmentSetOracle getSegmentSet() {
		if (segmentSet == null) {
			segmentSet = new SegmentSetOraclev10g();
			segmentSet.setDesign(getDesign());
			segmentSet.setStorageDesign(this);
		}
		return segmentSet;
	}

	public PartitionListSetOracle getPartitionListSet() {
		if (partitionListSet == null) {
			partitionListSet = new PartitionListSetOraclev10g();
			partitionListSet.setDesign(getDesign());
			partitionListSet.setStorageDesign(this);
		}
		return partitionListSet;
	}

	public PartitionSetOracle getPartitionSet() {
		if (partitionSet == null) {
			partitionSet = new PartitionSetOraclev10g();
			partitionSet.setDesign(getDesign());
			partitionSet.setStorageDesign(this);
		}
		return partitionSet;
	}
	
	public LobStorageSetOracle getLobStorageSet() {
		if (lobStorageSet == null) {
			lobStorageSet = new LobStorageSetOraclev10g();
			lobStorageSet.setDesign(getDesign());
			lobStorageSet.setStorageDesign(this);
		}
		return lobStorageSet;
	}

	public HashPartitionSetOracle getHashPartitionSet() {
		if (hashPartitionSet == null) {
			hashPartitionSet = new HashPartitionSetOraclev10g();
			hashPartitionSet.setDesign(getDesign());
			hashPartitionSet.setStorageDesign(this);
		}
		return hashPartitionSet;
	}
	
	public HashPartitionLobItemSetOracle getHashPartitionLobItemSet() {
		if (hashPartitionLobItemSet == null) {
			hashPartitionLobItemSet = new HashPartitionLobItemSetOraclev10g();
			hashPartitionLobItemSet.setDesign(getDesign());
			hashPartitionLobItemSet.setStorageDesign(this);
		}
		return hashPartitionLobItemSet;
	}
	

	public IndexHashPartitionSetOracle getIndexHashPartitionSet() {
		if (indexHashPartitionSet == null) {
			indexHashPartitionSet = new IndexHashPartitionSetOraclev10g();
			indexHashPartitionSet.setDesign(getDesign());
			indexHashPartitionSet.setStorageDesign(this);
		}
		return indexHashPartitionSet;
	}
	
	public IndexHashPartitionLobItemSetOracle getIndexHashPartitionLobItemSet() {
		if (indexHashPartitionLobItemSet == null) {
			indexHashPartitionLobItemSet = new IndexHashPartitionLobItemSetOraclev10g();
			indexHashPartitionLobItemSet.setDesign(getDesign());
			indexHashPartitionLobItemSet.setStorageDesign(this);
		}
		return indexHashPartitionLobItemSet;
	}


	public RoleSetOracle getRoleSet() {
		if (roleSet == null) {
			roleSet = new RoleSetOraclev10g();
			roleSet.setDesign(getDesign());
			roleSet.setStorageDesign(this);
		}
		return roleSet;
	}

	public PermissionsSetOracle getPermissionsSet() {
		if (permissionsSet == null) {
			permissionsSet = new PermissionsSetOraclev10g();
			permissionsSet.setDesign(getDesign());
			permissionsSet.setStorageDesign(this);
		}
		return permissionsSet;
	}

	public TableViewProxySet getTableViewProxySet() {
		if (viewProxySet == null) {
			viewProxySet = new TableViewProxySetOraclev10g(this);
			viewProxySet.setDesign(getDesign());
			viewProxySet.setStorageDesign(this);
		}
		return viewProxySet;
	}
	
	public SequenceSetOracle getSequenceSet() {
		if (sequenceSet == null) {
			sequenceSet = new SequenceSetOraclev10g();
			sequenceSet.setDesign(getDesign());
			sequenceSet.setStorageDesign(this);
		}
		return sequenceSet;
	}
	

	public ClusterIndexSetOracle getClusterIndexSet() {
		if (clusterIndexSet == null) {
			clusterIndexSet = new ClusterIndexSetOraclev10g();
			clusterIndexSet.setDesign(getDesign());
			clusterIndexSet.setStorageDesign(this);
		}
		return clusterIndexSet;
	}
	
	public IndexGlobalPartitionsListSetOracle getIndexGlobalPartitionsListSet() {
		if (indexGlobalPartitionsListSet == null) {
			indexGlobalPartitionsListSet = new IndexGlobalPartitionsListSetOraclev10g();
			indexGlobalPartitionsListSet.setDesign(getDesign());
			indexGlobalPartitionsListSet.setStorageDesign(this);
		}
		return indexGlobalPartitionsListSet;
	}
	
	public IndexGlobalPartitionSetOracle getIndexGlobalPartitionSet() {
		if (indexGlobalPartitionSet == null) {
			indexGlobalPartitionSet = new IndexGlobalPartitionSetOraclev10g();
			indexGlobalPartitionSet.setDesign(getDesign());
			indexGlobalPartitionSet.setStorageDesign(this);
		}
		return indexGlobalPartitionSet;
	}
	
	public ClusterColumnSetOracle getClusterColumnSet() {
		if (clusterColumnSet == null) {
			clusterColumnSet = new ClusterColumnSetOraclev10g();
			clusterColumnSet.setDesign(getDesign());
			clusterColumnSet.setStorageDesign(this);
		}
		return clusterColumnSet;
	}

	public SynonymSetOracle getSynonymSet() {
		if (synonymSet == null) {
			synonymSet = new SynonymSetOraclev10g();
			synonymSet.setDesign(getDesign());
			synonymSet.setStorageDesign(this);
		}
		return synonymSet;
	}
	
	public UniqueSetOracle getUniqueSet() {
		if (uniqueSet == null) {
			uniqueSet = new UniqueSetOraclev10g(this);
			uniqueSet.setDesign(getDesign());
		}
		return uniqueSet;
	}

	public NotNullConstraintSetOracle getNotNullConstraintSet() {
		if (notNullConstraintSet == null) {
			notNullConstraintSet = new NotNullConstraintSetOraclev10g();
			notNullConstraintSet.setDesign(getDesign());
			notNullConstraintSet.setStorageDesign(this);
		}
		return notNullConstraintSet;
	}

	public TableCheckConstraintSetOracle getTableCheckConstraintSet() {
		if (tableCheckConstraintSet == null) {
			tableCheckConstraintSet = new TableCheckConstraintSetOraclev10g();
			tableCheckConstraintSet.setDesign(getDesign());
			tableCheckConstraintSet.setStorageDesign(this);
		}
		return tableCheckConstraintSet;
	}

	public TriggerSetOracle getTriggerSet() {
		if (triggerSet == null) {
			triggerSet = new TriggerSetOraclev10g();
			triggerSet.setDesign(getDesign());
			triggerSet.setStorageDesign(this);
		}
		return triggerSet;
	}

	public StoredProcedureSetOracle getStoredProcedureSet() {
		if (storedProcedureSet == null) {
			storedProcedureSet = new StoredProcedureSetOraclev10g();
			storedProcedureSet.setDesign(getDesign());
			storedProcedureSet.setStorageDesign(this);
		}
		return storedProcedureSet;
	}

	public LevelSetOracle getLevelSet() {
		if (levelSet == null) {
			levelSet = new LevelSetOraclev10g();
			levelSet.setDesign(getDesign());
			levelSet.setStorageDesign(this);
		}
		return levelSet;
	}
	
	public HierarchySetOracle getHierarchySet() {
		if (hierarchySet == null) {
			hierarchySet = new HierarchySetOraclev10g();
			hierarchySet.setDesign(getDesign());
			hierarchySet.setStorageDesign(this);
		}
		return hierarchySet;
	}
	
	public DimensionSetOracle getDimensionSet() {
		if (dimensionSet == null) {
			dimensionSet = new DimensionSetOraclev10g();
			dimensionSet.setDesign(getDesign());
			dimensionSet.setStorageDesign(this);
		}
		return dimensionSet;
	}
	
	public DimensionAttributeSetOracle getDimensionAttributeSet() {
		if (dimensionAttrSet == null) {
			dimensionAttrSet = new DimensionAttributeSetOraclev10g();
			dimensionAttrSet.setDesign(getDesign());
			dimensionAttrSet.setStorageDesign(this);
		}
		return dimensionAttrSet;
	}

	public SnapshotSetOracle getSnapshotSet() {
		if (snapshotSet == null) {
			snapshotSet = new SnapshotSetOraclev10g();
			snapshotSet.setDesign(getDesign());
			snapshotSet.setStorageDesign(this);
		}
		return snapshotSet;
	}
	
	/**
	 * Returns the set typed as the generic Oracle materialized view log set, though the object
	 * built is the v9i class, matching the v9i DDL builder used in appendAll.
	 */
	public MaterializedViewLogSetOracle getMaterializedViewLogSet() {
		if (materializedViewLogSet == null) {
			materializedViewLogSet = new MaterializedViewLogSetOraclev9i();
			materializedViewLogSet.setDesign(getDesign());
			materializedViewLogSet.setStorageDesign(this);
		}
		return materializedViewLogSet;
	}

	public BitmapJoinIndexSetOracle getBitmapJoinIndexSet() {
		if (bitmapJoinIndexSet == null) {
			bitmapJoinIndexSet = new BitmapJoinIndexSetOraclev10g();
			bitmapJoinIndexSet.setDesign(getDesign());
			bitmapJoinIndexSet.setStorageDesign(this);
		}
		return bitmapJoinIndexSet;
	}
	
	public ContextSetOracle getContextSet() {
		if (contextSet == null) {
			contextSet = new ContextSetOraclev10g();
			contextSet.setDesign(getDesign());
			contextSet.setStorageDesign(this);
		}
		return contextSet;
	}
	
	public DirectorySetOracle getDirectorySet() {
		if (directorySet == null) {
			directorySet = new DirectorySetOraclev10g();
			directorySet.setDesign(getDesign());
			directorySet.setStorageDesign(this);
		}
		return directorySet;
	}
	
	public TemporaryTablespaceSetOracle getTemporaryTablespaceSet() {
		if (tempTablespaceSet == null) {
			tempTablespaceSet = new TemporaryTablespaceSetOraclev10g();
			tempTablespaceSet.setDesign(getDesign());
			tempTablespaceSet.setStorageDesign(this);
		}
		return tempTablespaceSet;
	}
	
	public UndoTablespaceSetOracle getUndoTablespaceSet() {
		if (undoTablespaceSet == null) {
			undoTablespaceSet = new UndoTablespaceSetOraclev10g();
			undoTablespaceSet.setDesign(getDesign());
			undoTablespaceSet.setStorageDesign(this);
		}
		return undoTablespaceSet;
	}
	
	public RollbackSegmentSetOracle getRollbackSegmentSet() {
		if (rollbackSegmentSet == null) {
			rollbackSegmentSet = new RollbackSegmentSetOraclev10g();
			rollbackSegmentSet.setDesign(getDesign());
			rollbackSegmentSet.setStorageDesign(this);
		}
		return rollbackSegmentSet;
	}
	public ListPartitionSetOracle getListPartitionSet() {
		if (listPartitionSet == null) {
			listPartitionSet= new ListPartitionSetOraclev10g();
			listPartitionSet.setDesign(getDesign());
			listPartitionSet.setStorageDesign(this);
		}
		return listPartitionSet;
	}
	public ExternalTableSetOracle getExternalTableSet() {
		if (externalTableSet == null) {
			externalTableSet= new ExternalTableSetOraclev10g();
			externalTableSet.setDesign(getDesign());
			externalTableSet.setStorageDesign(this);
		}
		return externalTableSet;
	}
	
	public ExternalTableColumnSetOracle getExternalColumnSet() {
		if (externalColumnSet== null) {
			externalColumnSet= new ExternalTableColumnSetOraclev10g();
			externalColumnSet.setDesign(getDesign());
			externalColumnSet.setStorageDesign(this);
		}
		return externalColumnSet;
	}
	public ListStorageTemplatePartitionSetOracle getListStorageTemplatePartitionSet() {
		if (listStotageTemplatePartitionSet == null) {
			listStotageTemplatePartitionSet= new ListStorageTemplatePartitionSetOraclev10g();
			listStotageTemplatePartitionSet.setDesign(getDesign());
			listStotageTemplatePartitionSet.setStorageDesign(this);
		}
		return listStotageTemplatePartitionSet;
	}
	/**
	 * Returns the concrete v10g class rather than an Oracle base type, so createDiskGroupOracle
	 * can call createDiskGroup on it without a cast.
	 */
	public DiskGroupSetOraclev10g getDiskGroupSet() {
		if (diskGroupSet== null) {
			diskGroupSet= new DiskGroupSetOraclev10g();
			diskGroupSet.setDesign(getDesign());
			diskGroupSet.setStorageDesign(this);
		}
		return diskGroupSet;
	}
	
	public FailGroupSetOraclev10g getFailGroupSet() {
		if (failGroupSet== null) {
			failGroupSet= new FailGroupSetOraclev10g();
			failGroupSet.setDesign(getDesign());
			failGroupSet.setStorageDesign(this);
		}
		return failGroupSet;
	}
	
	public ASMDiskSetOraclev10g getASMDiskSet() {
		if (asmDiskSet == null) {
			asmDiskSet= new ASMDiskSetOraclev10g();
			asmDiskSet.setDesign(getDesign());
			asmDiskSet.setStorageDesign(this);
		}
		return asmDiskSet;
	}
	
	/**
	 * Builds its own rollback segment set on first call, separate from the one
	 * getRollbackSegmentSet returns, so elements added through one are not seen through the other.
	 */
	public RollbackSegmentSetOracle getRollbackSegmentSetOracle() {
		
		if(rollbackSegmentSetOracle==null){
			rollbackSegmentSetOracle=new RollbackSegmentSetOraclev10g();
			rollbackSegmentSetOracle.setDesign(getDesign());
			rollbackSegmentSetOracle.setStorageDesign(this);
		}
		
		return rollbackSegmentSetOracle;
	}

	
	/**
	 * Adds the statement builders for the main script to the generator; their order sets the order
	 * in which each builder gets its turn, starting with tables and constraints, then external
	 * tables, views, foreign keys, dimensions and snapshots, then code objects, clusters, contexts
	 * and directories.
	 */
	protected void appendAll(DDLGenerator generator) {
		// The table builder is kept in a local variable because the snapshot builder below is
		// given this same instance rather than a new one.
		SSBTableOraclev10g ssbtab= new SSBTableOraclev10g();
		generator.append(ssbtab);
		generator.append(new SSBUniqueOraclev10g());
		generator.append(new SSBPKOraclev10g());
		generator.append(new SSBNotNullConstraintOraclev10g());
		generator.append(new SSBCreateBitmapJoinIndexOraclev10g());
		
		generator.append(new SSBExternalTableOraclev10g());
		generator.append(new SSBViewOraclev10g());
		generator.append(new SSBFKOraclev10g());
		generator.append(new SSBDimensionOraclev10g());
		SSBSnapshotOraclev10g ssbsn=new SSBSnapshotOraclev10g();
		// Links the snapshot builder to the table builder already added to the generator, so both
		// work from one table builder object during generation.
		ssbsn.setSSBTableOraclev10g(ssbtab);
		generator.append(ssbsn);
		generator.append(new SSBMaterializedViewLogOraclev9i());
		generator.append(new SSBSequenceOraclev10g());

		generator.append(new SSBSynonymOraclev10g());
	
		generator.append(new SSBTriggerOraclev10g());
		
		generator.append(new SSBStoredProcedureOracle());
		generator.append(new SSBStructuredTypeBodyOraclev10g());
		generator.append(new SSBPackageOracle());
		
		
		generator.append(new SSBClusterOraclev10g());			
		generator.append(new SSBClusterIndexOraclev10g());
	
		generator.append(new SSBContextOraclev10g());
		generator.append(new SSBDirectoryOraclev10g());

	}

	
	/**
	 * Builds the drop generator with builders from foreign keys through indexes, views, tables,
	 * sequences and snapshots to tablespaces, the same kinds of objects ddlDropObjects lists.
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
	 * Holds only the incomplete structured type builder and is used with the objects from
	 * ddlIncompleteTypeObjects, which come from the structured type set alone.
	 */
	protected DDLGenerator createDDLIncompleteTypeGenerator() {
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBIncompleteStructuredTypeOracle());
		return ddlGenerator;
	}

	/**
	 * Structured types come before collection types here, matching the order in which
	 * ddlTypeObjects adds the two sets.
	 */
	protected DDLGenerator createDDLTypeGenerator() {
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBStructuredTypeOraclev10g());
		ddlGenerator.append(new SSBCollectionTypeOraclev10g());
		return ddlGenerator;
	}

	/**
	 * A single table scope builder, used with the table proxies that ddlScopeObjects returns.
	 */
	protected DDLGenerator createDDLScopeGenerator() {
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		  ddlGenerator.append(new SSBAlterTableScope());
		return ddlGenerator;
	}

	
	/**
	 * The schema builder precedes the object builder, and ddlORDSObjects supplies the schema
	 * objects, tables and views they act on.
	 */
	protected DDLGenerator createORDSGenerator() {    
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBORDSSchema());
		ddlGenerator.append(new SSBORDSObject());
	   
		return ddlGenerator;
	}

	
	/**
	 * Builds the generator for the site-level script: tablespaces of each kind, rollback segments,
	 * roles, users, disk groups and databases, the same kinds of objects ddlUserObjects lists.
	 */
	protected DDLGenerator createDDLUserGenerator() {
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBTableSpaceOraclev10g());
		ddlGenerator.append(new SSBTemporaryTablespaceOraclev10g());
		ddlGenerator.append(new SSBUndoTablespaceOraclev10g());
		ddlGenerator.append(new SSBRollbackSegmentOraclev10g());
		ddlGenerator.append(new SSBRoleOraclev10g());
		ddlGenerator.append(new SSBUserOraclev10g());
		ddlGenerator.append(new SSBDiskGroupOraclev10g());
		ddlGenerator.append(new SSBDataBaseOraclev10g());
		return ddlGenerator;
	}
	
	/**
	 * Holds only the v10g trigger builder, the same builder class appendAll also adds to the main
	 * script.
	 */
	protected  DDLGenerator createDDLPhysicalTriggerGenerator() {
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBTriggerOraclev10g());
		return ddlGenerator;
	}
	
	/**
	 * Collects the objects for the main DDL script in dependency order: sequences, clusters and
	 * storage objects first, then tables, snapshots and keys, then foreign keys not on views,
	 * bitmap join indexes, views, the view foreign keys, and last the code objects and structured
	 * types.
	 */
	@SuppressWarnings("unchecked")
	public List getListOfDDLObjects() {
		List list = new ArrayList();

		addDDLStorageObjects(list, getSequenceSet());
		addDDLStorageObjects(list, getClusterSet());
		addDDLStorageObjects(list, getClusterIndexSet());
		addDDLStorageObjects(list, getContextSet());
		addDDLStorageObjects(list, getDirectorySet());
		addDDLStorageObjects(list, getExternalTableSet());
		addDDLStorageObjects(list, getTableProxySet());
		addDDLStorageObjects(list, getSnapshotSet());
		addDDLStorageObjects(list, getMaterializedViewLogSet());
		addDDLStorageObjects(list, getUniqueSet());
		addDDLStorageObjects(list, getPKProxySet());
		// Not-null constraints come from an inherited helper and are added as a finished list
		// rather than through addDDLStorageObjects.
		list.addAll(getNNC_ColumnsWithExceptionsTableForDDL());
		
		// foreign keys to views are emitted after the views themselves
		List fkProxyList = new ArrayList();
		// The foreign key proxies are first gathered into a scratch list so the loop below can
		// split them by the kind of table they sit on.
		addDDLStorageObjects(fkProxyList, getFKProxySet());
		List fkProxiesToViews = new ArrayList();
		// One pass keeps the relative order within each group; for example, with proxies A on a
		// table, B on a view and C on a table, A and C join the main list now, and B is held back
		// until the views have been added.
		Iterator it = fkProxyList.iterator(); 
		while (it.hasNext()) {
			FKProxyOracle fkProxy = (FKProxyOracle) it.next(); 
			if (fkProxy.getFKTable() instanceof TableView) {
				fkProxiesToViews.add(fkProxy);
				continue;
			}
			else {
				list.add(fkProxy);
			}
		}
		
		
		addDDLStorageObjects(list, getBitmapJoinIndexSet());
		
		
		// Views must come before fkProxiesToViews and getViewFKs, because the statements for those
		// keys refer to the views.
		addDDLStorageObjects(list, getTableViewProxySet());
		list.addAll(fkProxiesToViews);
		// Foreign key associations from the relational design whose table is a view are added as
		// plain objects, not as storage objects.
		addDDLObjects(list, getViewFKs());
		
		addDDLStorageObjects(list, getDimensionSet());
		addDDLStorageObjects(list, getFunctionSet());
		addDDLStorageObjects(list, getStoredProcedureSet());
		addDDLStorageObjects(list, getPackageSet());
		addDDLStorageObjects(list, getSynonymSet());
		addDDLStorageObjects(list, getTriggerSet());
		// Package bodies come from an inherited getter and are added after the triggers, with the
		// structured types last of all.
		addDDLStorageObjects(list, getPackageBodies());
		addDDLStorageObjects(list, getStructuredTypeProxySet());
		
		return list;
	}
	
	/**
	 * Walks the relational design's foreign key index associations and keeps those whose table is
	 * a TableView; an empty association set gives an empty list.
	 */
	protected List getViewFKs() {
		List list = new ArrayList();
		// Requires getRelationalDesign to return a RelationalDesign; any other design class raises
		// ClassCastException here.
		Iterator it = ((RelationalDesign) getDesign().getRelationalDesign()).getFKIndexAssociationSet().iterator();
		
		while (it.hasNext()) {
			FKIndexAssociation fk = (FKIndexAssociation) it.next(); 
			
			if (fk.getTable() instanceof TableView)
				list.add(fk);
		}		
		return list;
	}

	/**
	 * Lists the objects to drop with referencing objects first: foreign keys, indexes, views,
	 * snapshots and materialized view logs before tables, then sequences and tablespaces last.
	 */
	@SuppressWarnings("unchecked")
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
	 * Supplies only structured types, which the incomplete type generator handles on their own.
	 */
	public Iterator ddlIncompleteTypeObjects() {
		List list = new ArrayList();
		addDDLStorageObjects(list, getStructuredTypeProxySet());
		
		return list.iterator();
	}

	/**
	 * Structured types come before collection types, in the same order as the builders in
	 * createDDLTypeGenerator.
	 */
	public Iterator ddlTypeObjects() {
		List list = new ArrayList();
		addDDLStorageObjects(list, getStructuredTypeProxySet());
		addDDLStorageObjects(list, getCollectionTypeProxySet());
		
		return list.iterator();
	}

	/**
	 * Table proxies are the only objects given to the scope generator.
	 */
	public Iterator ddlScopeObjects() {
		List list = new ArrayList();
		addDDLStorageObjects(list, getTableProxySet());
		return list.iterator();
	}
	
	/**
	 * Copies the physical design's schema objects, tables and views into a new list via toArray,
	 * so later changes to those sets do not alter the returned iterator's contents.
	 */
	public Iterator ddlORDSObjects() {
		List list = new ArrayList();
		
		addDDLObjects(list, Arrays.asList(this.getPhysicalDesign().getSchemaObjectSet().toArray()));
		addDDLObjects(list, Arrays.asList(this.getPhysicalDesign().getTableSet().toArray()));
		addDDLObjects(list, Arrays.asList(this.getPhysicalDesign().getTableViewSet().toArray()));

	    return list.iterator();
	   
	}

	
	/**
	 * Lists the site-level objects: databases, disk groups, the three tablespace kinds and
	 * rollback segments first, then roles, then users.
	 */
	public Iterator ddlUserObjects() {
		List list = new ArrayList();
		
		addDDLStorageObjects(list, getDataBaseSet());
		addDDLStorageObjects(list, getDiskGroupSet());
		addDDLStorageObjects(list, getTableSpaceSet());
		addDDLStorageObjects(list, getTemporaryTablespaceSet());
		addDDLStorageObjects(list, getUndoTablespaceSet());
		addDDLStorageObjects(list, getRollbackSegmentSet());
		// Roles are the one set here that goes in through getDependencyList and the NoSort helper,
		// rather than through addDDLStorageObjects as every other set in this method does.
		addDDLStorageObjectsNoSort(list, getRoleSet().getDependencyList());
		addDDLStorageObjects(list, getUserSet());
		return list.iterator();
	}

	
	/**
	 * Narrower than ddlUserObjects: only databases, tablespaces and users, in that order.
	 */
	public Iterator siteObjects() {
		List list = new ArrayList();
		addDDLStorageObjects(list, getDataBaseSet());
		addDDLStorageObjects(list, getTableSpaceSet());
		addDDLStorageObjects(list, getUserSet());
		return list.iterator();
	}

	public void updateGeneralRule() {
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
	 * Returns a new generator on every call; nothing is cached or shared between callers.
	 */
	public DDLAdvancedGenerator createDDLAdvancedGenerator() {
		
		return new DDLAdvancedGenerator();
	}
	


	/**
	 * Looks up the structured type named SDO_GEOMETRY and makes the given user its owner; if the
	 * type is absent or the user is null nothing changes.
	 */
	private void initDefaultStructureType(UserOraclev10g user) {
	    
		// The cast requires any match to be a StructuredTypeProxyOraclev10g; a type of another
		// class with that name would raise ClassCastException.
		StructuredTypeProxyOraclev10g st=(StructuredTypeProxyOraclev10g) 
		getStructuredTypeProxySet().getByName("SDO_GEOMETRY");
		if(st!=null  && user!=null){
			st.setOwner(user);
		}
		
	}


	/**
	 * Returns two generators in a fixed order, the spatial table builder first and the end script
	 * builder second; each is a separate DDLGeneratorSpecific, so neither shares builders with the
	 * other.
	 */
	protected List createDDLEndScriptGenerators() {
		List list = new ArrayList();
		
		DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBSpatialTableOraclev10g());
		list.add(ddlGenerator);
		ddlGenerator = new DDLGeneratorSpecific();
		ddlGenerator.append(new SSBEndScript());
		list.add(ddlGenerator);		
		return list;
	}
	
	/**
	 * Lists this type and the v9i type as the targets offered for cloning, this type first.
	 */
	public List getRDBMSTypesForClone() {
		List list = new ArrayList();
		list.add(RDBMS_TYPE);
		list.add(StorageDesignOraclev9i.RDBMS_TYPE);
		return list;
	}
	/**
	 * Builds the inherited folder map once, as a LinkedHashMap so iteration follows the order of
	 * the put calls; each key maps to itself.
	 */
	public Map getFolderToTypeMap() {
		// Later calls return the cached map as it is; because f2tMap is an inherited field, a map
		// already set there is returned without these entries being added.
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
			f2tMap.put("DiskGroup", "DiskGroup");
			f2tMap.put("Role", "Role");
		}
		return f2tMap;
	}
	


/**
 * Appends the undo tablespace, external table, collection type, disk group and segment sets to the
 * end of the parent's selection list.
 */
protected List<ElementSet> createDDLSelectionSetsList() {
	List<ElementSet> objectSets = super.createDDLSelectionSetsList();
	objectSets.add(getUndoTablespaceSet());
	objectSets.add(getExternalTableSet());
	objectSets.add(getCollectionTypeProxySet());
	objectSets.add(getDiskGroupSet());
	objectSets.add(getSegmentSet());
	return objectSets;
}

/**
 * After the parent's table sets, adds each table's bitmap join index set, one entry per table in
 * iteration order; a design with no tables adds nothing here.
 */
@Override
protected void addDDLSelectionTableSetsList(List<ElementSet> objectSets) {
	super.addDDLSelectionTableSetsList(objectSets);
	TableProxySet tableProxySet = getTableProxySet();
	Iterator tableProxySetIterator = tableProxySet.iterator();
	while (tableProxySetIterator.hasNext()) {
		// Every element of the table proxy set must be a TableProxyOraclev10g, or this cast raises
		// ClassCastException and the list is left partly filled.
		TableProxyOraclev10g tableProxyOracle = (TableProxyOraclev10g) tableProxySetIterator.next();
		objectSets.add(tableProxyOracle.getBjIndexes());
	}
}	

/**
 * Sorts the parent's collections first and then the sets this level adds; each getter creates its
 * set if needed, so sorting never meets a null set.
 */
@Override
public void sortCollections() {
	super.sortCollections();
	getIndexHashPartitionSet().sort();
	getIndexHashPartitionLobItemSet().sort();
	getUndoTablespaceSet().sort();
	getExternalTableSet().sort();
	getExternalColumnSet().sort();
	getDiskGroupSet().sort();
	getFailGroupSet().sort();
	getASMDiskSet().sort();
}

/**
 * Delegates creation to the disk group set, so the new disk group is made by that set.
 */
public DiskGroupOraclev10g createDiskGroupOracle() {
	return getDiskGroupSet().createDiskGroup();
}

/**
 * Builds a new list of search entries on every call, one per searchable set, each with a display
 * name looked up by class from ReportConstants.classToNameMap.
 */
@Override
public List getSearchableSets() {
	List sets = new ArrayList();
	// Map.get returns null for a class missing from classToNameMap, so such an entry gets a null
	// display name rather than failing.
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(ClusterOraclev10g.class), ClusterOraclev10g.class, this, getClusterSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(ContextOraclev10g.class), ContextOraclev10g.class, this, getContextSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(DataBaseOraclev10g.class), DataBaseOraclev10g.class, this, getDataBaseSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(DirectoryOraclev10g.class), DirectoryOraclev10g.class, this, getDirectorySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(DiskGroupOraclev10g.class), DiskGroupOraclev10g.class, this, getDiskGroupSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(ExternalTableOraclev10g.class), ExternalTableOraclev10g.class, this, getExternalTableSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(SnapshotOraclev10g.class), SnapshotOraclev10g.class, this, getSnapshotSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(MaterializedViewLogOraclev9i.class), MaterializedViewLogOraclev9i.class, this, getMaterializedViewLogSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(RoleSetOraclev10g.class), RoleSetOraclev10g.class, this, getRoleSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(RollbackSegmentOraclev10g.class), RollbackSegmentOraclev10g.class, this, getRollbackSegmentSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(SegmentOraclev10g.class), SegmentOraclev10g.class, this, getSegmentSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(SequenceOraclev10g.class), SequenceOraclev10g.class, this, getSequenceSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(StoredProcedureOraclev10g.class), StoredProcedureOraclev10g.class, this, getStoredProcedureSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(StructuredTypeProxyOraclev10g.class), StructuredTypeProxyOraclev10g.class, this, getStructuredTypeProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(FunctionOracle.class), FunctionOracle.class, this, getFunctionSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(PackageOracle.class), PackageOracle.class, this, getPackageSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(SynonymOraclev10g.class), SynonymOraclev10g.class, this, getSynonymSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableSpaceOraclev10g.class), TableSpaceOraclev10g.class, this, getTableSpaceSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(TemporaryTablespaceOraclev10g.class), TemporaryTablespaceOraclev10g.class, this, getTemporaryTablespaceSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(UndoTablespaceOraclev10g.class), UndoTablespaceOraclev10g.class, this, getUndoTablespaceSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(UserOraclev10g.class), UserOraclev10g.class, this, getUserSet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(TriggerOraclev10g.class), TriggerOraclev10g.class, this, getTriggerSet()))  ;
	// Tables, columns, views and keys are searched through their proxy sets, so results are the
	// proxy objects rather than the relational ones.
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableProxyOraclev10g.class), TableProxyOraclev10g.class, this, getTableProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(ColumnProxyOraclev10g.class), ColumnProxyOraclev10g.class, this, getColumnProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(TableViewProxyOraclev10g.class), TableViewProxyOraclev10g.class, this, getTableViewProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(FKProxyOraclev10g.class), FKProxyOraclev10g.class, this, getFKProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(PKProxyOraclev10g.class), PKProxyOraclev10g.class, this, getPKProxySet()))  ;
	sets.add(new SearchSet(ReportConstants.classToNameMap.get(UniqueOraclev10g.class), UniqueOraclev10g.class, this, getUniqueSet()))  ;
	return sets;
}

}
