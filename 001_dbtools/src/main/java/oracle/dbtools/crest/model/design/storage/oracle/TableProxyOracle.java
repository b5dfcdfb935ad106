/*
 * Storage-layer proxy for a relational table in an Oracle physical design. It holds the table's
 * Oracle physical settings: tablespace, organization, cluster columns, logging, IOT overflow,
 * XMLType storage, external-table access parameters and file locations. It also owns tree-child
 * collections for keys, triggers, synonyms, bitmap join indexes, partitions, subpartition
 * templates, LOB storages and check constraints. The constructors fill those collections from the
 * storage design's shared sets and register as set listener on most of them, so later index-proxy
 * additions and removals reach the key collections through changed. Most setters check the value
 * against a fixed choice set or a YES/NO test, ignore anything else and call fireDataFieldChange
 * on success.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectListener;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.ComplexPropertyWrapper;
import oracle.dbtools.crest.util.propertymap.CopyInSD_RelatedObjectsWrapper;
import oracle.dbtools.crest.util.propertymap.PropertiesPropagator;
import oracle.dbtools.crest.util.propertymap.PropertyWrapper;

/**
 * Abstract base: version-specific subclasses supply the partitioned flag, the partition list, the
 * IOT mapping table and the loading of check constraints from the design.
 */
public abstract class TableProxyOracle extends TableProxy implements ModelObjectSetListener, StorageObjectListener, OwnedObjectOracle, PropertiesPropagator 
{
    public final static String CLOB = "CLOB";
    public final static String OBJECT_RELATIONAL = "OBJECT RELATIONAL";
    public final static String ENABLE = "ENABLE";//NOI18N
    public final static String DISABLE = "DISABLE";//NOI18N
    public final static String RETENTION = "RETENTION";//NOI18N
    public final static String PCT_VERSION = "PCT_VERSION";//NOI18N
    /**
     * Index 0 (CLOB) is the default for storeAs; setStoreAs accepts only these two values.
     */
    private final static String[] STORE_AS_CHOICES={CLOB,OBJECT_RELATIONAL};
    
    public final static String ORGANIZATION_HEAP = "HEAP";//NOI18N
    public final static String ORGANIZATION_INDEX = "INDEX";//NOI18N
    public final static String ORGANIZATION_EXTERNAL = "EXTERNAL";//NOI18N
    /**
     * Index 0 (HEAP) is the initial organization; the same array feeds checkOrganization through
     * getOrganizationChoices.
     */
    public final static String[] ORGANIZATION={ORGANIZATION_HEAP,ORGANIZATION_INDEX,ORGANIZATION_EXTERNAL};
    public final static String[] PARTITIONED_ROW_MOVEMENT={ENABLE,DISABLE};

    public final static String BIG_DATA_ROW_PROCESSING_JAVA = "java";//NOI18N
    public final static String BIG_DATA_ROW_PROCESSING_C = "c";//NOI18N
    public final static String BIG_DATA_ROW_PROCESSING_AUTOMATIC = "automatic";//NOI18N
    public final static String[] BIG_DATA_ROW_PROCESSING_OPTIONS={BIG_DATA_ROW_PROCESSING_JAVA,BIG_DATA_ROW_PROCESSING_C,BIG_DATA_ROW_PROCESSING_AUTOMATIC};

    /**
     * Starts as automatic; setBigDataRowProcessing stores any string without checking it against
     * the options array.
     */
    private String bigDataRowProcessing = BIG_DATA_ROW_PROCESSING_AUTOMATIC;
    
    /**
     * Map keys for each entry in locations, as written by addLocation and setLocationsAsString and
     * read by getLocationsAsString.
     */
    public static final String Directory = "directory";//NOI18N
    public static final String Location = "location";//NOI18N
    
    private static List organizationList =  Arrays.asList(ORGANIZATION);
    private static List partRowMovementList =  Arrays.asList(PARTITIONED_ROW_MOVEMENT);
    
    /**
     * Lookup sets built lazily on the first check call and then shared by every instance, because
     * they are static.
     */
    private static Set organizationSet=null;
    private static Set partitionedRowMovementSet=null;
    private static Set storeAsSet=null;    

    private final static String[] STORAGE_IN_ROW_CHOICES={ENABLE,DISABLE};
    /**
     * Index 1, NOCACHE, is the initial xmlTypeCache value.
     */
    private final static String[] XMLTYPE_CACHE_CHOICES={"CACHE","NOCACHE","CACHE READS"};//NOI18N
    private static Set xmlTypeCacheSet=null;
    private final static String[] OLD_VERSIONS={RETENTION,PCT_VERSION};
    private static Set oldVersionSet=null;
    
    /**
     * Vector of cluster column ID strings whose toString renders them as one comma-separated
     * string; that string is what setClusterColumns stores in clusterColumns.
     */
    public class InlineList extends Vector
    {
        /**
         * Example: elements C1, C2, C3 render as "C1, C2, C3"; an empty list renders as "". Each
         * element is cast to String, so a non-String element throws ClassCastException here.
         */
        public String toString()
        {
            StringBuffer result=new StringBuffer();
            java.util.Iterator it=iterator();
            // Stays false until the first element is written, so the separator goes only between
            // elements and never before the first one.
            boolean b=false;
            while(it.hasNext())
            {
                if(b)
                    result.append(", ");//NOI18N
                else
                    b=true;
                String obj=(String) it.next();
                result.append(obj);
            }
            return result.toString();
        }
    }
    
    /**
     * Created on first use by getClusterColumnsSet; clusterColumns is kept equal to its rendered
     * form by setClusterColumns.
     */
    private InlineList clusterColumnsSet=null;
    
    private TableSpaceOracle tableSpace=null;

    private TemporaryTablespaceOracle tempTablespace = null;

    private String organization = ORGANIZATION[0];
    private ClusterOracle cluster=null;
    private String clusterColumns = "";//NOI18N
    /**
     * Holds "YES", "NO" or ""; setLogging also accepts the empty string, which the other YES/NO
     * setters reject.
     */
    private String logging ="YES";    //NOI18N
    private SegmentOracle segment=null;
    private String cache="NO";    //NOI18N
    private String monitoring="NO";    //NOI18N
    private String parallel="NO"; //NOI18N
    /**
     * Empty means no degree is set; setDegree stores only strings that parse to a positive int.
     */
    private String degree = ""; //NOI18N
    private String rowDependency="NO";    //NOI18N
    /**
     * Set through the abstract setPartitionList; addPartFromDesign keeps only partitions whose
     * partition list is this very object.
     */
    protected PartitionListOracle partitionList =null;
    private String partitionedRowMovement = DISABLE;
    private int iotCompress = 0;
    /**
     * Kept within 0..50 by setIotPctThreshold.
     */
    private int iotPctThreshold = 0;
    private ColumnProxy iotIncluding = null;
    private TableSpaceOracle iotOverflowTablespace = null;
    /**
     * Empty string means unset; setIotOverflowLogging takes YES/NO or "".
     */
    private String iotOverflowLogging= "";
    private SegmentOracle iotOverflowSegment = null;
    private String dataSegmentCompression = "NO";
    protected String storeAs=STORE_AS_CHOICES[0];
    private String xmlSchemaUrl = "";//NOI18N
    private String xmlSchemaElement = "";//NOI18N
    private String lobSegmentName = "";//NOI18N
    private TableSpaceOracle xmlTypeTableSpace = null;
    private String storageInRow = ENABLE;
    protected String xmlTypeLogging="";//NOI18N
    private String xmlTypeCache=XMLTYPE_CACHE_CHOICES[1];
    private int chunk=0;
    private String oldVersions=RETENTION;
    private int pctVersion=0;
    private int freepools=0;
    
    /**
     * Tree-child collections created once in initStorageObjects; their positions among the
     * children are fixed in getChild.
     */
    protected StorageObjectCollection fkeys;
    protected StorageObjectCollection pkeys;
    protected StorageObjectCollection ukeys;
    protected StorageObjectCollection tableCheckConstraints;
    protected StorageObjectCollection triggers;
    protected StorageObjectCollection synonyms;
    protected StorageObjectCollection partitions;
    protected StorageObjectCollection lobs;
    protected StorageObjectCollection listStorageTemplates;
    protected StorageObjectCollection bjIndexes;

    private SnapshotOracle snapshot = null;
    private String  oidIndexName = "";//NOI18N
    private SegmentOracle oidIndexSegment;
    
    /**
     * Default access driver for external tables; setAccessDriverType stores any value.
     */
    protected String accessDriverType="oracle_loader";//NOI18N
    protected DirectoryOracle defaultDir;
    /**
     * Fallback name used by getDefaultDirName only while defaultDir is null.
     */
    private String defaultDirName = ""; //NOI18N
    private String locationsAsString="";//NOI18N
    
    /**
     * This table is a log table.
     */
    private boolean logTable = false;

    /**
     * Both constructors run the superclass constructor first and then initStorageObjects, which
     * casts the design to StorageDesignOracle, so any other StorageDesign fails with
     * ClassCastException.
     */
    public TableProxyOracle(Table table,StorageDesign storageDesign)
    {
        super(table,storageDesign);
        initStorageObjects((StorageDesignOracle) storageDesign);
    }

    public TableProxyOracle(Design design,String id,String longName,StorageDesign storageDesign)
    {
        super(design,id,longName,storageDesign);
        initStorageObjects((StorageDesignOracle) storageDesign);
    }

