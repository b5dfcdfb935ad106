/*
 * Models one relational table in a design: its columns, indexes and keys, foreign key
 * associations, check constraints, column groups, spatial definitions, valid-time dimensions and
 * storage settings. Changes to the inherited key set arrive through changed(), which moves
 * placeholders for each Index between four browse collections (plain indexes, primary keys, unique
 * constraints, foreign keys) built by initIndexFilters, so that method must run before any key
 * events arrive. Storage properties such as tablespace, logging and organization are read from and
 * written through an Oracle table proxy when one is attached, and fall back to local fields
 * otherwise. copy pushes this table's state into a target table and fills a copy map from old
 * object IDs to new objects, which copyForeignKey then uses to resolve remote keys and FK columns.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObjectPH_ShortName;
import oracle.dbtools.crest.model.design.ContainerObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignObjectPlaceHolder;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.constraint.TableCheckConstraintListener;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraintEvent;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.crest.util.GUID;

public class Table extends FKContainer implements EditableFonts {
	/**
	 * Sizing and normalization attributes are kept as strings with these defaults; this class only
	 * stores and copies them and never parses them.
	 */
	private String abbreviation = "";
	private String adequatelyNormalized = "NO";
	private String expectedVolumes = "0";
	private String growthPercent = "0";
	private String growthType = "Year";
	private String maxVolumes = "9999999";
	private String minVolumes = "0";
	private String normalForm = "Third";
	private boolean oidIsPK = false;

	/**
	 * Free-form scope value that is only stored here and copied across by copy.
	 */
	private String scope;

	private boolean spatialTable = false;
	/**
	 * ID of a related split table; this class only stores it, and copy does not transfer it.
	 */
	private String splittedTableID;
	private boolean userDefinedOid = true;
	private boolean allowColumnReorder = true;

	private String redactionPolicyName;
	private String redactionPolicyDefaultExpression;
	private boolean redactionPolicyEnabled = false;
	private boolean redactionPolicyGenerateInDDL = false;

	private boolean isEngineerToRelation = false;

	/**
	 * Existence-dependency DDL settings; the default generation level holds the same text as
	 * DC_DDL_LEVEL_SINGLE_STATEMENT.
	 */
	private boolean existDependencyGenerateInDDl = false;
	private String existDependencyConstraintName;
	private String existDependencyGenerationLevel = "Single statement";

	/**
	 * Query-based table settings; userDefinedSQL holds the query text and validSQL is recomputed
	 * by changed() when an object the query names is renamed, moved to another schema or removed.
	 */
	private boolean includeSchemaNameInQuery = false;
	private boolean incorrectSQL = false;
	private boolean materializedQueryTable = false;
	private boolean onPrebuiltTable = false;

	private boolean parsed = false;
	private String syntaxProvider = "Oracle";
	private String useObjectsOnlyFrom;
	private String userDefinedSQL;
	private boolean validSQL = true;
	
	/**
	 * Created in the constructor, so it is never null; copy clears and refills the target's list.
	 */
	private List<ValidTimeDimension> validTimeDimensions;

	/**
	 * These three lists are created lazily by their getters; always read them through
	 * getColumnGroupsSet, getSpatialDefinitions and getUsedObjectsList rather than through the
	 * fields directly.
	 */
	private List columnGroups;
	private List spatialDefinitions;
	private List usedObjects;
	private List checkConstraints = new ArrayList();
	/**
	 * The inherited key set, captured by initIndexFilters, which also registers this table as a
	 * listener on it.
	 */
	private KeyObjectSet allkeys;
	/**
	 * Zero-length Index array, so toArray calls that use it produce Index[] at run time even
	 * though the declared type is KeyObject[].
	 */
	public static final KeyObject[] KEY_PROTOTYPE = new Index[0];
	/**
	 * SQLNameHelper entries describing the objects named in the user-defined query; created on
	 * first use by getSQLNames.
	 */
	private List sqlNames = null;

	private List editableFonts = new ArrayList();

	/**
	 * Placeholder whose display text is only the wrapped object's name; addFKAssociation and
	 * recreateFK use it for the entries they put in fkSet.
	 */
	public class DesignObjectPH_ShortName extends DesignObjectPlaceHolder {
		public DesignObjectPH_ShortName(DesignObject designObject) {
			super(designObject);
		}

		public String toString() {
			return getDesignObject().getName();
		}
	}

	/**
	 * Allowed values for existDependencyGenerationLevel, gathered into DC_DDL_GENERATION_LEVELS in
	 * this order.
	 */
	public static String DC_DDL_LEVEL_SINGLE_STATEMENT = "Single statement";
	public static String DC_DDL_LEVEL_DISCRIMINATOR_VALUE = "Discriminator value";
	public static String DC_DDL_LEVEL_COLUMN_LEVEL = "Column";
	public static String[] DC_DDL_GENERATION_LEVELS = { DC_DDL_LEVEL_SINGLE_STATEMENT, DC_DDL_LEVEL_DISCRIMINATOR_VALUE,
			DC_DDL_LEVEL_COLUMN_LEVEL };

	/**
	 * Typed prototype passed to toArray by getFKAssociations, so the result can be cast to
	 * FKIndexAssociation[].
	 */
	private static final Object INDEX_ASSOCIATION_PROTO[] = FKIndexAssociationSet.PROTOTYPE_ARRAY;

	/**
	 * Browse collections of placeholders: indSet for plain indexes, pkSet for primary keys and
	 * unSet for unique constraints; changed() moves entries between them as key kinds change.
	 */
	private DesignObjectCollection indSet, pkSet, unSet;

	/**
	 * Placeholders for this table's FK associations, added by addFKAssociation and recreateFK.
	 */
	private DesignObjectCollection fkSet;
	/**
	 * A marker string used as the element descriptor of pkSet in place of a class.
	 */
	public static final String PK_INDEX = "PK_INDEX.class";

	/**
	 * Design-wide collection of index placeholders taken from the RelationalDesign; it is null
	 * when the table has no design part.
	 */
	private DesignObjectCollection indexOnlySet;
	
	private boolean beingRecreated = false;
	/**
	 * Maps a generator ID to the set of FK associations created for it; filled by addToMap and
	 * sorted by key because it is a TreeMap.
	 */
	private Map generatedLists = new TreeMap();
	/**
	 * Reused result list for getOidPKColumns; callers get this same list object on every call, not
	 * a fresh copy.
	 */
	private List oidPKColumns = new ArrayList();
	/**
	 * Local fallbacks for storage settings, read only when no TableProxyOracle is attached.
	 */
	private TableSpaceOracle tableSpace;
	private boolean logging = true;
	private String organization = "HEAP";
	private IdentiyColumnDescription identiyColumnDescription = null;
	private boolean oracleLogTable = false;
	private boolean rowArchival = false;

	/**
	 * The valid-time list is created before initIndexFilters, and initIndexFilters builds the key
	 * browse collections that changed() and the FK methods depend on.
	 */
	public Table(DesignPart part) {
		super(part);
		validTimeDimensions = new ArrayList<ValidTimeDimension>();
		initIndexFilters();
	}

	/**
	 * Builds fresh, empty indSet, pkSet, unSet and fkSet for this table, names them from message
	 * resources and sets their element descriptors; a repeated call discards any placeholders the
	 * old collections held and registers this table with the key set again.
	 */
	public void initIndexFilters() {

		allkeys = getKeySet();

		indSet = new DesignObjectCollection();
		pkSet = new DesignObjectCollection();
		unSet = new DesignObjectCollection();
		fkSet = new DesignObjectCollection();

		unSet.setParent(this);
		pkSet.setParent(this);
		indSet.setParent(this);
		fkSet.setParent(this);

		indSet.setDesign(getDesign());
		indSet.setName(Messages.getString("Table.Indexes"));
		indSet.setParent(this);

		fkSet.setDesign(getDesign());
		fkSet.setName(Messages.getString("Table.ForeignKeys"));

		pkSet.setDesign(getDesign());
		pkSet.setName(Messages.getString("Table.PrimaryKeys"));

		unSet.setDesign(getDesign());
		unSet.setName(Messages.getString("Table.UniqueConstraints"));


		fkSet.setParent(this);
		allkeys.addSetListener(this);

		// Without a design part there is no RelationalDesign to ask, so indexOnlySet keeps its
		// current value, which is null on first construction.
		if(getDesignPart() != null ) {
			indexOnlySet = ((RelationalDesign) getDesignPart()).getIndexOnlyPlaceHolderSet();
		}
		
		indSet.setElementDescriptor(Index.class);
		pkSet.setElementDescriptor(PK_INDEX);
		unSet.setElementDescriptor(Index.class);
		fkSet.setElementDescriptor(FKIndexAssociation.class);
	}

	public static final String TYPE_NAME = "Table";

	@Override
	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getAdequatelyNormalized() {
		return adequatelyNormalized;
	}

	public void setAdequatelyNormalized(String adequatelyNormalized) {
		this.adequatelyNormalized = adequatelyNormalized;
	}

	public String getExpectedVolumes() {
		return expectedVolumes;
	}

	public void setExpectedVolumes(String expectedVolumes) {
		this.expectedVolumes = expectedVolumes;
	}

	public String getGrowthPercent() {
		return growthPercent;
	}

	public void setGrowthPercent(String growthPercent) {
		this.growthPercent = growthPercent;
	}

	public String getGrowthType() {
		return growthType;
	}

	public void setGrowthType(String growthType) {
		this.growthType = growthType;
	}

	public String getMaxVolumes() {
		return maxVolumes;
	}

	public void setMaxVolumes(String maxVolumes) {
		this.maxVolumes = maxVolumes;
	}

	public String getMinVolumes() {
		return minVolumes;
	}

	public void setMinVolumes(String minVolumes) {
		this.minVolumes = minVolumes;
	}

	public String getNormalForm() {
		return normalForm;
	}

	public void setNormalForm(String normalForm) {
		this.normalForm = normalForm;
	}

	public boolean isOidIsPK() {
		return oidIsPK;
	}

	public void setOidIsPK(boolean oidIsPK) {
		this.oidIsPK = oidIsPK;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public boolean isSpatialTable() {
		return spatialTable;
	}

	public void setSpatialTable(boolean spatialTable) {
		this.spatialTable = spatialTable;
	}

	public String getSplittedTableID() {
		return splittedTableID;
	}

	public void setSplittedTableID(String splittedTableID) {
		this.splittedTableID = splittedTableID;
	}

	public boolean isUserDefinedOid() {
		return userDefinedOid;
	}

	public void setUserDefinedOid(boolean userDefinedOid) {
		this.userDefinedOid = userDefinedOid;
	}

	public boolean isAllowColumnReorder() {
		return allowColumnReorder;
	}

	public void setAllowColumnReorder(boolean allowColumnReorder) {
		this.allowColumnReorder = allowColumnReorder;
	}

	public String getRedactionPolicyName() {
		return redactionPolicyName;
	}

	public void setRedactionPolicyName(String redactionPolicyName) {
		this.redactionPolicyName = redactionPolicyName;
	}

	public String getRedactionPolicyDefaultExpression() {
		return redactionPolicyDefaultExpression;
	}

	public void setRedactionPolicyDefaultExpression(String redactionPolicyDefaultExpression) {
		this.redactionPolicyDefaultExpression = redactionPolicyDefaultExpression;
	}

	public boolean isRedactionPolicyEnabled() {
		return redactionPolicyEnabled;
	}

	public void setRedactionPolicyEnabled(boolean redactionPolicyEnabled) {
		this.redactionPolicyEnabled = redactionPolicyEnabled;
	}

	public boolean isRedactionPolicyGenerateInDDL() {
		return redactionPolicyGenerateInDDL;
	}

	public void setRedactionPolicyGenerateInDDL(boolean redactionPolicyGenerateInDDL) {
		this.redactionPolicyGenerateInDDL = redactionPolicyGenerateInDDL;
	}

	public boolean isEngineerToRelation() {
		return isEngineerToRelation;
	}

	public void setEngineerToRelation(boolean isEngineerToRelation) {
		this.isEngineerToRelation = isEngineerToRelation;
	}

	public boolean isExistDependencyGenerateInDDl() {
		return existDependencyGenerateInDDl;
	}

	public void setExistDependencyGenerateInDDl(boolean existDependencyGenerateInDDl) {
		this.existDependencyGenerateInDDl = existDependencyGenerateInDDl;
	}

	public String getExistDependencyConstraintName() {
		return existDependencyConstraintName;
	}

	public void setExistDependencyConstraintName(String existDependencyConstraintName) {
		this.existDependencyConstraintName = existDependencyConstraintName;
	}

	public String getExistDependencyGenerationLevel() {
		return existDependencyGenerationLevel;
	}

	public void setExistDependencyGenerationLevel(String existDependencyGenerationLevel) {
		this.existDependencyGenerationLevel = existDependencyGenerationLevel;
	}

	public boolean includeSchemaNameInQuery() {
		return includeSchemaNameInQuery;
	}

	public void setIncludeSchemaNameInQuery(boolean includeSchemaNameInQuery) {
		this.includeSchemaNameInQuery = includeSchemaNameInQuery;
	}

	public boolean isIncorrectSQL() {
		return incorrectSQL;
	}

	public void setIncorrectSQL(boolean incorrectSQL) {
		this.incorrectSQL = incorrectSQL;
	}

	public boolean isMaterializedQueryTable() {
		return materializedQueryTable;
	}

	public void setMaterializedQueryTable(boolean materializedQueryTable) {
		this.materializedQueryTable = materializedQueryTable;
	}

	public boolean isOnPrebuiltTable() {
		return onPrebuiltTable;
	}

	public void setOnPrebuiltTable(boolean onPrebuiltTable) {
		this.onPrebuiltTable = onPrebuiltTable;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public String getSyntaxProvider() {
		return syntaxProvider;
	}

	public void setSyntaxProvider(String syntaxProvider) {
		this.syntaxProvider = syntaxProvider;
	}

	public String getUseObjectsOnlyFrom() {
		return useObjectsOnlyFrom;
	}

	public void setUseObjectsOnlyFrom(String useObjectsOnlyFrom) {
		this.useObjectsOnlyFrom = useObjectsOnlyFrom;
	}

	public String getUserDefinedSQL() {
		return userDefinedSQL;
	}

	/**
	 * A non-blank query switches the table to a materialized query table; null, empty or
	 * all-whitespace text (for example "   ", which trims to "") leaves that flag as it was rather
	 * than clearing it.
	 */
	public void setUserDefinedSQL(String userDefinedSQL) {
		this.userDefinedSQL = userDefinedSQL;
		if(userDefinedSQL != null && ! userDefinedSQL.trim().isEmpty()) {
			setMaterializedQueryTable(true);
		}
	}

	public boolean isValidSQL() {
		return validSQL;
	}

	public void setValidSQL(boolean validSQL) {
		this.validSQL = validSQL;
	}

	public Index createIndex() {
		return createIndex(null);
	}

	/**
	 * ID may be null, as createIndex() passes; the new index takes this table's backup state and
	 * is attached to the table before it is returned.
	 */
	public Index createIndex(String ID) {
		Index key = new Index(getDesignPart());
		key.setBackup(isBackup());
		key.setObjectID(ID);
		add(key);
		return key;
	}

	/**
	 * Orders keys as primary key first, then unique keys, then plain indexes, then FK indexes,
	 * each group keeping key set order; for keys [U1, P, I1, F1, U2] the result is [P, U1, U2, I1,
	 * F1]. The first matching test wins, so a unique FK index is listed with the unique keys.
	 */
	public List getAllInds_FKeyInds() {
		List list = new ArrayList();
		List plain = new ArrayList();
		List fk = new ArrayList();
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index index = (Index) it.next();
			if (index.isPK()) {
				list.add(0, index);
			} else if (index.isUnique()) {
				list.add(index);
			} else if (index.isFK()) {
				fk.add(index);
			} else {
				plain.add(index);
			}
		}
		list.addAll(plain);
		list.addAll(fk);
		return list;
	}

	/**
	 * Creates an unnamed group and registers it with this table at once, unlike the two-argument
	 * overload.
	 */
	public ColumnGroup createColumnGroup() {
		ColumnGroup columnGroup = new ColumnGroup(null);
		addColumnGroup(columnGroup);
		return columnGroup;
	}

	/**
	 * Builds a group with the given name and ID but does not add it to this table; the caller must
	 * add it, as copy does, and a null objectId keeps the freshly generated GUID.
	 */
	public ColumnGroup createColumnGroup(String name, String objectId) {
		ColumnGroup columnGroup = new ColumnGroup(null);

		if (objectId != null) {
			columnGroup.setObjectID(objectId);
		}
		if (name != null) {
			columnGroup.setName(name);
		}
		return columnGroup;
	}

	/**
	 * Exact, case-sensitive match on the group's object ID; returns null when no group matches.
	 */
	public ColumnGroup getColumnGroupByID(String id) {

		for (Iterator it = getColumnGroupsSet().iterator(); it.hasNext();) {
			ColumnGroup cg = (ColumnGroup) it.next();
			if (cg.getObjectID().equals(id)) {
				return cg;
			}
		}
		return null;
	}

	/**
	 * ColumnGroup does not override equals, so the duplicate check compares object identity, not
	 * names or IDs.
	 */
	public void addColumnGroup(ColumnGroup columnGroup) {

		if (!getColumnGroupsSet().contains(columnGroup)) {
			getColumnGroupsSet().add(columnGroup);
		}

	}

	public void removeColumnGroup(ColumnGroup columnGroup) {
		getColumnGroupsSet().remove(columnGroup);
	}

	public List getColumnGroupsSet() {
		if (columnGroups == null) {
			columnGroups = new ArrayList();
		}

		return columnGroups;
	}

	/**
	 * The new definition is attached to this table before it is returned.
	 */
	public SpatialColumnDefObject createSpatialDefinition() {
		SpatialColumnDefObject spd = new SpatialColumnDefObject(this);
		getSpatialDefinitions().add(spd);
		return spd;
	}

	public void removeSpatialDefinition(SpatialColumnDefObject spdef) {
		getSpatialDefinitions().remove(spdef);
	}

	/**
	 * Exact match on object ID; returns null when nothing matches.
	 */
	public SpatialColumnDefObject getSpatialDefinitionByID(String id) {
		for (Iterator it = getSpatialDefinitions().iterator(); it.hasNext();) {
			SpatialColumnDefObject spd = (SpatialColumnDefObject) it.next();
			if (spd.getObjectID().equals(id))
				return spd;
		}
		return null;
	}

	public List getSpatialDefinitions() {
		if (spatialDefinitions == null)
			spatialDefinitions = new ArrayList();
		return spatialDefinitions;
	}

	/**
	 * Each call appends a new helper to the query's SQL name list and returns it for the caller to
	 * fill.
	 */
	public SQLNameHelper createSQLNameHelper() {
		SQLNameHelper sQLNameHelper = new SQLNameHelper();
		getSQLNames().add(sQLNameHelper);
		return sQLNameHelper;
	}

	/**
	 * Case-insensitive ID match; a null id returns null without scanning the list.
	 */
	public SQLNameHelper getSQLNameHelperByID(String id) {
		if (id != null) {
			for (Iterator it = getSQLNames().iterator(); it.hasNext();) {
				SQLNameHelper sh = (SQLNameHelper) it.next();
				if (id.equalsIgnoreCase(sh.getID()))
					return sh;
			}
		}
		return null;
	}

	public List getUsedObjectsList() {
		if (usedObjects == null)
			usedObjects = new ArrayList();
		return usedObjects;
	}

	/**
	 * Returns the live list; changes made to it bypass addCheckConstraint and so fire no events.
	 */
	public List getCheckConstraints() {
		return checkConstraints;
	}

	/**
	 * The new constraint is neither named nor added to this table.
	 */
	public TableLevelConstraint createCheckConstraint() {
		return new TableLevelConstraint(getDesignPart());
	}

	/**
	 * The name is made unique among this table's check constraints, but the constraint is still
	 * not added; copy adds it afterwards with addCheckConstraint.
	 */
	public TableLevelConstraint createCheckConstraint(String name, String rule) {
		TableLevelConstraint tc = new TableLevelConstraint(getDesignPart());
		String ccName = createCheckConstraintName(name);
		tc.setName(ccName);
		tc.setRule(rule);
		return tc;
	}

	/**
	 * Appends "v" and a counter until the name is free: if "CK" and "CKv1" exist the result is
	 * "CKv2". The counter stops after the 99th suffix, so once "CKv99" is reached it is returned
	 * without being checked again.
	 */
	private String createCheckConstraintName(String name) {
		String ccName = name;
		String sep = "v";
		int ind = 1;
		while (getCheckConstraintByName(ccName) != null) {
			ccName = name + sep + (ind++);
			if (ind >= 100) {
				break;
			}
		}
		return ccName;
	}

	/**
	 * Adding the same constraint again does nothing; otherwise the constraint gets this table as
	 * its owner and listeners receive the shared ADDED event with the constraint set as affected.
	 */
	public void addCheckConstraint(TableLevelConstraint constraint) {
		if (!checkConstraints.contains(constraint)) {
			checkConstraints.add(constraint);
			constraint.setTable(this);
			TableLevelConstraintEvent event = TableLevelConstraintEvent.TABLE_CHECK_CONSTRAINT_ADDED;
			event.setAffected(constraint);
			fireChange(event);
		}
	}

	/**
	 * Only constraints in the list are removed and reported; the constraint keeps its reference to
	 * this table.
	 */
	public void removeCheckConstraint(TableLevelConstraint constraint) {
		if (checkConstraints.contains(constraint)) {
			checkConstraints.remove(constraint);
			TableLevelConstraintEvent event = TableLevelConstraintEvent.TABLE_CHECK_CONSTRAINT_REMOVED;
			event.setAffected(constraint);
			fireChange(event);
		}
	}

	/**
	 * Listeners are told about each removal while the list still holds every constraint, and the
	 * list is emptied only after all events have fired.
	 */
	public void clearCheckConstraints() {
		for (Iterator it = checkConstraints.iterator(); it.hasNext();) {
			TableLevelConstraint constraint = (TableLevelConstraint) it.next();
			TableLevelConstraintEvent event = TableLevelConstraintEvent.TABLE_CHECK_CONSTRAINT_REMOVED;
			event.setAffected(constraint);
			fireChange(event);
		}
		checkConstraints.clear();
	}

	/**
	 * Exact match on the constraint's ID; returns null when none matches.
	 */
	public TableLevelConstraint getCheckConstraintByID(String id) {

		for (Iterator it = checkConstraints.iterator(); it.hasNext();) {
			TableLevelConstraint tc = (TableLevelConstraint) it.next();
			if (tc.getID().equals(id))
				return tc;
		}
		return null;
	}

	/**
	 * Case-insensitive name match; createCheckConstraintName and copy use this to detect existing
	 * names.
	 */
	public TableLevelConstraint getCheckConstraintByName(String name) {
		for (Iterator it = checkConstraints.iterator(); it.hasNext();) {
			TableLevelConstraint tc = (TableLevelConstraint) it.next();
			if (tc.getName().equalsIgnoreCase(name))
				return tc;
		}
		return null;
	}

	/**
	 * Exact match on the imported ID; returns null when none matches.
	 */
	public TableLevelConstraint getCheckConstraintByImportedID(String importedID) {
		for (Iterator it = checkConstraints.iterator(); it.hasNext();) {
			TableLevelConstraint tc = (TableLevelConstraint) it.next();
			if (tc.getImportedId().equals(importedID))
				return tc;
		}
		return null;
	}

	/**
	 * Marks the table dirty and stamps the change time before notifying, and only listeners that
	 * implement TableCheckConstraintListener are called, each with the affected constraint and the
	 * event.
	 */
	protected void fireChange(TableLevelConstraintEvent event) {

		setDirty(true);
		getChange().setTimeNow();

		for (Iterator it = getListeners().iterator(); it.hasNext();) {
			Object l = it.next();
			if (l instanceof TableCheckConstraintListener) {
				((TableCheckConstraintListener) l).changed((TableLevelConstraint) event.getAffected(), event);
			}
		}
	}

	/**
	 * Get the layout (graphics) CREATE script text for this table.
	 * @return CREATE script text for this table.
	 */
	public String getLayoutSQL() {
		return "";
	}

	/**
	 * Reuses the association's existing local FK index instead of creating one, giving it the ID,
	 * this table's backup state and a back-link to the association before adding it.
	 */
	public Index createIndexFK(FKIndexAssociation fkass, String index_ID) {
		Index key = (Index) fkass.getLocalFKIndex();
		key.setBackup(isBackup());
		fkass.setBackup(isBackup());
		key.setObjectID(index_ID);
		key.setFKAssociation(fkass);
		add(key);
		return key;
	}

	/**
	 * Keeps the index browse collections in line with key kind changes, drops removed arcs, and
	 * for other objects outside design loading recomputes whether the user query is still valid.
	 */
	public void changed(DesignObject designObject, ObjectChangeEvent event) {
		super.changed(designObject, event);
		if (designObject instanceof Index) {
			// A key that became a primary key gets one pkSet placeholder and leaves the index,
			// index-only and unique collections.
			if (event.isType(ObjectChangeEvent.KEY_CHANGED_TO_PK)) {
				if (!pkSet.containsPlaceHolderFor(designObject)) {
					pkSet.add(new ContainerObjectPH_ShortName(getDesignPart(), designObject));
				}
				indSet.removePlaceHolderFor(designObject);
				indexOnlySet.removePlaceHolderFor(designObject);
				unSet.removePlaceHolderFor(designObject);
			} else if (event.isType(ObjectChangeEvent.KEY_CHANGED_NO_PK)) {
				pkSet.removePlaceHolderFor(designObject);
				if (!((Index) designObject).isUnique()) {
					indSet.add(new ContainerObjectPH_ShortName(getDesignPart(), designObject));
					if (!isBackup()) {
						indexOnlySet.add((new ContainerObjectPlaceHolder(getDesignPart(), designObject)));
					}
				}
			}
			// if the key is a unique constraint then move it into the
			// unSet,
			// if is no longer unique then remove it from the unSet
			if (event.isType(ObjectChangeEvent.KEY_CHANGED_TO_UNIQUE)) {
				indSet.removePlaceHolderFor(designObject);
				indexOnlySet.removePlaceHolderFor(designObject);
				unSet.add(new ContainerObjectPH_ShortName(getDesignPart(), designObject));
			} else if (event.isType(ObjectChangeEvent.KEY_CHANGED_NO_UNIQUE)) {
				// Removal is tried only when unSet has entries, and the key goes back to the plain
				// index collections only if it is not also the primary key.
				if (unSet.getNumberOfChildren() > 0) {
					unSet.removePlaceHolderFor(designObject);
				}
				if (!((Index) designObject).isPK()) {
					indSet.add(new ContainerObjectPH_ShortName(getDesignPart(), designObject));
					if (!isBackup()) {
						indexOnlySet.add((new ContainerObjectPlaceHolder(getDesignPart(), designObject)));
					}
				}
			}
		} else if (designObject instanceof FKArc) {
			// Compared by identity with the shared OBJECT_REMOVED event, not with isType.
			if (event == ObjectChangeEvent.OBJECT_REMOVED) {
				removeArc((FKArc) designObject);
			}
		} else if(! getDesign().isLoading()) { // revalidate the query when a referenced object changes
			String querySQL = getUserDefinedSQL();
			// Only removals, renames and schema changes can break a query, and validity is
			// recomputed only when the changed object's ID appears among the query's SQL names.
			if(querySQL != null && !querySQL.isEmpty() &&(event.isType(ObjectChangeEvent.OBJECT_REMOVED) || event.isType(ObjectChangeEvent.NAME_CHANGED) || event.isType(ObjectChangeEvent.SCHEMA_CHANGED))) {
				if(sqlNameExists(designObject.getObjectID())) {
					setValidSQL(!isSQLNamesChanged());
				} 
			}
		}
	}

	/**
	 * fkList is the FK association list inherited from FKContainer; the array is a snapshot, so
	 * later additions do not show in it.
	 */
	public FKIndexAssociation[] getFKAssociations() {
		return (FKIndexAssociation[]) fkList.toArray(INDEX_ASSOCIATION_PROTO);
	}

	/**
	 * Builds the local FK index from the association itself, with a null ID, and attaches it to
	 * this table.
	 */
	public KeyObject createIndexFK(FKIndexAssociation fkass) {
		Index key = new Index(getDesignPart(), fkass);
		key.setBackup(isBackup());
		key.setObjectID(null);
		key.setFKAssociation(fkass);
		add(key);
		return key;
	}

	protected void clearStructure() {
		removeAllKeys();
	}

	/**
	 * For a table based on a structured type other than XMLTYPE, the columns are rebuilt from the
	 * type's elements; for other tables only nested columns under non-reference structured-type
	 * columns are pruned against their types.
	 */
	protected void updateStructure() {

		if (isBST()) {
			StructuredType st = getBasedOnStructuredType();
			if ((st != null) && !"XMLTYPE".equalsIgnoreCase(st.getName())) {

				List stElems = st.getAllElements();
				// remove any Column whose structAttributeID does not exist in the stElems
				ContainedObject[] coar = getElements();

				// OID columns are kept; any other column whose struct attribute ID matches no type
				// element is removed, including one whose ID is null, because findTypeElement
				// never matches null.
				for (int i = 0; i < coar.length; i++) {
					if (!coar[i].isOid()) {
						TypeElement te = findTypeElement(stElems, coar[i].getStructAttributeID());
						if (te == null) {
							coar[i].remove();
						}
					}
				}

				// addOidColumn acts only when no columns remain, then updateElements creates or
				// refreshes one column per type element.
				addOidColumn();
				updateElements(stElems);
				// move columns into their places
				for (int i = 0; i < stElems.size(); i++) {
					TypeElement te = (TypeElement) stElems.get(i);
					ContainedObject co = getElementByStructAttributeID(te.getObjectID());
					if (co != null)
						moveToIndex(co, i + 1);
				}
			}
		} else {
			/*
			 * only need to remove any nested Columns
			 * AND FK's to attributes within nested Columns.
			 */

			ContainedObject[] cols = getElements();

			for (int i = 0; i < cols.length; i++) {
				Column col = (Column) cols[i];
				Datatype colDatatype = col.getDataType();

				if ((colDatatype instanceof StructuredType) && !col.isReference()) {

					StructuredType st = (StructuredType) colDatatype;
					List stElems = st.getAllElements();

					// The nested objects are copied into an array first, so removing them inside
					// the loop does not disturb the collection being walked.
					Object[] coar = col.getNestedObjects().toArray();

					for (int j = 0; j < coar.length; j++) {
						ContainedObject cob = (ContainedObject) coar[j];

						TypeElement te = findTypeElement(stElems, cob.getStructAttributeID());

						if (te == null) {
							// A stale nested object is detached in three steps: its nested
							// children, the object itself, and its entry in nestedElements.
							removeNestedCOFor(cob);
							cob.remove();
							nestedElements.remove(cob);
						}
					}

					List telems = ((StructuredType) col.getDataType()).getAllElements();

					for (int j = 0; j < telems.size(); j++) {
						createColumnAndNestedColumns((TypeElement) telems.get(j), col);
					}
				}
			}
		}
	}

	/**
	 * Matches each type element to a column by struct attribute ID and creates the missing ones;
	 * backup tables get a Column built directly, while others go through createColumn. Every
	 * matched or new column then takes the element's name, quoting and mandatory flag, and
	 * non-reference structured elements get nested columns.
	 */
	private void updateElements(List telems) {
		for (int i = 0; i < telems.size(); i++) {
			TypeElement te = (TypeElement) telems.get(i);

			Column column = (Column) getElementByStructAttributeID(te.getObjectID());
			if (column == null) {
				if (isBackup()) {
					column = new Column(getDesignPart());
					column.setName(te.getName());
				} else {
					column = createColumn(te.getName());
				}
				column.setStructAttributeID(te.getObjectID());
				addColumn(column);
			}
			copyTEtoColumn(te, column);
			if (te.getType() instanceof StructuredType && !te.isReference()) {
				createNestedColumnsOnly(te, column);
			}
		}
	}

	/**
	 * Case-insensitive match on object ID; returns null when nothing matches, including when id is
	 * null.
	 */
	private TypeElement findTypeElement(List list, String id) {
		for (int i = 0; i < list.size(); i++) {
			TypeElement te = (TypeElement) list.get(i);
			if (te.getObjectID().equalsIgnoreCase(id))
				return te;
		}
		return null;
	}

	/**
	 * Runs only when the table has no columns: it adds a mandatory "Oid" reference column typed by
	 * the based-on structured type, then a primary key index on it named by the design's naming
	 * standard and flagged as the OID key.
	 */
	private void addOidColumn() {
		if (getElementsCollection().size() == 0) { // assume OID is the only
			// Column if any
			Column column;
			if (isBackup()) {
				column = new Column(getDesignPart());
				column.setName("Oid");
			} else {
				column = createColumn("Oid");
			}
			column.setOid(true);
			column.setUse((short) 3);
			column.setReference(true);
			column.setStructuredType(getBasedOnStructuredType());
			addColumn(column);
			column.setNullsAllowed(false);

			Index index = createIndex();
			index.setPK(true);
			index.add(column);
			index.setName(ApplyNamingStandards.createPK_Name(getName(), getDesign().getDesignLevelSettings()
					.getNamingStandardRule(), getDesignPart().getName(), getAbbreviation()));
			index.setOidKey(true);
			setUserDefinedOid(true);
		}
	}

	/**
	 * createColumn adds the column to the table's elements and to the design column set; only the
	 * element collection is undone here before the column goes into nested elements.
	 */
	public Column createNestedColumn() {
		Column nestedColumn = createColumn(null);

		getElementsCollection().remove(nestedColumn);
		/*
		 * move nestedColumn from columnSet into nestedElements collection as
		 * it is nested!
		 */
		getNestedElements().add(nestedColumn);
		return nestedColumn;
	}

	public Column createColumn() {
		return createColumn(null);
	}

	public Column createColumn(String name) {
		return createColumn(name, null);
	}
	
	/**
	 * Backup tables, and tables not yet in a design set, are kept out of the design-wide column
	 * set so it lists only live columns.
	 */
	public void add(ContainedObject object) {
		super.add(object);

		// only add object to the columnSet if this is not a backup and belongs to a design set
		if (!isBackup() && getDesignObjectSet() != DesignObjectSet.NULL_SET) {
			getColumnSet().add(object); 
		}
	}
	/**
	 * Create a Column within this table with id (objectID) of value 'id'
	 * and name of 'name', using this table's backup state.
	 *
	 * @param name new Column name, may be 'null'
	 * @param id new Column objectID, may be 'null'
	 * @return Column may never be null.
	 */
	public Column createColumn(String name, String id) {
		// The ID is set before add so the column is registered under its final ID, and the name is
		// applied only after the column is attached.
		Column column = new Column(getDesignPart());
		column.setBackup(isBackup());
		column.setDesign(getDesign());
		column.setContainer(this);
		if (id != null) {
			column.setObjectID(id);
		}
		add(column);
		if (name != null) {
			column.setName(name);
		}
		return column;
	}

	/**
	 * Sets design and container before add so the column already belongs to this table when it is
	 * registered.
	 */
	public void addColumn(Column column) {
		column.setDesign(getDesign());
		column.setContainer(this);
		add(column);
	}

	/**
	 * Generic container entry point: yields an unnamed column with the given ID, which may be
	 * null.
	 */
	public ContainedObject createContainedObject(String id) {
		return createColumn(null, id);
	}

	public void createColumnAndNestedColumns(TypeElement te, Column parent) {

	}

	/**
	 * Mandatory is ORed in, so a column that is already mandatory stays mandatory even when the
	 * type element is optional.
	 */
	private void copyTEtoColumn(TypeElement te, Column column) {
		column.setName(te.getName());
		column.setNameHasQuotes(te.getNameHasQuotes());
		column.setMandatory(te.isMandatory() || column.isMandatory());
	}

	/**
	 * Assumes the design part is a RelationalDesign; the column set is shared by the whole design.
	 */
	public ColumnSet getColumnSet() {
		return ((RelationalDesign) getDesignPart()).getColumnSet();
	}

	public DesignObjectSet getContainedSet() {
		return getColumnSet();
	}

	/**
	 * Recursively mirrors a structured type element as nested columns under parent, matching
	 * existing ones by struct attribute ID within that parent. A new nested column's name ends up
	 * as its own element's name because copyTEtoColumn overwrites it, and a non-structured or
	 * reference element yields a single nested column.
	 */
	public void createNestedColumnsOnly(TypeElement te, Column parent) {

		if (te.getType() instanceof StructuredType && !te.isReference()) {
			StructuredType st = (StructuredType) te.getType();
			TypeElement telems[] = st.getElements();
			Column nested_column;
			for (int i = 0; i < telems.length; i++) {
				TypeElement tel = telems[i];

				nested_column = (Column) getElementByStructAttributeID(tel.getObjectID(), parent);

				if (nested_column == null) {

					nested_column = new Column(getDesignPart());
					nested_column.setName(te.getName());
					nested_column.setStructAttributeID(tel.getObjectID());
					nested_column.setParentObject(parent);
					addColumn(nested_column);

				}
				copyTEtoColumn(tel, nested_column);
				if (tel.getType() instanceof StructuredType && !tel.isReference()) {
					createNestedColumnsOnly(tel, nested_column);
				}
			}
		} else {
			Column column = (Column) getElementByStructAttributeID(te.getObjectID(), parent);
			if (column == null) {
				column = new Column(getDesignPart());
				column.setName(te.getName());
				column.setStructAttributeID(te.getObjectID());
				column.setParentObject(parent);
				addColumn(column);
			}
			copyTEtoColumn(te, column);
		}
	}

	/**
	 * Return the modifiable list of SQLNameHelper instances used by this
	 * table's query, creating it on first use.
	 *
	 * @return list of SQL names
	 */
	public List getSQLNames() {
		if(sqlNames == null) {
			sqlNames = new ArrayList();
		}
		return sqlNames;
	}

	/**
	 * Registers an existing association with this table again: container, parent set, remote key,
	 * delete rule and local index link, then the design's FK set, fkList without duplicates, the
	 * design objects, the generator map and fkSet. localIndexId must name a key of this table,
	 * since the key found is used without a null check.
	 */
	public FKIndexAssociation recreateFK(FKIndexAssociation association, KeyObject fkObject, String localIndexId,
			String deleteRule) {
		association.setDesign(getDesign());
		association.setContainerWithKeyObject(this);

		if (!association.isBackupFK() && !isBackup()) {
			association.setParent(((RelationalDesign) getDesignPart()).getFKIndexAssociationSet());
		}
		association.setKeyObject(fkObject);
		association.setDeleteRule(deleteRule);

		if (localIndexId != null) {
			Index localIndex = (Index) getKeyObject(localIndexId);
			association.setLocalFKIndex(localIndex);
			localIndex.setFKAssociation(association);
		}

		((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().add(association);
		if(!fkList.contains(association)){
			fkList.add(association);
		}
		assignLocalID(association);

		getDesign().addDesignObject(association);

		if (fkObject != null) {
			addToMap(fkObject.getGeneratorID(), association);
		}
		KeyObject key = association.getLocalFKIndex();

		if (!fkSet.containsPlaceHolderFor(association)) {
			fkSet.add(new DesignObjectPH_ShortName(association));
		}

		// An FK's local index is shown only under foreign keys, so its plain index placeholders
		// are removed.
		indSet.removePlaceHolderFor(key);
		indexOnlySet.removePlaceHolderFor(key);

		// FKINDEX_ADDED is a shared static event, so its affected object is set only for the
		// duration of fireChange and cleared afterwards.
		ObjectChangeEvent.FKINDEX_ADDED.setAffected(association);
		fireChange(ObjectChangeEvent.FKINDEX_ADDED);
		ObjectChangeEvent.FKINDEX_ADDED.setAffected(null);

		return association;

	}

	/**
	 * Associations with a null generator ID are not recorded; a Set keeps a repeated association
	 * in the group only once.
	 */
	protected void addToMap(String generatorID, FKIndexAssociation association) {
		if (generatorID != null) {
			Set set = (Set) generatedLists.get(generatorID);

			if (set == null) {
				set = new HashSet();
				generatedLists.put(generatorID, set);
			}

			set.add(association);
		}
	}

	public KeyObject createKeyObject(String id) {
		return createIndex(id);
	}

	/**
	 * This table's key set holds Index objects, which matches the Index casts used throughout this
	 * class.
	 */
	protected KeyObjectSet createKeySet() {
		return new IndexSet(getDesignPart(), this);
	}

	public KeyObject[] getKeyArrayPrototype() {
		return Table.KEY_PROTOTYPE;
	}

	public String getIDPrefix() {
		// The prefix comes from the design preference named "table id prefix".
		return getPreference("table id prefix");
	}

	// valid time dimensions -------------------------------------------------------------------
	public ValidTimeDimension createValidTimeDimension() {
			// The dimension is created for this table but not added; call addValidTimeDimension to
			// register it.
			return new ValidTimeDimension(this);
	}

	/**
	 * Adding the same dimension again does nothing; otherwise it is registered and pointed back at
	 * this table.
	 */
	public void addValidTimeDimension(ValidTimeDimension validTimeDimension) {
		if (!validTimeDimensions.contains(validTimeDimension)) {
			validTimeDimensions.add(validTimeDimension);
			validTimeDimension.setTable(this);
		}
	}

	/**
	 * Only a dimension in the list is removed, and its own remove() is called as well.
	 */
	public void removeValidTimeDimension(ValidTimeDimension validTimeDimension) {
		if (validTimeDimensions.contains(validTimeDimension)) {
			validTimeDimensions.remove(validTimeDimension);
			validTimeDimension.remove();
		}
	}

	public List<ValidTimeDimension> getValidTimeDimensions() {
		return validTimeDimensions;
	}

	/**
	 * Exact match on object ID; returns null when none matches.
	 */
	public ValidTimeDimension getValidTimeDimensionByID(String id) {
		for (ValidTimeDimension validTimeDimension : validTimeDimensions) {
			if (validTimeDimension.getObjectID().equals(id))
				return validTimeDimension;
		}
		return null;
	}
	// /valid time dimensions -------------------------------------------------------------------

	public class ColumnGroup {
		public static final String TYPE_NAME = "ColumnGroup";
		String name = "";
		String objectId = "";
		String note = "";
		List<String> columns = null;

		public ColumnGroup(String name) {
			this.name = name;
			columns = new ArrayList<String>();
			// Each group gets a new GUID on construction; setObjectID or copy may replace it.
			objectId = new GUID().toString();
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setObjectID(String objectId) {
			this.objectId = objectId;
		}

		public String getObjectID() {
			return objectId;
		}

		public List<String> getColumns() {

			return columns;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getNote() {
			return note;
		}

		/**
		 * Joins the column IDs with single spaces, so ["c1", "c2"] gives "c1 c2"; an empty list
		 * gives "".
		 */
		public String getColumnRefs() {
			if (columns.size() > 0) {
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				for (Iterator it = columns.iterator(); it.hasNext();) {
					String id = (String) it.next();
					if (first) {
						sb.append(id);
						first = false;
					} else {
						sb.append(' ').append(id);
					}
				}
				return sb.toString();
			}
			return "";
		}

		/**
		 * Replaces the IDs with the parts of a single-space split: "a b" gives [a, b], "a  b"
		 * gives [a, "", b] and "" gives one empty entry; null leaves the list unchanged.
		 */
		public void setColumnRefs(String refs) {
			if (refs != null) {
				columns.clear();
				String[] ids = refs.split(" ");
				for (int i = 0; i < ids.length; i++) {
					columns.add(ids[i]);
				}
			}
		}

		/**
		 * Copies ID, name, note and column IDs into columnGroup. With a map, each old column ID is
		 * looked up as a key whose value is the new Column, and IDs with no entry are dropped: for
		 * [c1, c2] with only c1 mapped to a column with ID n1, the result is [n1].
		 */
		public void copy(ColumnGroup columnGroup, Map map) {
			columnGroup.setObjectID(getObjectID());
			columnGroup.setName(getName());
			columnGroup.setNote(getNote());
			columnGroup.getColumns().clear();

			if (map == null) {
				columnGroup.getColumns().addAll(getColumns());
			} else {
				List tlist = columnGroup.getColumns();
				for (Iterator it = getColumns().iterator(); it.hasNext();) {
					String col_id = (String) it.next();
					Column col = (Column) map.get(col_id);
					if (col != null) {
						tlist.add(col.getObjectID());
					}
				}
			}
		}

		public void copy(ColumnGroup columnGroup) {
			copy(columnGroup, null);
		}

	}

	/**
	 * Returns the first arc, in arc order, that contains any of the given keys, or null when no
	 * arc shares a key.
	 */
	public FKArc getArcForForeignKeys(List fkeys) {
		FKArc arc = null;
		for (Iterator it = getArcs().iterator(); it.hasNext();) {
			arc = (FKArc) it.next();
			for (Iterator itf = fkeys.iterator(); itf.hasNext();) {
				Object obj = itf.next();
				if (arc.getFkeys().contains(obj)) {
					return arc;
				}
			}
		}
		return null;
	}

	public RelationalDesign getRelationalModel() {
		return (RelationalDesign) getDesignPart();
	}

	public void setBeingRecreated(boolean value) {
		beingRecreated = value;
	}

	public boolean isBeingRecreated() {
		return beingRecreated;
	}

	public List getOidPKColumns() {
		// If the OID column is part of the primary key the result is empty; otherwise it holds
		// every PK column, so a PK on (ID, CODE) without the OID column gives [ID, CODE].
		Index pk = (Index) getPK();

		if (pk != null) {
			oidPKColumns.clear();
			Column oid = (Column) getOidElement();

			if (oid != null) { // user defined OID
				// if OID within PK then series of non-oid columns
				if (pk.contains(oid)) {
					return oidPKColumns;
				}
			}

			oidPKColumns.addAll(pk.getElementsCollection());
		}

		return oidPKColumns;
	}

	/**
	 * True as soon as one FK association reports it is not transferable.
	 */
	public boolean hasNoneTransferableFK() {
		FKIndexAssociation fkeys[] = getFKAssociations();
		for (int i = 0; i < fkeys.length; i++) {
			if (fkeys[i].isTransferable() == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans top-level and nested elements and returns the first that refers to the association
	 * through the given referenced column, or null.
	 */
	public FKElement getColumnForDelegate(FKIndexAssociation fk, FKElement delegate) {
		FKElement cols[] = (FKElement[]) getElementsAndNestedElements();
		for (int i = 0; i < cols.length; i++) {

			if (cols[i].isReferingTo(fk, delegate)) {
				return cols[i];
			}
		}

		return null;
	}

	public FKElement getFKColumn(FKIndexAssociation association, FKElement firstReferencedColumn) {

		FKElement columns[] = (FKElement[]) getElementsAndNestedElements();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isReferingTo(association, firstReferencedColumn)) {
				return columns[i];
			}
		}

		return null;
	}

	/**
	 * Builds a reference column to the FK's original container's type, scoped by that container's
	 * object ID; when the container has an OID element the column is named after it and linked to
	 * it. The column joins the FK's local index in both cases.
	 */
	public Column createRefToStructuredType(StructuredType type, FKIndexAssociation fkAss) {
		Column column = new Column(getDesignPart());
		column.setDesign(getDesign());
		column.setContainer(this);
		column.setPreviousColumn(false);
		column.setUse((short) 3);
		column.setReference(true);
		column.setStructuredType(type);
		column.setScopeId(fkAss.getOriginalContainer().getObjectID());
		add(column);
		FKElement col = (FKElement) fkAss.getOriginalContainer().getOidElement();
		if (col != null) {
			String generatedFKColumnName = null;
			column.setName(generatedFKColumnName != null ? generatedFKColumnName : col.getName());
			column.addFKAssociation(col, fkAss);
		}

		fkAss.getLocalFKIndex().add(column);
		return column;
	}

	/**
	 * Datatype details come from the first referenced column, which for a view column is the
	 * column it ultimately references, but the FK link is recorded against referencedColumn
	 * itself.
	 */
	public FKElement createColumnFK(FKElement referencedColumn, FKIndexAssociation fkAss) {
		Column column = new Column(getDesignPart(), referencedColumn, fkAss);

		FKElement firstReferencedColumn = null;
		if(referencedColumn instanceof ColumnView) {
			firstReferencedColumn = ((ColumnView) referencedColumn).getFirstReferencedColumn();
		}

		if (firstReferencedColumn == null) {
			firstReferencedColumn = referencedColumn;
		}
		column.setDesign(getDesign());
		column.setPreviousColumn(false);
		column.setUse(firstReferencedColumn.getUse());
		column.setReference(firstReferencedColumn.isReference());
		column.setDomain(firstReferencedColumn.getDomain());
		column.setLogicalDatatype(firstReferencedColumn.getLogicalDatatype());
		column.setStructuredType(firstReferencedColumn.getStructuredType());
		column.setCollectionType(firstReferencedColumn.getCollectionType());
		column.copyParametersFrom(firstReferencedColumn);

		column.setContainer(this);
		add(column);
		column.addFKAssociation(referencedColumn, fkAss);
		fkAss.getLocalFKIndex().add(column);
		return column;
	}

	public List<FKIndexAssociation> getFKAssociationsList() {
		return fkList;
	}

	/**
	 * Rebuilds the association through recreateFK using its own remote key, local index ID and
	 * delete rule, so its local FK index must be non-null.
	 */
	public void addRecreateFKAssociation(FKIndexAssociation fkAssociation) {
		recreateFK(fkAssociation, fkAssociation.getRemoteIndex(), fkAssociation.getLocalFKIndex().getObjectID(), fkAssociation.getDeleteRule());
	}

	/**
	 * First collects columns flagged as FK columns of this association; only if none are found
	 * does it fall back to the comma-separated local column names. Those names are not trimmed, so
	 * "A, B" looks up "A" and " B".
	 */
	public FKElement[] getAllFKColumns(FKIndexAssociation fkAssociation) {
		List fkcolumns = new ArrayList();
		FKElement[] columns = (FKElement[]) getElementsAndNestedElements();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isFKColumn()) {
				FKElement cfk = columns[i];
				if (cfk.isPartOfFKIndexAssociation(fkAssociation)) {
					fkcolumns.add(columns[i]);
				}
			}
		}

		if (fkcolumns.size() == 0) {
			// try using local names to lookup column on this table.
			String lnames = fkAssociation.getLocalFKColumnNames();

			if (lnames != null && !lnames.isEmpty()) {
				String[] names = lnames.split(",");
				for (String n : names) {
					ContainedObject el = getElementByName(n);
					if (el != null) {
						fkcolumns.add(el);
					}
				}
			}
		}

		return (FKElement[]) fkcolumns.toArray(new FKElement[0]);
	}

	public void removeFKAssociationFromList(FKIndexAssociation fkAssociation) {
		fkList.remove(fkAssociation);
	}

	/**
	 * The FK is compared by identity with each column's dependency; when no column matches, the
	 * shared immutable empty list is returned.
	 */
	public List getColumnsDependinOn(FKIndexAssociation fk) {
		List list = null; 
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if (fk == col.getDependOnForeignKey()) {
				if(list == null) {
					list = new ArrayList();
				}
				list.add(col);
			}
		}
		if(list != null) {
			return list;
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * An explicit identity column wins, and nothing changes if one exists. Otherwise a single
	 * auto-increment column is marked only if mandatory, and among several auto-increment columns
	 * the one in a single-column primary key is marked. For example, auto-increment [ID, SEQ] with
	 * PK (ID) marks ID, while a two-column PK marks nothing.
	 */
	public void resetIdentityColumn() { // take only the first identity column
		 for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			  Column column = (Column)it.next();
			  if(column.isIdentityColumn ()) return;
		 }

		 List list = new ArrayList();
		 // none of columns is telling explicitly that it is identity column:
		 for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			  Column column = (Column)it.next();
			  if(column.isAutoIncrementColumn()) {
				   list.add(column);
			  }
		 }
		 if(list.size() == 1) {
			  Column column = (Column) list.get(0);
			  if(column.isMandatory()) {
				   column.setIdentityColumn(true);
				   return;
			  }
		 } else if(list.size() > 1) { //check PK
			  KeyObject pk = getPK();
			  if(pk != null) {
				   if(pk.getElementsCollection().size() == 1) {
						for (Iterator it = list.iterator(); it.hasNext();) {
							 Column column = (Column) it.next();
							 if (column.isPKElement()) {
								  column.setIdentityColumn(true);
								  return;
							 }
						}
				   }
			  }
		 }
	}

	/**
	 * Case-sensitive name match across all keys, regardless of kind; returns null when none
	 * matches.
	 */
	public Index getIndexByName(String indexName) {

		KeyObject[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			Index index = (Index) keys[i];
			if (index.getName().equals(indexName)) {
				return index;
			}
		}
		return null;
	}
	
	/**
	 * @param indexName
	 * @return Index with the provided name and not a PK, Unique nor FK.
	 */
	public Index getPlainIndexByName(String indexName) {

		KeyObject[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			Index index = (Index) keys[i];
			if(index.isPK() || index.isUnique() || index.isFK()) continue;
			if (index.getName().equals(indexName)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * A null or empty schema, or a null name, returns null without searching; both name and schema
	 * must match exactly.
	 */
	public Index getIndexByNameAndSchema(String schema, String indexName) {
		if (schema != null && indexName != null && !"".equals(schema)) {
			KeyObject[] keys = getKeys();
			for (int i = 0; i < keys.length; i++) {
				Index index = (Index) keys[i];
				if (index.getName().equals(indexName) && schema.equals(index.getSchema())) {
					return index;
				}
			}
		}
		return null;
	}

	public void setSpatialDefinitions(List spatialDefinitions) {
		this.spatialDefinitions = spatialDefinitions;
	}

	public void addSpatialDefinition(SpatialColumnDefObject spObject) {
		if (!getSpatialDefinitions().contains(spObject)) {
			getSpatialDefinitions().add(spObject);
		}
	}

	/**
	 * The generator ID is taken from the key object's own generator ID.
	 */
	public FKIndexAssociation addFK(KeyObject fkObject) {
		return addFK(fkObject, fkObject.getGeneratorID());
	}

	public FKIndexAssociation addFK(KeyObject fkObject, DesignObject generator) {
		return addFK(fkObject, generator.getObjectID());
	}

	public FKIndexAssociation addFK(KeyObject fkObject, String generatorID) {
		return addFK(fkObject, generatorID, null);
	}

	public FKIndexAssociation addFK(KeyObject fkObject, String generatorID, FKIndexAssociationReference reference) {
		return addFK(fkObject, generatorID, reference, null);
	}

	/**
	 * Creates an association for the remote key fkObject, registers it with the design (skipped
	 * for backup tables) and takes the design's default delete rule. It is then attached to this
	 * table through addFKAssociation and grouped by generator. A null generator ID is left out of
	 * the generator map, but the local FK index is still labelled "User generated".
	 */
	public FKIndexAssociation addFK(KeyObject fkObject, String generatorID, FKIndexAssociationReference reference,
			FKIndexAssociation originatingFK) {
		FKIndexAssociation association = new FKIndexAssociation(getDesignPart(), originatingFK);

		if (reference != null) {
			reference.setObject(association);
		}

		if (!association.isBackupFK()) {
			association.setParent(((RelationalDesign) getDesignPart()).getFKIndexAssociationSet());
		}

		association.setDesign(getDesign());

		assignLocalID(association);
		if (!isBackup()) {
			getDesign().addDesignObject(association);
		}

		association.setKeyObject(fkObject);
		association.setGeneratorID(generatorID);

		association.setDeleteRule(getDesign().getSettings().getDefaultFKDeleteRule());

		addFKAssociation(association);

		addToMap(generatorID, association);

		KeyObject ind = association.getLocalFKIndex();
		if (ind != null) {
			if (generatorID == null) {
				generatorID = "User generated";
			}
			ind.setGeneratorID(generatorID);
		}

		return association;

	}

	/**
	 * Sets this table as the association's owner and adds it to the design's FK set unless it is a
	 * backup FK. Unlike recreateFK, it appends to fkList without checking for an existing entry,
	 * so each association should be added once.
	 */
	public void addFKAssociation(FKIndexAssociation fkAssociation) {
		fkAssociation.setContainerWithKeyObject(this);

		if (!fkAssociation.isBackupFK()) {
			((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().add(fkAssociation);
		}

		// FK elements are added only when the design propagates PK changes and the association is
		// not a backup.
		if (getDesign().isPropagatePKChahges() && !fkAssociation.isBackupFK()) {
			fkAssociation.addAllFKElements();
		}
		fkList.add(fkAssociation);

		KeyObject key = fkAssociation.getLocalFKIndex();

		if (!fkSet.containsPlaceHolderFor(fkAssociation)) {
			fkSet.add(new DesignObjectPH_ShortName(fkAssociation));
		}

		indSet.removePlaceHolderFor(key);
		indexOnlySet.removePlaceHolderFor(key);

		ObjectChangeEvent.FKINDEX_ADDED.setAffected(fkAssociation);
		fireChange(ObjectChangeEvent.FKINDEX_ADDED);
		ObjectChangeEvent.FKINDEX_ADDED.setAffected(null);

	}

	
	/**
	 * Collects the based-on structured type of this table and of its substitution sub-tables,
	 * depth first; a table without a based-on type contributes nothing and its sub-tables are not
	 * visited.
	 */
	public List getAllowedStrTypeInstances() {
		List list = new ArrayList();
		addStructuredSubTypeInstances(this, list);
		return list;
	}

	private void addStructuredSubTypeInstances(Table table, List list) {
		if (table.getBasedOnStructuredType() != null) {
			list.add(table.getBasedOnStructuredType());

			for (Iterator it = table.getSubTypeSubstitutions().iterator(); it.hasNext();) {
				TypeSubstitution ts = (TypeSubstitution) it.next();
				Table child = (Table) ts.getChildContainerObject();
				addStructuredSubTypeInstances(child, list);
			}
		}
	}

	/**
	 * Depth-first listing of substitution child tables: with A having children B and C, and B
	 * having child D, the result for A is [B, D, C].
	 */
	public List getAllSubstitutionTables() {
		List list = new ArrayList();

		if (hasTypeSubstitutionChildren()) {
			for (Iterator it = getSubTypeSubstitutions().iterator(); it.hasNext();) {
				TypeSubstitution ts = (TypeSubstitution) it.next();
				Table table = (Table) ts.getChildContainerObject();
				list.add(table);
				list.addAll(table.getAllSubstitutionTables());
			}
		}
		return list;
	}

	public DesignObjectCollection getIndexes() {
		return indSet;
	}

	public DesignObjectCollection getPKeys() {
		return pkSet;
	}

	public DesignObjectCollection getUKeys() {
		return unSet;
	}

	/**
	 * Returns the first top-level column flagged as discriminator, or null.
	 */
	public Column getDiscriminatorColumn() {

		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if (col.isDiscriminatorColumn()) {
				return col;
			}
		}
		return null;
	}

	public Class getContainedClass() {
		return Column.class;
	}

	/**
	 * The canonical path of "table/<objectID>.xml" under the design part's storage path is
	 * computed once and cached, so a later object ID change is not reflected; getCanonicalPath may
	 * throw IOException.
	 */
	public String getStorageName() throws IOException {
		if (storageName == null) {
			storageName = new File(getDesignPart().getStoragePath(), "table/" + getObjectID() + ".xml")
					.getCanonicalPath();
		}
		return storageName;
	}

	protected boolean exposePhysicalProperties() {
		return true;
	}

	/**
	 * Only top-level elements are checked for computed columns.
	 */
	public boolean hasVirtualColumn() {
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if (col.isComputed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A functional index is any key with a non-empty index expression.
	 */
	public boolean hasFunctionalIndex() {
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index ind = (Index) it.next();
			String expr = ind.getIndexExpression();
			if (expr != null && !expr.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public int getFKAssociationsCount() {
		return fkList.size();
	}

	public String getFCObjectType() {
		return "Table";
	}

	public List getEditableFonts() {
		return editableFonts;
	}

	/**
	 * Case-insensitive match on the font type; returns null when none matches.
	 */
	public FontObject getFontObject(String type) {
		for (Iterator it = editableFonts.iterator(); it.hasNext();) {
			FontObject next = (FontObject) it.next();
			if (type.equalsIgnoreCase(next.getType())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Puts the primary key first, then every key flagged unique in key set order.
	 */
	public List getPK_UKList() {
		List list = new ArrayList();
		Index key = (Index) getPK();
		if (key != null ) {
			list.add(key);
		}
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index index = (Index) it.next();
			if (index.isUnique()) {
				list.add(index);
			}
		}
		return list;
	}

	public List getIndexes_Plain_List() {
		List list = new ArrayList();
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index index = (Index) it.next();
			if (!index.isUnique() && !index.isPK() && !index.isFK()) {
				list.add(index);
			}
		}
		return list;
	}

	/**
	 * Keeps key set order, with no primary-key-first ordering, unlike getPK_UKList.
	 */
	public List getPKandUKConstraints() {
		List list = new ArrayList();
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			KeyObject key = (KeyObject) it.next();
			if (key.isPK() || key.isUnique()) {
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Case-insensitive name match among primary and unique keys; a null name returns null.
	 */
	public Index getPKorUKWithName(String indexName) {
		if (indexName != null) {
			for (Iterator it = getKeySet().iterator(); it.hasNext();) {
				Index key = (Index) it.next();
				if (key.isPK() || key.isUnique()) {
					if (indexName.equalsIgnoreCase(key.getName()))
						return key;
				}
			}
		}
		return null;
	}

	/**
	 * True if there is a table-level check constraint or any top-level column has non-empty
	 * constraint text.
	 */
	public boolean hasColumnOrTableCheckConstraints() {
		if (checkConstraints.size() > 0) {
			return true;
		}
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			String constr = col.getConstraintsText();
			if (constr != null && !constr.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each primary or unique key: it is included when it already uses ind, skipped when it is
	 * ind itself or uses some other index, included when ind records it as its supported
	 * constraint, and otherwise included if ind could support it. The explicit links are tested
	 * before the capability check, and an empty result is the shared immutable empty list.
	 */
	public List getConstraintsSupprtedByIndex(Index ind) {
		List list = null;
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index key = (Index) it.next();
			if (key.isPK() || key.isUnique()) {
				if(key.getUsingIndex() == ind) {
					if(list == null) {
						list = new ArrayList();
					}
					list.add(key);
				} else if(ind == key || (key.getUsingIndex() != null)) {
					continue;
				} else if(ind.getSupportedConstraint() == key) {
					if(list == null) {
						list = new ArrayList();
					}
					list.add(key);
				} else if(ind.canSupportConstraint(ind, key, true)) {
					if(list == null) {
						list = new ArrayList();
					}
					list.add(key);
				}
			}
		}
		if(list == null) {
			return Collections.EMPTY_LIST;
		}
		return list;
	}

	public FKIndexAssociation createFK() {
		// The foreign key comes from the relational model and is given this table as its owner.
		FKIndexAssociation fk = getRelationalModel().createForeignKey();
		fk.setContainerWithKeyObject(this);
		return fk;
	}

	public TableSpaceOracle getTableSpace() {
		// Storage getters prefer the Oracle table proxy and use the local field only when no proxy
		// is attached; setters always write the local field and also write through to the proxy.
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			return ((TableProxyOracle) pr).getTableSpace();
		}
		return tableSpace;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			((TableProxyOracle) pr).setTableSpace(tableSpace);
		}
	}

	public boolean isLogging() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			// The proxy keeps logging as text: only "YES", in any case, reads as true, and
			// setLogging writes "YES" or "NO".
			return "YES".equalsIgnoreCase(((TableProxyOracle) pr).getLogging());
		}
		return logging;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			((TableProxyOracle) pr).setLogging(logging ? "YES" : "NO");
		}
	}

	public String getOrganization() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			return ((TableProxyOracle) pr).getOrganization();
		}
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			((TableProxyOracle) pr).setOrganization(organization);
		}
	}

	public void copy(DesignObject desObject) throws IOException {
		this.copy(desObject, null, false);
	}

	public void copy(DesignObject desObject, Map copyMap) throws IOException {
		this.copy(desObject, copyMap, false);
	}

	public void copy(DesignObject desObject, Map copyMap, boolean remoteObject) throws IOException {
		this.copy(desObject, copyMap, remoteObject, false);
	}

	/**
	 * Copies this table's state into desObject, so this is the source and table is the target.
	 * revRemote is set when the target is a remote object and this table is not; this table then
	 * records the target as its remote counterpart.
	 */
	public void copy(DesignObject desObject, Map copyMap, boolean remoteObject, boolean targetIsRemoteObject)
			throws IOException {
		Table table = (Table) desObject;
		Map colMap = new HashMap();
		
		super.copy(table);
		
		boolean revRemote = targetIsRemoteObject && !isRemoteObject();

		if (revRemote) {
			// reverse master and slave relationship, one only should be modifiable
			setRemoteObjectID(table.getObjectID());
			setRemoteModelID(table.getRelationalModel().getObjectID());
			setRemoteDesignID(getDesign().getObjectID());
			setRemoteObjectRelativeStorageName(table.getRelativeStorageName());
			setDirty(true);
		}

		
		table.setTypeID(this.getTypeID());
		table.setScope(this.getScope());
		table.setBasedOnStructuredType(this.getBasedOnStructuredType());

		table.setAbbreviation(this.getAbbreviation());
		table.setOidIsPK(this.isOidIsPK());
		table.setAllowTypeSubstitution(this.isAllowTypeSubstitution());
		table.setOnPrebuiltTable(this.isOnPrebuiltTable());
		table.setMaterializedQueryTable(this.isMaterializedQueryTable());
		
		table.setRowArchival(this.isRowArchival());
		
		table.setIncludeSchemaNameInQuery(this.includeSchemaNameInQuery());
		table.setUseObjectsOnlyFrom(this.getUseObjectsOnlyFrom());
		table.setSyntaxProvider(this.getSyntaxProvider());
		table.setUserDefinedSQL(this.getUserDefinedSQL());
		table.setParsed(this.isParsed());
		table.setValidSQL(this.isValidSQL());
		table.setIncorrectSQL(this.isIncorrectSQL());

		table.setMinVolumes(this.getMinVolumes());
		table.setExpectedVolumes(this.getExpectedVolumes());
		table.setMaxVolumes(this.getMaxVolumes());
		table.setGrowthPercent(this.getGrowthPercent());
		table.setGrowthType(this.getGrowthType());
		table.setNormalForm(this.getNormalForm());
		table.setAdequatelyNormalized(this.getAdequatelyNormalized());

		table.setEngineerToRelation(this.isEngineerToRelation());
		table.setAllowColumnReorder(this.isAllowColumnReorder());

		// For plain tables, columns are paired by the target column's remote object ID pointing at
		// the source column; a missing target column is created and moved to the source position
		// i.
		if (!isBST()) { 
			// remove target columns whose remote source no longer exists
			if (remoteObject) {
				ContainedObject[] columns = table.getElements();

				// Walks backwards so removing a column does not shift the entries still to be
				// checked.
				for (int i = columns.length - 1; i >= 0; i--) {

					ContainedObject column = columns[i];
					String rcID = column.getRemoteObjectID();

					if (!"".equalsIgnoreCase(rcID)) {
						ContainedObject rc = getElementByID(rcID);

						if (rc == null) {
							column.remove();
						}
					}
				}
			}

			ContainedObject[] cos = getElements();

			for (int i = 0; i < cos.length; i++) {
				Column old = (Column) cos[i];
				Column col = (Column) table.getElementByRemoteObjectID(old.getObjectID());

				if (col == null) {
					col = table.createColumn();
				}

				if (remoteObject) {
					// A source column that is itself remote passes its own remote ID on, so the
					// target points at the original object rather than at this copy.
					if (old.isRemoteObject()) {
						col.setRemoteObjectID(old.getRemoteObjectID());
					} else {
						col.setRemoteObjectID(old.getObjectID());
					}
				}

				if (revRemote) {
					old.setRemoteObjectID(col.getObjectID());
				}

				old.copy(col, remoteObject, copyMap, true);
				colMap.put(old, col);
				table.moveToIndex(col, i);
			}
		} else {
			// For tables based on a structured type, non-OID columns are paired by struct
			// attribute ID, trying the copy map's translation of that ID when there is no direct
			// match. Columns without an attribute ID are paired by name only when the target has
			// no structured type, and the OID column is paired with the target's OID element.
			ContainedObject[] cos = getElements();

			for (int i = 0; i < cos.length; i++) {
				Column old = (Column) cos[i];
				if (!old.isOid()) {
					String id = old.getStructAttributeID();
					if (id != null && !"".equals(id)) {
						Column column = (Column) table.getElementByStructAttributeID(id);

						if (column == null && copyMap != null) { // try the
							// copyMap
							DesignObject obj = (DesignObject) copyMap.get(id);

							if (obj != null) {
								column = (Column) table.getElementByStructAttributeID(obj.getObjectID());
							}
						}

						if (column != null) {

							if (remoteObject) {
								column.setRemoteObjectID(old.getObjectID());
							} else {
								column.setObjectID(old.getObjectID());
							}

							if (revRemote) {
								old.setRemoteObjectID(column.getObjectID());
							}

							old.copy(column, remoteObject, copyMap, true);
							colMap.put(old, column);
						}
					} else if ((table.getBasedOnStructuredType()) == null) { // If new table is xml it will have StructuredType
						Column column = (Column) table.getElementByName(old.getName());
						if (column == null) {
							column = table.createColumn();
						}
						old.copy(column, remoteObject, copyMap, true);
						colMap.put(old, column);
						table.moveToIndex(column, i);
					}
				} else {
					Column column = (Column) table.getOidElement();
					if (column != null) {

						if (remoteObject) {
							column.setRemoteObjectID(old.getObjectID());
						} else {
							column.setObjectID(old.getObjectID());
						}

						if (revRemote) {
							old.setRemoteObjectID(column.getObjectID());
						}

						old.copy(column, remoteObject, copyMap, true);
						colMap.put(old, column);
					}
				}
			}
		}

		// Runs after every column has been paired, so dependent column descriptors can refer to
		// any copied column; colMap is a HashMap, so the order is unspecified.
		for (Iterator ik = colMap.keySet().iterator(); ik.hasNext();) {
			Column old = (Column) ik.next();
			Column col = (Column) colMap.get(old);
			if (col != null) {
				old.copyDepenDendentColumnDescriptors(col, false, copyMap);
			}
		}

		for(int i = 0; i < getKeys().length; i++) {


			KeyObject key = null;
			KeyObject oldKey = getKeys()[i];

			// FK keys are copied only for remote copies, and an Index whose state is "Foreign Key"
			// is never copied; foreign keys are handled by copyForeignKeys.
			if (oldKey.isFK() && !remoteObject) {
				continue;
			}
			if((oldKey instanceof Index) && "Foreign Key".equalsIgnoreCase(oldKey.getIndexState())) {
				continue;
			}

			if(oldKey.isOidKey()) {
				key = table.getOidKey();
			}

			// A non-OID key is paired through the target key set's remote object IDs, and a new
			// key is created when none matches.
			if (key == null) {
				
				key = (KeyObject) table.getKeySet().getObjectByRemoteObjectID(
						oldKey.getObjectID());
				if (key == null) {
					key = table.createKeyObject();
				}
			}

			if (oldKey.isOidKey() && key != null) {
				key.setOidKey(true);
			}

			oldKey.copy(key);

			if (remoteObject) {
				if (oldKey.isRemoteObject()) {
					key.setRemoteObjectID(oldKey.getRemoteObjectID());
				} else {
					key.setRemoteObjectID(oldKey.getObjectID());
				}
			}

			if (revRemote) {
				oldKey.setRemoteObjectID(key.getObjectID());
			}

			key.setContainerObject(table);

			if(oldKey instanceof Index) {
				key.setIndexState(((Index)oldKey).getIndexState());
			}
			
			// Old key IDs are mapped to new keys so copyForeignKey can find the copied remote key
			// later.
			if (copyMap != null) {
				copyMap.put(oldKey.getObjectID(), key);
			}
		}
		// table level constraints:
		for (int i = 0; i < getCheckConstraints().size(); i++) {
			TableLevelConstraint oldTlc = (TableLevelConstraint) getCheckConstraints().get(i);
			// Constraints are matched by name, case-insensitively; an existing target constraint
			// with the same name is left unchanged, and only missing ones are created and added.
			TableLevelConstraint tlc = table.getCheckConstraintByName(oldTlc.getName());
			if (tlc == null) {
				tlc = table.createCheckConstraint(oldTlc.getName(), oldTlc.getRule());
				tlc.setNotes(oldTlc.getNotes());
				tlc.setComment(oldTlc.getComment());
				tlc.setCommentInRDBMS(oldTlc.getCommentInRDBMS());
				tlc.setGenerateInDDL(oldTlc.getGenerateInDDL());
				tlc.setNameFixed(oldTlc.isNameFixed());
				table.addCheckConstraint(tlc);
			}
			if (copyMap != null) {
				copyMap.put(oldTlc.getObjectID(), tlc);
			}
		}

		// valid time dimension
		table.getValidTimeDimensions().clear();
		for (ValidTimeDimension oldVTD : this.getValidTimeDimensions()) {
			ValidTimeDimension newVTD = new ValidTimeDimension(table);
			oldVTD.copy(newVTD, copyMap);
			if (copyMap != null) {
				copyMap.put(oldVTD.getObjectID(), newVTD);
			}
		}


		table.setSpatialTable(this.isSpatialTable());
		table.getSpatialDefinitions().clear();
		for (Iterator it = this.getSpatialDefinitions().iterator(); it.hasNext();) {
			SpatialColumnDefObject spCol = (SpatialColumnDefObject) it.next();
			SpatialColumnDefObject t_spCol = new SpatialColumnDefObject(table);
			table.addSpatialDefinition(t_spCol);
			spCol.copyTo(t_spCol, copyMap);
		}

		table.setBeforeDrop(this.getBeforeDrop());
		table.setBeforeCreate(this.getBeforeCreate());
		table.setAfterCreate(this.getAfterCreate());
		table.setEndOfScript(this.getEndOfScript());
		table.setShouldGenerateScript(this.getShouldGenerateScript());

		// copy column groups:
		table.getColumnGroupsSet().clear();
		for (Iterator it = getColumnGroupsSet().iterator(); it.hasNext();) {
			ColumnGroup cgOld = (ColumnGroup) it.next();
			ColumnGroup cgNew = table.createColumnGroup(cgOld.getName(), null);
			table.getColumnGroupsSet().add(cgNew);
			cgOld.copy(cgNew, copyMap);
		}

		table.setRedactionPolicyName(this.getRedactionPolicyName());
		table.setRedactionPolicyDefaultExpression(this.getRedactionPolicyDefaultExpression());
		table.setRedactionPolicyEnabled(this.isRedactionPolicyEnabled());
		table.setRedactionPolicyGenerateInDDL(this.isRedactionPolicyGenerateInDDL());

		table.setExistDependencyConstraintName(this.getExistDependencyConstraintName());
		table.setExistDependencyGenerateInDDl(this.isExistDependencyGenerateInDDl());
		table.setExistDependencyGenerationLevel(this.getExistDependencyGenerationLevel());

		// For Taxonomies: Classification Types:
		table.getAdditionalClassificationTypes().clear();
		for (Iterator it = this.getAdditionalClassificationTypes().iterator(); it.hasNext();) {
			String id = (String) it.next();
			table.getAdditionalClassificationTypes().add(id);
		}

		if (this.getDesignPart() == table.getDesignPart()) {
		}
		table.setORDSEnable(isORDSEnable());
		table.setORDSAuth(isORDSAuth());
		table.setORDSAlias(getORDSAlias());
		
		// These setters write through to the target's Oracle proxy when it has one.
		table.setTableSpace(this.getTableSpace());
		table.setLogging(this.isLogging());
		table.setOrganization(this.getOrganization());
		table.setOracleLogTable(this.isOracleLogTable());
		// The source's description is null when the source has no identity column, and then the
		// target is left as it is.
		IdentiyColumnDescription descr = this.getIdentiyColumnDescription();
		if(descr != null) {
			IdentiyColumnDescription tdescr = table.getIdentiyColumnDescription();
			if(tdescr ==  null) {
				tdescr = table.createIdentiyColumnDescription();
			}
			descr.copy(tdescr);
			tdescr.resolveColumn();
		}
	}

	/**
	 * Copies every FK association of this table onto the target in getFKAssociations order; copy
	 * should run first, because copyForeignKey looks up copied keys in copyMap.
	 */
	public List<FKIndexAssociation> copyForeignKeys(Table table, Map copyMap) throws IOException {
		List<FKIndexAssociation> list = new ArrayList<FKIndexAssociation>();
		FKIndexAssociation fkeys[] = this.getFKAssociations();
		for (int i = 0; i < fkeys.length; i++) {
			FKIndexAssociation oldFK = fkeys[i]; 
			FKIndexAssociation newFK = copyForeignKey(table, oldFK, copyMap);
			if(newFK != null) {
				list.add(newFK);
			}
		}
		return list;
	}

	/**
	 * Builds a new association and local FK index on the target table. The remote key is found in
	 * copyMap by its ID, then by its remote ID; without a mapped copy it is kept only for a copy
	 * within the same model, and otherwise the new FK has no remote key. copyMap must be non-null
	 * when the old local index has columns, because it is read for each one.
	 */
	public FKIndexAssociation copyForeignKey(Table table, FKIndexAssociation oldFK, Map copyMap) throws IOException {
		FKIndexAssociation newFK = new FKIndexAssociation(table.getDesignPart());
		newFK.setBackup(isBackup());
		assignLocalID(newFK);
		KeyObject oldLocalIndex = oldFK.getLocalFKIndex();
		Index newLocalIndex = (Index) table.createIndexFK(newFK);
		KeyObject oldRemoteIndex = oldFK.getRemoteIndex();
		KeyObject newRemoteKey = null;
		Object remoteKeyCopy = null;
		boolean copyWithinSameModel = this.getDesignPart() == table.getDesignPart();
		if(oldRemoteIndex != null && copyMap != null) {
			remoteKeyCopy  = copyMap.get(oldRemoteIndex.getObjectID());
			if(remoteKeyCopy == null && oldRemoteIndex.isRemoteObject()) {
				remoteKeyCopy = copyMap.get(oldRemoteIndex.getRemoteObjectID());
			}
			if(copyWithinSameModel || remoteKeyCopy != null) {
					if(remoteKeyCopy != null) {
						newRemoteKey = (KeyObject) remoteKeyCopy;
					} else {
						newRemoteKey = oldRemoteIndex;
					}
					newFK.setKeyObject(newRemoteKey);
			}
		}
		for (Iterator it = oldLocalIndex.getElementsCollection().iterator(); it.hasNext();) {
			Column oldColumn = (Column) it.next();
			Object newCol = copyMap.get(oldColumn.getObjectID());

			ContainedObject oldRefColumn = oldColumn.getReferencedColumn(oldFK);

			Object newRefCol;

			// Referenced columns are translated through copyMap only when the remote key was
			// copied as well; otherwise the new FK keeps referencing the original column.
			if (remoteKeyCopy != null && oldRefColumn != null) {
				newRefCol = copyMap.get(oldRefColumn.getObjectID());

				if (newRefCol == null) {
					newRefCol = copyMap.get(oldRefColumn.getRemoteObjectID());
				}
			} else {
				newRefCol = oldRefColumn;
			}

			// A column is linked only when both ends resolved, so a column missing from copyMap is
			// left out of the new FK.
			if (newCol instanceof Column && newRefCol instanceof FKElement) {
				Column newColumn = (Column) newCol;
				newColumn.addFKAssociation((FKElement)newRefCol, newFK);
				newLocalIndex.add(newColumn);
			}
		}
		// The local index properties are copied before recreateFK registers the association, and
		// the association's own properties are copied after it.
		oldLocalIndex.copy(newLocalIndex);
		table.recreateFK(newFK, newRemoteKey, newLocalIndex.getObjectID(), null);
		oldFK.copy(newFK);
		newFK.resetEdgeParams();
		if (copyMap != null) {
			copyMap.put(oldFK.getObjectID(), newFK);
		}
		return newFK;
	}
	
	/**
	 * Lists the tables and views named by the query. When this table has a schema the names are
	 * unqualified; otherwise a helper with schema HR and table EMP gives "HR.EMP", and one with no
	 * schema gives "EMP".
	 */
	public List<String> getUsedTablesAndViewsList() {
		String schema = getSchema();
		List<String> list = new ArrayList<String>();
		if(sqlNames != null) {
			Iterator it = sqlNames.iterator();
			while(it.hasNext()) {
				SQLNameHelper helper = (SQLNameHelper) it.next();
				if(helper.isContainer()) {
					if(schema != null && ! schema.isEmpty()) {
						list.add(helper.getTableName());
					} else { // name qualified
						String s = helper.getSchema();
						if(s != null && ! s.isEmpty()) {
							list.add(s + "." +helper.getTableName());
						} else {
							list.add(helper.getTableName());
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Keeps a single description object but re-resolves its column to the first identity column on
	 * each call, returning null when no column is an identity column.
	 */
	public IdentiyColumnDescription getIdentiyColumnDescription() {
		if(identiyColumnDescription == null) {
			identiyColumnDescription = new IdentiyColumnDescription(this);
		}
		identiyColumnDescription.setColumn(null);
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if(col.isIdentityColumn ()) {
				identiyColumnDescription.setColumn(col);
				break;
			}
		}
			
		if(identiyColumnDescription.getColumn() != null) {
			return identiyColumnDescription;
		}
		return null;
	}
	
	/**
	 * A description with no column name is stored as it is; otherwise it is re-attached to this
	 * table and its column is resolved by name.
	 */
	public void setIdentiyColumnDescription(IdentiyColumnDescription ident) {
		identiyColumnDescription = ident;
		if(ident == null || identiyColumnDescription.getColumnName() == null || identiyColumnDescription.getColumnName().isEmpty()) {
			
		} else {
			identiyColumnDescription.setColumn(null);
			identiyColumnDescription.setTable(this);
			identiyColumnDescription.resolveColumn();
		}
	}
	
	/**
	 * Returns the existing description when there is one, so repeated calls share one object.
	 */
	public IdentiyColumnDescription createIdentiyColumnDescription() {
		if( identiyColumnDescription == null) {
			identiyColumnDescription = new IdentiyColumnDescription(this);
		}
		return identiyColumnDescription;
	}
	
	/**
	 * Cached snapshot and external table properties, reused across calls to their getters.
	 */
	SnapshotOracle mv = null;
	ExternalTableProperties ext;
	/**
	 * Returns null unless this is a materialized query table. Without an Oracle proxy the cached
	 * snapshot is returned; a non-prebuilt table takes the proxy's snapshot, and when that is
	 * null, or the table is prebuilt with nothing cached, a new one is created from the storage
	 * design, attached to the proxy and named after this table.
	 */
	public SnapshotOracle getSnapshot() {
		if(isMaterializedQueryTable()) {
			RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
			if (pr != null && pr instanceof TableProxyOracle) {
				if(!isOnPrebuiltTable()) {
					mv = (((TableProxyOracle) pr).getSnapshot());
				}
				if(mv == null) {
					StorageDesignOracle storageDesign = (StorageDesignOracle) pr.getStorageDesign();
					mv = storageDesign.createSnapshotOracle();
					mv.setImplementedTableProxy((TableProxyOracle)pr);
					((TableProxyOracle) pr).setSnapshot(mv);
					mv.setName(getName());
					if(isOnPrebuiltTable()) {
						mv.setOnPrebuildTable((TableProxyOracle)pr);
					}
				}
			}
			return mv;
		}
		return null;
	}

	/**
	 * Always builds a new snapshot and replaces the proxy's, unlike getSnapshot; the result is
	 * null for non-materialized tables or when no Oracle proxy is attached.
	 */
	public SnapshotOracle createSnapshot() {
		SnapshotOracle sn = null;
		if((isMaterializedQueryTable())) {
			RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
			if (pr != null && pr instanceof TableProxyOracle) {
				StorageDesignOracle storageDesign = (StorageDesignOracle) pr.getStorageDesign();
				sn = storageDesign.createSnapshotOracle();
				sn.setImplementedTableProxy((TableProxyOracle)pr);
				sn.setName(getName());
				((TableProxyOracle) pr).setSnapshot(sn);
				if(isMaterializedQueryTable()) {
				}
				if(isOnPrebuiltTable()){
					sn.setOnPrebuildTable((TableProxyOracle)pr);
				}
			}
		}
		return sn;
	}
	
	/**
	 * With a proxy attached, snapshotOracle must be non-null because it is linked back to the
	 * proxy.
	 */
	public void setSnapshot(SnapshotOracle snapshotOracle) {
		mv = snapshotOracle;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof TableProxyOracle) {
			((TableProxyOracle) pr).setSnapshot(snapshotOracle);
			snapshotOracle.setImplementedTableProxy((TableProxyOracle)pr);
		}
	}
	
	/**
	 * Only tables whose organization is "EXTERNAL", in any case, have external properties. The
	 * cached object is created on first use when a proxy is attached and re-linked to the proxy
	 * when it lost it; without a proxy the cached value, possibly null, is returned.
	 */
	public ExternalTableProperties getExternalTableProperties() {
		if("EXTERNAL".equalsIgnoreCase(getOrganization())) {
			RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
			if (pr != null && pr instanceof TableProxyOracle) {
				if(ext != null) {
					if(ext.getTableProxyOracle() == null) {
						ext.setTableProxyOracle((TableProxyOracle)pr);
					}
				} else {
					 ext =  new ExternalTableProperties((TableProxyOracle)pr);
				} 
			}
			return ext;
		}
		return null;
	}
	
	public ExternalTableProperties createExternalTableProperties() {
		// Always replaces the cached properties with a new object bound to the current proxy.
		if("EXTERNAL".equalsIgnoreCase(getOrganization())) {
			RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
			ext =  new ExternalTableProperties((TableProxyOracle)pr);
			return ext;
		}
		return null;
	}

	public boolean isOracleLogTable() {
		return oracleLogTable;
	}

	public void setOracleLogTable(boolean oracleLogTable) {
		this.oracleLogTable = oracleLogTable;
	}

	public boolean isPartitioned() {
		// Read from the proxy as "YES" or other text; false when no Oracle proxy is attached.
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if(pr != null && pr instanceof TableProxyOracle) {
			return  "YES".equalsIgnoreCase(((TableProxyOracle) pr).getPartitioned());
		}
		return false;
	}

	public boolean isRowArchival() {
		 return rowArchival;
	}

	public void setRowArchival(boolean rowArchival) {
		 this.rowArchival = rowArchival;
	}	
	
	/**
	 * Only top-level columns are checked for the JSON flag.
	 */
	public List<Column> getJSONColumns() {
		List<Column> list = new ArrayList();
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if(col.isJsonColumn()) {
				list.add(col);
			}
		}
		return list;
	}
	
	/**
	 * A JSON column counts as indexed when a plain index found for that column alone has an Oracle
	 * proxy whose index type starts with "CTXSYS.CONTEXT". Any exception while checking, such as a
	 * different proxy type or a null index type, is printed and the column is skipped.
	 */
	public List<Column> getJSONColumnsIndexed() {
		List<Column> list = new ArrayList();
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			Column col = (Column) it.next();
			if(col.isJsonColumn()) {
				Column[] cols = {col};
				Index ind = getIndexForColumns(cols);
				try {
					if(ind != null) {
						IndexProxyOracle pr = (IndexProxyOracle) ind.getProxyObject();
						if(pr != null) {
							if(pr.getIndexType().startsWith("CTXSYS.CONTEXT")) {
								list.add(col);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
		return list;
	}
	
	/**
	 * Primary, unique and FK indexes are skipped, so only plain indexes can match; the first match
	 * in key set order is returned.
	 */
	public Index getIndexForColumns(Column[] columns) {
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			Index index = (Index) it.next();
			if (index.isUnique() || index.isPK() || index.isFK()) continue;
			if(index.isIndexForColumns(columns)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * Names are trimmed and upper-cased; an FK matches when every one of its column names is in
	 * the set, so an FK on (A) matches "a, B". The first such FK in fkList order is returned, or
	 * null when none matches.
	 */
	public FKIndexAssociation getFKforColumns(String cols) {
		String[] names = cols.split(",");
		Set<String> set = new HashSet<>();
		for (String name : names) {
			set.add(name.trim().toUpperCase(Locale.ROOT));
		}
		for (FKIndexAssociation fk : this.getFKAssociationsList()) {
			boolean notFound = false;
			for (FKElement col : fk.getColumns()) {
				if (!set.contains(col.getName().toUpperCase(Locale.ROOT))) {
					notFound = true;
					break;
				}
			}
			if (!notFound) return fk;
		}
		return null;
	}

}
