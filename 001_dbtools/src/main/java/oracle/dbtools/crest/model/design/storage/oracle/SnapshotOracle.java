/*
 * Represents one snapshot object in an Oracle storage design. It holds its physical options as
 * strings that are checked against fixed value sets, and it keeps three child collections
 * (partitions, LOB storages, synonyms) matched to the design's shared object sets. It listens both
 * to those sets and to each member, so that an element belongs to a collection only while it
 * points back at this object or at its current partition list. When a prebuilt or implemented
 * table proxy is attached, name, long name, owner, schema object, logging and the default subquery
 * come from that table instead of from local fields. The choice of partition list in
 * setPartitionList decides which design set backs the partitions collection and whether new
 * partitions may be created there.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectListener;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.util.propertymap.CopyInSD_RelatedObjectsWrapper;
import oracle.dbtools.crest.util.propertymap.PropertiesPropagator;
import oracle.dbtools.crest.util.propertymap.PropertyWrapper;

/**
 * Abstract base: copy is left to subclasses, and everything else, including the listener callbacks
 * that keep the child collections in sync, is implemented here.
 */
public abstract class SnapshotOracle extends AbstractStorageObjectOracle implements ModelObjectSetListener,
                StorageObjectListener, PropertiesPropagator, oracle.dbtools.crest.model.design.storage.oracle.OwnedObjectOracle {

    /**
     * Owner used only when no prebuilt table is set; getUser ignores it otherwise.
     */
    private UserOracle user = null;
    /**
     * Backed by one of three design partition sets, switched in setPartitionList according to the
     * partition type.
     */
    protected StorageObjectCollection partitions;

    /**
     * Current partition list; when it is null, new partitions cannot be created in the partitions
     * collection.
     */
    private PartitionListOracle partitionList = null;
    /**
     * Normalized partition type of the current list, with composite types stored as RANGE. It is
     * compared with the new type to decide whether existing partitions must be dropped.
     */
    private String partType = "";
    private String subpartType = "";
    private SegmentOracle segment;

    //lob storage
    private LobStorageOracle lobStorage;

    // lobs
    protected StorageObjectCollection lobs;

    protected StorageObjectCollection synonyms;

    private ClusterOracle cluster;
    /**
     * YES or NO; setPartitionList forces YES whenever a list is attached, while
     * setPartitioned("NO") detaches the list.
     */
    private String partitioned = "NO";
    private String paralelClause = "NO";
    private int degree = 0;
    /**
     * Accepts only the BUILD_STATES values, starting at IMMEDIATE.
     */
    private String build = IMMEDIATE;
    private String reducedPrecision = "NO";
    /**
     * Prebuilt table proxy; when set, it overrides the user, name and long name, and
     * getImplementedTable falls back to it.
     */
    private TableProxyOracle onPrebuildTable;
    /**
     * Filled lazily from onPrebuildTable by getImplementedTable when still null, and kept
     * afterwards even if the prebuilt table changes.
     */
    private TableProxyOracle implementedTableProxy = null;

    private String useIndex = "NONE";
    private SegmentOracle indexSegment;

    private String forUpdate = "NO";
    private String queryRewrite = DISABLE;
    private String refresh = "NONE";
    private String refreshType = FORCE;
    private String startDate = ""; //$NON-NLS-1$
    private String nextDate = ""; //$NON-NLS-1$
    private String action = ""; //$NON-NLS-1$
    private String with = ""; //$NON-NLS-1$
    private String defaultSegment = "YES";
    private String segmentType = LOCAL;

    private RollbackSegmentOracle rollbackSegment;
    private String rollbackSegmentName = "";

    public static final String IMMEDIATE = "IMMEDIATE"; //$NON-NLS-1$
    public static final String DEFERRED = "DEFERRED"; //$NON-NLS-1$
    public static final String[] BUILD_STATES = { IMMEDIATE, DEFERRED };
    /**
     * Lookup sets like this one are shared by all instances and built from their state array on
     * first use by the matching check method.
     */
    private static Set buildSet = null;

    public static final String DISABLE = "DISABLE"; //$NON-NLS-1$
    public static final String ENABLE = "ENABLE"; //$NON-NLS-1$
    public static final String[] QUERY_REWRITE_STATES = { DISABLE, ENABLE };
    private static Set queryRewriteSet = null;

    public static final String NEVER = "NEVER"; //$NON-NLS-1$
    /**
     * Matching is exact and case-sensitive, so "none" is rejected while "NONE" is accepted.
     */
    public static final String[] REFRESH_STATES = { "NONE", "YES", NEVER }; //$NON-NLS-1$ //$NON-NLS-2$
    private static Set refreshSet = null;
    public static final String FAST = "FAST"; //$NON-NLS-1$
    public static final String COMPLETE = "COMPLETE"; //$NON-NLS-1$
    public static final String FORCE = "FORCE"; //$NON-NLS-1$
    public static final String[] REFRESH_TYPE_STATES = { FAST, COMPLETE, FORCE }; 
    private static Set refreshTypeSet = null;
    public static final String ON_DEMAND = "ON DEMAND"; //$NON-NLS-1$
    public static final String ON_COMMIT = "ON COMMIT"; //$NON-NLS-1$
    /**
     * The empty string is a valid member, so an action can be cleared by setting "".
     */
    public static final String[] ACTION_STATES = { "", ON_DEMAND, ON_COMMIT }; //$NON-NLS-1$
    private static Set actionSet = null;
    public static final String PRIMARY_KEY = "PRIMARY KEY"; //$NON-NLS-1$
    public static final String ROWID = "ROWID"; //$NON-NLS-1$
    /**
     * The empty string is accepted, and PRIMARY_KEY here also stops snapshot primary key
     * generation in shouldGenerateSnapshotPK.
     */
    public static final String[] WITH_STATES = { "", PRIMARY_KEY, ROWID }; //$NON-NLS-1$
    private static Set withSet = null;
    public static final String MASTER = "MASTER"; //$NON-NLS-1$
    public static final String LOCAL = "LOCAL"; //$NON-NLS-1$
    public static final String[] SEGMENT_TYPE_STATES = { MASTER, LOCAL };
    private static Set segmentTypeSet = null;

    /**
     * True when the stored subquery differs from the relational table's user-defined SQL; while
     * false, getSubquery reloads the SQL from the table.
     */
    private boolean subqueryChanged = false;
    private boolean subqueryNeedsMigration = false;
    private String subquery = ""; //$NON-NLS-1$
    private String columns = ""; //$NON-NLS-1$
    private String subPartColumns = ""; //$NON-NLS-1$
    private TableSpaceOracle tablespace;
    private TableSpaceOracle indexTablespace;
    private String indexTablespaceName = "";
    private String logging = "NONE";
    private String cache = "NONE";
    private String clusterColumns = ""; //$NON-NLS-1$
    
    protected String commentInRdbms = "";
    protected String alias = ""; //$NON-NLS-1$

    /**
     * Built once on the first call to getPropertyWrapperList and returned as the same list
     * afterwards.
     */
    private List propertyWrapperList = null;
    
    private boolean refreshQueryProcessed = false;
    public static final String TYPE_NAME = "Snapshot"; //$NON-NLS-1$
    
    public SnapshotOracle(StorageDesign storage) {
        setStorageDesign(storage);
        // The partitions start on the general partition set with creation forbidden, until
        // setPartitionList picks the set that matches the list's type.
        partitions = new StorageObjectCollection(((StorageDesignOracle) storage).getPartitionSet());
        partitions.setParent(this);
        partitions.setName(Messages.getString("SnapshotOracle.Partitions")); //$NON-NLS-1$
        partitions.setForbiddenCreateElement(true);
        partitions.setClassForParent(PartitionListOracle.class);
        // Tells the collection which setter links a created partition to its partition list.
        partitions.setSetMethod("setPartitionList"); //$NON-NLS-1$
        ((StorageDesignOracle) storage).getPartitionSet().addSetListener(this);

        ((StorageDesignOracle) storage).getHashPartitionSet().addSetListener(this);
        ((StorageDesignOracle) storage).getListPartitionSet().addSetListener(this);

        // Listening on the three partition sets and the LOB set lets changed(ModelObjectSet, ...)
        // attach or detach elements as they appear in or leave the design.
        lobs = new StorageObjectCollection(((StorageDesignOracle) storage).getLobStorageSet());
        lobs.setParent(this);
        lobs.setName(Messages.getString("SnapshotOracle.LobStorages")); //$NON-NLS-1$
        // LOB storages are linked back to this object through setSnapshot, and changed() keeps one
        // in the collection only while its getSnapshot returns this.
        lobs.setClassForParent(SnapshotOracle.class);
        lobs.setSetMethod("setSnapshot"); //$NON-NLS-1$
        ((StorageDesignOracle) storage).getLobStorageSet().addSetListener(this);

        // This block runs only when the synonyms collection already exists at this point;
        // otherwise synonyms stays null, and getChild(2) returns null.
        if (synonyms != null) {
            synonyms.setStorageObjectSet(((StorageDesignOracle) storage).getSynonymSet());
            synonyms.setParent(this);
            synonyms.setName(Messages.getString("StorageDesignOracle.Synonyms")); //$NON-NLS-1$
            synonyms.setClassForParent(SequenceOracle.class);
            addSynonymsFromDesign(((StorageDesignOracle) storage).getSynonymSet());
        }

    }

    /**
     * @see oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle#getIDPrefix()
     */
    public String getIDPrefix() {
        return TYPE_NAME;
    }
    
    public String getObjectTypeName() {
        return TYPE_NAME;
    }

    
    /**
     * The owner of the prebuilt table if there is one, otherwise the snapshot's own user.
     * @return user user
     * @see oracle.dbtools.crest.model.design.storage.oracle.OwnedObjectOracle#getUser()
     */
    public UserOracle getUser() {
        // With a prebuilt table, its owner wins. If it has none, the owner is looked up through
        // the table's schema object, and the result may be null without falling back to the local
        // user field.
        TableProxyOracle tp = getOnPrebuildTable();
    	if (tp!=null) {
            UserOracle tableUser = tp.getUser();
            if (tableUser == null) {
                // The proxy's object is cast to Table, so a prebuilt proxy must wrap a relational
                // table.
                Table table = (Table)tp.getObject();
                SchemaObject so = table.getSchemaObject();
                if (so!=null) {
                    tableUser = ((StorageDesignOracle) getStorageDesign()).getUserSet().getUserBySchemaObject(so);
                }
            }
    		 return tableUser;
    	} else {
    		return user;
    	}
    }
    
    @Override
    public void setUser(UserOracle user) {
        // Firing NAME_CHANGED rather than a data change, because the long name is built from the
        // user's long name.
        this.user = user;
        fireChange(ObjectChangeEvent.NAME_CHANGED);
    }

	/* (non-Javadoc)
     * @see oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle#getLongName()
     */
    @Override
    public String getLongName() {
        // The prebuilt table's long name is used as is; the snapshot's own user and name are not
        // involved.
        TableProxy tp = getOnPrebuildTable();
        if (tp!=null) {
            return tp.getLongName();
        } else {
            if (getUser()!=null) {
                // For user long name HR and name SALES_MV this yields HR.SALES_MV. getName here
                // already returns the implemented table's name when one is set.
                return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
            } else {
                // see if implemented table has this name.
                TableProxyOracle implementedTableProxy = getImplementedTable();
                // Since getName returns the implemented table proxy's name when one exists, this
                // check holds whenever that proxy is set and its name is not null.
                if (implementedTableProxy !=null && implementedTableProxy.getName().equals(getName())) {
                    return implementedTableProxy.getLongName();
                }
                return super.getLongName();
            }
        }
    }

	/* (non-Javadoc)
     * @see oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle#allowName(java.lang.String, boolean)
     */
    @Override
    public boolean allowName(String name, boolean isLongName) {
    	// any name is allowed while the design is loading
    	if (getStorageDesign()!=null && getStorageDesign().isLoading()) {
    		return true;
    	}
    	// Without a containing object set there is nothing to clash with, so any name passes.
    	ModelObjectSet objectSet = getObjectSet();
    	if (objectSet == null) {
    		return true;
    	}
    	// A short name is qualified with the owner before the check, so SALES_MV under user HR is
    	// tested as HR.SALES_MV; without a user it is tested unqualified.
    	if (!isLongName && getUser()!=null) {
    		name = getUser().getLongName()+"."+name;
    	}
    	return !objectSet.containsLongName(this, name);
    }
	
	@Override
    public void changed(StorageObject object, ObjectChangeEvent event) {
        // Fired when a watched partition or LOB changes, for example when it is pointed at another
        // partition list. Membership is re-evaluated so that the element stays only while it still
        // refers to this object.
        if (event.getAffected() instanceof PartitionOracle) {
            PartitionOracle part = (PartitionOracle) event.getAffected();
            // Reference comparison: a partition whose list is null, or whose list is not this
            // snapshot's current list, is removed from the collection.
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
        } else if (event.getAffected() instanceof HashPartitionOracle) {
            HashPartitionOracle part = (HashPartitionOracle) event.getAffected();
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
            
        }  else if (event.getAffected() instanceof ListPartitionOracle) {
            ListPartitionOracle part = (ListPartitionOracle) event.getAffected();
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
        } else if (event.getAffected() instanceof LobStorageOracle) {
            LobStorageOracle lob = (LobStorageOracle) event.getAffected();
            // A LOB stays in the collection only while its snapshot is exactly this instance.
            if (lob.getSnapshot() == this) {
                lob.setParent(lobs);
                lobs.add(lob);
            } else {
                lobs.remove(lob);
            }
        }
    }

    @Override
    public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
        // For type 1 set events, the element starts being watched and is added if it already
        // refers to this snapshot.
        if (event.isType(1)) {
            if (event.getAffected() instanceof PartitionOracle) {
                PartitionOracle part = (PartitionOracle) event.getAffected();
                // Registering as object listener here is what routes later changes on this
                // partition to changed(StorageObject, ...).
                part.addObjectListener(this);
                if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                    part.setParent(partitions);
                    partitions.add(part);
                } else {
                    partitions.remove(part);
                }
            } else if (event.getAffected() instanceof HashPartitionOracle) {
                HashPartitionOracle part = (HashPartitionOracle) event.getAffected();
                part.addObjectListener(this);
                if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                    part.setParent(partitions);
                    partitions.add(part);
                } else {
                    partitions.remove(part);
                }
            } else if (event.getAffected() instanceof ListPartitionOracle) {
                ListPartitionOracle part = (ListPartitionOracle) event.getAffected();
                part.addObjectListener(this);
                if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                    part.setParent(partitions);
                    partitions.add(part);
                } else {
                    partitions.remove(part);
                }
            } else if (event.getAffected() instanceof LobStorageOracle) {
                LobStorageOracle lob = (LobStorageOracle) event.getAffected();
                lob.addObjectListener(this);
                if (lob.getSnapshot() == this) {
                    lob.setParent(lobs);
                    lobs.add(lob);
                } else {
                    lobs.remove(lob);
                }
            }
        } else if (event.isType(0)) {
            if (event.getAffected() instanceof PartitionOracle || event.getAffected() instanceof HashPartitionOracle || event.getAffected() instanceof ListPartitionOracle) {
                AbstractStorageObjectOracle part = (AbstractStorageObjectOracle) event.getAffected();
                partitions.remove(part);
                part.removeObjectListener(this);
            } else if (event.getAffected() instanceof LobStorageOracle) {
                LobStorageOracle lob = (LobStorageOracle) event.getAffected();
                lobs.remove(lob);
                lob.removeObjectListener(this);
            }
        }
    }

    @Override
    public int getNumberOfChildren() {
        // Fixed at three child slots, even when synonyms is null.
        return 3;
    }

    @Override
    public ModelObject getChild(int idx) {
        // Slot order partitions, lobs, synonyms must match getIndexForChild.
        switch (idx) {
        case 0:
            return partitions;
        case 1:
            return lobs;
        case 2:
            return synonyms;
        default:
            return null;
        }
    }

    @Override
    public Object getChildPlain(int idx) {
        return getChild(idx);
    }

    @Override
    public int getIndexForChild(ModelObject child) {
        if (child == partitions) {
            return 0;
        } else if (child == lobs) {
            return 1;
        } else if (child == synonyms) {
            return 2;
        }
        // Any object other than the three collections gives -1.
        return -1;
    }

    @Override
    public int getIndexForChild(Object child) {
        if (child == partitions) {
            return 0;
        } else if (child == lobs) {
            return 1;
        } else if (child == synonyms) {
            return 2;
        }
        return -1;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    public void clearChildren() {
        // Empties both child collections and unlinks every table proxy that points to this
        // snapshot. Other proxies are left untouched.
        partitions.removeAll();
        lobs.removeAll();
        // Scans the design's whole table proxy set, so the cost grows with the number of proxies.
        Iterator it = getStorageDesign().getTableProxySet().iterator();
        while (it.hasNext()) {
        	TableProxyOracle tableProxy = (TableProxyOracle)it.next();
        	if (tableProxy.getSnapshot() == this) {
        		tableProxy.setSnapshot(null);
        	}
        }
    }

    /**
     * Every element of the set is cast to PartitionOracle, so this suits only the general
     * partition set; hash and list sets have their own methods.
     */
    public void addPartFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            PartitionOracle part = (PartitionOracle) it.next();
            // Each partition is watched even if it does not belong here, so a later reassignment
            // to this snapshot's list is noticed.
            part.addObjectListener(this);
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
        }
        
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        // Invalid values are ignored silently, with no change fired and the old value kept.
        if (checkAction(action)) {
            this.action = action;
            fireDataFieldChange();
        }
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        // The spelling DEFFERED in any case is mapped to DEFERRED without firing a change; other
        // invalid values are ignored.
        if (checkBuild(build)) {
            this.build = build;
            fireDataFieldChange();
        } else if (build.equalsIgnoreCase("DEFFERED")) {
            this.build = DEFERRED;
        }
    }

    public ClusterOracle getCluster() {
        return cluster;
    }

    public void setCluster(ClusterOracle cluster) {
        this.cluster = cluster;
        fireDataFieldChange();
    }

   
    public String getDefaultSegment() {
        return defaultSegment;
    }

    public void setDefaultSegment(String defaultSegment) {
        // Only values accepted by ConstantsOracle.checkYesNo are stored; others leave the field as
        // it is.
        if (ConstantsOracle.checkYesNo(defaultSegment)) {
            this.defaultSegment = defaultSegment;
            fireDataFieldChange();
        }
    }

    
    public String getForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(String forUpdate) {
        if (ConstantsOracle.checkYesNo(forUpdate)) {
            this.forUpdate = forUpdate;
            fireDataFieldChange();
        }
    }

   
    public SegmentOracle getIndexSegment() {
        return indexSegment;
    }

    public void setIndexSegment(SegmentOracle indexSegment) {
        this.indexSegment = indexSegment;
        fireDataFieldChange();
    }

   
    public LobStorageOracle getLobStorage() {
        return lobStorage;
    }

    public void setLobStorage(LobStorageOracle lobStorage) {
        this.lobStorage = lobStorage;
        fireDataFieldChange();
    }


    public TableProxyOracle getOnPrebuildTable() {
        return onPrebuildTable;
    }
    
    public void setOnPrebuildTable(TableProxyOracle onPrebuildTable) {
        this.onPrebuildTable = onPrebuildTable;
        fireDataFieldChange();
    }

    
    public String getParalelClause() {
        return paralelClause;
    }

    public void setParalelClause(String paralelClause) {
        if (ConstantsOracle.checkYesNo(paralelClause)) {
            this.paralelClause = paralelClause;
            fireDataFieldChange();
        }
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        // Stores the value without firing a data change, unlike most setters here.
        this.degree = degree;
    }

    public String getPartitioned() {
        return partitioned;
    }

    public void setPartitioned(String partitioned) {
        // Nothing happens when the value is unchanged or not a valid yes/no value.
        if (!this.partitioned.equals(partitioned) && ConstantsOracle.checkYesNo(partitioned)) {
            this.partitioned = partitioned;
            // Switching to NO detaches the partition list, which in turn may empty the partitions
            // collection.
            if (partitioned.equals("NO")) {
                setPartitionList(null);
            }
            fireDataFieldChange();
        }
    }

    public String getQueryRewrite() {
        return queryRewrite;
    }

    public void setQueryRewrite(String queryRewrite) {
        if (this.checkQueryRewrite(queryRewrite)) {
            this.queryRewrite = queryRewrite;
            fireDataFieldChange();
        }
    }

    
    public String getReducedPrecision() {
        return reducedPrecision;
    }

    public void setReducedPrecision(String reducedPrecision) {
        if (ConstantsOracle.checkYesNo(reducedPrecision)) {
            this.reducedPrecision = reducedPrecision;
            fireDataFieldChange();
        }
    }


    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        if (checkRefresh(refresh)) {
            this.refresh = refresh;
            fireDataFieldChange();
        }
    }

    
    public String getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(String refreshType) {
        if (checkRefreshType(refreshType)) {
            this.refreshType = refreshType;
            fireDataFieldChange();
        }
    }

    
    public RollbackSegmentOracle getRollbackSegment() {
        return rollbackSegment;
    }

    public void setRollbackSegment(RollbackSegmentOracle rollbackSegment) {
        this.rollbackSegment = rollbackSegment;
        fireDataFieldChange();
    }

    
    public SegmentOracle getSegment() {
        return segment;
    }

    public void setSegment(SegmentOracle segment) {
        this.segment = segment;
        fireDataFieldChange();
    }

    
    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        if (checkSegmentType(segmentType)) {
            this.segmentType = segmentType;
            fireDataFieldChange();
        }
    }

    public String getUseIndex() {
        return useIndex;
    }

    public void setUseIndex(String useIndex) {
        // Accepts NONE as well as the yes/no values, through ConstantsOracle.checkNoneYesNo.
        if (ConstantsOracle.checkNoneYesNo(useIndex)) {
            this.useIndex = useIndex;
            fireDataFieldChange();
        }
    }
    
    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        if (checkWith(with)) {
            this.with = with;
            fireDataFieldChange();
        }
    }
    
    protected boolean checkBuild(String value) {
        // The set is created on the first call and reused by every instance afterwards.
        if (buildSet == null) {
            buildSet = new HashSet();
            buildSet.addAll(Arrays.asList(BUILD_STATES));
        }
        return buildSet.contains(value);
    }
   
    protected boolean checkQueryRewrite(String value) {
        if (queryRewriteSet == null) {
            queryRewriteSet = new HashSet();
            queryRewriteSet.addAll(Arrays.asList(QUERY_REWRITE_STATES));
        }
        return queryRewriteSet.contains(value);
    }
    
    protected boolean checkRefresh(String value) {
        if (refreshSet == null) {
            refreshSet = new HashSet();
            refreshSet.addAll(Arrays.asList(REFRESH_STATES));
        }
        return refreshSet.contains(value);
    }


    protected boolean checkRefreshType(String value) {
        if (refreshTypeSet == null) {
            refreshTypeSet = new HashSet();
            refreshTypeSet.addAll(Arrays.asList(REFRESH_TYPE_STATES));
        }
        return refreshTypeSet.contains(value);
    }

    /**
     * Since the array holds "", an empty action passes; null does not.
     */
    protected boolean checkAction(String value) {
        if (actionSet == null) {
            actionSet = new HashSet();
            actionSet.addAll(Arrays.asList(ACTION_STATES));
        }
        return actionSet.contains(value);
    }
    
    protected boolean checkWith(String value) {
        if (withSet == null) {
            withSet = new HashSet();
            withSet.addAll(Arrays.asList(WITH_STATES));
        }
        return withSet.contains(value);
    }
    
    protected boolean checkSegmentType(String value) {
        if (segmentTypeSet == null) {
            segmentTypeSet = new HashSet();
            segmentTypeSet.addAll(Arrays.asList(SEGMENT_TYPE_STATES));
        }
        return segmentTypeSet.contains(value);
    }
    
    public PartitionListOracle getPartitionList() {
        return partitionList;
    }

    public void setPartitionList(PartitionListOracle partitionList) {
        // With a null list both types become empty strings, which counts as a type change against
        // any stored non-empty type.
        String newPartType = "";
        String newSubpartType = "";
        if (partitionList != null) {
            newPartType =  partitionList.getPartitionType();
            // Composite types are treated as RANGE, so moving between RANGE and COMPOSITE BY HASH
            // keeps the existing partitions.
            if (newPartType.equalsIgnoreCase("COMPOSITE BY HASH") || newPartType.equalsIgnoreCase("COMPOSITE BY LIST")) {
            	newPartType = "RANGE";
            }
            newSubpartType = partitionList.getSubpartitionType();
        }
        // Partitions are dropped only when replacing or removing an existing list of a different
        // type. For example, an old RANGE list replaced by a LIST list clears them, while
        // attaching a first list never does.
        if (this.partitionList != null && !partType.equalsIgnoreCase(newPartType)) {
            // there is already a partition list and the partition type is changing -> remove partitions
            partitions.removeAll();
        }
        partType = newPartType;
        subpartType = newSubpartType;
        this.partitionList = partitionList;
        // With no list, creation in the partitions collection is forbidden, but the partitioned
        // flag is not changed here.
        if (this.partitionList == null) {
            partitions.setForbiddenCreateElement(true);
        } else {
            // Linking the list back to this snapshot, and forcing partitioned to YES without going
            // through setPartitioned.
            this.partitionList.setSnapshot(this);
            partitioned = "YES";
            // For HASH BY QUANTITY, partitions cannot be created in the collection; for other
            // types creation is allowed and the list becomes the logical parent.
            if (partType.equalsIgnoreCase("HASH BY QUANTITY")) {
                partitions.setForbiddenCreateElement(true);
            } else {
                partitions.setForbiddenCreateElement(false);
                partitions.setLogicalParent(partitionList);
            }
            StorageDesignOracle storageDesign = getStorageDesignOracle();
            // HASH BY LIST OF PARTITIONS uses the hash set and LIST uses the list set; every other
            // type, including RANGE, uses the general partition set. The collection is rebound and
            // refilled with the members that belong to the new list.
            if (partType.equalsIgnoreCase("HASH BY LIST OF PARTITIONS")) {
                partitions.setStorageObjectSet(storageDesign.getHashPartitionSet());
                addHashPartFromDesign(storageDesign.getHashPartitionSet());
            } else if (partType.equalsIgnoreCase("LIST")) {
                partitions.setStorageObjectSet(storageDesign.getListPartitionSet());
                addListPartFromDesign(storageDesign.getListPartitionSet());
            } else {
                partitions.setStorageObjectSet(storageDesign.getPartitionSet());
                addPartFromDesign(storageDesign.getPartitionSet());
            }
        }
        fireDataFieldChange();
    }

    /**
     * Same membership rule as addPartFromDesign for hash partitions. It also fires a data change
     * at the end, which addListPartFromDesign does not.
     */
    public void addHashPartFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            HashPartitionOracle part = (HashPartitionOracle) it.next();
            part.addObjectListener(this);
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
        }
        fireDataFieldChange();
    }

    /**
     * Refills list partitions from the design set. Called from setPartitionList, which fires the
     * data change itself.
     */
    private void addListPartFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            ListPartitionOracle part = (ListPartitionOracle)it.next();
            part.addObjectListener(this);
            if (part.getPartitionList() != null && part.getPartitionList() == getPartitionList()) {
                part.setParent(partitions);
                partitions.add(part);
            } else {
                partitions.remove(part);
            }
        }
    }
    
    public boolean isSubqueryNeedsMigration() {
        return subqueryNeedsMigration;
    }

    public void setSubqueryNeedsMigration(boolean subqueryNeedsMigration) {
        this.subqueryNeedsMigration = subqueryNeedsMigration;
    }

    public boolean isSubqueryChanged() {
        return subqueryChanged;
    }

    public void setSubqueryChanged(boolean subqueryChanged) {
        this.subqueryChanged = subqueryChanged;
    }
 /**
 * 
 * @return string SQL
 */
    public String getSubquery() {
        // While the subquery is not marked as changed, or is empty, it is replaced from the
        // relational table's user-defined SQL on every call, so a table edit shows through.
        if (!subqueryChanged || subquery==null || subquery.isEmpty()) {
            Table table = getRelationalTable();
            if (table != null) {
                // With no prebuilt or implemented table, the stored subquery is returned
                // unchanged.
                subquery = table.getUserDefinedSQL();
            }
        }
        return subquery;
    }

    public void setSubquery(String subquery) {
        // Setting the same text again does nothing, so no change is fired and the dependency state
        // is kept.
        if (!this.subquery.equals(subquery)) {
        	this.subquery = subquery;
            // During loading, subqueryChanged keeps its loaded value instead of being recomputed
            // against a table that may not be resolved yet.
            if (!getStorageDesign().isLoading()) {	
	            String tableSQL = ""; //$NON-NLS-1$
	            Table table = getRelationalTable();
	            if (table != null) {
	                tableSQL = table.getUserDefinedSQL();
	            }        
	            // Marked changed only when it differs from the table's SQL. With no table, any
	            // non-empty subquery counts as changed because it is compared with "".
	            subqueryChanged = !subquery.equals(tableSQL);
            }
            // Any new text invalidates the earlier dependency parsing.
            setParsedForDependency(false);
            fireDataFieldChange();
        }
    }

    /**
     * The prebuilt table takes priority over the implemented one; the proxy's object is cast to
     * Table.
     */
    private Table getRelationalTable() {
        TableProxyOracle tableProxy = getOnPrebuildTable();
        if (tableProxy == null) {
            tableProxy = getImplementedTable();
        }
        if (tableProxy != null) {
            return (Table) tableProxy.getObject();
        }
        return null;
    }
    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
        fireDataFieldChange();
    }

    
    public String getSubPartColumns() {
        return subPartColumns;
    }

    public void setSubPartColumns(String subPartColumns) {
        this.subPartColumns = subPartColumns;
        fireDataFieldChange();
    }

   
    public TableSpaceOracle getTablespace() {
        return tablespace;
    }

    public void setTablespace(TableSpaceOracle tablespace) {
        // Fires only when a different tablespace instance is set.
        if (this.tablespace != tablespace) {
            this.tablespace = tablespace;
            fireDataFieldChange();
        }
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        if (ConstantsOracle.checkNoneYesNo(cache)) {
            this.cache = cache;
            fireDataFieldChange();
        }
    }


    public String getLogging() {
        // When an implemented table proxy is cached, its logging value is returned and the local
        // field is ignored. The field is read directly here, so the prebuilt fallback of
        // getImplementedTable applies only after that method has run.
        if (implementedTableProxy!=null) {
            return implementedTableProxy.getLogging(); 
        }
        return logging;
    }

    public void setLogging(String logging) {
        if (ConstantsOracle.checkNoneYesNo(logging)) {
            this.logging = logging;
            fireDataFieldChange();
        }
    }

    
    public String getClusterColumns() {
        return clusterColumns;
    }

    public void setClusterColumns(String clusterColumns) {
        this.clusterColumns = clusterColumns;
        fireDataFieldChange();
    }

    
    public TableSpaceOracle getIndexTablespace() {
        return indexTablespace;
    }

    public void setIndexTablespace(TableSpaceOracle indexTablespace) {
        this.indexTablespace = indexTablespace;
        fireDataFieldChange();
    }

    
    public String getCommentInRdbms() {
        return commentInRdbms;
    }

    public void setCommentInRdbms(String commentInRdbms) {
        this.commentInRdbms = commentInRdbms;
        fireDataFieldChange();
    }

    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        fireDataFieldChange();
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
        fireDataFieldChange();
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
        fireDataFieldChange();
    }

    public TableProxyOracle getImplementedTable() {
        if (implementedTableProxy == null) {
            // The first call with no implemented proxy caches the prebuilt table. Later calls
            // return that cached proxy even if setOnPrebuildTable is changed afterwards.
            implementedTableProxy = onPrebuildTable;
        }
        return implementedTableProxy;
    }

    public List getListOfPermissions() {
        List list = new ArrayList();
        // Scans the whole permissions set and keeps only the entries whose snapshot is this
        // instance; a new list is built on each call.
        Iterator it = ((StorageDesignOracle) getStorageDesign()).getPermissionsSet().iterator();
        while (it.hasNext()) {
            PermissionsOracle po = (PermissionsOracle) it.next();
            if (po.getSnapshot() == this) {
                list.add(po);
            }
        }
        return list;
    }

    public List getPropertyWrapperList() {
        // Built once; later calls return the same list with the same wrapper instances.
        if (propertyWrapperList == null) {
            propertyWrapperList = new ArrayList();
            // Each wrapper names a getter and setter of this class as strings, so they must match
            // the actual accessor names, such as getAlias and setAlias.
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Alias"), this, "getAlias", "setAlias", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.User"), this, "getUser", "setUser", UserOracle.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Partitioned"), this, "getPartitioned", "setPartitioned", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Cluster"), this, "getCluster", "setCluster", ClusterOracle.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Tablespace"), this, "getTablespace", "setTablespace", TableSpaceOracle.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Logging"), this, "getLogging", "setLogging", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Segment"), this, "getSegment", "setSegment", SegmentOracle.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.ParalelClause"), this, "getParalelClause", "setParalelClause", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Build"), this, "getBuild", "setBuild", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.OnPrebuildTable"), this, "getOnPrebuildTable", "setOnPrebuildTable", TableProxyOracle.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.ReducedPrecision"), this, "getReducedPrecision", "setReducedPrecision", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.ForUpdate"), this, "getForUpdate", "setForUpdate", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.QueryRewrite"), this, "getQueryRewrite", "setQueryRewrite", String.class));     
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.UseIndex"), this, "getUseIndex", "setUseIndex", String.class)); //$NON-NLS-1$
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.IndexTablespace"), this, "getIndexTablespace", "setIndexTablespace", TableSpaceOracle.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("SnapshotPropertyDialogOracle.Cache"), this, "getCache", "setCache", String.class));
           
            // The last wrapper covers related permission objects, taken from getListOfPermissions
            // and linked back through setSnapshot.
            CopyInSD_RelatedObjectsWrapper pwc = new CopyInSD_RelatedObjectsWrapper(oracle.dbtools.crest.swingui.editor.storage.oracle.Messages
                            .getString("DefaultPropertyDialogOracle.Permissions"), this, "getListOfPermissions", //$NON-NLS-1$
                            "setSnapshot", SnapshotOracle.class);
            // User and role accessor pairs are registered as extra properties on each permission.
            pwc.addAdditionalProperty("getUser", "setUser", UserOracle.class);
            pwc.addAdditionalProperty("getRole", "setRole", RoleOracle.class);
            propertyWrapperList.add(pwc);
        }
        return propertyWrapperList;
    }

    protected String getPropertyDialogName(String messageKey) {
        String uiText = oracle.dbtools.crest.swingui.editor.storage.oracle.Messages
                        .getString(messageKey);
        // Labels that end with a colon lose it and surrounding spaces, so "Alias :" becomes
        // "Alias".
        if (uiText.endsWith(":")) { //$NON-NLS-1$
            // rid mnemonic name of ':'
        	uiText = uiText.substring(0, uiText.length() - 1).trim();
        }
        
        return uiText;
    }

    public StorageObjectCollection getPartitionsCollection() {
        return partitions;
    }

    public List getPartitions() {
        // A new list is filled on each call, so changing it does not touch the collection.
        List list = new ArrayList();
        partitions.addAllElementsTo(list);
        return list;
    }

    public List getLobs() {
        List list = new ArrayList();
        lobs.addAllElementsTo(list);
        return list;
    }

    /**
     * Empties the LOB and partition collections but leaves synonyms and the partition list
     * reference in place.
     */
    public void clearNoneMergableStructure() {
        lobs.removeAll();
        partitions.removeAll();
    }
    public abstract void copy(SnapshotOracle snapshot);

    
    public PartitionListOracle createPartitionList() {
        // Creates the list in the design's partition list set and links it to this snapshot.
        // this.partitionList is not set here; setPartitionList must be called for the partitions
        // collection to follow it.
        PartitionListOracle pl = (PartitionListOracle) ((StorageDesignOracle) getStorageDesign()).getPartitionListSet().createElement(null);
        pl.setSnapshot(this);
        return pl;
    }

    
    public void clearPartitionList() {
        // The list is held locally because setPartitionList(null) clears the field before the list
        // is removed from the design.
        PartitionListOracle partitionList = this.partitionList;
        if (partitionList != null) {
            setPartitionList(null);
            partitionList.remove();
        }
    }

    
    public StorageObject createPartitionOracle() {
        // Returns null when the collection has no backing set. Which kind of partition is created
        // depends on the set chosen in setPartitionList.
        if (partitions.getStorageObjectSet() != null) {
            return (StorageObject) partitions.createElement(null);
        }
        return null;
    }

    
    public LobStorageOracle createLobStorage() {
        // Returns null when the LOB collection has no backing set; otherwise the new element comes
        // from the design's LOB storage set.
        if (lobs.getStorageObjectSet() != null) {
            return (LobStorageOracle) lobs.createElement(null);
        }
        return null;
    }

    public StorageObjectCollection getLobsCollection() {
        return lobs;
    }

	/**
	 * Get the table or table proxy name
	 * @return name
	 */
    @Override
    public String getName() {
        // The prebuilt table's name wins, then the implemented table's. Because
        // getImplementedTable caches the prebuilt proxy, this call may also set
        // implementedTableProxy.
        TableProxy tp = getOnPrebuildTable();
        if (tp==null) {
            tp = getImplementedTable();
    }
        if (tp!=null) {
            return tp.getName();
		}
		return super.getName();
	}
	
	@Override
	public SchemaObject getSchemaObject() {
		TableProxyOracle tp = getImplementedTable();
        if (tp!=null) {
            // Takes the schema object from the implemented table, cast to Table; otherwise the
            // inherited lookup is used.
            return ((Table) tp.getObject()).getSchemaObject();
	    } else {
		    return super.getSchemaObject();
		}
	}

    public StorageObjectCollection getSynonyms() {
        return synonyms;
    }

    public SynonymOracle createSynonym() {
        // A new synonym refers to this object by object ID and keeps it as its element.
        SynonymOracle syn = (SynonymOracle) synonyms.createElement(null);
        syn.setReferredObjectID(getObjectID());
        syn.setPAC_Element(this);
        return syn;
    }

    public void removeSynonym(SynonymOracle syn) {
        synonyms.remove(syn);
        // Changes to synonyms mark the object dirty instead of firing a data change.
        setDirty(true);
    }

    public void addSynonym(SynonymOracle syn) {
        synonyms.add(syn);
        setDirty(true);
    }

    public void addSynonymsFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            SynonymOracle syn = (SynonymOracle) it.next();
            // IDs are compared without regard to case; synonyms that refer to other objects are
            // skipped and not removed.
            if (syn.getReferredObjectID().equalsIgnoreCase(getObjectID())) {
                syn.setParent(synonyms);
                synonyms.add(syn);
            }
        }
    }