    /**
     * Builds every child collection and loads the matching objects already present in the design.
     * The key collections must exist before addIndProxiesFromDesign runs, because it adds into
     * them. The abstract addTableCheckConstraintFromDesign is called from here, that is during
     * construction, so a subclass implementation runs before that subclass's own field
     * initializers.
     */
    private void initStorageObjects(StorageDesignOracle storageDesign)
    {
        fkeys=new  StorageObjectCollection();
        fkeys.setParent(this);
        fkeys.setName(Messages.getString("TableProxyOracle.ForeignKeys"));//NOI18N
        
        pkeys=new  StorageObjectCollection();
        pkeys.setParent(this);
        pkeys.setName(Messages.getString("TableProxyOracle.PrimaryKeys"));//NOI18N
        
        ukeys=new  StorageObjectCollection();
        ukeys.setParent(this);
        ukeys.setName(Messages.getString("TableProxyOracle.UniqueKeys"));//NOI18N
        
        // Existing FK proxies are loaded once here; after the listener is registered, later
        // additions and removals arrive through changed.
        addIndProxiesFromDesign(storageDesign.getFKProxySet());
        storageDesign.getFKProxySet().addSetListener(this);

        addIndProxiesFromDesign(storageDesign.getPKProxySet());
        storageDesign.getPKProxySet().addSetListener(this);

        addIndProxiesFromDesign(storageDesign.getUniqueSet());
        storageDesign.getUniqueSet().addSetListener(this);
        
        // The trigger set gets no set listener; triggers come in through addTriggersFromDesign now
        // and addObject later.
        triggers=new StorageObjectCollection();
        triggers.setStorageObjectSet(storageDesign.getTriggerSet());
        triggers.setParent(this);
        triggers.setName(Messages.getString("TableProxyOracle.Triggers"));//NOI18N
        // Each collection is given the class of its parent and the name of the setter that ties
        // its elements to that parent, here setTable on this class.
        triggers.setClassForParent(TableProxyOracle.class);
        triggers.setSetMethod("setTable");//NOI18N
        addTriggersFromDesign(storageDesign.getTriggerSet());

        synonyms = new StorageObjectCollection();
        synonyms.setStorageObjectSet(storageDesign.getSynonymSet());
        synonyms.setParent(this);
        synonyms.setName(Messages.getString("StorageDesignOracle.Synonyms"));//NOI18N
        synonyms.setClassForParent(TableProxyOracle.class);
        synonyms.setSetMethod("setTable");//NOI18N
        storageDesign.getSynonymSet().addSetListener(this);
        addSynonymsFromDesign(storageDesign.getSynonymSet());

        bjIndexes = new StorageObjectCollection(storageDesign.getBitmapJoinIndexSet());
        bjIndexes.setParent(this);
        bjIndexes.setName(Messages.getString("TableProxyOracle.BitmapJoinIndexes"));//NOI18N
        bjIndexes.setClassForParent(TableProxyOracle.class);
        bjIndexes.setSetMethod("setTable");//NOI18N
        storageDesign.getBitmapJoinIndexSet().addSetListener(this);
        addBJIFromDesign(storageDesign.getBitmapJoinIndexSet());

        // Element creation is forbidden for partitions, and their parent class is
        // PartitionListOracle with setPartitionList; partitions are not loaded here,
        // addPartFromDesign is left to subclasses.
        partitions = new StorageObjectCollection();
        partitions.setParent(this);
        partitions.setStorageObjectSet(storageDesign.getPartitionSet());
        partitions.setName(Messages.getString("TableProxyOracle.Partitions"));//NOI18N
        partitions.setForbiddenCreateElement(true);
        partitions.setClassForParent(PartitionListOracle.class);
        partitions.setSetMethod("setPartitionList");//NOI18N
        // Subpartition templates also start with creation forbidden; enableListStorageTemplates
        // and disableListStorageTemplates toggle it.
        listStorageTemplates = new StorageObjectCollection(storageDesign.getListStorageTemplatePartitionSet());
        listStorageTemplates.setParent(this);
        listStorageTemplates.setName(Messages.getString("TableProxyOracle.SubpartitionTemplates"));//NOI18N
        listStorageTemplates.setForbiddenCreateElement(true);
        listStorageTemplates.setClassForParent(TableProxyOracle.class);
        listStorageTemplates.setSetMethod("setPartOfStorageTable");//NOI18N
        storageDesign.getListStorageTemplatePartitionSet().addSetListener(this);

        // LOB storages are not preloaded or listened to here; they arrive through addObject.
        lobs = new StorageObjectCollection();
        lobs.setParent(this);
        lobs.setStorageObjectSet(storageDesign.getLobStorageSet());
        lobs.setName(Messages.getString("TableProxyOracle.LobStorages"));//NOI18N
        lobs.setClassForParent(TableProxyOracle.class);
        lobs.setSetMethod("setTable");//NOI18N

        // No backing set is attached to this collection, so createElement is not configured for
        // it; it is filled by the subclass's addTableCheckConstraintFromDesign and by addObject.
        tableCheckConstraints = new StorageObjectCollection();
        tableCheckConstraints.setParent(this);
        tableCheckConstraints.setName(Messages.getString("TableProxyOracle.TableCheckConstraints"));//NOI18N
        addTableCheckConstraintFromDesign(storageDesign.getTableCheckConstraintSet());
    }

    /**
     * A null tablespace is stored as given; every call fires a data-field change.
     */
    public void setTableSpace(TableSpaceOracle tableSpace)
    {
        this.tableSpace=tableSpace;
        fireDataFieldChange();
    }

    public TableSpaceOracle getTableSpace()
    {
        return tableSpace;
    }

    public void setTemporaryTablespace(TemporaryTablespaceOracle tempTablespace) {
        this.tempTablespace = tempTablespace;
        fireDataFieldChange();
    }

    public TemporaryTablespaceOracle getTemporaryTablespace()
    {
        return tempTablespace;
    }

    
    private UserOracle user = null;

    public UserOracle getUser() 
    {
        return user;
    }

    /**
     * Fires NAME_CHANGED rather than a data-field change, since getLongName and getOwnerName take
     * the owner from this user. A failure while firing is logged and swallowed, and the new user
     * stays assigned.
     */
    public void setUser(UserOracle user) 
    {
        try 
        {
            this.user=user;
            fireChange(ObjectChangeEvent.NAME_CHANGED);
        }
        catch (Exception e) 
        {
            Logger.error(e);
        }
    }
    
    /**
     * Holds an explicit override only; while temporaryChanged is false, getTemporary derives the
     * value from the relational table instead.
     */
    private String temporary="NO";//NOI18N
    private boolean temporaryChanged=false;

    /**
     * Compares the argument with the value derived from the relational table. Example: table type
     * "5" gives "YES"; passing "YES" clears the override flag and leaves the stored field alone,
     * while passing "NO" stores it as an override. An invalid value that differs from the derived
     * one changes nothing, but the change event still fires.
     */
    public void setTemporary(String temporary) {
        Table table=(Table)getObject();
        // type ID "5" marks a temporary table
        String tableTemp = table!=null&&"5".equals(table.getTypeID())?"YES":"NO";//NOI18N
        if (tableTemp.equals(temporary))
            temporaryChanged=false;
        else if(ConstantsOracle.checkYesNo(temporary)) {
            temporaryChanged=true;
            this.temporary=temporary;
        }        
        fireDataFieldChange();
    }

    /**
     * Without an override, the value is recomputed from the relational table on every call, and a
     * missing table yields "NO".
     */
    public String getTemporary()
    {
        if(!temporaryChanged) {
            Table table=(Table)getObject();
            return table!=null&&"5".equals(table.getTypeID())?"YES":"NO";//NOI18N
        }
        return temporary;
    }

    public boolean isTemporaryChanged()
    {
        return temporaryChanged;
    }

    /**
     * Raw flag setter with no event; it lets callers reset or force the override without going
     * through setTemporary.
     */
    public void setTemporaryChanged(boolean temporaryChanged)
    {
        this.temporaryChanged=temporaryChanged;
    }

    private String tempPreserveRows="YES";//NOI18N

    /**
     * Only values accepted by ConstantsOracle.checkYesNo are stored and announced; anything else
     * is dropped silently.
     */
    public void setTempPreserveRows(String tempPreserveRows)
    {
        if(ConstantsOracle.checkYesNo(tempPreserveRows)) {
            this.tempPreserveRows=tempPreserveRows;
            fireDataFieldChange();
        }
    }

    public String getTempPreserveRows()
    {
        return tempPreserveRows;
    }

    /**
     * Returns the static array itself, so an element written by a caller changes the choices for
     * all instances.
     */
    public static String[] getOrganizationChoices() {
        return ORGANIZATION;
    }

    /**
     * The set is built from getOrganizationChoices on the first call and then reused statically,
     * so the choices of whichever instance calls first are the ones checked from then on.
     */
    protected boolean checkOrganization(String value) {
        if(organizationSet==null) {
            organizationSet=new HashSet();
            organizationSet.addAll(Arrays.asList(getOrganizationChoices()));
        }
        return organizationSet.contains(value);
    }

