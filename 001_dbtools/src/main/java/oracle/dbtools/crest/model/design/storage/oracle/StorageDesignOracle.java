/*
 * Holds the database-specific storage design: it lazily builds its package, function and
 * local-index sets, and leaves the many other object sets to subclasses through abstract
 * accessors. After a load, each table proxy's partitions are taken out, sorted by position and put
 * back with the table as listener. parse pulls SQL text from each object, lets SQLAnalyzer pick
 * out the tables and functions it names, and processDependencies resolves those names against the
 * sets to rebuild the object's depend-on list. Name formatting quotes identifiers that break the
 * naming rules. Migration routines turn old external tables into tables and move old snapshot
 * subqueries onto tables. The ddlFileMaker field, set from outside, is changed for the duration of
 * getTableSQL and then put back.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.DDLAdvancedGenerator;
import oracle.dbtools.crest.exports.ddl.DDLFileMaker;
import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.exports.ddl.DDLGeneratorSpecific;
import oracle.dbtools.crest.exports.ddl.SQLAnalyzer;
import oracle.dbtools.crest.exports.ddl.oracle.SSBArcFKOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBFunctionOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBNoneTransferableFKOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBPackageBodyOracle;
import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.metadata.MOHTable;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHExternalTableOraclev9i;
import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DataTypeObject;
import oracle.dbtools.crest.model.design.datatypes.MethodParam;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.MethodParamProxy;
import oracle.dbtools.crest.model.design.storage.MethodProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableProxySet;
import oracle.dbtools.crest.model.design.storage.TableViewProxySet;
import oracle.dbtools.crest.model.design.storage.TypeElementProxy;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionListOraclev11g;
import oracle.dbtools.crest.model.propertyholder.PropertyHolder;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Oracle specific implementation of a StorageDesign model.
 */
public abstract class StorageDesignOracle extends StorageDesign {

    private PropertyHolder propertyholder = null;

    private ReservedWordsOracle reserved = new ReservedWordsOracle();

    /**
     * Stays null until the first getLocalIndexPropertiesSet call, which creates it and binds it to
     * the design and to this storage design.
     */
    private LocalIndexPropertiesSet lipSet;
    /**
     * Both sets stay null until getPackageSet or getFunctionSet first runs; code in this class
     * always reaches them through those getters, so the sets are created on demand.
     */
    private PackageSetOracle packagesSet = null;
    private FunctionSetOracle functionsSet = null;

    /**
     * May be null; getTableSQL checks for null before it changes the maker's normalIncrement flag
     * and advanced generator while it generates table DDL.
     */
    DDLFileMaker ddlFileMaker = null;

    /**
     * Localized labels read from the Messages bundle once, when the class is initialised; they are
     * protected so subclasses can use them.
     */
    protected static final String PACKAGES = Messages.getString("StorageDesignOracle.Packages");
    protected static final String FUNCTIONS = Messages.getString("StorageDesignOracle.Functions");

    /**
     * Created eagerly, one per storage design, and handed out unchanged by
     * getStorageDesignOracleEstimates.
     */
    private StorageDesignOracleEstimates storageDesignOracleEstimates = new StorageDesignOracleEstimates();

    /**
     * Only passes its arguments up; the eager fields are set by their initialisers and the lazy
     * sets wait until first access.
     */
    public StorageDesignOracle(RelationalDesign physicalDesign, RDBMSSite site, Design design) {
        super(physicalDesign, site, design);
    }

    public abstract String getName();

    public PropertyHolder getPropertyHolder() {
        return propertyholder;
    }


    /**
     * Each set accessor below is supplied by a subclass; sortCollections, the create methods, the
     * DDL selection list and the dependency finders call methods on the results without null
     * checks, so an implementation must return a set.
     */
    public abstract DataFileSetOracle getDataFileSet();

    public abstract RedoLogGroupSetOracle getRedoLogGroupSet();

    public abstract DataBaseSetOracle getDataBaseSet();

    public abstract UserSetOracle getUserSet();

    public abstract QuotaItemSetOracle getQuotaItemSet();

    public abstract TableSpaceSetOracle getTableSpaceSet();

    public abstract ClusterSetOracle getClusterSet();

    public abstract SegmentSetOracle getSegmentSet();

    public abstract PartitionListSetOracle getPartitionListSet();

    public abstract PartitionSetOracle getPartitionSet();

    public abstract LobStorageSetOracle getLobStorageSet();

    public abstract HashPartitionSetOracle getHashPartitionSet();

    public abstract HashPartitionLobItemSetOracle getHashPartitionLobItemSet();

    public abstract RoleSetOracle getRoleSet();

    public abstract PermissionsSetOracle getPermissionsSet();

    public abstract SequenceSetOracle getSequenceSet();

    public abstract ClusterIndexSetOracle getClusterIndexSet();

    public abstract IndexGlobalPartitionsListSetOracle getIndexGlobalPartitionsListSet();

    public abstract IndexGlobalPartitionSetOracle getIndexGlobalPartitionSet();

    public abstract ListPartitionSetOracle getListPartitionSet();

    public abstract ListStorageTemplatePartitionSetOracle getListStorageTemplatePartitionSet();

    public abstract ClusterColumnSetOracle getClusterColumnSet();

    public abstract SynonymSetOracle getSynonymSet();

    public abstract PKProxySetOracle getPKProxySet();

    public abstract FKProxySetOracle getFKProxySet();

    public abstract TableCheckConstraintSetOracle getTableCheckConstraintSet();

    public abstract TriggerSetOracle getTriggerSet();

    public abstract StoredProcedureSetOracle getStoredProcedureSet();

    public abstract DimensionSetOracle getDimensionSet();

    public abstract LevelSetOracle getLevelSet();

    public abstract HierarchySetOracle getHierarchySet();

    public abstract DimensionAttributeSetOracle getDimensionAttributeSet();

    public abstract SnapshotSetOracle getSnapshotSet();

    public abstract MaterializedViewLogSetOracle getMaterializedViewLogSet();

    public abstract BitmapJoinIndexSetOracle getBitmapJoinIndexSet();

    public abstract ContextSetOracle getContextSet();


    public abstract DirectorySetOracle getDirectorySet();

    public abstract TemporaryTablespaceSetOracle getTemporaryTablespaceSet();

    public abstract RollbackSegmentSetOracle getRollbackSegmentSet();


    public abstract UndoTablespaceSetOracle getUndoTablespaceSet();


    public abstract ExternalTableSetOracle getExternalTableSet();

    /**
     * Abstract hook with no caller in this class; subclasses decide what it updates.
     */
    public abstract void updateGeneralRule();

    /**
     * Role-name constants that are collected into SEEDED_ROLES below; they are package-private and
     * static.
     */
    static String AQ_ADMINISTRATOR_ROLE = "AQ_ADMINISTRATOR_ROLE";
    static String AQ_USER_ROLE = "AQ_USER_ROLE";
    static String AUTHENTICATEDUSER = "AUTHENTICATEDUSER";
    static String CONNECT = "CONNECT";
    static String CTXAPP = "CTXAPP";
    static String DBA = "DBA";
    static String DELETE_CATALOG_ROLE = "DELETE_CATALOG_ROLE";
    static String EJBCLIENT = "EJBCLIENT";
    static String EXECUTE_CATALOG_ROLE = "EXECUTE_CATALOG_ROLE";
    static String EXP_FULL_DATABASE = "EXP_FULL_DATABASE";
    static String GATHER_SYSTEM_STATISTICS = "GATHER_SYSTEM_STATISTICS";
    static String GLOBAL_AQ_USER_ROLE = "GLOBAL_AQ_USER_ROLE";
    static String HS_ADMIN_ROLE = "HS_ADMIN_ROLE";
    static String IMP_FULL_DATABASE = "IMP_FULL_DATABASE";
    static String JAVADEBUGPRIV = "JAVADEBUGPRIV";
    static String JAVAIDPRIV = "JAVAIDPRIV";
    static String JAVASYSPRIV = "JAVASYSPRIV";
    static String JAVAUSERPRIV = "JAVAUSERPRIV";
    static String JAVA_ADMIN = "JAVA_ADMIN";
    static String JAVA_DEPLOY = "JAVA_DEPLOY";
    static String LOGSTDBY_ADMINISTRATOR = "LOGSTDBY_ADMINISTRATOR";
    static String MGMT_USER = "MGMT_USER";
    static String OEM_ADVISOR = "OEM_ADVISOR";
    static String OEM_MONITOR = "OEM_MONITOR";
    static String OLAP_DBA = "OLAP_DBA";
    static String OLAP_USER = "OLAP_USER";
    static String OWBR_OWB = "OWBR_OWB";
    static String OWB_A_OWB = "OWB_A_OWB";
    static String OWB_D_OWB = "OWB_D_OWB";
    static String OWB_OWB = "OWB_OWB";
    static String OWB_O_OWB = "OWB_O_OWB";
    static String RECOVERY_CATALOG_OWNER = "RECOVERY_CATALOG_OWNER";
    static String RESOURCE = "RESOURCE";
    static String SCHEDULER_ADMIN = "SCHEDULER_ADMIN";
    static String SELECT_CATALOG_ROLE = "SELECT_CATALOG_ROLE";
    static String WM_ADMIN_ROLE = "WM_ADMIN_ROLE";
    static String XDBADMIN = "XDBADMIN";
    static String XDBWEBSERVICES = "XDBWEBSERVICES";
    /**
     * The list isSeededRole checks against; matching ignores case, so a lower-case role name still
     * counts as seeded.
     */
    private static String SEEDED_ROLES[] = {
            AQ_ADMINISTRATOR_ROLE, AQ_USER_ROLE, AUTHENTICATEDUSER, CONNECT, CTXAPP, DBA,
            DELETE_CATALOG_ROLE, EJBCLIENT, EXECUTE_CATALOG_ROLE, EXP_FULL_DATABASE,
            GATHER_SYSTEM_STATISTICS, GLOBAL_AQ_USER_ROLE, HS_ADMIN_ROLE, IMP_FULL_DATABASE,
            JAVADEBUGPRIV, JAVAIDPRIV, JAVASYSPRIV, JAVAUSERPRIV, JAVA_ADMIN, JAVA_DEPLOY,
            LOGSTDBY_ADMINISTRATOR, MGMT_USER, OEM_ADVISOR, OEM_MONITOR, OLAP_DBA, OLAP_USER,
            OWBR_OWB, OWB_A_OWB, OWB_D_OWB, OWB_OWB, OWB_O_OWB, RECOVERY_CATALOG_OWNER, RESOURCE,
            SCHEDULER_ADMIN, SELECT_CATALOG_ROLE, WM_ADMIN_ROLE, XDBADMIN, XDBWEBSERVICES
    };

