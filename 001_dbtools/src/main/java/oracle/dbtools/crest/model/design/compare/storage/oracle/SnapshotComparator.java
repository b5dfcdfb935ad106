/*
 * Compares two Oracle snapshot storage objects, either of which may be absent, and records each
 * differing property as a holder that can be selected for merge. The constructor keeps typed
 * references to both snapshots and the object map. It then builds the general property list, the
 * segment and tablespace comparator, and the two filter lists, in that order. The subquery body
 * gets its own holder with stricter rules for marking a change. When the merge list is requested,
 * a selected implemented-table property also rewires which table proxy in the target design points
 * at the target snapshot.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.metadata.ClassDescription;
import oracle.dbtools.crest.util.logging.Logger;

/**
 *  Class represents all properties of two snapshots to be compared and merged if necessary.
 *  Also this class keeps in list all "Storage" properties and responsible in further processing of them.
 */

public class SnapshotComparator extends StoragePropertiesComparator
{
	public static final String ALIAS = getPropertyNameOracle("SnapshotPropertyDialogOracle.Alias"); //"Lightweight Snapshot Alias"
	public static final String IMPLEMENTS_TABLE = getPropertyNameOracle("SnapshotPropertyDialogOracle.ImplementsTable"); //"Implements Table"
	public static final String ON_PREBUILT_TABLE = getPropertyNameOracle("SnapshotPropertyDialogOracle.OnPrebuildTable");//"On Prebuilt Table"
	public static final String USER = getPropertyNameOracle("SnapshotPropertyDialogOracle.User");//"User"
	public static final String LOGGING = getPropertyNameOracle("SnapshotPropertyDialogOracle.Logging");	//"Logging"
	public static final String  PARALLEL_CLAUSE = getPropertyNameOracle("SnapshotPropertyDialogOracle.ParalelClause");	//"Parallel Clause"
	public static final String  DEGREE = getPropertyNameOracle("TablePropertyDialogOracle.Degree");	//"Degree"
	public static final String  BUILD = getPropertyNameOracle("SnapshotPropertyDialogOracle.Build");	//"Build"
	public static final String REDUCED_PRECISION = getPropertyNameOracle("SnapshotPropertyDialogOracle.ReducedPrecision");	//"Reduced Precision"
	public static final String  FOR_UPDATE = getPropertyNameOracle("SnapshotPropertyDialogOracle.ForUpdate");	//"For Update"
	public static final String  QUERY_REWRITE = getPropertyNameOracle("SnapshotPropertyDialogOracle.QueryRewrite");	//"Query Rewrite"
	public static final String  REAL_TIME = getPropertyNameOracle("SnapshotPropertyDialogOracle.RealTime");	//"Real Time"
	public static final String  USE_INDEX = getPropertyNameOracle("SnapshotPropertyDialogOracle.UseIndex");	//"Use Index"
	public static final String  INDEX_TABLESPACE = getPropertyNameOracle("SnapshotPropertyDialogOracle.IndexTablespace");	//"Index Tablespace"
	public static final String  INDEX_STORAGE = getPropertyNameOracle("SnapshotPropertyDialogOraclev9i.IndexSegment");	//"Index Storage"
	public static final String  PARTITIONED = getPropertyNameOracle("SnapshotPropertyDialogOracle.Partitioned");	//"Partitioned"
	public static final String  PARTITIONING_COLUMNS = getPropertyNameOracle("PartitionPropertyTabOraclev10g.PartitioningColumns");	//"Partitioning Columns"
	public static final String  SUBPART_COLUMNS = getPropertyNameOracle("PartitionPropertyTabOraclev10g.SubPartColumns");	//"Subpartitioning Columns"
	public static final String  CLUSTER = getPropertyNameOracle("SnapshotPropertyDialogOracle.Cluster");	//"Cluster"
	public static final String  CLUSTER_COLUMNS = getPropertyNameOracle("SnapshotPropertyDialogOracle.ClusterColumns");	//"Cluster Columns"
	public static final String  REFRESH = getPropertyNameOracle("SnapshotPropertyDialogOracle.Refresh");	//"Refresh"
	public static final String  REFRESH_TYPE = getPropertyNameOracle("SnapshotPropertyDialogOracle.RefreshType");	//"Refresh Type"
	public static final String  ACTION  = getPropertyNameOracle("SnapshotPropertyDialogOracle.Action");	//"Action"
	public static final String  START_DATE  = getPropertyNameOracle("SnapshotPropertyDialogOracle.StartDate");	//"Start Date"
	public static final String  NEXT_DATE  = getPropertyNameOracle("SnapshotPropertyDialogOracle.NextDate");	//"Next Date"
	public static final String  WITH = getPropertyNameOracle("SnapshotPropertyDialogOracle.With");	//"With"
	//SnapshotPropertyDialogOraclev9i
	public static final String  DEFAULT_STORAGE = getPropertyNameOracle("SnapshotPropertyDialogOracle.DefaultSegment");	//"Default Segment"
	public static final String  STORAGE_TYPE = getPropertyNameOracle("SnapshotPropertyDialogOracle.SegmentType");	//"Segment Type"
	// SnapshotPropertyDialogOracleGeneric
	public static final String  ROLLBACK_SEGMENT = getPropertyNameOracle("SnapshotPropertyDialogOracle.RollbackSegment");	//"Rollback Segment"
	//SnapshotPropertyDialogOraclev10g
	public static final String USING_CONSTRAINT = getPropertyNameOracle("SnapshotPropertyDialogOraclev10g.UsingConstraint"); //"Using Constraint"