/**
 * 
 * @param snapPK primary key of the snapshot
 * @return whether the primary key should be generated
 */
    public boolean shouldGenerateSnapshotPK(KeyObject snapPK) {
		// Keys whose name starts with SYS_C_SNAP$ are never generated; neither is any key when the
		// WITH clause is PRIMARY KEY. Every other key is generated.
		if (snapPK.getName().startsWith("SYS_C_SNAP$")) {
			return false;
		}
		// when with clause contains PRIMARY KEY then do not generate PK
		if (PRIMARY_KEY.equals(getWith())) {
			return false;
		}
		return true;
	}

	public boolean isRefreshQueryProcessed() {
		return refreshQueryProcessed;
	}
	
	public void setRefreshQueryProcessed(final boolean refreshQueryProcessed) {
		this.refreshQueryProcessed = refreshQueryProcessed;
	}

    /**
	 * @return the implementedTableProxy
	 */
	public TableProxyOracle getImplementedTableProxy() {
		// Delegates to getImplementedTable, which already caches the prebuilt table, so both
		// accessors give the same proxy.
		if (implementedTableProxy == null) {
			implementedTableProxy = getImplementedTable();
		}
		return implementedTableProxy;
	}

	/**
	 * @param implementedTableProxy the implementedTableProxy to set
	 */
	public void setImplementedTableProxy(TableProxyOracle implementedTableProxy) {
		this.implementedTableProxy = implementedTableProxy;
	}

	/**
	 * @return the index tablespace name
	 */
	public String getIndexTablespaceName() {
		// A tablespace object takes priority over the stored name, which is returned only when no
		// object is set.
		if (indexTablespace!=null)
		{
			return indexTablespace.getName();
		}
		// A null stored name is replaced by "" and kept that way.
		if (indexTablespaceName==null) {
			indexTablespaceName = "";
		}
		return indexTablespaceName;
	}
	/**
	 * @param indexTablespaceName the index tablespace name to set
	 */
	public void setIndexTablespaceName(String indexTablespaceName) {
		this.indexTablespaceName = indexTablespaceName;
	}

	/**
	 * @return the rollback segment name
	 */
	public String getRollbackSegmentName() {
		if (rollbackSegment!=null)
		{
			// When a rollback segment object is set, its name is copied into the stored name each
			// time this is called, replacing any value given to setRollbackSegmentName.
			rollbackSegmentName = rollbackSegment.getName();
		}
		// A null name is returned as "" but left null in the field.
		if (rollbackSegmentName==null) {
			return "";
		}
		return rollbackSegmentName;
	}

	/**
	 * @param rollbackSegmentName the rollback segment name to set
	 */
	public void setRollbackSegmentName(String rollbackSegmentName) {
		this.rollbackSegmentName = rollbackSegmentName;
	}

	
}