    /**
     * Returns null at this level; getUniqueList and reloadAllProxies call methods on the result,
     * so they depend on a subclass overriding this.
     */
    public UniqueSetOracle getUniqueSet() {
        return null;
    }

    /**
     * Returns null at this level; a subclass that has not-null constraint objects overrides it.
     */
    public NotNullConstraintSetOracle getNotNullConstraintSet() {
        return null;
    }

    /**
     * Runs on a newly created design so that materialized query tables get their snapshots
     * straight away.
     */
    public void doAfterNew() {
        //Generate the snapshots for materialized query tables if needed
        generateSnapshots();
    }

    /**
     * The superclass load steps run first, so the table proxies and their partition sets exist
     * before the partitions are reordered.
     */
    public void doAfterLoad() throws IOException {
        super.doAfterLoad();

        TableProxyOracle table;
        // Every element is cast to TableProxyOracle, so the table proxy set must hold only that
        // type.
        Iterator tpi = getTableProxySet().iterator();
        while (tpi.hasNext()) {
            table = (TableProxyOracle) tpi.next();

            // Drains the partition set into a list, keeping the current order: each pass takes
            // element 0 and removes it, so with four partitions the passes i = 0..3 each take the
            // current head, and the set ends empty.
            ArrayList partitions = new ArrayList();
            // The count is read once before the loop because each pass shrinks the set; checking
            // size() in the loop condition would stop halfway.
            int size = table.getPartitions().size();
            for (int i = 0; i < size; i++) {
                partitions.add(table.getPartitions().getElement(0));
                table.getPartitions().justRemove(table.getPartitions().getElement(0));
            }

            // Orders by getPosition ascending; pairs that are not both PartitionOracle compare as
            // equal, because the comparator returns 0 for them.
            Collections.sort(partitions, new PartitionComparator());

            // Each partition type gets the same three steps: the table is added as its listener,
            // its parent is set to the table's partition set, and then it is added back, so the
            // add order follows the sorted list.
            for (int i = 0; i < partitions.size(); i++) {
                if (partitions.get(i) instanceof PartitionOracle) {
                    PartitionOracle p = (PartitionOracle) partitions.get(i);
                    p.addObjectListener(table);
                    p.setParent(table.getPartitions());
                    table.getPartitions().add(p);
                } else if (partitions.get(i) instanceof HashPartitionOracle) {
                    HashPartitionOracle hp = (HashPartitionOracle) partitions.get(i);
                    hp.addObjectListener(table);
                    hp.setParent(table.getPartitions());
                    table.getPartitions().add(hp);
                } else if (partitions.get(i) instanceof ListPartitionOracle) {
                    ListPartitionOracle lp = (ListPartitionOracle) partitions.get(i);
                    lp.addObjectListener(table);
                    lp.setParent(table.getPartitions());
                    table.getPartitions().add(lp);
                }
            }
        }

        // Both dirty flags are cleared so the reordering done above does not leave the design or
        // its objects marked as changed.
        setDirty(false);
        setAllStorableObjectsDirty(false);
    }

    /**
     * Same partition reordering as doAfterLoad, run after the superclass load instead of
     * doAfterLoad.
     */
    public void load() throws IOException {
        super.load();

        TableProxyOracle table;
        Iterator tpi = getTableProxySet().iterator();
        while (tpi.hasNext()) {
            table = (TableProxyOracle) tpi.next();

            ArrayList partitions = new ArrayList();
            // The count is read before the loop because each removal shrinks the set.
            int size = table.getPartitions().size();
            for (int i = 0; i < size; i++) {
                partitions.add(table.getPartitions().getElement(0));
                table.getPartitions().justRemove(table.getPartitions().getElement(0));
            }

            // Sorts by partition position with the same comparator that doAfterLoad uses.
            Collections.sort(partitions, new PartitionComparator());

            for (int i = 0; i < partitions.size(); i++) {
                if (partitions.get(i) instanceof PartitionOracle) {
                    PartitionOracle p = (PartitionOracle) partitions.get(i);

                    // The table listens to each re-added partition; the listener has to be
                    // attached again after the partition was taken out of the set.
                    p.addObjectListener(table);

                    // The parent is set before the add so the partition refers to the set it is
                    // about to join.
                    p.setParent(table.getPartitions());

                    table.getPartitions().add(p);
                } else if (partitions.get(i) instanceof HashPartitionOracle) {
                    HashPartitionOracle hp = (HashPartitionOracle) partitions.get(i);

                    hp.addObjectListener(table);

                    hp.setParent(table.getPartitions());

                    table.getPartitions().add(hp);
                } else if (partitions.get(i) instanceof ListPartitionOracle) {
                    ListPartitionOracle lp = (ListPartitionOracle) partitions.get(i);

                    lp.addObjectListener(table);

                    lp.setParent(table.getPartitions());

                    table.getPartitions().add(lp);
                }
            }
        }

        setDirty(false);
        setAllStorableObjectsDirty(false);
    }

    /**
     * Iterates the list from the inherited getListOfDDLObjects; the method gets a new iterator on
     * each call.
     */
    public Iterator ddlObjects() {
        return getListOfDDLObjects().iterator();
    }

    /**
     * Collects the body of every package that has one; packages without a body are skipped, and no
     * packages gives an empty array.
     */
    public PackageBodyOracle[] getPackageBodies() {
        List packageBodyList = new ArrayList();
        PackageOracle packageOracle;
        PackageBodyOracle packageBody;

        for (Iterator packageIt = getPackageSet().iterator(); packageIt.hasNext(); ) {
            packageOracle = (PackageOracle) packageIt.next();
            packageBody = packageOracle.getBody();
            if (packageBody != null) {
                packageBodyList.add(packageBody);
            }
        }

        // The zero-length typed array makes toArray return a PackageBodyOracle[] that matches the
        // list's size.
        return (PackageBodyOracle[]) packageBodyList.toArray(new PackageBodyOracle[0]);
    }

    /**
     * Final, so every subclass builds its generator the same way: subclass builders from appendAll
     * come first, then the defaults from appendDefault, then the label is set.
     */
    protected final DDLGenerator createDDLGenerator() {
        DDLGeneratorSpecific generator = new DDLGeneratorSpecific();
        appendAll(generator);
        appendDefault(generator);
        generator.setLabel("Oracle Generic");
        return generator;
    }

    /**
     * Adds the function and package-body builders after the subclass builders; subclasses may
     * override this to change the defaults.
     */
    protected void appendDefault(DDLGenerator generator) {
        generator.append(new SSBFunctionOracle());
        generator.append(new SSBPackageBodyOracle());
    }

    protected abstract void appendAll(DDLGenerator generator);