    /**
     * An unknown organization leaves the field unchanged and fires no event.
     */
    public void setOrganization(String organization)
    {
        if(checkOrganization(organization)) {
            this.organization=organization;
            fireDataFieldChange();
        }
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setCluster(ClusterOracle cluster)
    {
        this.cluster=cluster;
        fireDataFieldChange();
    }

    public ClusterOracle getCluster()
    {
        return cluster;
    }

    public InlineList getClusterColumnsSet()
    {
        if(clusterColumnsSet==null) {
            clusterColumnsSet=new InlineList();
        }
        return clusterColumnsSet;
    }

    /**
     * Appends only if the ID is not already there, using exact, case-sensitive equals.
     */
    private void addColumn(String clusterColumnID) {
        if(!getClusterColumnsSet().contains(clusterColumnID))
            getClusterColumnsSet().add(clusterColumnID);
    }

    /**
     * Matches the ID case-insensitively against the object IDs of this table's column proxies,
     * skipping null entries.
     */
    private boolean isTableColumn(String clusterColumnID) {
        ColumnProxy cols[]=getColumnProxies();
        for(int i=0;i<cols.length;i++) {
            if(cols[i]!=null&&clusterColumnID.equalsIgnoreCase(cols[i].getObjectID()))
                return true;
        }
        return false;
    }
    
    /**
     * Replaces the whole set from a comma list, trimming each token. Example: "A, B" gives [A, B],
     * and "A,,B" also gives [A, B] because StringTokenizer skips empty tokens.
     */
    protected void recreateColumnsSet(String cols) {
        getClusterColumnsSet().clear();
        StringTokenizer st=new StringTokenizer(cols,",");//NOI18N
        while(st.hasMoreTokens()) {
            getClusterColumnsSet().add(st.nextToken().trim());
        }
    }

    /**
     * Has two modes. While the design is loading, the argument is the full comma list and replaces
     * the set. Otherwise it is one column ID, appended only if it is a column of this table.
     * Example: set [C1] and a call with column C2 gives "C1, C2". The string is re-rendered and
     * the event fires even when nothing was added.
     */
    public void setClusterColumns(String clusterColumn)
    {
        if(getStorageDesign().isLoading()) {
            recreateColumnsSet(clusterColumn);
        }
        else {
            if(isTableColumn(clusterColumn))
            addColumn(clusterColumn);
        }
        clusterColumns=getClusterColumnsSet().toString();
        fireDataFieldChange();
    }

    public String getClusterColumns()
    {
        return clusterColumns;
    }
    
    /**
     * Turns the stored IDs into column display names joined by ", "; an ID with no matching column
     * proxy is dropped from the output.
     */
    public String getAllClusterColumns() {
        StringBuffer result=new StringBuffer();
        StringTokenizer st=new StringTokenizer(clusterColumns,",");//NOI18N
        while(st.hasMoreTokens()) {
            String colID=st.nextToken().trim();
            ColumnProxy column=getColumnProxy(colID);
            if(column!=null) {
                if(result.length()>0)
                    result.append(", ");//NOI18N
                result.append(column.getName());
            }
        }
        return result.toString();
    }

    /**
     * Accepts YES/NO or "", and only when it differs from the current value, so repeating the same
     * value fires nothing. The value is pushed to the snapshot, if any, before the event fires.
     */
    public void setLogging(String value) {
        if(!logging.equals(value)&&(ConstantsOracle.checkYesNo(value)||"".equals(value))) {
            logging=value;
            if (snapshot != null)
                snapshot.setLogging(value);
            fireDataFieldChange();
        }
    }

    public String getLogging() {
        return logging;
    }

    /**
     * Values rejected by checkYesNo are ignored without an event.
     */
    public void setDataSegmentCompression(String dataSegmentCompression) {
        if(ConstantsOracle.checkYesNo(dataSegmentCompression)) {
            this.dataSegmentCompression=dataSegmentCompression;
            fireDataFieldChange();
        }
    }

    public String getDataSegmentCompression() {
        return dataSegmentCompression;
    }

    public static String[] getStoreAsValues() {
        return STORE_AS_CHOICES;
    }
    
    /**
     * Same lazy static set pattern as checkOrganization, built from getStoreAsValues.
     */
    protected boolean checkStoreAs(String value) {
        if(storeAsSet==null) {
            storeAsSet=new HashSet();
            storeAsSet.addAll(Arrays.asList(getStoreAsValues()));
        }
        return storeAsSet.contains(value);
    }
    
    public String getStoreAs() {
        return storeAs;
    }

    public void setStoreAs(String storeAs) {
        if(checkStoreAs(storeAs)) {
            this.storeAs=storeAs;
            fireDataFieldChange();
        }
    }

    public String getXmlSchemaElement() {
        return xmlSchemaElement;
    }

    public void setXmlSchemaElement(String xmlSchemaElement) {
        this.xmlSchemaElement = xmlSchemaElement;
        fireDataFieldChange();
    }

    public String getXmlSchemaUrl() {
        return xmlSchemaUrl;
    }

    public void setXmlSchemaUrl(String xmlSchemaUrl) {
        this.xmlSchemaUrl = xmlSchemaUrl;
        fireDataFieldChange();
    }

    public String getLobSegmentName() {
        return lobSegmentName;
    }

    /**
     * Unlike its neighbouring setters, this one fires no data-field change.
     */
    public void setLobSegmentName(String lobSegmentName) {
        this.lobSegmentName = lobSegmentName;
    }

    public void setXmlTypeTableSpace(TableSpaceOracle xmlTypeTableSpace) {
        this.xmlTypeTableSpace = xmlTypeTableSpace;
        fireDataFieldChange();
    }

    public TableSpaceOracle getXmlTypeTableSpace() {
        return xmlTypeTableSpace;
    }

    public String getStorageInRow() {
        return storageInRow;
    }

    public void setStorageInRow(String storageInRow) {
        if(checkStorageInRow(storageInRow)) {
            this.storageInRow = storageInRow;
            fireDataFieldChange();
        }
    }

    public static String[] getStorageInRowValues() {
        return STORAGE_IN_ROW_CHOICES;
    }

    /**
     * Uses the row-movement set, which holds the same ENABLE and DISABLE values as
     * STORAGE_IN_ROW_CHOICES.
     */
    private boolean checkStorageInRow(String value) {
        return checkParttitionedRowMovement(value);
    }

    public void setXmlTypeLogging(String value) {
        // Same rule as setLogging: YES/NO or "", and nothing happens when the value equals the
        // current one.
        if(!xmlTypeLogging.equals(value)&&(ConstantsOracle.checkYesNo(value)||"".equals(value))) {
            xmlTypeLogging=value;
            fireDataFieldChange();
        }
    }

    public String getXmlTypeLogging() {
        return xmlTypeLogging;
    }

    public String getXmlTypeCache() {
        return xmlTypeCache;
    }

    public void setXmlTypeCache(String xmlTypeCache) {
        if(checkXmlTypeCache(xmlTypeCache)) {
            this.xmlTypeCache = xmlTypeCache;
            fireDataFieldChange();
        }
    }

    public static String[] getXmlTypeCacheValues() {
        return XMLTYPE_CACHE_CHOICES;
    }
    
    /**
     * The set is built from getXmlTypeCacheValues on the first call, so only CACHE, NOCACHE and
     * CACHE READS pass, with exact case.
     */
    protected boolean checkXmlTypeCache(String value) {
        if(xmlTypeCacheSet==null) {
            xmlTypeCacheSet=new HashSet();
            xmlTypeCacheSet.addAll(Arrays.asList(getXmlTypeCacheValues()));
        }
        return xmlTypeCacheSet.contains(value);
    }

    public int getChunk() {
        return chunk;
    }

    /**
     * Stored without range check or change event; setPCTVersion and setFreepools behave the same
     * way.
     */
    public void setChunk(int chunk) {
        this.chunk=chunk;
    }

    public static String[] getOldVersionChoices() {
        return OLD_VERSIONS;
    }
    
    /**
     * Accepts only RETENTION or PCT_VERSION, through the lazily built static set.
     */
    private boolean checkOldVersion(String value) {
        if(oldVersionSet==null) {
            oldVersionSet=new HashSet();
            oldVersionSet.addAll(Arrays.asList(getOldVersionChoices()));
        }
        return oldVersionSet.contains(value);
    }
    
    public String getOldVersions() {
        return oldVersions;
    }

    public void setOldVersions(String oldVersions) {
        if(checkOldVersion(oldVersions)) {
            this.oldVersions = oldVersions;
            fireDataFieldChange();
        }
    }

    public int getPCTVersion() {
        return pctVersion;
    }

    public void setPCTVersion(int pctVersion) {
        this.pctVersion=pctVersion;
    }

    public int getFreepools() {
        return freepools;
    }

    public void setFreepools(int freepools) {
        this.freepools=freepools;
    }

    public void setSegment(SegmentOracle segment)
    {
        this.segment=segment;
        fireDataFieldChange();
    }

    public SegmentOracle getSegment()
    {
        return segment;
    }
    
    /**
     * setCache, setMonitoring, setParallel and setRowDependency all keep the prior value when
     * checkYesNo rejects the input.
     */
    public void setCache(String value)
    {
        if(ConstantsOracle.checkYesNo(value)) {
            cache=value;
            fireDataFieldChange();
        }
    }

    public String getCache()
    {
        return cache;
    }

    public void setMonitoring(String value)
    {
        if(ConstantsOracle.checkYesNo(value)) {
            monitoring=value;
            fireDataFieldChange();
        }
    }

    public String getMonitoring()
    {
        return monitoring;
    }

    public void setParallel(String value)
    {
        if(ConstantsOracle.checkYesNo(value)) {
            parallel=value;
            fireDataFieldChange();
        }
    }

    public String getParallel()
    {
        return parallel;
    }

    public String getDegree() {
        return degree;
    }

    /**
     * Keeps only strings that parse to a positive int. Example: "4" is stored; "0", "-2", "abc"
     * and "" all clear the degree to "". The event fires in every case.
     */
    public void setDegree(String degree) {
        if (!"".equalsIgnoreCase(degree))
        {
            try
            {
                int intVal = Integer.parseInt(degree);
                if (intVal > 0)
                    this.degree = degree;
                else
                    this.degree = "";
            }
            catch (NumberFormatException e)
            {
                this.degree = "";
            }
        }
        else
            this.degree = "";
        fireDataFieldChange();
   }

    public void setRowDependency(String rowDependency)
    {
        if(ConstantsOracle.checkYesNo(rowDependency)) {
            this.rowDependency=rowDependency;
            fireDataFieldChange();
        }
    }

    public String getRowDependency()
    {
        return rowDependency;
    }
    
    public abstract void setPartitioned(String partitioned);
    public abstract String getPartitioned();

    /**
     * Forbids creation first and then empties the collection with removeAll.
     */
    public void disableListStorageTemplates()
    {
        listStorageTemplates.setForbiddenCreateElement(true);
        listStorageTemplates.removeAll();
    }
    
    public void enableListStorageTemplates()
    {
        listStorageTemplates.setForbiddenCreateElement(false);
    }

    public abstract void setPartitionList(PartitionListOracle partitionList);

    public abstract PartitionListOracle getPartitionList();

    public static String[] getParttitionedRowMovementChoices() {
        return PARTITIONED_ROW_MOVEMENT;
    }
    
    /**
     * Lazily builds the static ENABLE/DISABLE set; checkStorageInRow relies on it too.
     */
    protected boolean checkParttitionedRowMovement(String value) {
        if(partitionedRowMovementSet==null) {
            partitionedRowMovementSet=new HashSet();
            partitionedRowMovementSet.addAll(Arrays.asList(getParttitionedRowMovementChoices()));
        }
        return partitionedRowMovementSet.contains(value);
    }
    
    public void setParttitionedRowMovement(String partitionedRowMovement)
    {
        if(checkParttitionedRowMovement(partitionedRowMovement)) {
            this.partitionedRowMovement=partitionedRowMovement;
            fireDataFieldChange();
        }
    }

    public String getParttitionedRowMovement()
    {
        return partitionedRowMovement;
    }

    public void setIotCompress(int iotCompress) {
        this.iotCompress = iotCompress;
        fireDataFieldChange();
    }

    public int getIotCompress() {
        return iotCompress;
    }

    /**
     * Values outside 0..50 are ignored without an event; for example 60 leaves the threshold as it
     * was.
     */
    public void setIotPctThreshold(int iotPctThreshold) {
        if(iotPctThreshold>=0&&iotPctThreshold<=50) {
            this.iotPctThreshold = iotPctThreshold;
            fireDataFieldChange();
        }
    }

    public int getIotPctThreshold() {
        return iotPctThreshold;
    }

    public void setIotIncluding(ColumnProxy iotIncluding) {
        this.iotIncluding = iotIncluding;
        fireDataFieldChange();
    }

    public ColumnProxy getIotIncluding() {
        return iotIncluding;
    }

    public void setIotOverflowTablespace(TableSpaceOracle tablespace) {
        this.iotOverflowTablespace = tablespace;
        fireDataFieldChange();
    }

    public TableSpaceOracle getIotOverflowTablespace() {
        return iotOverflowTablespace;
    }

    /**
     * Same rule as setLogging: YES/NO or "", skipped when unchanged.
     */
    public void setIotOverflowLogging(String value) {
        if(!iotOverflowLogging.equals(value)&&(ConstantsOracle.checkYesNo(value)||"".equals(value))) {
            iotOverflowLogging = value;
            fireDataFieldChange();
        }
    }

    public String getIotOverflowLogging() {
        return iotOverflowLogging;
    }

    public void setIotOverflowSegment(SegmentOracle iotOverflowSegment) {
        this.iotOverflowSegment = iotOverflowSegment;
        fireDataFieldChange();
    }

    public SegmentOracle getIotOverflowSegment() {
        return iotOverflowSegment;
    }

    public abstract void setIOTMappingTable(String host);

    public abstract String getIOTMappingTable();

    public static List getOrganizationValues() {
        return organizationList;
    }
    
    public static List getPartitionedRowMovementsValues() {
        return partRowMovementList;
    }
    
    /**
     * Resolves the owner prefix in this order: the explicit user; the user mapped to the
     * relational table's schema; the schema's own name, but only while the storage design is not
     * open; otherwise the superclass name. Example: user HR and name EMP give "HR.EMP". With no
     * user set, the relational table from getObject is dereferenced, so it must exist.
     */
    public String getLongName()
    {
        UserOracle user = getUser();
        if(user!=null) {
            return new StringBuffer(user.getLongName()).append('.').append(getName()).toString();
        }
        Table table = (Table)getObject();
        SchemaObject so = table.getSchemaObject();
        if(so!=null) {
            user = ((StorageDesignOracle)getStorageDesign()).getUserSet().getUserBySchemaObject(so);
            if(user!=null) {
                return new StringBuffer(user.getLongName()).append('.').append(getName()).toString();
            }
            if(!getStorageDesign().isOpen())
                return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
        }
        return super.getLongName();
    }
    
    /**
     * Same resolution order as getLongName, but it returns only the owner part, and a single space
     * when nothing is found.
     */
    public String getOwnerName()
    {
        UserOracle user = getUser();
        if(user!=null) {
            return user.getLongName();
        }
        Table table = (Table)getObject();
        SchemaObject so = table.getSchemaObject();
        if(so!=null) {
            user = ((StorageDesignOracle)getStorageDesign()).getUserSet().getUserBySchemaObject(so);
            if(user!=null) {
                return user.getLongName();
            }
            if(!getStorageDesign().isOpen())
                return so.getLongName();
        }
        return " ";//NOI18N
    }

    /**
     * Both limits come from the storage design, looked up by the relational class, Table or
     * TableLevelConstraint.
     */
    public int getMaxNameLength()
    {
        return ((StorageDesignOracle)getStorageDesign()).getMaxNameLength(Table.class);
    }

    public int getMaxConstraintNameLength()
    {
        return ((StorageDesignOracle)getStorageDesign()).getMaxNameLength(TableLevelConstraint.class);
    }

    /**
     * Total child slots; slots 2 to 11 belong to the ten collections of this class and lower slots
     * go to the superclass.
     */
    final int numbChildren = 12;

    public int getNumberOfChildren()
    {
        return numbChildren;
    }

    /**
     * Counts down from the last slot. Example: index 11 gives synonyms, 10 partitions and 2
     * tableCheckConstraints; 0 and 1 are delegated to super.getChild.
     */
    public ModelObject getChild(int index)
    {
        if(index == (numbChildren - 1))
            return synonyms;
        else if(index == (numbChildren - 2))
            return partitions;
        else if(index == (numbChildren - 3))
            return listStorageTemplates;
        else if(index == (numbChildren - 4))
            return lobs;
        else if(index == (numbChildren - 5))
            return fkeys;
        else if(index == (numbChildren - 6))
            return ukeys;
        else if(index == (numbChildren - 7))
            return pkeys;
        else if(index == (numbChildren - 8))
            return triggers;
        else if(index == (numbChildren - 9))
            return bjIndexes;
        else if(index == (numbChildren - 10))
            return tableCheckConstraints;
        else
            return super.getChild(index);
    }

    /**
     * Inverse of getChild, comparing by identity; both overloads must be changed together with
     * getChild to keep the slot numbers consistent.
     */
    public int getIndexForChild(ModelObject child)
    {
        if(child == synonyms)
            return numbChildren - 1;
        else if(child == partitions)
            return numbChildren - 2;
        else if(child == listStorageTemplates)
            return numbChildren - 3;
        else if(child == lobs)
            return numbChildren - 4;
        else if(child == fkeys)
            return numbChildren - 5;
        else if(child == ukeys)
            return numbChildren - 6;
        else if(child == pkeys)
            return numbChildren - 7;
        else if(child == triggers)
            return numbChildren - 8;
        else if(child == bjIndexes)
            return numbChildren - 9;
        else if(child == tableCheckConstraints)
            return numbChildren - 10;
        else
            return super.getIndexForChild(child);
    }

    /**
     * Object overload with the same identity mapping, for callers that do not hold a ModelObject
     * reference.
     */
    public int getIndexForChild(Object child)
    {
        if(child == synonyms)
            return numbChildren - 1;
        else if(child == partitions)
            return numbChildren - 2;
        else if(child == listStorageTemplates)
            return numbChildren - 3;
        else if(child == lobs)
            return numbChildren - 4;
        else if(child == fkeys)
            return numbChildren - 5;
        else if(child == ukeys)
            return numbChildren - 6;
        else if(child == pkeys)
            return numbChildren - 7;
        else if(child == triggers)
            return numbChildren - 8;
        else if(child == bjIndexes)
            return numbChildren - 9;
        else if(child == tableCheckConstraints)
            return numbChildren - 10;
        else
            return super.getIndexForChild(child);
    }
    
    /**
     * On an add, only index proxies whose index has this relational table as key container are
     * taken; they go to the first matching category in the order FK, PK, unique, and finally the
     * inherited indexes collection. On a remove, the proxy is taken out of indexes and fkeys if
     * present, and out of pkeys or ukeys according to the index's PK and unique flags.
     */
    public void changed(RelationalObjectProxySet set, ModelObjectSetEvent event)
    {
        // event type 1: element added, 0: element removed
        if(event.isType(1))
        {
            if(event.getAffected() instanceof IndexProxy)
            {
                IndexProxy ip=(IndexProxy)event.getAffected();
                Index ind=(Index)ip.getObject();
                if(getObject() == ind.getContainerWithKeyObject())
                {
                    if(ind.isFK() && !fkeys.contains(ip))
                    {
                        ip.setParent(fkeys);
                        fkeys.add(ip);
                    }
                    else if(ind.isPK() && !pkeys.contains(ip))
                    {
                        ip.setParent(pkeys);
                        pkeys.add(ip);
                    }
                    else if(ind.isUnique() && !ukeys.contains(ip))
                    {
                        ip.setParent(ukeys);
                        ukeys.add(ip);
                    }
                    else if(!indexes.contains(ip)) {
                        ip.setParent(indexes);
                        indexes.add(event.getAffected());
                    }
                }
            }
        }
        else
            if(event.isType(0))
            {
                if(event.getAffected() instanceof IndexProxy)
                {
                    IndexProxy ip=(IndexProxy)event.getAffected();
                    if(indexes.contains(ip)) {
                        indexes.remove(event.getAffected());
                    }
                    if(fkeys.contains(ip)) {
                        fkeys.remove(event.getAffected());
                    }
                    Index index=(Index)ip.getObject();
                    if(index.isPK()) {
                        pkeys.remove(event.getAffected());
                    }
                    if(index.isUnique()) {
                        ukeys.remove(event.getAffected());
                    }
                }
            }
    }

    /**
     * Initial load used by the constructor, with the same FK, PK, unique precedence as changed; it
     * has no plain-index branch and does not check whether the proxy is already present.
     */
    public void addIndProxiesFromDesign(RelationalObjectProxySet set)
    {
        Iterator it=set.iterator();
        while(it.hasNext())
        {
            IndexProxy ip=(IndexProxy)it.next();
            Index ind=(Index)ip.getObject();
            if(getObject() == ind.getContainerWithKeyObject())
            {
                if(ind.isFK()) {
                    ip.setParent(fkeys);
                    fkeys.add(ip);
                }
                else
                    if(ind.isPK()) {
                        ip.setParent(pkeys);
                        pkeys.add(ip);
                    }
                    else
                        if(ind.isUnique()) {
                            ip.setParent(ukeys);
                            ukeys.add(ip);
                        }
            }
        }
    }
    
    /**
     * Adds and listens to each bitmap join index whose table is this proxy and removes every other
     * one from the collection, so calling it again brings the collection back in line with the
     * set.
     */
    protected void addBJIFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            BitmapJoinIndexOracle ind = (BitmapJoinIndexOracle)it.next();
            if(ind.getTable() == this) {
                ind.addObjectListener(this);
                ind.setParent(bjIndexes);
                bjIndexes.add(ind);
            }
            else
                bjIndexes.remove(ind);
        }
    }

    protected abstract void addTableCheckConstraintFromDesign(TableCheckConstraintSetOracle set);

    /**
     * Keeps partitions whose partition list is this proxy's current list; when partitionList is
     * null, every partition of the set is removed from the collection.
     */
    protected  void addPartFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            PartitionOracle part = (PartitionOracle)it.next();
            if(part.getPartitionList() == partitionList && partitionList != null) {
                part.addObjectListener(this);
                part.setParent(partitions);
                partitions.add(part);
            }
            else
                partitions.remove(part);
        }
    }

    /**
     * Same resynchronising pattern as addBJIFromDesign, matching each trigger's table against this
     * proxy, but it adds no object listener.
     */
    public void addTriggersFromDesign(StorageObjectSet set)
    {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            TriggerOracle trigger = (TriggerOracle)it.next();
            if(trigger.getTable() == this) {
                trigger.setParent(triggers);
                triggers.add(trigger);
            }
            else
                triggers.remove(trigger);
        }
    }

    /**
     * Resets only the cluster column set and its string, and fires no event.
     */
    public void clear()
    {
        getClusterColumnsSet().clear();
        clusterColumns="";
    }

    public StorageObjectCollection getPrimaryKeys() {
        return pkeys;
    }

    public StorageObjectCollection getUniqueKeys()
    {
        return ukeys;
    }

    public StorageObjectCollection getLobStorages()
    {
        return lobs;
    }

    public StorageObjectCollection getPartitions()
    {
        return partitions;
    }
    
    public StorageObject getUserSchema()
    {
        return getUser();
    }
    public SnapshotOracle getSnapshot() {
        return  snapshot;
    }

    public void setSnapshot(SnapshotOracle snapshot) {
        this.snapshot = snapshot;
        fireDataFieldChange();
    }

    public SegmentOracle getOidIndexSegment() {
        return oidIndexSegment;
    }

    public void setOidIndexSegment(SegmentOracle oidIndexSegment) {
        this.oidIndexSegment = oidIndexSegment;
        fireDataFieldChange();
    }

    /**
     * Reports PK-based OIDs only when the relational table has the OID-is-PK flag set and at least
     * one OID PK column; otherwise it reports system-generated.
     */
    public String getOidType()
    {
        Table table=(Table)getObject();
        if(table.isOidIsPK() && table.getOidPKColumns().size()>0)
            return Messages.getString("TableProxyOracle.BasedOnPK");//NOI18N
        return Messages.getString("TableProxyOracle.SystemGenerated");//NOI18N
    }

    public String getOidIndexName()
    {
        return oidIndexName;
    }

    public void setOidIndexName(String oidIndexName)
    {
        this.oidIndexName = oidIndexName;
        fireDataFieldChange();
    }

    /**
     * Gives "" when the relational table has no structured type, and otherwise that type's name.
     */
    public String getBasedOnStructuredType()
    {
        if(((Table)getObject()).getBasedOnStructuredType() == null)
            return "";//NOI18N
        else
            return ((Table)getObject()).getBasedOnStructuredType().getName();
    }

    /**
     * Finds the check-constraint proxy by identity of its relational constraint; null when there
     * is none.
     */
    public TableCheckConstraintOracle getTableConstraint(TableLevelConstraint constraint) {
        Iterator it = tableCheckConstraints.iterator();
        while(it.hasNext()) {
            TableCheckConstraintOracle check = (TableCheckConstraintOracle)it.next();
            if(check.getTableConstraint() == constraint)
                return check;
        }
        return null;
    }

    /**
     * Looks the user up by name and creates a new one with that name if it is missing, then
     * assigns it through setUser, which fires NAME_CHANGED. A null schema does nothing.
     */
    public void setUserSchema(String schema)
    {
        if(schema!=null) {
            UserOracle user = (UserOracle)((StorageDesignOracle)getStorageDesign()).getUserSet().getByName(schema);
            if(user==null) {
                user = ((StorageDesignOracle)getStorageDesign()).getUserSet().createUser();
                user.setName(schema);
            }
            if(user!=null)
                setUser(user);
        }
    }

    public StorageObjectCollection getFKeys()
    {
        return fkeys;
    }
    
    /**
     * Returns false as soon as one column has a structured or collection type, LONG or LONG RAW,
     * or, for v9i proxies only, BLOB, CLOB, NCLOB or XMLTYPE. A table with no columns returns
     * true.
     */
    public boolean isUnload()
    {
        ColumnProxy[] columns = getColumnProxies();
        for (int i = 0; i < columns.length; i++) {
            ColumnProxy cpo = columns[i];
            Datatype datatype = cpo.getDataType();
            if((datatype instanceof StructuredType) || (datatype instanceof CollectionType))
                return false;
            else {
                String datatypeName = datatype.getName();
                if(datatypeName.equalsIgnoreCase("LONG") ||//NOI18N
                    datatypeName.equalsIgnoreCase("LONG RAW"))//NOI18N
                    return false;
                if(this instanceof TableProxyOraclev9i) {
                    if(datatypeName.equalsIgnoreCase("BLOB") || //NOI18N
                        datatypeName.equalsIgnoreCase("CLOB") ||//NOI18N
                        datatypeName.equalsIgnoreCase("NCLOB") || //NOI18N
                        datatypeName.equalsIgnoreCase("XMLTYPE"))//NOI18N
                        return false;
                }
            }
        }

        return true;
    }
    
    /**
     * Compares the subclass's partitioned flag with "YES" exactly, so getPartitioned must not
     * return null.
     */
    public boolean isUnloadPerPartition()
    {
        if(getPartitioned().equals("YES"))//NOI18N
            return true;
        return false;
    }
    
    /**
     * Dispatches on type. A check constraint or trigger is taken only if its table is this proxy,
     * and removeExisting first drops any other check with the same object ID. Partitions are added
     * with no owner test, and a position of 0 is read as unassigned and set to the new size, so a
     * third partition gets 3. The superclass addObject runs in every case.
     */
    public void addObject(StorageObject sto) {
        if(sto instanceof TableCheckConstraintOracle) {
            TableCheckConstraintOracle check = (TableCheckConstraintOracle)sto;
            if(check.getTable() != null && check.getTable() == this) {
                check.setParent(tableCheckConstraints);
                removeExisting(check);
                tableCheckConstraints.add(check);
            }
        }
        else if(sto instanceof TriggerOracle) {
            TriggerOracle tr = (TriggerOracle)sto;
            if(tr.getTable() != null && tr.getTable() == this) {
                tr.setParent(triggers);
                triggers.add(tr);
            }
        }
        else if(sto instanceof PartitionOracle||sto instanceof HashPartitionOracle||sto instanceof ListPartitionOracle) {
            sto.addObjectListener(this);
            sto.setParent(partitions);
            partitions.add(sto);
            if(sto instanceof PartitionOracle) {
                if(((PartitionOracle)sto).getPosition() == 0)
                    ((PartitionOracle)sto).setPosition(partitions.size());
            }
            else if(sto instanceof ListPartitionOracle) {
                if(((ListPartitionOracle)sto).getPosition() == 0)
                    ((ListPartitionOracle)sto).setPosition(partitions.size());
            }
            else if(sto instanceof HashPartitionOracle)
            {
                if(((HashPartitionOracle)sto).getPosition() == 0)
                    ((HashPartitionOracle)sto).setPosition(partitions.size());
            }
        }
        else if(sto instanceof LobStorageOracle) {
            sto.setParent(lobs);
            lobs.add(sto);
        }
        super.addObject(sto);
    }

    /**
     * After a partition is removed, the rest are renumbered 1..n in collection order; for example,
     * removing the second of three moves the old third to position 2. The listener is removed and
     * the superclass called for every type.
     */
    public void removeObject(StorageObject sto) {
        if(sto instanceof TableCheckConstraintOracle) {
            TableCheckConstraintOracle check = (TableCheckConstraintOracle)sto;
            tableCheckConstraints.remove(check);
        }
        else if(sto instanceof TriggerOracle) {
            TriggerOracle tr = (TriggerOracle)sto;
            triggers.justRemove(tr);
        }
        else if(sto instanceof PartitionOracle||sto instanceof HashPartitionOracle||sto instanceof ListPartitionOracle) {
            partitions.remove(sto);
            for(int i = 0; i < partitions.size(); i++)
            {
                ModelObject obj = partitions.getElement(i);
                if(obj instanceof PartitionOracle) {
                    ((PartitionOracle)obj).setPosition(i+1);
                }
                else if(obj instanceof ListPartitionOracle) {
                    ((ListPartitionOracle)obj).setPosition(i+1);
                }
                else if(obj instanceof HashPartitionOracle)
                {
                    ((HashPartitionOracle)obj).setPosition(i+1);
                }
            }
        }
        else if(sto instanceof LobStorageOracle) {
            lobs.remove(sto);
        }
        sto.removeObjectListener(this);
        super.removeObject(sto);
    }
    
    /**
     * Iterates from the end because matching entries are removed during the loop. Each other check
     * with the same object ID is removed from the design and from the collection. While loading an
     * old repository type, the incoming check takes the removed one's name unless its own name was
     * changed.
     */
    private void removeExisting(TableCheckConstraintOracle check)
    {
        for(int i = tableCheckConstraints.size() - 1;i >= 0;i--) {
            TableCheckConstraintOracle tcc=(TableCheckConstraintOracle)tableCheckConstraints.getElement(i);
            if(tcc != check && tcc.getObjectID().equals(check.getObjectID())) {
                String newname = tcc.getName();
                tcc.remove();
                tableCheckConstraints.remove(tcc);
                if(getStorageDesign().isLoading() && getDesign().isOldRepositoryType()) {
                    check.setObjectID(check.getObjectID());
                    if (!check.isNameChanged())
                        check.setName(newname);
                }
            }
        }
    }

    /**
     * A null or empty ID never matches; otherwise each element is cast to
     * TableCheckConstraintOracle, so the collection must hold only those.
     */
    public static boolean containsTCCWithID(StorageObjectCollection stc, String id)
    {
        if(id==null||"".equals(id))
            return false;
        Iterator it = stc.iterator();
        while(it.hasNext())
        {
            TableCheckConstraintOracle tcc = (TableCheckConstraintOracle)it.next();
            if(id.equals(tcc.getObjectID()))
                return true;
        }
        return false;
    }

    public StorageObjectCollection getListStorageTemplates() {
        return listStorageTemplates;
    }
    
    public StorageObjectCollection getTableCheckConstraints() {
        return tableCheckConstraints;
    }

    public StorageObjectCollection getBjIndexes() {
        return bjIndexes;
    }

    /**
     * Returns a new list holding the table check constraints.
     */
    public java.util.List getSAC_StorageObjects() {
        java.util.List list=new ArrayList();
        getTableCheckConstraints().addAllElementsTo(list);
        return list;
    }

    /**
     * Each collection is first copied to an array, because the loop removes from the collection it
     * walks. Every child is removed, unlinked from this table or its partition list, and dropped
     * from the collection before super.remove runs. Subpartition templates are unlinked through
     * setPartOfStorageTable according to their concrete type.
     */
    public void remove() 
    {
        Object trigs[]=triggers.toArray();
        for(int i=0;i<trigs.length;i++) 
        {
            TriggerOracle trig=(TriggerOracle)trigs[i];
            trig.remove();
            trig.setTable(null);
            triggers.remove(trig);
        }
        
        Object bitmapIndexes[] = bjIndexes.toArray();
        for(int i = 0; i < bitmapIndexes.length; i++)
        {
            BitmapJoinIndexOracle bjIndex = (BitmapJoinIndexOracle)bitmapIndexes[i];
            bjIndex.remove();
            bjIndex.setTable(null);
            bjIndexes.remove(bjIndex);
        }
        
        Object lobStorages[] = lobs.toArray();
        for(int i = 0; i < lobStorages.length; i++)
        {
            LobStorageOracle lob = (LobStorageOracle)lobStorages[i];
            lob.remove();
            lob.setTable(null);
            lobs.remove(lob);
        }
        
        Object parts[] = partitions.toArray();
        for(int i = 0; i < parts.length; i++)
        {
            StorageObject sto = (StorageObject)parts[i];
            sto.remove();
            if(sto instanceof PartitionOracle)
                ((PartitionOracle)sto).setPartitionList(null);
            else if(sto instanceof ListPartitionOracle)
                ((ListPartitionOracle)sto).setPartitionList(null);
            else if(sto instanceof HashPartitionOracle)
                ((HashPartitionOracle)sto).setPartitionList(null);
            partitions.remove(sto);
        }
        
        Object lsTemplates[] = listStorageTemplates.toArray();
        for(int i = 0; i < lsTemplates.length; i++)
        {
            StorageObject sto = (StorageObject)lsTemplates[i];
            sto.remove();
            if(sto instanceof ListStorageTemplatePartitionOracle)
                ((ListStorageTemplatePartitionOracle)sto).setPartOfStorageTable(null);
            else if(sto instanceof HashPartitionOracle)
                ((HashPartitionOracle)sto).setPartOfStorageTable(null);
            else if(sto instanceof PartitionOraclev11g)
                ((PartitionOraclev11g)sto).setPartOfStorageTable(null);
            listStorageTemplates.remove(sto);
        }
        
        super.remove();
    }

    /**
     * Empties the LOB, partition and subpartition template collections; keys, triggers, synonyms
     * and bitmap join indexes stay.
     */
    public void clearNoneMergableStructure() {
        lobs.removeAll();
        partitions.removeAll();
        listStorageTemplates.removeAll();
    }

    /**
     * Removes with remove(true) each bitmap join index whose object ID is not a key of reverseMap.
     * The indexes are copied to a list first so that removal does not disturb the iteration. A
     * null map leaves everything unchanged.
     */
    public void clearMergableStructure(Map reverseMap) {
        if (reverseMap != null) {
            List list = new ArrayList();
            if (bjIndexes != null)
                bjIndexes.addAllElementsTo(list);
            for (Iterator it = list.iterator(); it.hasNext();) {
                StorageObject st = (StorageObject) it.next();
                if (reverseMap.get(st.getObjectID()) == null) {
                    st.remove(true);
                }
            }
        }
    }


    public StorageObjectCollection getTriggers()
    {
        return triggers;
    }

    /**
     * Returns a fresh copy when triggers exist, and the shared immutable empty list otherwise, so
     * callers must not add to the result.
     */
    public java.util.List getListOfTriggers()
    {
        if (triggers.size() > 0) {
            List list = new ArrayList();
            triggers.addAllElementsTo(list);
            return list;
        }
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Creates the list in the design's partition list set and points it at this table, but does
     * not install it as this proxy's partitionList.
     */
    public PartitionListOracle createPartitionList()
    {
        PartitionListOracle pl = (PartitionListOracle)((StorageDesignOracle)getStorageDesign()).
                getPartitionListSet().createElement(null);
        pl.setTable(this);
        return pl;
    }
    
    /**
     * Returns null when the partition collection has no backing set; the create methods for
     * templates, LOBs and bitmap join indexes follow the same rule.
     */
    public StorageObject createPartitionOracle()
    {
        if(partitions.getStorageObjectSet() != null)
            return (StorageObject)partitions.createElement(null);
        return null;
    }
    
    public StorageObject createListStorageTemplate() 
    {
        if(listStorageTemplates.getStorageObjectSet() != null)
            return (StorageObject)listStorageTemplates.createElement(null);
        return null;
    }
    
    public LobStorageOracle createLobStorage() 
    {
        if(lobs.getStorageObjectSet() != null)
            return (LobStorageOracle)lobs.createElement(null);
        return null;
    }

    public BitmapJoinIndexOracle createBjIndex() {
        if (bjIndexes.getStorageObjectSet() != null)
            return (BitmapJoinIndexOracle)bjIndexes.createElement(null);
        return null;
    }

    public void clearPartitionList() {
        // The current list is held in a local before setPartitionList(null), so that it can still
        // be removed from the design after being detached.
        PartitionListOracle partitionList = this.partitionList;
        if (partitionList != null) {
            setPartitionList(null);
            partitionList.remove();
        }
    }

    protected List propertyWrapperList = null;

    /**
     * Built once and cached. Each PropertyWrapper names getter and setter methods of this class as
     * strings, so renaming one of those methods breaks its wrapper. The temporary tablespace entry
     * is added only for v11g proxies and monitoring only for v9i. The two complex wrappers cover
     * the partition list with its partitions and subpartition templates, leaving out the column ID
     * properties. The copy wrappers carry triggers and permissions, and permissions also carry
     * user and role.
     */
    public List getPropertyWrapperList() {
        if(propertyWrapperList==null) {
            propertyWrapperList=new ArrayList();
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.User"), this, "getUser", "setUser", UserOracle.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Temporary"),  this, "getTemporary", "setTemporary", String.class));
            propertyWrapperList.add(new PropertyWrapper(Messages.getString("TableProxyOracle.PreserveRows"),  this, "getTempPreserveRows", "setTempPreserveRows", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.TableSpace"),  this, "getTableSpace", "setTableSpace", TableSpaceOracle.class));

            if (this instanceof TableProxyOraclev11g) {
                propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.TemporaryTablespace"), this, "getTemporaryTablespace", "setTemporaryTablespace", TemporaryTablespaceOracle.class));
            }
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Organization"),  this, "getOrganization", "setOrganization", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Cluster"),  this, "getCluster", "setCluster", ClusterOracle.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Logging"),  this, "getLogging", "setLogging", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Segment"),  this, "getSegment", "setSegment", SegmentOracle.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Cache"),  this, "getCache", "setCache", String.class));
            if (this instanceof TableProxyOraclev9i) {
                propertyWrapperList.add(new PropertyWrapper( getPropertyDialogName("TablePropertyDialogOracle.Monitoring"),  this, "getMonitoring", "setMonitoring", String.class));
            }
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Parallel"),  this, "getParallel", "setParallel", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Degree"),  this, "getDegree", "setDegree", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.RowDependency"),  this, "getRowDependency", "setRowDependency", String.class));
            
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.Partitioned"),  this, "getPartitioned", "setPartitioned", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.RowMovement"),  this, "getParttitionedRowMovement", "setParttitionedRowMovement", String.class));
            propertyWrapperList.add(new PropertyWrapper(getPropertyDialogName("TablePropertyDialogOracle.DataCompression"),  this, "getDataSegmentCompression", "setDataSegmentCompression", String.class));
            ComplexPropertyWrapper pw=new ComplexPropertyWrapper(Messages.getString("TableProxyOracle.Partitions"),this);
            pw.addPropertyName("partitionList");
            pw.addCollectionName("partitions");
            pw.addExcludePropertyName("columnIDs");
            pw.addExcludePropertyName("subPartitionsColumnIDs");
            propertyWrapperList.add(pw);
            pw=new ComplexPropertyWrapper(oracle.dbtools.crest.swingui.editor.storage.oracle.Messages.getString("PartitionPropertyTabOraclev10g.SubPartitionTemplates"),this);
            pw.addPropertyName("partitionList");
            pw.addCollectionName("subpartitionTemplates");
            pw.addExcludePropertyName("columnIDs");
            pw.addExcludePropertyName("subPartitionsColumnIDs");
            propertyWrapperList.add(pw);
            
            CopyInSD_RelatedObjectsWrapper pwc = new CopyInSD_RelatedObjectsWrapper(
                        oracle.dbtools.crest.swingui.editor.storage.oracle.Messages.getString("UserPropertyDialogOracle.Triggers"), this, "getListOfTriggers", "setTable", TableProxyOracle.class);//NOI18N
            pwc.setUniqueNames(true);
            propertyWrapperList.add(pwc);
            pwc = new CopyInSD_RelatedObjectsWrapper(
                    oracle.dbtools.crest.swingui.editor.storage.oracle.Messages.getString("DefaultPropertyDialogOracle.Permissions"),this, "getListOfPermissions", "setTable", TableProxyOracle.class);//NOI18N
            pwc.addAdditionalProperty("getUser", "setUser", UserOracle.class);
            pwc.addAdditionalProperty("getRole", "setRole", RoleOracle.class);
            propertyWrapperList.add(pwc);
        }
        return propertyWrapperList;
    }

    protected String getPropertyDialogName(String messageKey) {
        String uiText = "check the source - not changed code";//NOI18N
        if (uiText.endsWith(":"))//NOI18N
            uiText = uiText.substring(0, uiText.length() - 1).trim();
        return uiText;
    }

    /**
     * Scans the whole permissions set of the design and keeps the entries whose table is this
     * proxy.
     */
    public List getListOfPermissions() {
        List list = new ArrayList();
        for (Iterator it = ((StorageDesignOracle)getStorageDesign()).getPermissionsSet().iterator(); it.hasNext();) {
            PermissionsOracle po = (PermissionsOracle)it.next();
            if (po.getTable() == this)
                list.add(po);
        }
        return list;
    }
    
    /**
     * Returns a copy of the partitions only for the partition types listed, matched
     * case-insensitively; any other type, or no partition list, gives the immutable empty list.
     */
    public List getRangePartitions() {
        PartitionListOracle pl = getPartitionList();
        if(pl!=null) {
            String partitionType = pl.getPartitionType();
            if ("RANGE".equalsIgnoreCase(partitionType)//NOI18N
                    || "COMPOSITE BY HASH".equalsIgnoreCase(partitionType)//NOI18N
                    || "COMPOSITE BY LIST".equalsIgnoreCase(partitionType)//NOI18N
                    || "REFERENCE".equalsIgnoreCase(partitionType)//NOI18N
                    || "SYSTEM".equalsIgnoreCase(partitionType)) {//NOI18N
                java.util.List list = new ArrayList();
                getPartitions().addAllElementsTo(list);
                return list;
            }
        }
        return Collections.EMPTY_LIST;
    }
    
    public StorageObjectCollection getSynonyms() {
        return synonyms;
    }
    
    /**
     * Ties the new synonym to this table through both the object ID and the element reference.
     */
    public SynonymOracle createSynonym() {
        SynonymOracle syn=(SynonymOracle)synonyms.createElement(null);
        syn.setReferredObjectID(getObjectID());
        syn.setPAC_Element(this);
        return syn;
    }

    /**
     * Marks the proxy dirty rather than firing a data-field change; addSynonym does the same.
     */
    public void removeSynonym(SynonymOracle syn) {
        synonyms.remove(syn);
        setDirty(true);
    }

    public void addSynonym(SynonymOracle syn) {
        synonyms.add(syn);
        setDirty(true);
    }

    /**
     * Adds synonyms whose referred object ID equals this proxy's ID, ignoring case; unlike the
     * trigger loader, it removes nothing that does not match.
     */
    public void addSynonymsFromDesign(StorageObjectSet set)
    {
        Iterator it = set.iterator();
        while (it.hasNext())
        {
            SynonymOracle syn = (SynonymOracle)it.next();
            if(syn.getReferredObjectID().equalsIgnoreCase(this.getObjectID()))
            {
                syn.setParent(synonyms);
                synonyms.add(syn);
            }
        }
    }

    public String getAccessDriverType() {
        return accessDriverType;
    }
    
    public void setAccessDriverType(String accessDriverType) {
        this.accessDriverType = accessDriverType;
    }
    
    public DirectoryOracle getDefaultDir() {
        return defaultDir;
    }
    
    /**
     * Also copies the directory's name into defaultDirName, so the name is kept if defaultDir is
     * later set to null; passing null leaves the old name in place.
     */
    public void setDefaultDir(DirectoryOracle defaultDir) {
        this.defaultDir = defaultDir;
        if(defaultDir!=null) {
            setDefaultDirName(defaultDir.getName());
        }
        fireDataFieldChange();
    }
    
    /**
     * Starts as ALL; the static ALL below is already set because static initializers run before
     * instance fields.
     */
    private String projectColumn=ALL;
    public static String ALL="ALL";//NOI18N
    public static String REFERENCED="REFERENCED";//NOI18N

    public String getProjectColumn() {
    	return projectColumn;
    }
    
    public void setProjectColumn(String projectColumn) {
    	this.projectColumn=projectColumn;
    }
  
    protected String accessParametersType = OPAQUE_FORMAT_SPEC;
    public final static String OPAQUE_FORMAT_SPEC = "Opaque Format Spec";//NOI18N
    public final static String CLOB_SUBQUERY = "CLOB Subquery";//NOI18N
    /**
     * OPAQUE_FORMAT_SPEC, CLOB_SUBQUERY and "NONE" are the only values setAccessParametersType
     * accepts.
     */
    private final static String[] accessParametersChoices = {OPAQUE_FORMAT_SPEC,CLOB_SUBQUERY,"NONE"};//NOI18N
    private static Set accessParametersSet = null;
    
    public String getAccessParametersType() {
        return accessParametersType;
    }
    
    public void setAccessParametersType(String accessParametersType) {
        // Unlisted values are ignored without an event.
        if(checkAccessParameters(accessParametersType)) {
            this.accessParametersType = accessParametersType;
            fireDataFieldChange();
        }
    }
    
    public static String[] getAccessParametersChoices() {
        return accessParametersChoices;
    }
    
    protected boolean checkAccessParameters(String value) {
        if(accessParametersSet==null) {
            accessParametersSet=new HashSet();
            accessParametersSet.addAll(Arrays.asList(getAccessParametersChoices()));
        }
        return accessParametersSet.contains(value);
    }

    protected String opaqueFormatSpec = ""; //NOI18N

    public String getOpaqueFormatSpec() {
        return opaqueFormatSpec;
    }
    
    public void setOpaqueFormatSpec(String opaqueFormatSpec) {
        this.opaqueFormatSpec = opaqueFormatSpec;
        fireDataFieldChange();
    }
    
    protected String clobSubquery = ""; //NOI18N
    
    public String getClobSubquery() {
        return clobSubquery;
    }
    
    public void setClobSubquery(String clobSubquery) {
        this.clobSubquery = clobSubquery;
        fireDataFieldChange();
    }
    
    protected String location = ""; //NOI18N
    
    public String getLocation() {
        return location;
    }
    
    public void setLocation(String location) {
        this.location = location;
        fireDataFieldChange();
    }
  
    protected String rejectLimit = ""; //NOI18N
    
    public String getRejectLimit() {
        return rejectLimit;
    }
    
    /**
     * A null argument does nothing, not even the event. The rest is trimmed first: "" clears the
     * limit, "unlimited" in any case becomes "UNLIMITED", and a string that parses as an int is
     * kept. Example: " 50 " is stored as "50", while "abc" keeps the previous value but still
     * fires the event.
     */
    public void setRejectLimit(String rejectLimit) {
        if (rejectLimit != null) {
            rejectLimit = rejectLimit.trim();
            if(rejectLimit.equals("")) {
                this.rejectLimit = "";
            }
            else {
                if(rejectLimit.equalsIgnoreCase("UNLIMITED"))
                    this.rejectLimit = "UNLIMITED";
                else {
                    try {
                        Integer.parseInt(rejectLimit);
                        this.rejectLimit = rejectLimit;
                    }
                    catch (NumberFormatException e) {
                    }
                }
            }
            fireDataFieldChange();
        }
    }

    public String getFromExternalTableID() {
        return fromExternalTableID;
    }

    public void setFromExternalTableID(String externalTableID) {
        this.fromExternalTableID = externalTableID;
    }

    private String fromExternalTableID;
    
    /**
     * Each entry is a map with the Directory and Location keys.
     */
    private java.util.List<Map> locations = new ArrayList<Map>();
    
    public java.util.List<Map> getLocations() {
        return locations;
    }
    
    /**
     * Replaces all entries with TreeMap copies of the given maps, so later changes to the caller's
     * maps do not reach this proxy.
     */
    public void applyLocations(java.util.List<Map> list) {
        locations.clear();
        for(Map map : list) {
            Map nmap = new TreeMap(map);
            locations.add(nmap);
        }
    }
    
    /**
     * A null or empty directory falls back to the default directory name, or to "" when that is
     * null.
     */
    public void addLocation(String dir, String location) {
        Map map = new TreeMap();
        String d = dir;
        if(d==null||dir.isEmpty()) {
            d = getDefaultDirName();
            if(d==null)
                d = ""; //NOI18N
        }
        map.put(Directory, d);
        map.put(Location, location);
        locations.add(map);
    }

    /**
     * Rebuilds the cached string on each call. Entries are joined by ",\n", a non-empty directory
     * becomes a "dir: " prefix, and the location is wrapped in single quotes unless already
     * quoted. Example: D1 with a.csv, then an empty directory with 'b.csv', gives "D1:
     * 'a.csv',\n'b.csv'".
     */
    public String getLocationsAsString() {
        locationsAsString = "";//NOI18N
        boolean first = true;
        for(Map map : locations) {
            if(!first) {
                locationsAsString = locationsAsString + ",\n";//NOI18N
            }
            else {
                first = false;
            }
            String dir = (String)map.get(Directory);
            if(dir!=null&&!dir.isEmpty()) {
                locationsAsString = locationsAsString + dir + ": ";//NOI18N
            }
            String loc = (String)map.get(Location);
            if(loc!=null&&!loc.isEmpty()) {
                if(!loc.startsWith("'"))//NOI18N
                    loc = "'" + loc;//NOI18N
                if(!loc.endsWith("'"))//NOI18N
                    loc = loc + "'";//NOI18N
                locationsAsString = locationsAsString + loc;
            }
        }
        return locationsAsString;
    }
    
    /**
     * Splits on every comma, so a location that contains a comma becomes two entries. In each
     * piece, the first colon at an index above 0 separates the directory from the location; quotes
     * are kept. Example: "D1: 'a.csv'" gives D1 and 'a.csv'. A piece with no colon, or one
     * starting with a colon, gets an empty directory.
     */
    public void setLocationsAsString(String locationsAsString) {
        locations.clear();
        if(locationsAsString!=null&&!locationsAsString.isEmpty()) {
            String [] sp = locationsAsString.split(",");//NOI18N
            for(String s:sp) {
                Map map = new TreeMap();
                s = Token.trimLeft(s);
                s = Token.trimRight(s);
                int ind = s.indexOf(':');//NOI18N
                if(ind>0) {
                    map.put(Directory, s.substring(0,ind));
                    map.put(Location, s.substring(ind+1).trim());
                }
                else {
                    map.put(Directory, "");//NOI18N
                    map.put(Location, s);
                }
                locations.add(map);
            }
        }
    }

    private boolean materializedQueryTable;
    /**
     * Reads the flag from the relational table; the local field is reached only through
     * getLocalMaterializedQueryTable and setMaterializedQueryTable.
     */
    public boolean isMaterializedQueryTable()
    {
        return ((Table)getObject()).isMaterializedQueryTable();
    }

    public void setMaterializedQueryTable(boolean materializedQueryTable) {
        this.materializedQueryTable = materializedQueryTable;
    }

    public boolean getLocalMaterializedQueryTable() {
        return materializedQueryTable;
    }

    /**
     * Acts only for materialized query tables and returns null otherwise. It reuses this proxy's
     * snapshot, then one that points at this table as prebuilt, and creates one only if neither
     * exists. For a prebuilt table the snapshot points at this proxy and this proxy's own snapshot
     * link is cleared; otherwise the reverse.
     */
    public SnapshotOracle generateSnapshot()
    {
        SnapshotOracle snapshot = null;
        Table table=(Table)getObject();
        if(table.isMaterializedQueryTable()) {
            snapshot=getSnapshot();
            if(snapshot==null) {
                snapshot = findPrebuildSnapshot();
                if(snapshot==null) {
                    snapshot=((StorageDesignOracle)getStorageDesign()).getSnapshotSet().createSnapshot();
                }
            }
            snapshot.setName(table.getName());
            snapshot.setNameHasQuotes(table.getNameHasQuotes());
            if(table.isOnPrebuiltTable()) {
                setSnapshot(null);
                snapshot.setOnPrebuildTable(this);
            }
            else {
                snapshot.setOnPrebuildTable(null);
                setSnapshot(snapshot);
            }
        }
        return snapshot;
    }

    /**
     * Moves the link when the prebuilt flag changes: a snapshot held by this proxy becomes the
     * prebuilt pointer, or a snapshot found via the prebuilt pointer is unlinked, renamed after
     * this proxy and installed as its snapshot.
     */
    public void updateSnapshotForPrebuilt()
    {
        Table table=(Table)getObject();
        if(table.isMaterializedQueryTable()) {
            if(table.isOnPrebuiltTable()) {
                SnapshotOracle implementingSnapshot = getSnapshot();
                if(implementingSnapshot!=null) {
                    implementingSnapshot.setOnPrebuildTable(this);
                    setSnapshot(null);
                }
            }
            else {
                SnapshotOracle prebuildSnapshot = findPrebuildSnapshot();
                if(prebuildSnapshot!=null) {
                    prebuildSnapshot.setOnPrebuildTable(null);
                    prebuildSnapshot.setName(getName());
                    prebuildSnapshot.setNameHasQuotes(getNameHasQuotes());
                    setSnapshot(prebuildSnapshot);
                }
            }
        }
    }

    public void updateSnapshotName()
    {
        SnapshotOracle snapshot = getSnapshot();
        // Renames the snapshot after the relational object, not after this proxy's own name.
        if(snapshot!=null)
            snapshot.setName(getObject().getName());
    }

    /**
     * Linear scan of the design's snapshot set, returning the first snapshot whose prebuilt table
     * is this proxy, or null.
     */
    public SnapshotOracle findPrebuildSnapshot()
    {
        SnapshotOracle prebuildSnapshot = null;
        for(Iterator snapshotIt=((StorageDesignOracle)getStorageDesign()).getSnapshotSet().iterator();snapshotIt.hasNext();) {
            SnapshotOracle snapshot = (SnapshotOracle)snapshotIt.next();
            if(snapshot.getOnPrebuildTable() == this) {
                prebuildSnapshot = snapshot;
                break;
            }
        }
        return prebuildSnapshot;
    }
    /**
     * Gets the list of supplemental logging groups for the current table.
     * @return an empty list
     */
    public List<SupplementalLogGroup> getLoggingGroups() 
    {
    	return Collections.EMPTY_LIST;
    }

    /**
     * The listener is removed at the start and added again at the end, so a repeated call leaves
     * one registration. Only templates owned by this proxy are added, and position 0 becomes the
     * new collection size.
     */
    public void addTemplateSubPartition(StorageObject so) {
        so.removeObjectListener(this);
        if(so instanceof PartitionOraclev11g) {
            PartitionOraclev11g part = (PartitionOraclev11g)so;
            if(part.getPartOfStorageTable() == this) {
                part.setParent(listStorageTemplates);
                listStorageTemplates.add(part);
                if(part.getPosition() == 0)
                    part.setPosition(listStorageTemplates.size());
            }
        }
        else if(so instanceof ListStorageTemplatePartitionOracle) {
            ListStorageTemplatePartitionOracle storage = (ListStorageTemplatePartitionOracle)so;
            if(storage.getPartOfStorageTable() == this) {
                storage.setParent(listStorageTemplates);
                listStorageTemplates.add(storage);
                if(storage.getPosition() == 0)
                    storage.setPosition(listStorageTemplates.size());
            }
        }
        else if(so instanceof HashPartitionOracle) {
            HashPartitionOracle part = (HashPartitionOracle)so;
            if(part.getPartOfStorageTable() == this) {
                part.setParent(listStorageTemplates);
                listStorageTemplates.add(part);
                if(part.getPosition() == 0)
                    part.setPosition(listStorageTemplates.size());
            }
        }
        so.addObjectListener(this);
    }

    /**
     * Renumbers the remaining templates 1..n in collection order, then drops the listener from the
     * removed object.
     */
    public void removeTemplateSubPartition(StorageObject so) {
        listStorageTemplates.remove(so);
        for(int i = 0; i < listStorageTemplates.size(); i++)
        {
            Object obj = listStorageTemplates.getElement(i);
            if(obj instanceof PartitionOracle)
                ((PartitionOracle)obj).setPosition(i + 1);
            else if(obj instanceof ListStorageTemplatePartitionOracle)
                ((ListStorageTemplatePartitionOracle)obj).setPosition(i + 1);
            else if(obj instanceof HashPartitionOracle)
                ((HashPartitionOracle)obj).setPosition(i + 1);
        }
        so.removeObjectListener(this);
    }

    /**
     * Returns the first LOB storage whose column matches the name, ignoring case, or null.
     */
    public LobStorageOracle getLobStorageForColumn(String name) {
        for(Iterator it = lobs.iterator(); it.hasNext();) {
            LobStorageOracle ls = (LobStorageOracle)it.next();
            if(name.equalsIgnoreCase(ls.getColumn()))
                return ls;
        }
        return null;
    }

    /**
     * The linked directory's current name takes precedence over the stored fallback name.
     */
    public String getDefaultDirName() {
        if(defaultDir!=null)
            return defaultDir.getName();
        return defaultDirName;
    }
    
    public void setDefaultDirName(String defaultDirName) {
        this.defaultDirName = defaultDirName;
    }

    public String getBigDataRowProcessing() {
        return bigDataRowProcessing;
    }

    public void setBigDataRowProcessing(String bigDataRowProcessing) {
        this.bigDataRowProcessing = bigDataRowProcessing;
    }

    /**
     * Returns true if this table is a log table.
     */
    public boolean isLogTable() {
        // True if either the local flag or the relational table reports a log table, so
        // setLogTable(false) cannot override the table's own flag.
        return logTable || getTable().isOracleLogTable();
    }

    /**
     * Make this table a log table.
     * @param logTable 
     */
    public void setLogTable(boolean logTable) {
        this.logTable = logTable;
    }
}