	/**
	 * Either snapshot may be null when the object exists on one side only, and each use below
	 * checks for that.
	 */
	private SnapshotOracle sourceSnapshot;
	private SnapshotOracle targetSnapshot;
	/**
	 * Looked up by the source table's object ID to find the matching target table when the
	 * implemented table is merged.
	 */
	private Map objectsMap;

	/** Creates new instance of snapshot comparator
	 * @param sourceSnapshot source snapshot
	 * @param targetSnapshot target snapshot
	 * @param objectsMap table system objects map, used to merge source/target IMPLEMENTS_TABLE property
	 */
	public SnapshotComparator(StorageObject sourceSnapshot, StorageObject targetSnapshot, Map objectsMap)
	{
		// Both arguments must be SnapshotOracle instances or null, because the casts that follow
		// would otherwise throw.
		super(sourceSnapshot, targetSnapshot);
		// should be casted in *Oracle variables for using in further logic
		this.sourceSnapshot = (SnapshotOracle) sourceSnapshot;
		this.targetSnapshot = (SnapshotOracle) targetSnapshot;
		this.objectsMap = objectsMap;
		initPropertiesList();
		initStoragePropertiesList();
		initPropertiesFilterList();
		initStoragePropertiesFilterList();
	}


	/** Initializes properties list
	 */
	@Override
	protected void initPropertiesList()
	{
		// The design comes from the source if present, otherwise from the target. It is used only
		// to decide whether the v10g-only USING_CONSTRAINT property applies.
		StorageDesign storageDesign = null;
		if (sourceSnapshot != null)
		{
			storageDesign = sourceSnapshot.getStorageDesign();
		}
		else
		{
			if (targetSnapshot != null)
			{
				storageDesign = targetSnapshot.getStorageDesign();
			}
		}

		// name property
		initNameProperty();
		// initialize comment
		initCommentProperty();
		// initialize comment in RDBMS
		initCommentInRDBMSProperty();
		// initialize notes property
		initNotesProperty();

		// ALIAS is registered only when DDL_ONLY is false, so DDL-only comparisons never list it.
		if (!DDL_ONLY)
		{
			initProperty(ALIAS, "alias");
		}

		// Implemented table property, a bit different, we know that implemented table is a TableProxyOracle
		initProperty(IMPLEMENTS_TABLE, "implementedTable", null);

		// Each call binds a display name to a bean property name of the snapshot, and the holders
		// are added in this order.
		initProperty(ON_PREBUILT_TABLE, "onPrebuiltTable");
		initBodyProperty();
		initProperty(USER, "user");
		// LOGGING is flagged with setDDLHolder(false), as are the three partitioning entries
		// below.
		initProperty(LOGGING, "logging").setDDLHolder(false);
		initProperty(PARALLEL_CLAUSE, "parallelClause");
		initProperty(DEGREE, "degree");
		initProperty(BUILD, "build");
		initProperty(REDUCED_PRECISION, "reducedPrecision");
		initProperty(FOR_UPDATE, "forUpdate");
		initProperty(REAL_TIME, "realTime");
		initProperty(QUERY_REWRITE, "queryRewrite");
		initProperty(USE_INDEX, "useIndex");
		initProperty(INDEX_TABLESPACE, "indexTablespace");
		initProperty(INDEX_STORAGE, "indexSegment");

		// CACHE is an inherited constant rather than one of this class's snapshot constants.
		initProperty(CACHE, "cache");
		initProperty(PARTITIONED, "partitioned").setDDLHolder(false);
		initProperty(PARTITIONING_COLUMNS, "columns").setDDLHolder(false);
		initProperty(SUBPART_COLUMNS, "subPartColumns").setDDLHolder(false);

		initProperty(CLUSTER, "cluster");
		initProperty(CLUSTER_COLUMNS, "clustercolumns");
		initProperty(REFRESH, "refresh");
		initProperty(REFRESH_TYPE, "refreshType");
		initProperty(ACTION, "action");
		initProperty(START_DATE, "startDate");
		initProperty(NEXT_DATE, "nextDate");
		initProperty(WITH, "with");

		/*
		 * oraclev9i
		 */
		initProperty(DEFAULT_STORAGE, "defaultSegment");
		initProperty(STORAGE_TYPE, "segmentType");
		// end oraclev9i

		/*
		* start SnapshotPropertyDialogOracleGeneric
		*/
		initProperty(ROLLBACK_SEGMENT, "rollbackSegment");

		/*
		 * oraclev10g
		 */
		if (storageDesign instanceof StorageDesignOraclev10g)
		{
			// Added only for v10g storage designs. With no design, or any other design type, the
			// list has no USING_CONSTRAINT entry.
			initProperty(USING_CONSTRAINT, "usingConstraint");
		}
	}