    /**
     * Raw comparator that orders PartitionOracle objects by getPosition: positions 3 and 1 give 1,
     * so position 1 sorts first; equal positions or any other type give 0.
     */
    static class PartitionComparator implements Comparator {
        @Override
        public int compare(Object one, Object two) {
            if (one instanceof PartitionOracle && two instanceof PartitionOracle) {
                if (((PartitionOracle) one).getPosition() > ((PartitionOracle) two).getPosition()) {
                    return 1;
                } else if (((PartitionOracle) one).getPosition() < ((PartitionOracle) two).getPosition()) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Lists only the two sets this class creates itself, the package set and the function set, in
     * that order.
     */
    public List getAllSetsList() {
        List list = new ArrayList();
        list.add(getPackageSet());
        list.add(getFunctionSet());
        return list;
    }

    /**
     * Splits on commas, trims each token, formats it with getFormatedName and joins the results
     * with a comma and a space; StringTokenizer skips empty tokens, so "a,,b" gives two names. For
     * "a@b, c" the first name is always wrapped in double quotes because it contains '@'.
     */
    public String getFormattedNameList(String nameList) {
        StringBuffer result = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(nameList, ",");
        while (tokenizer.hasMoreTokens()) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(getFormatedName(tokenizer.nextToken().trim()));
        }
        return result.toString();
    }

    /**
     * Same as the string version but takes names that are already separated; an empty list gives
     * an empty string, and each name is trimmed before it is formatted.
     */
    public String getFormattedNameList(List<String> nameList) {
        StringBuffer result = new StringBuffer();
        for (String name : nameList) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(getFormatedName(name.trim()));
        }
        return result.toString();
    }

    /**
     * Turns a list of column IDs into formatted column names with the inherited helper, looked up
     * in the column proxy set.
     */
    public String getFormatedColumnNamesFromIDs(String idList) {
        return getFormatedNamesFromIDs(idList, getColumnProxySet());
    }

    /**
     * Uses the inherited no-log variant of the ID-to-name helper on the column proxy set.
     */
    public String getFormatedColumnNamesNoLogFromIDs(String idList) {
        return getFormatedNamesNoLogFromIDs(idList, getColumnProxySet());
    }

    /**
     * Same ID-to-name conversion as for columns, looked up in the tablespace set.
     */
    public String getFormatedTablespaceNamesFromIDs(String idList) {
        return getFormatedNamesFromIDs(idList, getTableSpaceSet());
    }

    /**
     * Formats each dot-separated part separately and rejoins them with dots, so "HR.EMP" is
     * checked as "HR" and "EMP". The tokenizer splits on every dot, drops empty parts ("a..b"
     * becomes "a.b") and returns an empty string for empty input.
     */
    public String getFormatedName(String name) {
        StringTokenizer tokenizer = new StringTokenizer(name, ".");
        String ready = "";
        boolean first = true;
        while (tokenizer.hasMoreTokens()) {
            if (first) {
                ready = getFormatedSubname(tokenizer.nextToken());
            } else {
                ready = ready + "." + getFormatedSubname(tokenizer.nextToken());
            }
            first = false;
        }
        return ready;
    }

    /**
     * Decides whether one name part needs double quotes; a part that already starts with a quote
     * is returned unchanged.
     */
    public String getFormatedSubname(String name) {

        if (name.startsWith("\"")) return name; //already quoted

        // When the setting is on, every part that is not already quoted gets quotes; when it is
        // off, a part is still quoted if any rule below applies.
        boolean quot =       //force to quot or force to not quot
                 getDesign().getSettings().isUseQuotedIdentifiers();

        // '_', '$' and '#' force quotes only in first position, so "_TMP" is quoted and "A_B" is
        // not by this test; '@' anywhere forces quotes, as do reserved words.
        if (startsWithNumber(name) ||
                hasForbiddenCharsOracle(name) ||
                name.indexOf('_') == 0 ||
                name.indexOf('$') == 0 ||
                name.indexOf('#') == 0 ||
                name.indexOf('@') > -1 ||
                ReservedWordsOracle.isReservedWord(name) ||
                quot) return "\"".concat(name).concat("\"");
        else return name;
    }

    /**
     * Uses the same rules as getFormatedSubname but ignores the quoting setting, and a name in
     * quotes is checked like any other name.
     */
    public boolean isValidName(String name) {
        if (startsWithNumber(name) ||
                hasForbiddenCharsOracle(name) ||
                name.indexOf('_') == 0 ||
                name.indexOf('$') == 0 ||
                name.indexOf('#') == 0 ||
                name.indexOf('@') > -1 ||
                ReservedWordsOracle.isReservedWord(name)) return false;
        return true;
    }
    /**
     * Static variant: a name wrapped in double quotes is accepted without further checks;
     * otherwise the same rules as isValidName apply.
     */
    public static boolean isValidIdentifier(String name) {
    	if (isQuoted(name) && !name.equals("ROWID")) return true;
        if (startsWithNumber(name) ||
                hasForbiddenCharsOracle(name) ||
                name.indexOf('_') == 0 ||
                name.indexOf('$') == 0 ||
                name.indexOf('#') == 0 ||
                name.indexOf('@') > -1 ||
                ReservedWordsOracle.isReservedWord(name)) return false;
        return true;
    }
    
    /**
     * True when the name fails isValidIdentifier or is not all upper case: "Emp" upper-cases to
     * "EMP", which differs, so it gives true. Locale.ROOT keeps the case mapping independent of
     * the default locale.
     */
    public static boolean identifierShouldBeQuoted(String name) {		
    	if (!isValidIdentifier(name))
    		return true;    	
    	if (!name.equals(name.toUpperCase(Locale.ROOT)))
    		return true;    	
    	return false;    	
    }
    
    /**
     * Null gives false; otherwise only the first and last characters are checked for a double
     * quote.
     */
    public static boolean isQuoted(String name) {
    	if (name==null) return false;
    	if (name.charAt(0) == '"' && name.charAt(name.length()-1) == '"')
    		return true;
    	return false;
    }

    /**
     * Created on first call and bound to the design and to this storage design; later calls return
     * the same set.
     */
    public LocalIndexPropertiesSet getLocalIndexPropertiesSet() {
        if (lipSet == null) {
            lipSet = new LocalIndexPropertiesSet();
            lipSet.setDesign(getDesign());
            lipSet.setStorageDesign(this);
        }
        return lipSet;
    }

    /**
     * A TreeMap, so its keys iterate in sorted order: Index, Role, Table, Tablespace, User.
     */
    private Map substitutionMap = new TreeMap();

    /**
     * Fills the map only while it is empty, so the five entries are added on the first call, and
     * again only if a caller has cleared the map; the same map is returned each time.
     */
    public Map getNameSubstituionTypes() {
        if (substitutionMap.isEmpty()) {
            substitutionMap.put("Table", new ObjectType("Table"));
            substitutionMap.put("Tablespace", new ObjectType("Tablespace"));
            substitutionMap.put("User", new ObjectType("User"));
            substitutionMap.put("Role", new ObjectType("Role"));
            substitutionMap.put("Index", new ObjectType("Index"));
        }

        return substitutionMap;
    }

    /**
     * For tables marked for generation, collects the column proxies that have an exceptions table,
     * do not allow nulls and have a non-empty not-null constraint name.
     */
    public List getNNC_ColumnsWithExceptionsTableForDDL() {
        List list = new ArrayList();
        TableProxy tp;
        ColumnProxy cp[];
        ColumnProxyOracle cpo;
        String cpNncName;
        for (Iterator it = getTableProxySet().iterator(); it.hasNext(); ) {
            tp = (TableProxy) it.next();
            if (tp.isMarkedGenerate()) {
                cp = tp.getColumnProxies();
                for (int i = 0; i < cp.length; i++) {
                    // Every column proxy is cast to ColumnProxyOracle, so table proxies must
                    // return only that type.
                    cpo = (ColumnProxyOracle) cp[i];
                    if (cpo.getNncExceptionsTable() != null && !cpo.getColumn().getNullsAllowed()) {
                        // A name changed on the proxy takes precedence over the constraint name
                        // kept on the column.
                        cpNncName = cpo.isNotNullConstraintNameChanged() ?
                                cpo.getNncName() : cpo.getColumn().getNotNullConstraintName();
                        if (cpNncName != null && !"".equals(cpNncName)) list.add(cpo);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the eight sets whose objects can be dropped, in a fixed order: tables, indexes,
     * foreign keys, snapshots, materialized view logs, views, sequences, tablespaces.
     */
    public List getDropableSets() {
        List list = new ArrayList();
        list.add(getTableProxySet());
        list.add(getIndexProxySet());
        list.add(getFKProxySet());
        list.add(getSnapshotSet());
        list.add(getMaterializedViewLogSet());
        list.add(getTableViewProxySet());
        list.add(getSequenceSet());
        list.add(getTableSpaceSet());

        return list;
    }

    /**
     * Builds a generator with the non-transferable foreign key builder followed by the arc foreign
     * key builder, both given this design.
     */
    protected DDLGenerator createDDLTriggerGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBNoneTransferableFKOracle(this));
        ddlGenerator.append(new SSBArcFKOracle(this));
        return ddlGenerator;
    }

    /**
     * Builds a generator that holds only the auto-increment column builder.
     */
    protected DDLGenerator createDDLAutoIncrementColumnGenerator() {
        DDLGeneratorSpecific ddlGenerator = new DDLGeneratorSpecific();
        ddlGenerator.append(new SSBAutoIncrementColumnOracle(this));
        return ddlGenerator;
    }

    /**
     * Copies the unique set's elements into a new list, so adding to or removing from the list
     * leaves the set unchanged.
     */
    public List getUniqueList() {
        List list = new ArrayList();
        Object obj[] = getUniqueSet().toArray();
        for (int i = 0; i < obj.length; i++) list.add(obj[i]);
        return list;
    }

    /**
     * Copies the foreign key proxies into a new list in the order toArray gives them.
     */
    public List getFKProxyList() {
        List list = new ArrayList();
        Object obj[] = getFKProxySet().toArray();
        for (int i = 0; i < obj.length; i++) list.add(obj[i]);
        return list;
    }

    /**
     * Copies the primary key proxies into a new list in the same way as getFKProxyList.
     */
    public List getPKProxyList() {
        List list = new ArrayList();
        Object obj[] = getPKProxySet().toArray();
        for (int i = 0; i < obj.length; i++) list.add(obj[i]);
        return list;
    }

    /**
     * Null or empty gives false; otherwise a linear search of SEEDED_ROLES ignoring case, so
     * "connect" counts as seeded.
     */
    public boolean isSeededRole(String role) {
        if (role == null || "".equals(role)) return false;
        for (int i = 0; i < SEEDED_ROLES.length; i++) {
            if (SEEDED_ROLES[i].equalsIgnoreCase(role)) return true;
        }
        return false;
    }

    /**
     * Delegates with create set to true; the two-argument form returns null at this level, so the
     * result depends on a subclass.
     */
    public UserOracle getDefaultUser() {
        return getDefaultUser(true);
    }

    public UserOracle getDefaultUser(boolean create) {
        return null;
    }

    /**
     * Delegates with create set to true; the base two-argument form returns null.
     */
    public TableSpaceOracle getDefaultTableSpace() {
        return getDefaultTableSpace(true);
    }

    public TableSpaceOracle getDefaultTableSpace(boolean create) {
        return null;
    }

    /**
     * Creates the package set on first use and binds it to the design and to this storage design;
     * later calls share the same instance.
     */
    public PackageSetOracle getPackageSet() {
        if (packagesSet == null) {
            packagesSet = new PackageSetOracle();
            packagesSet.setDesign(getDesign());
            packagesSet.setStorageDesign(this);
        }
        return packagesSet;
    }

    /**
     * Lazy creation of the function set, done the same way as for packages.
     */
    public FunctionSetOracle getFunctionSet() {
        if (functionsSet == null) {
            functionsSet = new FunctionSetOracle();
            functionsSet.setDesign(getDesign());
            functionsSet.setStorageDesign(this);
        }
        return functionsSet;
    }

    /**
     * Creates a package through the package set's factory with a null argument and casts the
     * result.
     */
    public PackageOracle createPackageOracle() {
        return (PackageOracle) getPackageSet().createElement(null);
    }

    public FunctionOracle createFunctionOracle() {
        return (FunctionOracle) getFunctionSet().createElement(null);
    }

    /**
     * After the inherited reload, the three constraint sets are bound to the current design again.
     */
    public void reloadAllProxies() {
        super.reloadAllProxies();
        getPKProxySet().setDesign(getDesign());
        getUniqueSet().setDesign(getDesign());
        getFKProxySet().setDesign(getDesign());
    }

    /**
     * Adds to the superclass list in a fixed order, ending with the per-table and per-view sets,
     * so table and view sets always come after the schema-level object sets.
     */
    protected List<ElementSet> createDDLSelectionSetsList() {
        List<ElementSet> objectSets = super.createDDLSelectionSetsList();
        objectSets.add(getContextSet());
        objectSets.add(getDirectorySet());
        objectSets.add(getRoleSet());
        objectSets.add(getRollbackSegmentSet());
        objectSets.add(getTableSpaceSet());
        objectSets.add(getTemporaryTablespaceSet());
        objectSets.add(getUserSet());
        objectSets.add(getClusterSet());
        objectSets.add(getDimensionSet());
        objectSets.add(getSequenceSet());
        objectSets.add(getSnapshotSet());
        objectSets.add(getMaterializedViewLogSet());
        objectSets.add(getPackageSet());
        objectSets.add(getStoredProcedureSet());
        objectSets.add(getFunctionSet());
        objectSets.add(getSynonymSet());
        objectSets.add(getStructuredTypeProxySet());

        addDDLSelectionTableSetsList(objectSets);
        addDDLSelectionViewSetsList(objectSets);

        return objectSets;
    }

    /**
     * For each table proxy, adds its primary keys, unique keys, indexes, foreign keys and
     * triggers, and adds the table proxy set itself only after all of them.
     */
    protected void addDDLSelectionTableSetsList(List<ElementSet> objectSets) {
        TableProxySet tableProxySet = getTableProxySet();
        TableProxyOracle tableProxyOracle;
        Iterator tableProxySetIterator = tableProxySet.iterator();
        while (tableProxySetIterator.hasNext()) {
            tableProxyOracle = (TableProxyOracle) tableProxySetIterator.next();
            objectSets.add(tableProxyOracle.getPrimaryKeys());
            objectSets.add(tableProxyOracle.getUniqueKeys());
            objectSets.add(tableProxyOracle.getIndexes());
            objectSets.add(tableProxyOracle.getFKeys());
            objectSets.add(tableProxyOracle.getTriggers());
        }
        objectSets.add(tableProxySet);
    }

    /**
     * Adds each view's trigger set, then the view proxy set itself last.
     */
    protected void addDDLSelectionViewSetsList(List<ElementSet> objectSets) {
        TableViewProxySet tableViewProxySet = getTableViewProxySet();
        TableViewProxyOracle tableViewProxyOracle;
        Iterator tableViewProxySetIterator = tableViewProxySet.iterator();
        while (tableViewProxySetIterator.hasNext()) {
            tableViewProxyOracle = (TableViewProxyOracle) tableViewProxySetIterator.next();
            objectSets.add(tableViewProxyOracle.getTriggers());
        }
        objectSets.add(tableViewProxySet);
    }

    /**
     * Sorts each listed set in turn.
     */
    public void sortCollections() {
        getTableProxySet().sort();
        getTableViewProxySet().sort();

        getIndexGlobalPartitionsListSet().sort();
        getIndexGlobalPartitionSet().sort();

        getSnapshotSet().sort();
        getMaterializedViewLogSet().sort();

        getDataFileSet().sort();
        getRedoLogGroupSet().sort();
        getDataBaseSet().sort();

        getUserSet().sort();
        getQuotaItemSet().sort();
        getTableSpaceSet().sort();
        getClusterSet().sort();

        getSegmentSet().sort();
        getPartitionListSet().sort();
        getPartitionSet().sort();
        getListPartitionSet().sort();
        getLobStorageSet().sort();
        getHashPartitionSet().sort();
        getHashPartitionLobItemSet().sort();
        getRoleSet().sort();
        getPermissionsSet().sort();
        getSequenceSet().sort();
        getClusterIndexSet().sort();
        getBitmapJoinIndexSet().sort();
        getClusterColumnSet().sort();
        getSynonymSet().sort();
        getTableCheckConstraintSet().sort();

        getTriggerSet().sort();

        getStoredProcedureSet().sort();

        getLevelSet().sort();

        getHierarchySet().sort();
        getDimensionSet().sort();

        getDimensionAttributeSet().sort();

        getContextSet().sort();

        getDirectorySet().sort();

        getTemporaryTablespaceSet().sort();
        getRollbackSegmentSet().sort();

        getListStorageTemplatePartitionSet().sort();

        getLocalIndexPropertiesSet().sort();

        getPackageSet().sort();
    }

    //Oracle specific
    public StorageObjectSet getUserSchemaSet() {
        // The user set stands in as the schema set at this level.
        return getUserSet();
    }

    /**
     * Each create method here delegates to the factory of the matching set returned by the
     * abstract accessor, so the new object is made by that set.
     */
    public DataBaseOracle createDataBaseOracle() {
        return getDataBaseSet().createDataBase();
    }

    public TableSpaceOracle createTableSpaceOracle() {
        return getTableSpaceSet().createTableSpace();
    }

    public TemporaryTablespaceOracle createTemporaryTablespaceOracle() {
        return getTemporaryTablespaceSet().createTemporaryTablespace();
    }

    public UserOracle createUserOracle() {
        return getUserSet().createUser();
    }

    public ClusterOracle createClusterOracle() {
        return getClusterSet().createCluster();
    }

    public SegmentOracle createSegmentOracle() {
        return getSegmentSet().createSegment();
    }

    public SnapshotOracle createSnapshotOracle() {
        return getSnapshotSet().createSnapshot();
    }

    public MaterializedViewLogOracle createMaterializedViewLogOracle() {
        return getMaterializedViewLogSet().createMaterializedViewLog();
    }

    public RoleOracle createRoleOracle() {
        return getRoleSet().createRole();
    }

    public SequenceOracle createSequenceOracle() {
        return getSequenceSet().createSequence();
    }

    public SynonymOracle createSynonymOracle() {
        return getSynonymSet().createSynonym();
    }

    public DirectoryOracle createDirectoryOracle() {
        return getDirectorySet().createDirectory();
    }

    public TriggerOracle createTriggerOracle() {
        return getTriggerSet().createTrigger();
    }

    public StoredProcedureOracle createStoredProcedureOracle() {
        return getStoredProcedureSet().createStoredProcedure();
    }
    
    public DimensionOracle createDimensionOracle() {
        return getDimensionSet().createDimension();
    }

    public ContextOracle createContextOracle() {
        return getContextSet().createContext();
    }

    /**
     * The undo tablespace set's factory method is named createTablespace, unlike the other sets'
     * createX methods.
     */
    public UndoTablespaceOracle createUndoTablespaceOracle() {
        return getUndoTablespaceSet().createTablespace();
    }

    /**
     * The external table factory's result is cast to ExternalTableOracle before it is returned.
     */
    public ExternalTableOracle createExternalTableOracle() {
        return (ExternalTableOracle) getExternalTableSet().createExternalTable();
    }

    /**
     * Only bitmap join indexes are matched by name; all other sets use whatever matching the
     * superclass applies.
     */
    @Override
    public List getMatchByNameSets() {
        List list = new ArrayList();
        list.add(getBitmapJoinIndexSet());
        return list;
    }

    /**
     * Returns the static rule arrays from FKIndexAssociation: the full list, the list for
     * mandatory foreign keys, and the list for non-transferable ones.
     */
    public String[] getFKDeleteRules() {
        return FKIndexAssociation.DELETE_RULES_ORACLE;
    }

    public String[] getFKDeleteRulesMandatory() {
        return FKIndexAssociation.DELETE_RULES_WITHOUT_NULL_ORACLE;
    }

    public String[] getFKDeleteRulesNonTransferable() {
        return FKIndexAssociation.DELETE_RULES_NOACTION_CASCADE;
    }

    /**
     * RESTRICT and SET DEFAULT both map to NO ACTION; any other value, null included, is returned
     * as is, because equals is called on the literal.
     */
    public String getValidFKRule(String fkRule) {
        if ("RESTRICT".equals(fkRule)) return "NO ACTION";
        else if ("SET DEFAULT".equals(fkRule)) return "NO ACTION";
        else return fkRule; //same like fk rule input
    }

    /**
     * Parses the SQL sources of the given objects and records the tables and functions they depend on.
     */
    public void parse(List<ModelIDObject> objects) {
        // Objects already marked as parsed are skipped, so only objects not yet marked are
        // analysed again.
        Iterator<ModelIDObject> it = objects.iterator();
        for (; it.hasNext(); ) {
            ModelIDObject obj = it.next();
            if (obj.isParsedForDependency()) continue; //already parsed
            String sql = null;
            // Storage objects get their SQL from getSQL(StorageObject); design objects go to
            // getSQL(DesignObject), which returns null, so they produce no dependencies.
            if (obj instanceof StorageObject) {
                sql = this.getSQL((StorageObject) obj);
            } else if (obj instanceof DesignObject) {
                sql = getSQL((DesignObject) obj);
            }
            if (sql != null) {
                sql = sql.trim();
                // SQL that is empty after trimming is ignored; since it is not null, the
                // empty-list branch for tables below is not taken either.
                if (sql.length() > 0) {
                    List<SQLAnalyzer.PDescriptor> list = SQLAnalyzer.getTablesAndFunctions(sql);
                    // processDependencies clears the object's depend-on list first, so anything
                    // added for views below must come after this call or it would be lost.
                    processDependencies(obj, list, null);
                    if (obj instanceof TableViewProxyOracle) {
                        TableView tableView = (TableView) ((TableViewProxyOracle) obj).getObject();
                        // For a BST view with a type substitution, the parent view's proxy is
                        // added to the depend-on list, unless it is already there.
                        if (tableView.isBST() && tableView.getTypeSubstitution() != null) {
                            // Get parent object name from type substitution
                            TableView parentView = (TableView) tableView.getTypeSubstitution().getParentContainerObject();
                            if (parentView != null) {
                                // Get parent tableview proxy object
                                TableViewProxyOracle parentProxy = (TableViewProxyOracle) getTableViewProxySet().getProxy(parentView.getObjectID());
                                if (parentProxy != null) {
                                    List dependOnList = obj.getParsedDependOnList();
                                    if (!dependOnList.contains(parentProxy)) {
                                        dependOnList.add(parentProxy);
                                    }
                                }
                            }
                        }
                    } else if (obj instanceof PlSqlSourceStorageObjectOracle ||
                            obj instanceof SnapshotOracle) {
                        // Only PL/SQL source objects and snapshots are marked as parsed; tables
                        // and views stay unmarked, so they are analysed again on each parse call.
                        obj.setParsedForDependency(true);
                    }
                }
            } else if (obj instanceof TableProxyOracle) {
                // A table proxy with no SQL still goes through processDependencies with an empty
                // list, which clears its old dependencies and adds the reference-partition and
                // exceptions-table ones.
                processDependencies(obj, Collections.EMPTY_LIST, null);
            }
        }
    }

    /**
     * Generates table DDL only when the table has a virtual column or a functional index; any
     * other table gives null.
     */
    private String getTableSQL(TableProxyOracle tp) {
        String sql = null;
        Table table = (Table) tp.getObject();
        if ( table.hasVirtualColumn() || table.hasFunctionalIndex() ) {
            DDLAdvancedGenerator savedGenerator = null;
            if (ddlFileMaker != null) {
                // The maker's advanced generator is saved so the finally block can put it back
                // after generation.
                savedGenerator = ddlFileMaker.getddlAdvancedGenenerator();
            }
            try {
                if (ddlFileMaker != null) {
                    // For the duration of generation the maker's normal increment is off and its
                    // advanced generator is null; the finally block sets normalIncrement back to
                    // true and restores the saved generator, even if generation throws.
                    ddlFileMaker.normalIncrement = false;
                    ddlFileMaker.setddlAdvancedGenenerator(null);
                }
                StringBuffer ddlStringBuffer = new StringBuffer();
                // The DDL for the single table proxy is written into a fresh buffer with the
                // inherited generator.
                getDDLGenerator().appendDDLFor(ddlStringBuffer, tp);
                sql = ddlStringBuffer.toString();
            } finally {
                if (ddlFileMaker != null) {
                    ddlFileMaker.normalIncrement = true;
                    ddlFileMaker.setddlAdvancedGenenerator(savedGenerator);
                }
            }
        }
        return sql;
    }

    /**
     * Returns the text parse should analyse for each storage object type, or null for types it
     * does not handle.
     */
    private String getSQL(StorageObject sto) {
        if (sto instanceof TableProxyOracle) {
            /*
             * For table proxy make sure table create statement is in the parsed text.
             * Virtual column can refer to other tables so we have reparse table for
             * changes to columns.
             */
            Table table = (Table) ((TableProxyOracle) sto).getObject();
            String tsql = getTableSQL(((TableProxyOracle) sto));
            // When the table should generate scripts, its before-create and after-create scripts,
            // each normalised by prepareScriptForParsing, follow the DDL text.
            if (table.getShouldGenerateScript()) {
                if (tsql != null) {
                    return tsql +
                            prepareScriptForParsing(table.getBeforeCreate()) +
                            prepareScriptForParsing(table.getAfterCreate());
                } else {
                    return tsql +
                            prepareScriptForParsing(table.getBeforeCreate()) +
                            prepareScriptForParsing(table.getAfterCreate());
                }
            } else {
                return tsql;
            }
        } else if (sto instanceof SnapshotOracle) {
            // A snapshot contributes only its subquery.
            return ((SnapshotOracle) sto).getSubquery();
        } else if (sto instanceof TableViewProxyOracle) {
            String sql;
            TableView tableView = (TableView) ((TableViewProxyOracle) sto).getObject();
            // BST views use their user-defined SQL; all others use the proxy's definition.
            if (tableView.isBST()) {
                sql = tableView.getUserDefinedSQL();
            } else {
                sql = ((TableViewProxyOracle) sto).getDefinition();
            }
            // Before scripts are appended, a non-empty definition gets a closing semicolon:
            // "select 1 from t" becomes "select 1 from t;", which keeps it apart from the script
            // statements.
            if (tableView.getShouldGenerateScript()) {
                sql = sql.trim();
                StringBuffer sqlBuffer = new StringBuffer(sql);
                if (sql.length() > 0 && !sql.endsWith(";")) {
                    sqlBuffer.append(";");
                }
                sqlBuffer.append(prepareScriptForParsing(tableView.getBeforeCreate()));
                sqlBuffer.append(prepareScriptForParsing(tableView.getAfterCreate()));
                sql = sqlBuffer.toString();
            }
            return sql;
        } else if (sto instanceof FunctionOracle ||
                sto instanceof StoredProcedureOracle ||
                sto instanceof PackageOracle) {
            // Functions, procedures and packages return their PL/SQL source unchanged.
            return ((PlSqlSourceStorageObjectOracle) sto).getSource();
        }
        return null;
    }

    /**
     * Always returns null at this level, so parse does no dependency work for design objects.
     */
    private String getSQL(DesignObject sto) {
        return null;
    }

    /**
     * Normalises a before- or after-create script: null gives an empty string, trailing comments
     * are removed, and a non-empty result ends with a statement terminator and a newline.
     */
    private String prepareScriptForParsing(String script) {
        if (script == null) return "";
        String trimmedScript = script.trim();
        if (trimmedScript.length() > 0) {
            //Remove comments at the end
            boolean doCommentCheck = true;
            while (doCommentCheck) {
                doCommentCheck = false;
                if (trimmedScript.endsWith("*/")) {
                    int startIndex = trimmedScript.lastIndexOf("/*");
                    if (startIndex > -1) {
                        trimmedScript = trimmedScript.substring(0, startIndex).trim();
                        doCommentCheck = true;
                    }
                } else {
                    // 13 and 10 are the carriage-return and line-feed codes, so a "--" comment is
                    // removed only when it sits on the last line: "insert into t values(1) --
                    // seed" becomes "insert into t values(1)".
                    int lastCommentStart = trimmedScript.lastIndexOf("--");
                    if (lastCommentStart > -1 &&
                            lastCommentStart > trimmedScript.lastIndexOf(13) &&
                            lastCommentStart > trimmedScript.lastIndexOf(10)) {
                        trimmedScript = trimmedScript.substring(0, lastCommentStart).trim();
                        doCommentCheck = true;
                    }
                }
            }
            // A script that was only comments ends up empty and gets neither a semicolon nor a
            // newline.
            if (trimmedScript.length() > 0) {
                //Add semicolon at the end if needed
                if (!trimmedScript.endsWith(";") && !trimmedScript.endsWith("/")) {
                    trimmedScript = trimmedScript + ";";
                }
                //Add new line for separation
                trimmedScript = trimmedScript + "\n";
            }

        }
        return trimmedScript;
    }

    /**
     * Rebuilds the depend-on list of a storage object from the analyzer's descriptors, then adds
     * structural dependencies for tables, object types and collection types; other objects are
     * ignored.
     */
    public void processDependencies(ModelIDObject obj, List<SQLAnalyzer.PDescriptor> dependencies, List<StructuredTypeProxy> refList) {
        if (obj instanceof StorageObject) {
            List list = obj.getParsedDependOnList();
            // The list is cleared first, so each call replaces the earlier dependencies instead of
            // adding to them.
            list.clear();
            if (dependencies.size() > 0) {
                StorageObject dep;
                // The owner is the part of the object's long name before the first dot; a
                // descriptor without a schema is looked up in that owner's schema.
                String owner = getOwnerName(obj.getLongName());
                for (SQLAnalyzer.PDescriptor descr : dependencies) {
                    dep = null;
                    String schema = descr.schema;
                    if (schema == null) schema = owner;
                    // Descriptors that are neither "table" nor "function" leave dep as null and
                    // add nothing.
                    if (descr.type.equals("table")) {
                        if (schema != null) {
                            dep = findBySchemaAndName(schema, descr.name, "table");
                        } else {
                            dep = findByName(descr.name, "table");
                        }
                    } else if (descr.type.equals("function")) {
                        if (schema != null) {
                            if (descr.pack != null) {
                                dep = findBySchemaAndName(schema, descr.pack, "package");
                            } else {
                                // For an object "HR.V1" calling "PKG.F()", the descriptor has
                                // schema PKG and name F; if no function F is found under PKG, the
                                // code tries a package PKG in schema HR, or a package PKG by name
                                // alone when there is no owner.
                                dep = findBySchemaAndName(schema, descr.name, descr.type);
                                if (dep == null && descr.schema != null) {
                                    //PKG.FUNCTION
                                    if (owner != null) {
                                        dep = findBySchemaAndName(owner, descr.schema, "package");
                                    } else {
                                        dep = findByName(descr.schema, "package");
                                    }
                                }
                            }
                        } else {
                            dep = findByName(descr.name, descr.type);
                        }
                    }
                    if (dep != null && !list.contains(dep)) {
                        // When the dependency is a synonym with a target name, the target is
                        // resolved through the synonym's object user, or failing that its own
                        // user, and is added before the synonym itself; each is added at most
                        // once.
                        if (dep instanceof SynonymOracle) {
                            SynonymOracle syn = (SynonymOracle) dep;
                            String objectName = syn.getObject();
                            if (objectName != null && !"".equals(objectName)) {
                                UserOracle user = syn.getObjectUser();
                                if (user == null) {
                                    user = syn.getUser();
                                }
                                StorageObject synObject = null;
                                if (user != null) {
                                    synObject = findBySchemaAndName(user.getName(), objectName, descr.type);
                                } else {
                                    synObject = findByName(objectName, descr.type);
                                }
                                if (synObject != null && !list.contains(synObject)) {
                                    list.add(synObject);
                                }
                            }
                        }
                        list.add(dep);
                    }
                }
            }
            // Add the table referenced by reference partitioning
            if (obj instanceof TableProxyOracle) {
                if (obj.isMarkedGenerate()) {
                    TableProxyOracle tableProxy = (TableProxyOracle) obj;
                    if (tableProxy.getPartitioned().equalsIgnoreCase("YES")) {
                        PartitionListOracle partitionList = tableProxy.getPartitionList();
                        // With reference partitioning, the table that the reference constraint's
                        // foreign key points to must exist first, so its proxy is added.
                        if ((partitionList instanceof PartitionListOraclev11g) && partitionList.getPartitionType().equalsIgnoreCase("REFERENCE")) {
                            FKProxyOracle refConstraint = ((PartitionListOraclev11g) partitionList).getRefConstraint();
                            if (refConstraint != null) {
                                ContainerWithKeyObject remoteTable = refConstraint.getFKTable();
                                if (remoteTable != null) {
                                    TableProxyOracle remoteTableProxy = (TableProxyOracle) getTableProxySet().getProxy(remoteTable.getObjectID());
                                    if (remoteTableProxy != null && !list.contains(remoteTableProxy)) {
                                        list.add(remoteTableProxy);
                                    }
                                }
                            }
                        }
                    }
                    // Add exceptions tables to dependency list
                    for (Iterator tableCheckIter = tableProxy.getTableCheckConstraints().iterator(); tableCheckIter.hasNext(); ) {
                        TableCheckConstraintOracle tableCheck = (TableCheckConstraintOracle) tableCheckIter.next();
                        TableProxyOracle exceptionsTable = tableCheck.getExceptionsTable();
                        if (exceptionsTable != null && !list.contains(exceptionsTable)) {
                            list.add(exceptionsTable);
                        }
                    }
                    ColumnProxy columnProxies[] = tableProxy.getColumnProxies();
                    for (int i = 0; i < columnProxies.length; i++) {
                        ColumnProxy columnProxy = columnProxies[i];
                        TableProxyOracle exceptionsTable = ((ColumnProxyOracle) columnProxy).getExceptionsTable();
                        if (exceptionsTable != null && !list.contains(exceptionsTable)) {
                            list.add(exceptionsTable);
                        }
                    }
                }
            } else if (obj instanceof StructuredTypeProxyOracle) {
                //Add dependencies for object types
                StructuredTypeProxyOracle structTypeProxy = (StructuredTypeProxyOracle) obj;

                // The parent type is added first, then the types used by attributes, method
                // parameters and return values.
                StructuredTypeProxy parentType = structTypeProxy.getParentType();
                if (parentType != null) {
                    list.add(parentType);
                }

                TypeElement typeElement;
                for (Iterator elementIt = structTypeProxy.getElements().iterator(); elementIt.hasNext(); ) {
                    TypeElementProxy typeElementProxy = (TypeElementProxy) elementIt.next();
                    typeElement = (TypeElement) typeElementProxy.getObject();
                    // The type itself is passed as the excluded proxy so it never appears in its
                    // own depend-on list.
                    addTypeProxyToList(typeElement, list, refList, structTypeProxy);
                }

                MethodProxy methodProxy;
                for (Iterator methodIt = structTypeProxy.getMethods().iterator(); methodIt.hasNext(); ) {
                    methodProxy = (MethodProxy) methodIt.next();
                    MethodParamProxy methodParamProxy;
                    for (Iterator paramIt = methodProxy.getParams().iterator(); paramIt.hasNext(); ) {
                        methodParamProxy = (MethodParamProxy) paramIt.next();
                        MethodParam methodParam = methodParamProxy.getMethodParam();
                        addTypeProxyToList(methodParam, list, refList, structTypeProxy);
                    }
                    MethodParam returnParam = methodProxy.getMethod().getReturnValue();
                    if (returnParam != null) {
                        addTypeProxyToList(returnParam, list, refList, structTypeProxy);
                    }
                }

            } else if (obj instanceof CollectionTypeProxyOracle) {
                //Add dependencies for collection types
                CollectionTypeProxyOracle collTypeProxy = (CollectionTypeProxyOracle) obj;
                // A collection type depends on the type of its elements.
                TypeElement typeElement = collTypeProxy.getCollectionType().getElementType();
                addTypeProxyToList(typeElement, list, refList, collTypeProxy);
            }
        }
    }

    /**
     * Maps a data-type object to its structured or collection type proxy and adds it to list,
     * unless it is null, the excluded proxy, or already there.
     */
    private void addTypeProxyToList(DataTypeObject dataTypeObject, List list, List<StructuredTypeProxy> refList, RelationalObjectProxy excludedProxy) {
        RelationalObjectProxy dataTypeProxy = null;
        DesignObject dataType = dataTypeObject.getType();
        if (dataType instanceof StructuredType) {
            dataTypeProxy = getStructuredTypeProxySet().getProxy(dataType.getObjectID());
            // A REF to a structured type goes into refList instead, when a refList is given, and
            // never into list; parse passes no refList, so REF types are dropped there.
            if (dataTypeObject.isReference()) {
                if (refList != null && !refList.contains(dataTypeProxy)) {
                    refList.add((StructuredTypeProxy) dataTypeProxy);
                }
                dataTypeProxy = null;
            }
        } else if (dataType instanceof CollectionType) {
            dataTypeProxy = getCollectionTypeProxySet().getProxy(dataType.getObjectID());
        }
        if (dataTypeProxy != null && dataTypeProxy != excludedProxy && !list.contains(dataTypeProxy)) {
            list.add(dataTypeProxy);
        }
    }

    /**
     * Searches only when the schema is known as a user or as a schema object in the physical
     * design; otherwise it returns null even if an object of that name exists.
     */
    private StorageObject findBySchemaAndName(String schema, String name, String objectType) {
        StorageObject dep = null;
        //Search only if schema is known
        if (getUserSet().getByName(schema) != null || getPhysicalDesign().getSchemaObjectSet().getByName(schema) != null) {
            // Table lookups are tried in this order: snapshots, views, tables, external tables;
            // the first match wins.
            if (objectType.equals("table")) {
                dep = getSnapshotSet().getBySchemaAndName(schema, name);
                if (dep == null) {
                    dep = (StorageObject) getTableViewProxySet().getBySchemaAndName(schema, name);
                    if (dep == null) {
                        dep = (StorageObject) getTableProxySet().getByUserSchemaAndName(schema, name);
                        if (dep == null) {
                            dep = (StorageObject) getExternalTableSet().getByOwnerAndName(schema, name);
                        }
                    }
                }
            } else if (objectType.equals("function")) {
                dep = getFunctionSet().getByOwnerAndName(schema, name);
                if (dep == null) {
                    dep = (StorageObject) getStoredProcedureSet().getByOwnerAndName(schema, name);
                }
            } else if (objectType.equals("package")) {
                dep = getPackageSet().getByOwnerAndName(schema, name);
            }
            // Any type that has no match, including unknown type strings, falls back to a synonym
            // looked up by user and name.
            if (dep == null) {
                dep = (StorageObject) getSynonymSet().getByUserAndName(schema, name);
            }
        }
        return dep;
    }

    /**
     * Same order of lookups as findBySchemaAndName, but by name alone and without the schema
     * check.
     */
    private StorageObject findByName(String name, String objectType) {
        StorageObject dep = null;
        if (objectType.equals("table")) {
            dep = (StorageObject) getSnapshotSet().getByName(name);
            if (dep == null) {
                dep = (StorageObject) getTableViewProxySet().getByName(name);
                if (dep == null) {
                    dep = (StorageObject) getTableProxySet().getByName(name);
                    if (dep == null) {
                        dep = (StorageObject) getExternalTableSet().getByName(name);
                    }
                }
            }
        } else if (objectType.equals("function")) {
            dep = (StorageObject) getFunctionSet().getByName(name);
            if (dep == null) {
                dep = (StorageObject) getStoredProcedureSet().getByName(name);
            }
        } else if (objectType.equals("package")) {
            dep = (StorageObject) getPackageSet().getByName(name);
        }
        if (dep == null) {
            dep = (StorageObject) getSynonymSet().getByName(name);
        }
        return dep;
    }

    /**
     * "HR.EMP" gives "HR" and "A.B.C" gives "A"; a name without a dot, or with its first dot at
     * position 0, gives null.
     */
    private String getOwnerName(String longName) {
        //Get schema name from long name
        int ind = longName.indexOf('.');
        if (ind > 0) {
            return longName.substring(0, ind);
        } else {
            return null;
        }
    }

    /**
     * Shared between migrateOlderExternalTables, which resets it and reads it, and
     * copyExtTableToProxyTable, which sets it.
     */
    boolean shouldCreateHiveUDPLibrary = false;

    /**
     * Does nothing when there are no external tables; the flag is reset at the start so only the
     * tables migrated in this run can request the library.
     */
    public void migrateOlderExternalTables() {
        if (getExternalTableSet().size() > 0) {
            shouldCreateHiveUDPLibrary = false;
            List list = new ArrayList();
            // Iterates a separate list, so removing each external table from its set inside the
            // loop does not disturb the iteration.
            getExternalTableSet().addAllElementsTo(list);
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                ExternalTableOracle et = (ExternalTableOracle) it.next();
                TableProxyOracle tp = ((TableProxySetOracle) getTableProxySet()).getTP_UsingFromExternalTableID(et.getObjectID());
                // External tables already linked to a table proxy by ID are left as they are; only
                // unlinked ones are converted and removed.
                if ( tp == null ) {
                    Table table = getPhysicalDesign().createTable();
                    copyExtTableToTable(et, table);
                    // The proxy is looked up by the new table's ID; if none is found, the proxy
                    // settings are skipped but the external table is still removed.
                    tp = (TableProxyOracle) getStorageObject(table.getObjectID());
                    if (tp != null) {
                        tp.setOrganization("EXTERNAL");
                        copyExtTableToProxyTable(et, tp);
                        tp.setFromExternalTableID(et.getObjectID());
                    }

                    setObjectListChanged(true);
                    et.remove();
                }
            }
            // The library is created only when at least one converted table matched the driver
            // type; an error during creation is logged rather than thrown, so the migration itself
            // still completes.
            if (shouldCreateHiveUDPLibrary) {
                try {
                    if (getDesign() != null) {
                        MOHTable.createHiveUDPLibrary(getDesign());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Copies the name, the schema object of the external table's user when it has one, the comment
     * and the columns onto the new table.
     */
    private void copyExtTableToTable(ExternalTableOracle ext, Table table) {
        table.setName(ext.getName());

        UserOracle user = (UserOracle) ext.getUser();
        if (user != null && user.getSchemaObject() != null) {
            //Use the schema object associated with the user
            table.setSchemaObject(user.getSchemaObject());
        }

        String com = ext.getComment();
        // Comments shorter than 4000 characters go to the in-database comment; longer ones are
        // stored only as the model comment.
        if (com.length() < 4000) {
            table.setCommentInRDBMS(com);
        } else {
            table.setComment(com);
        }

        table.setTypeID("6");

        copyColumns(ext, table);
    }

    /**
     * Creates one table column for each external column, in the external table's column order,
     * copying the name, comment and data type.
     */
    private void copyColumns(ExternalTableOracle ext, Table table) {
        Column col;
        ExternalTableColumnOracle ec;
        for (Iterator it = ext.getColumns().iterator(); it.hasNext(); ) {
            ec = (ExternalTableColumnOracle) it.next();
            col = table.createColumn();
            col.setName(ec.getName());
            col.setCommentInRDBMS(ec.getCommentInRDBMS());
            copyLogicalType(ec, col);
        }
    }

    /**
     * When the native type name has no logical mapping for this RDBMS type, the column is left
     * without a data type.
     */
    private void copyLogicalType(ExternalTableColumnOracle ec, Column col) {
        String dataType = ec.getDatatype();
        LogicalDatatype logDatatype = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getRDBMSType(), dataType);
        if (logDatatype != null) {
            col.setUse((short) 1);
            col.setLogicalDatatype(logDatatype);
            // Size and precision exclude each other: size-allowed types get the size, plus the
            // trimmed units after a space when units are allowed and not empty, so 20 with " CHAR"
            // gives "20 CHAR"; otherwise precision is copied, and scale only where scale is
            // allowed.
            if (ec.isSizeAllowed(dataType)) {
                String size = String.valueOf(ec.getSize());
                col.setDataTypeSize(size);
                if (ec.isUnitsAllowed(dataType)) {
                    String units = ec.getUnits();
                    if (!"".equals(units)) {
                        col.setDataTypeSize(size + (" " + units.trim()));
                    }
                }
            } else {
                if (ec.isPrecisionAllowed(dataType)) {
                    String prec = String.valueOf(ec.getPrecision());
                    col.setDataTypePrecision(prec);
                    if (ec.isScaleAllowed(dataType)) {
                        String scale = String.valueOf(ec.getScale());
                        col.setDataTypeScale(scale);
                    }
                }
            }
        }
    }

    /**
     * The user is set on the proxy only when it has no schema object, which is the opposite of the
     * case copyExtTableToTable handles, so the owner is recorded in exactly one place.
     */
    private void copyExtTableToProxyTable(ExternalTableOracle ext, TableProxyOracle tp) {
        UserOracle user = (UserOracle) ext.getUser();
        if (user != null && user.getSchemaObject() == null) {
            //No schema object is associated with the user, set the user on the proxy
            tp.setUser(user);
        }
        tp.setDefaultDir(ext.getDefaultDir());
        String driverType = ext.getAccessDriverType();
        tp.setAccessDriverType(driverType);
        tp.setAccessParametersType(ext.getAccessParametersType());
        String spec = ext.getOpaqueFormatSpec();
        // The opaque format spec passes through processAndClearHiveAccessParams with the proxy,
        // and its result is what the proxy stores.
        spec = MOHExternalTableOraclev9i.processAndClearHiveAccessParams(tp, spec, driverType);
        // The driver type is matched ignoring case; a match sets the flag that
        // migrateOlderExternalTables checks after its loop.
        if ("ORAcLE_HIVE".equalsIgnoreCase(driverType)) {
            shouldCreateHiveUDPLibrary = true;
        }
        tp.setOpaqueFormatSpec(spec);

        tp.setClobSubquery(ext.getClobSubquery());
        tp.setLocation(ext.getLocation());
        tp.setParallel(ext.getParallel());
        // The degree is set only for a positive parallel number, so 4 gives "4" and 0 leaves the
        // proxy's degree unchanged.
        if (ext.getParallelNum() > 0) {
            tp.setDegree(String.valueOf(ext.getParallelNum()));
        }
        tp.setRejectLimit(ext.getRejectLimit());
        tp.setComment(ext.getComment());
        tp.setRawObject(ext.isRawObject());
    }

    /**
     * For each snapshot still flagged for migration, copies its subquery to the table it is built
     * on, the prebuilt table if any and otherwise the implemented table.
     */
    public void migrateOldSnapshotQueries() {
        Iterator it = getSnapshotSet().iterator();
        SnapshotOracle snapshot;
        while (it.hasNext()) {
            snapshot = (SnapshotOracle) it.next();
            if (snapshot.isSubqueryNeedsMigration()) {
                String subquery = snapshot.getSubquery();
                if (!subquery.isEmpty()) {
                    TableProxyOracle tableProxy = snapshot.getOnPrebuildTable();
                    if (tableProxy == null) {
                        tableProxy = snapshot.getImplementedTable();
                    }
                    if (tableProxy != null) {
                        Table table = (Table) tableProxy.getObject();
                        // The table's own user-defined SQL is never overwritten; the copy happens
                        // only when that SQL is empty.
                        if (table != null && table.getUserDefinedSQL().isEmpty()) {
                            //Copy definition to the table
                            table.setUserDefinedSQL(subquery);
                            //If the snapshot is created on prebuild table,
                            //mark the associated table as on prebuilt table too
                            table.setOnPrebuiltTable(snapshot.getOnPrebuildTable() != null);
                            table.setMaterializedQueryTable(true);
                        }
                    }
                }
                //Update the subquery flag
                snapshot.setSubqueryNeedsMigration(false);
            }
        }
    }

    /**
     * Calls generateSnapshot for each table that is a materialized query table and whose proxy is
     * not marked as a local one.
     */
    public void generateSnapshots() {
        Iterator it = getTableProxySet().iterator();
        while (it.hasNext()) {
            TableProxyOracle tableProxy = (TableProxyOracle) it.next();
            Table table = (Table) tableProxy.getObject();
            if (table.isMaterializedQueryTable() && !tableProxy.getLocalMaterializedQueryTable()) {
                tableProxy.generateSnapshot();
            }
        }
    }

    /**
     * The long-name maps are refreshed first so synonym lookups see current names; then synonyms
     * without a referred ID have one filled in, and the others register with their referred
     * object's synonym set.
     */
    public void refreshSynonymReferences() {
        refreshLongNameMaps();
        SynonymSetOracle synonymSet = getSynonymSet();
        SynonymOracle synonymOracle;
        Iterator it = synonymSet.iterator();
        while (it.hasNext()) {
            synonymOracle = (SynonymOracle) it.next();
            if (synonymOracle.getReferredObjectID().length() == 0) {
                synonymOracle.fillReferedObjectID();
            } else {
                synonymOracle.addSynonymToReferredObjectsSynonymSet();
            }
        }
    }

    /**
     * Refreshes the long-name map of every set a synonym can point to, and of the synonym set
     * itself.
     */
    private void refreshLongNameMaps() {
        getTableProxySet().refreshLongNameMap();
        getTableViewProxySet().refreshLongNameMap();
        getSequenceSet().refreshLongNameMap();
        getStoredProcedureSet().refreshLongNameMap();
        getFunctionSet().refreshLongNameMap();
        getPackageSet().refreshLongNameMap();
        getSnapshotSet().refreshLongNameMap();
        getStructuredTypeProxySet().refreshLongNameMap();
        getCollectionTypeProxySet().refreshLongNameMap();
        getSynonymSet().refreshLongNameMap();
    }

    public StorageDesignOracleEstimates getStorageDesignOracleEstimates() {
        return storageDesignOracleEstimates;
    }

    /**
     * Clears the generate mark on every user and every role.
     */
    public void clearMarkGenerateForUsersAndRoles() {
        Iterator it = getUserSet().iterator();
        ModelIDObject mo;
        while (it.hasNext()) {
            mo = (ModelIDObject) it.next();
            mo.setMarkedGenerate(false);
        }

        it = getRoleSet().iterator();
        while (it.hasNext()) {
            mo = (ModelIDObject) it.next();
            mo.setMarkedGenerate(false);
        }
    }

    public void clearMarkGenerateForTablespaces() {
        Iterator it = getTableSpaceSet().iterator();
        ModelIDObject mo;
        while (it.hasNext()) {
            mo = (ModelIDObject) it.next();
            mo.setMarkedGenerate(false);
        }
    }

    /**
     * Each tablespace copies itself into the given storage design.
     */
    public void copyTablespacesTo(StorageDesignOracle sd) {
        Iterator it = getTableSpaceSet().iterator();
        TableSpaceOracle st;
        while (it.hasNext()) {
            st = (TableSpaceOracle) it.next();
            st.copy(sd);
        }
    }

    public void clearMarkGenerateForMViews() {
        Iterator it = getSnapshotSet().iterator();
        SnapshotOracle mv;
        while (it.hasNext()) {
            mv = (SnapshotOracle) it.next();
            mv.setMarkedGenerate(false);
        }
    }

    /**
     * Returns 30 whatever class is passed.
     */
    public int getMaxNameLength(Class holderClass) {
        int maxLength = 30;

        return maxLength;

    }

    /**
     * Returns the first user whose name matches ignoring case, so "hr" finds "HR"; with no match,
     * a new user with the given name is created.
     */
    public UserOracle getOrCreateUserByName(String name) {
        UserSetOracle users = getUserSet();
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            UserOracle user = (UserOracle) it.next();
            if (user.getName().equalsIgnoreCase(name)) {
                return user;
            }
        }
        //create user
        UserOracle user = createUserOracle();
        user.setName(name);
        return user;
    }

    /**
     * Same lookup-or-create as for users, but for tablespaces, matching names ignoring case.
     */
    public TableSpaceOracle getOrCreateTablespaceByName(String name) {
        TableSpaceSetOracle ts = getTableSpaceSet();
        for (Iterator it = ts.iterator(); it.hasNext(); ) {
            TableSpaceOracle t = (TableSpaceOracle) it.next();
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        //create tablespace
        TableSpaceOracle t = createTableSpaceOracle();
        t.setName(name);
        return t;
    }

    /**
     * Clears the generate mark only on bitmap join indexes.
     */
    public void clearMarkGenerateForOthers() {
        Iterator it = getBitmapJoinIndexSet().iterator();
        ModelIDObject mob;
        while (it.hasNext()) {
            mob = (ModelIDObject) it.next();
            mob.setMarkedGenerate(false);
        }
    }

    public DDLFileMaker getDDLFileMaker() {
        return ddlFileMaker;
    }

    /**
     * Passing null turns off the save-and-restore that getTableSQL does around table DDL
     * generation.
     */
    public void setDDLFileMaker(DDLFileMaker ddlFileMaker) {
        this.ddlFileMaker = ddlFileMaker;
    }
}