	/**
	 *  Initialize body property
	 */
	private void initBodyProperty()
	{
		// The body holder is built by hand so that a differing subquery counts as modified only if
		// one side reports that it changed.
		PropertyHolder ph = new PropertyHolder(BODY);

		// A missing snapshot contributes an empty string, so a one-sided snapshot shows its
		// subquery against "".
		ph.setLeftValue(sourceSnapshot != null ? sourceSnapshot.getSubquery() : "");
		ph.setRightValue(targetSnapshot != null ? targetSnapshot.getSubquery() : "");

		if (isExcludedFromComparison(BODY))
		{
			ph.setExcluded(true);
		}
		else
		{
			// When one side is missing, the holder is added without being marked modified or
			// selected.
			if (sourceSnapshot == null || targetSnapshot == null)
			{
				// is source snapshot new or deleted comparing with  target snapshot, nothing to do
			}
			else
			{
				String sourceSubquery = ph.getLeftValue();
				String targetSubquery = ph.getRightValue();
				// Texts that differ are still not enough. For example, "select a" against "select
				// b" with isSubqueryChanged false on both sides leaves the holder unmodified and
				// unselected.
				if (!sourceSubquery.equals(targetSubquery))
				{
					// both snapshots has not equal Subquery
					if (sourceSnapshot.isSubqueryChanged() || targetSnapshot.isSubqueryChanged())
					{
						// snapshot query was changed
						ph.setModified(true);
						// Selecting it puts the body into the merge, and the "subquery"
						// description is attached only when classDescr exists.
						ph.setSelected(true);
						ClassDescription.PropertyDescription propDescr = null;
						if (classDescr != null)
						{
							propDescr = classDescr.getPropertyDescriptionByName("subquery");
							ph.setPropertyDescription(propDescr);
						}
					}
				}
			}
		}

		// The holder is appended whatever the outcome, so the body always appears in the list.
		propertiesList.add(ph);
	}

	/**
	 * Applies the implemented-table relink for a selected IMPLEMENTS_TABLE holder, then returns
	 * the inherited merge list. The partition list description is appended when partitioning is
	 * chosen.
	 */
	@Override
	public List<ClassDescription.PropertyDescription> getPropsToMerge()
	{
		EngPropertyHolder ph = null;
		for (Iterator it = getPropertiesList().iterator(); it.hasNext(); )
		{
			ph = (EngPropertyHolder) it.next();
			if (ph.isSelected())
			{
				// Relinking means first clearing the snapshot on the target's current proxy, then
				// setting it on the proxy in the target design that matches the source's table.
				if (ph.getName().equals(IMPLEMENTS_TABLE))
				{
					// update snapshot in TableProxyOracle used by target snapshot
					TableProxyOracle originalTableProxy = targetSnapshot.getImplementedTable();
					if (originalTableProxy != null)
					{
						originalTableProxy.setSnapshot(null);
					}
					TableProxyOracle sourceTableProxy = sourceSnapshot.getImplementedTable();
					if (sourceTableProxy != null)
					{
						ModelIDObject sourceTable = sourceTableProxy.getObject();
						// The source table's ID is mapped to its target counterpart. If it has no
						// counterpart, the old link is still cleared and no new one is made.
						ModelIDObject targetTable = (ModelIDObject) objectsMap.get(sourceTable.getObjectID());
						if (targetTable != null)
						{
							// Find corresponding TableProxyOracle in target storage design
							TableProxyOracle tpr = (TableProxyOracle) targetSnapshot.getStorageDesign().getStorageObject(
									targetTable.getObjectID());
							if (tpr != null)
							{
								// The proxy is looked up in the target snapshot's own design by
								// the target table's ID, so the link stays inside the target
								// model.
								tpr.setSnapshot(targetSnapshot);
							}
						}
					}
				}
			}
		} // for

		List<ClassDescription.PropertyDescription> propsList = super.getPropsToMerge();
		// The choice is compared case-insensitively with YES, so "yes" and "YES" both add
		// "partitionList". It is added only when classDescr is non-null.
		final String partionedValue = getChoosedPropertyValue(PARTITIONED);
		if (partionedValue.equalsIgnoreCase(YES) && classDescr != null)
		{
			ClassDescription.PropertyDescription partListPD = classDescr.getPropertyDescriptionByName("partitionList");
			propsList.add(partListPD);
		}
		return propsList;
	}

	/**
	 *  Prepare list of properties from "Segment" group.
	 */
	protected void initStoragePropertiesList()
	{
		// A template comparator is created only when at least one side has a segment or a
		// tablespace. Otherwise templateComparator is not assigned here.
		SegmentOracle sourceSegment = null;
		SegmentOracle targetSegment = null;
		TableSpaceOracle sourceTableSpace = null;
		TableSpaceOracle targetTableSpace = null;
		Method templateSetter = null;
		Method tablespaceSetter = null;
		boolean needTemplateComparator = false;
		if (sourceSnapshot != null)
		{
			sourceSegment = sourceSnapshot.getSegment();
			sourceTableSpace = sourceSnapshot.getTablespace();
			if (sourceTableSpace != null || sourceSegment != null)
			{
				needTemplateComparator = true;
			}
			try
			{
				// The setters are looked up by reflection only when a source snapshot exists. On
				// failure the error is logged and the setters remain null, and they are still
				// passed on.
				templateSetter = SnapshotOracle.class.getMethod("setSegment", new Class[]
						{
								SegmentOracle.class}
				);
				tablespaceSetter = SnapshotOracle.class.getMethod("setTablespace", new Class[]
						{
								TableSpaceOracle.class}
				);
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}
		if (targetSnapshot != null)
		{
			targetSegment = targetSnapshot.getSegment();
			targetTableSpace = targetSnapshot.getTablespace();
			if (targetTableSpace != null || targetSegment != null)
			{
				needTemplateComparator = true;
			}
		}
		if (needTemplateComparator)
		{
			templateComparator = new StorageTemplateComparator(sourceSnapshot, targetSnapshot, sourceSegment,
					targetSegment, sourceTableSpace, targetTableSpace, templateSetter, tablespaceSetter);
			// The new comparator is narrowed right away by the storage filter list returned at
			// this point.
			templateComparator.filterStoragePropertiesList(getStoragePropertiesFilterList());
		}

	}

	/**
	 * Returns false for every name, so this comparator excludes no property, including the body.
	 */
	@Override
	protected boolean isExcludedFromComparison(String propertyName)
	{
		return false;
	}
}
