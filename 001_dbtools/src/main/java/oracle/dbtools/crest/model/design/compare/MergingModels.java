/*
 * Merges a source relational design part into the current design's relational model. It works from
 * objectsMap, which maps source object IDs to target objects, and from comparatorsMap, whose
 * comparators are keyed by the source ID joined to the target ID. execute runs a fixed order:
 * schemas, tables (created in a first pass), views, foreign keys, arcs, column reordering, type
 * substitutions, then the storage design clone. Each flagged source object either gets a new
 * target, which is filled in and recorded in objectsMap, or has its selected properties applied
 * through its comparator. Static helpers read the static objectsMap that execute sets on
 * AbstractMerging and clears in its finally block.
 */
package oracle.dbtools.crest.model.design.compare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.DataTypeObject;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.relational.ValidTimeDimension;
import oracle.dbtools.crest.model.design.relational.ViewIndex;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.Logger;

public class MergingModels extends AbstractMerging
{
  private static final Logger     LOGGER         = new Logger(MergingModels.class);
  /**
   * Snapshot of the source part's FK associations, cleared and refilled on each execute;
   * processForeignKeys walks it by index.
   */
  private List                    fkeys          = new ArrayList();
  /**
   * The design part passed to execute; objects are read from it and never written, apart from
   * flags set by the nested-column pass.
   */
  private RelationalDesign        sourceDesignPart;
  /**
   * Always the owning design's own relational design, whatever part is passed in.
   */
  private RelationalDesign        targetDesignPart;

  private static Map              allObject;
  double                          shift;
  
  /**
   * Layout counters for placing new objects. resetAllObjects sets them to these starting values,
   * and execute moves top down before the view row.
   */
  private int left = 20, top = 20;
  private int width = 35, height = 25;
  /**
   * Counts objects laid out through setObjectBounds; while it is still 0, each processX step
   * checks whether the target already holds objects of that kind.
   */
  private int count = 0;
  private int maxTablePerRow;
  /**
   * Becomes true when the target already held objects before the first new one was counted; from
   * then on new objects go through moveGraphical instead of setObjectBounds.
   */
  private boolean notEmpty = false;

  /**
   * Used as a set, with each entry mapping a table to itself, of the target tables that
   * createNewTable made; containsKey tells processTables and processTable whether a table was just
   * created.
   */
  private Map     newTables = new HashMap();

  public MergingModels(Design design)
  {
    super(design);
    shift = 0;
  }

  /**
   * Entry point for one merge. dp is the source part and the target is the design's relational
   * model. Expects objectsMap to hold the pairs already matched by comparison and comparatorsMap
   * to hold the comparators for matched pairs. Any RuntimeException or IOException is logged and
   * not rethrown, so the caller gets no failure signal, and target objects created before the
   * failure stay in place.
   */
  public void execute(DesignPart dp, Map comparatorsMap, Map physComparatorsMap, Map objectsMap)
  {
    this.comparatorsMap = comparatorsMap;
    // Stored in static fields so the static helpers in this class can reach the maps without
    // parameters; both are set back to null in finally.
    AbstractMerging.physComparatorsMap = physComparatorsMap;
    AbstractMerging.objectsMap = objectsMap;
    // PK change propagation stays off for the whole merge and is turned back on in finally, even
    // when a step throws.
    design.setPropagatePKChahges(false);
    targetDesPartID = dp.getObjectID();
    targetDesignPart = (RelationalDesign)design.getRelationalDesign();
    sourceDesignPart = (RelationalDesign)dp;

    try {
      // The design sees the source-to-target map only while the merge runs; finally sets it back
      // to null.
      design.setCorrespondenceMap (objectsMap);
      // Makes sure the source's design has a storage descriptor under its own ID, adding one when
      // the lookup returns null.
      Design.DesignStorageDesc desc = sourceDesignPart.getDesign().
      getDesignStorageDesc (sourceDesignPart.getDesign().getObjectID());
      if (desc == null) {
        sourceDesignPart.getDesign().addDesignStorageDesc (sourceDesignPart.getDesign());
      }
      createUsedClassificationypes(sourceDesignPart, targetDesignPart);
      // Every import connection stamp of the source part is added to the target before any object
      // is copied.
      for (int i = 0; i < sourceDesignPart.getImportConnectionStamps().size(); i++)
        targetDesignPart.addImportConnectionStamp (sourceDesignPart.getImportConnectionStamp(i));
      for (int i = 0; i < sourceDesignPart.getImportDDLFileStamps().size(); i++) {
      }
      fkeys.clear();
      // FKs are collected now but processed only after all tables and views exist, because
      // processFK needs both the owning table and the referenced key mapped.
      sourceDesignPart.getFKIndexAssociationSet().addAllElementsTo(fkeys);
      // Resets the layout counters and notEmpty so that an earlier execute call does not affect
      // placement.
      resetAllObjects();
      boolean empty = true;
      // Schemas come first because tables, views and indexes look up their target schema in
      // objectsMap when they are created.
      processSchemaObjects();
      processTables();
      // Views start a new row: count and left go back to their start values and top moves down by
      // height+50, so with the defaults 20 + 25 + 50 = 95.
      count = 0;
      left = 20;
      top = top+height+50;
      height = 25;
      processTableViews();
      // Runs after tables so that each FK's owning table, its columns and the referenced key are
      // already in objectsMap.
      processForeignKeys();
      // Arcs come after foreign keys, so arc.copy receives an objectsMap that already holds the
      // target FKs created above.
      processFKArcs(sourceDesignPart, targetDesignPart, objectsMap, comparatorsMap);

      // A second ordering pass: columns added later, for example FK columns made by
      // synchronizeFKColumns, can shift positions, so merged columns are moved again to their
      // source index.
      reorderColumns();
      processTypeSubstitutionT();

      StorageDesign sourceSD = sourceDesignPart.getStorageDesign();
      StorageDesign targetSD = targetDesignPart.getStorageDesign();
      // Static transformer flags tell the storage clone to check merge flags and give it the
      // source storage design; finally clears both.
      oracle.dbtools.crest.model.metadata.XMLToObjectTransformer.checkShouldMerge = true;
      oracle.dbtools.crest.model.metadata.XMLToObjectTransformer.setSourceStorageDesign (sourceSD);
      sourceSD.cloneFromMemoryToAnotherSD_MD (targetSD, objectsMap, comparatorsMap, true);
      if (sourceSD instanceof StorageDesignOracle) {
        // Template comparators are applied only for Oracle storage designs.
        processStorageTemplates();
      }
      targetSD.setOpen (true);
      targetSD.setTempModel (false);
      // Collections of the storage design for the selected RDBMS site are sorted once the clone is
      // complete.
      StorageDesign physical = targetDesignPart.getStorageDesign(targetDesignPart.getSelectedRDBMSSite());
      physical.sortCollections();
    } catch (RuntimeException e) {
      LOGGER.error("MergingModels.execute()", e);
    } catch (IOException e) {
      LOGGER.error("MergingModels.execute()", e);
    }
    finally {
      // Cleanup runs whatever happens in the try: transformer flags first, then design state, then
      // the static maps, which leaves the static helpers without a map afterwards.
      oracle.dbtools.crest.model.metadata.XMLToObjectTransformer.checkShouldMerge = false;
      oracle.dbtools.crest.model.metadata.XMLToObjectTransformer.setSourceStorageDesign (null);

      design.setPropagatePKChahges(true);
      design.setCorrespondenceMap (null);
      AbstractMerging.physComparatorsMap = null;
      AbstractMerging.objectsMap = null;
    }
  }

  /**
   * Applies the selected storage template properties of every comparator that has a template
   * comparator. The cast requires each value in comparatorsMap to be a PropertiesComparator.
   */
  private void processStorageTemplates()
  {
    Iterator compIt = comparatorsMap.values().iterator();
    while (compIt.hasNext()) {
      PropertiesComparator comp = (PropertiesComparator)compIt.next();
      StorageTemplateComparator templateComp = comp.getTemplateComparator();
      if (templateComp != null)
        templateComp.copySelectedProperties();
    }
  }

  public static void createUsedClassificationypes (DesignPart sdp, DesignPart tdp)
  {
  }

  /**
   * Table merge in two passes. The first pass creates a target for every flagged table that has
   * none, so every flagged table is in objectsMap before any column is copied. This matters
   * because a column's scope can name another table, and copyPropertiesFromCOWD_To_COWD resolves
   * that through the map. The second pass fills in each table and its parts.
   */
  private void processTables()
  {
    Table sourceTable;
    Iterator it = sourceDesignPart.getTableSet().iterator();
    while (it.hasNext()) {
      sourceTable = (Table)it.next();
      if (sourceTable.shouldBeMerge()) {
        createNewTable(sourceTable);
      }
    }

    it = sourceDesignPart.getTableSet().iterator();
    while (it.hasNext()) {
      sourceTable = (Table)it.next();
      // After the first pass this lookup finds the new table for every flagged source table that
      // had no target before.
      Table targetTable = (Table)objectsMap.get (sourceTable.getObjectID());
      if (sourceTable.shouldBeMerge()) {
        targetTable = processTable(sourceTable, targetTable);
        // True only for tables created by the first pass of this run; matched tables that already
        // existed are false.
        boolean newTable = newTables.containsKey(targetTable);
        copySourceStamp (sourceTable, targetTable);
        // Columns must come before indexes, constraints and time dimensions, because those look up
        // their columns in objectsMap.
        processColumns(sourceTable, targetTable);
        // Only tables based on a structured type need their attribute columns mapped by struct
        // attribute ID.
        if (sourceTable.getBasedOnStructuredType() != null)
          processST_Columns (sourceTable);
        processIndexes(sourceTable);

        processConstraints(sourceTable);
        processTimeDimensions (sourceTable);

        targetTable.setSpatialTable (sourceTable.isSpatialTable());
        // Spatial definitions are replaced outright: the target list is cleared and one copy is
        // added for each source definition.
        targetTable.getSpatialDefinitions().clear();
        Iterator its = sourceTable.getSpatialDefinitions().iterator();
        for (; its.hasNext();) {
          SpatialColumnDefObject spCol = (SpatialColumnDefObject)its.next();
          SpatialColumnDefObject t_spCol = new SpatialColumnDefObject(targetTable);
          spCol.copyTo(t_spCol, objectsMap);
          targetTable.addSpatialDefinition(t_spCol);
        }

        // Script hooks are copied only to newly created tables, so an existing target keeps its
        // own scripts. DDL_ONLY skips them entirely.
        if (!PropertiesComparator.DDL_ONLY) {
          if (newTable) {
            targetTable.setBeforeDrop(sourceTable.getBeforeDrop());
            targetTable.setBeforeCreate(sourceTable.getBeforeCreate());
            targetTable.setAfterCreate(sourceTable.getAfterCreate());
            targetTable.setEndOfScript(sourceTable.getEndOfScript());
            targetTable.setShouldGenerateScript(sourceTable.getShouldGenerateScript());
          }
        }
        if (!PropertiesComparator.DDL_ONLY) {
          // Column groups are rebuilt from the source unless DDL_ONLY. Each new group is added
          // first and then filled by copy, which resolves its members through objectsMap.
          targetTable.getColumnGroupsSet().clear();
          its = sourceTable.getColumnGroupsSet().iterator();
          for (; its.hasNext();) {
            Table.ColumnGroup cgOld = (Table.ColumnGroup)its.next();
            Table.ColumnGroup cgNew = targetTable.createColumnGroup(cgOld.getName(), null);
            targetTable.getColumnGroupsSet().add(cgNew);
            cgOld.copy(cgNew, objectsMap);
          }
        }
        targetTable.setOidIsPK (sourceTable.isOidIsPK());

        targetTable.setRedactionPolicyName (sourceTable.getRedactionPolicyName());
        targetTable.setRedactionPolicyDefaultExpression (sourceTable.getRedactionPolicyDefaultExpression());
        targetTable.setRedactionPolicyEnabled (sourceTable.isRedactionPolicyEnabled());
        targetTable.setRedactionPolicyGenerateInDDL (sourceTable.isRedactionPolicyGenerateInDDL());
        targetTable.setExistDependencyConstraintName (sourceTable.getExistDependencyConstraintName());
        targetTable.setExistDependencyGenerateInDDl (sourceTable.isExistDependencyGenerateInDDl());
        targetTable.setExistDependencyGenerationLevel (sourceTable.getExistDependencyGenerationLevel());
        targetTable.setShouldMerge(true);
      } else if (targetTable != null) {
        targetTable.setShouldMerge(false);
      }
    }
  }

  /**
   * Moves the target of every flagged column of every flagged table to the index its source column
   * has. Columns with no target are skipped.
   */
  private void reorderColumns()
  {
    Table sourceTable;
    Iterator it = sourceDesignPart.getTableSet().iterator();
    while (it.hasNext()) {
      sourceTable = (Table)it.next();
      if (sourceTable.shouldBeMerge()) {
        ContainedObject[] sourceColumns = sourceTable.getElements();
        for (int i = 0; i < sourceColumns.length; i++) {
          Column sourceColumn = (Column)sourceColumns[i];
          if (sourceColumn.shouldBeMerge()) {
            Column targetColumn = (Column)objectsMap.get(sourceColumn.getObjectID());
            if (targetColumn != null) {
              targetColumn.moveToIndex(sourceColumn.getIndex());
            }
          }
        }
      }


    }
  }
  /**
   * Returns the target table for sourceTable and handles three cases. If there is no target, one
   * is created, mapped and laid out. If the target was created in the first pass, it is only laid
   * out. Otherwise the pair's comparator applies the properties chosen by the user, and a missing
   * comparator leaves the target unchanged.
   */
  private Table processTable(Table sourceTable, Table targetTable)
  {
    if (targetTable == null) {
      // Only the first object checks this: once count is above 0, notEmpty keeps its value.
      if (targetDesignPart.getTableSet().size() > 0 && count == 0) {

        notEmpty = true;
      }
      targetTable = targetDesignPart.createTable();
      targetTable.setImportedId (sourceTable.getObjectID());
      SchemaObject sho = sourceTable.getSchemaObject();
      if (sho != null) {
        SchemaObject tsho = (SchemaObject)objectsMap.get(sho.getObjectID());
        if (tsho != null) {
          targetTable.setSchemaObject(tsho);
        }
      }

      targetTable.setName(sourceTable.getName());
      // The mapping is recorded before properties are copied, so lookups made while copying
      // already find this table.
      objectsMap.put (sourceTable.getObjectID(), targetTable);
      copyPropertiesFromTableToTable(sourceTable, targetTable);
      if(notEmpty){
      moveGraphical(sourceDesignPart, targetDesignPart, targetTable, sourceTable);
      }else{
       count++;
       setObjectBounds(sourceTable, targetTable);
      }
      
    } else if (newTables.containsKey (targetTable)) {
      if(notEmpty){
        moveGraphical(sourceDesignPart, targetDesignPart, targetTable, sourceTable);
        }else{
         count++;
         setObjectBounds(sourceTable, targetTable);
        }
    } else {
      // Comparator key is the two IDs concatenated; for example source "S1" and target "T9" give
      // the key "S1T9".
      PropertiesComparator prop = (PropertiesComparator)comparatorsMap.get (sourceTable.getObjectID()+targetTable.getObjectID());
      if (prop != null) prop.copySelectedProperties();
    }
    return targetTable;
  }

  /**
   * First-pass creation: builds and maps a target table for an unmapped source table and records
   * it in newTables. Layout is left to processTable. A source table that is already mapped is left
   * untouched.
   */
  private void createNewTable(Table sourceTable)
  {
    Table targetTable = (Table)objectsMap.get (sourceTable.getObjectID());
    if (targetTable == null) {
      // Same first-object check as in processTable, so notEmpty can already be true before
      // processTable runs.
      if (targetDesignPart.getTableSet().size() > 0 && count == 0) {

        notEmpty = true;
      }
      targetTable = targetDesignPart.createTable();
      targetTable.setImportedId (sourceTable.getObjectID());
      SchemaObject sho = sourceTable.getSchemaObject();
      if (sho != null) {
        SchemaObject tsho = (SchemaObject)objectsMap.get(sho.getObjectID());
        if (tsho != null) {
          targetTable.setSchemaObject(tsho);
        }
      }

      targetTable.setName(sourceTable.getName());
      objectsMap.put (sourceTable.getObjectID(), targetTable);
      copyPropertiesFromTableToTable(sourceTable, targetTable);
      newTables.put (targetTable, targetTable);
    }
  }

  private void setObjectBounds(DesignObject sourceTable, DesignObject targetTable) {
  }

  private void moveGraphical(RelationalDesign physical, RelationalDesign newPhysical, DesignObject newTable, DesignObject table) {
    float square = (float)Math.sqrt(physical.getTableSet().size());
  }
  /**
   * Restores the layout defaults (20, 20, 35, 25) and clears notEmpty and count before a merge.
   */
  private void resetAllObjects() {
    left = 20;
    top = 20;
    width = 35;
    height = 25;
    notEmpty = false;
    count = 0;
  }
  /**
   * Copies import provenance from source to target. The connection triple is copied only when the
   * source has a connection name, the target's is the empty string, and validTargetStamp allows
   * it. The DDL file name is handled on its own under the same rule: set on source, empty on
   * target. A null name counts as non-empty on the source side and as not-empty on the target
   * side.
   */
  private static void copySourceStamp (ModelObject source, ModelObject target)
  {
    if (source == null || target == null)
      return;
    if (!"".equals(source.getSourceConnName()) && "".equals(target.getSourceConnName())) {
      if (validTargetStamp(source, target)) {
        setTargetDesignStamp (source, target);
        target.setSourceConnName (source.getSourceConnName());
        target.setSourceObjName (source.getSourceObjName());
        target.setSourceObjSchema (source.getSourceObjSchema());
      }
    }      
    if (!"".equals(source.getSourceDDLFile()) && "".equals(target.getSourceDDLFile())) {
      target.setSourceDDLFile (source.getSourceDDLFile());
    }
  }
  /**
   * Decides whether target may take source's import stamp. It returns false when both objects live
   * in the same design part or the same physical design. It also returns false when an imported
   * object in the target design already has the same connection, name and schema, ignoring case.
   * For example, a source table stamped C/EMP/HR is refused if the target already holds a table
   * stamped c/emp/hr. The target must be a DesignObject in a RelationalDesign or a StorageObject,
   * so that tgtDes is found.
   */
  private static boolean validTargetStamp (ModelObject source, ModelObject target) {
    if (source instanceof DesignObject && target instanceof DesignObject) {
      if (((DesignObject)source).getDesignPart() .equals(((DesignObject)target).getDesignPart()))
        return false;
    } else if (source instanceof StorageObject && target instanceof StorageObject) {
      if (((StorageObject)source).getStorageDesign().getPhysicalDesign() .equals(((StorageObject)target).getStorageDesign().getPhysicalDesign()))
        return false;
    }

    Class srcClass = source.getClass();
    String srcIndexState = "";
    if (source instanceof Index)
      srcIndexState = ((Index)source).getIndexState();
      
    String srcConnName = source.getSourceConnName();
    String srcObjName = source.getSourceObjName();
    String srcObjSchema = source.getSourceObjSchema();
    
    RelationalDesign tgtDes = null;
    if (target instanceof DesignObject)
      tgtDes = (RelationalDesign)(((DesignObject)target).getDesignPart());
    else if (target instanceof StorageObject)
      tgtDes = ((StorageObject)target).getStorageDesign().getPhysicalDesign();
    List tgtObjs = tgtDes.getAllImportedObjects();
    // Linear scan over every imported object in the target design; the first match ends it with
    // false.
    for (int i = 0; i < tgtObjs.size(); i++) {
      ModelObject tgtObj = (ModelObject)tgtObjs.get(i);
      // indexes also have to match on index state
      if(source instanceof Index && tgtObj instanceof Index){
        if (((Index)tgtObj).getIndexState().equalsIgnoreCase(srcIndexState) &&
            tgtObj.getSourceConnName().equalsIgnoreCase(srcConnName) &&
            tgtObj.getSourceObjName().equalsIgnoreCase(srcObjName) &&
            tgtObj.getSourceObjSchema().equalsIgnoreCase(srcObjSchema) )
        return false;
      }
      
      // other objects have to be of the same class
      else if (tgtObj.getClass().equals(srcClass) && 
          tgtObj.getSourceConnName().equalsIgnoreCase(srcConnName) &&
          tgtObj.getSourceObjName().equalsIgnoreCase(srcObjName) &&
          tgtObj.getSourceObjSchema().equalsIgnoreCase(srcObjSchema) )
        return false;
    }
    return true;
  }

  /**
   * Copies the source design's connection stamp named by source's connection name into the target
   * design. It is called only after validTargetStamp passed, and only when the source has a
   * connection name. Both objects must be of the same kind, either design or storage objects.
   */
  private static void setTargetDesignStamp (ModelObject source, ModelObject target)
  {
    String srcConnName = source.getSourceConnName();
    RelationalDesign srcDes = null;
    RelationalDesign tgtDes = null;
    if (source instanceof DesignObject && target instanceof DesignObject) {
      srcDes = (RelationalDesign)(((DesignObject)source).getDesignPart());
      tgtDes = (RelationalDesign)(((DesignObject)target).getDesignPart());
    } else if (source instanceof StorageObject && target instanceof StorageObject) {
      srcDes = ((StorageObject)source).getStorageDesign().getPhysicalDesign();
      tgtDes = ((StorageObject)target).getStorageDesign().getPhysicalDesign();
    }
    DBConnectionStamp stamp = srcDes.getImportConnectionStamp (srcDes.findImportConnectionStamp(srcConnName));
    if (stamp != null)
      tgtDes.addImportConnectionStamp(stamp);
  }
  /**
   * Copies table-level attributes onto a target table. References to other objects, such as the
   * structured type, go through objectsMap. Lists such as classification types are replaced rather
   * than merged.
   */
  private void copyPropertiesFromTableToTable(Table sourceTable, Table targetTable)
  {
    if (sourceTable.getGeneratorID() != null && !"User generated".equals(sourceTable.getGeneratorID())) {
      DesignObject dobj = (DesignObject)objectsMap.get (sourceTable.getGeneratorID());
    }

    targetTable.setNameHasQuotes(sourceTable.getNameHasQuotes());
    targetTable.setMinVolumes(sourceTable.getMinVolumes());
    targetTable.setExpectedVolumes(sourceTable.getExpectedVolumes());
    targetTable.setMaxVolumes(sourceTable.getMaxVolumes());
    targetTable.setGrowthPercent(sourceTable.getGrowthPercent());
    targetTable.setGrowthType(sourceTable.getGrowthType());
    targetTable.setNormalForm(sourceTable.getNormalForm());
    targetTable.setAdequatelyNormalized(sourceTable.getAdequatelyNormalized());
    targetTable.setTypeID(sourceTable.getTypeID());
    // Classification types are cleared and refilled, so the target ends with exactly the source's
    // list.
    targetTable.getAdditionalClassificationTypes().clear();
    targetTable.getAdditionalClassificationTypes().addAll(sourceTable.getAdditionalClassificationTypes());
    targetTable.setScope(sourceTable.getScope());
    StructuredType st = sourceTable.getBasedOnStructuredType();
    // A mapped structured type is set. An unmapped one leaves the target's current value, and a
    // null one in the source clears it on the target.
    if (st != null) {
      StructuredType targetST = (StructuredType)objectsMap.get (st.getObjectID());
      if (targetST != null) targetTable.setBasedOnStructuredType(targetST);
    } else
      targetTable.setBasedOnStructuredType(null);
    targetTable.setAllowTypeSubstitution(sourceTable.isAllowTypeSubstitution());
    targetTable.setComment(sourceTable.getComment());
    targetTable.setCommentInRDBMS(sourceTable.getCommentInRDBMS());
    targetTable.setNotes(sourceTable.getNotes());
    targetTable.setAbbreviation(sourceTable.getAbbreviation());
    sourceTable.copyAllRemoteObjectIDsAndPath (targetTable);
    targetTable.setEngineerToRelation(sourceTable.isEngineerToRelation());
    targetTable.setAllowColumnReorder(sourceTable.isAllowColumnReorder());
    targetTable.setShouldEngineer (sourceTable.getShouldEngineer());
    targetTable.setDeprecated (sourceTable.isDeprecated());
    targetTable.setUseDDLTransformationScript(sourceTable.isUseDDLTransformationScript());
    targetTable.setOnPrebuiltTable(sourceTable.isOnPrebuiltTable());
    targetTable.setMaterializedQueryTable(sourceTable.isMaterializedQueryTable());
    targetTable.setRowArchival(sourceTable.isRowArchival());

    targetTable.setUserDefinedSQL(sourceTable.getUserDefinedSQL());
      targetTable.setIncludeSchemaNameInQuery(sourceTable.includeSchemaNameInQuery());
      targetTable.setSyntaxProvider(sourceTable.getSyntaxProvider());
      targetTable.setIncorrectSQL (sourceTable.isIncorrectSQL());
      targetTable.setORDSEnable( sourceTable.isORDSEnable() );
      targetTable.setORDSAuth( sourceTable.isORDSAuth() );
      targetTable.setORDSAlias( sourceTable.getORDSAlias() );
    sourceTable.copyDynamicProperties (targetTable);
  }

  /**
   * Merges the columns of one table in three passes. The first pass creates or updates flagged
   * columns and flags the others false. The second pass maps nested attribute columns under their
   * parent column. The third pass copies dependent descriptors once every column has its target.
   */
  private void processColumns(Table sourceTable, Table targetTable)
  {
    ContainedObject[] sourceColumns = sourceTable.getElements();

    for (int i = 0; i < sourceColumns.length; i++)
    {
      Column sourceColumn = (Column)sourceColumns[i];
      if (sourceColumn.shouldBeMerge()) {
        Column targetColumn = (Column)objectsMap.get(sourceColumn.getObjectID());
        // A new column takes its source position at once. An existing one moves only when its
        // comparator exists, because only then are its properties copied.
        if (targetColumn == null)
        {
          targetColumn = targetTable.createColumn(sourceColumn.getName());
          targetColumn.setImportedId (sourceColumn.getObjectID());
          targetColumn.moveToIndex(sourceColumn.getIndex());
          objectsMap.put (sourceColumn.getObjectID(), targetColumn);
          // Struct attribute ID and stamp are set after the general copy, for new columns only.
          copyPropertiesFromColumnToColumn(sourceColumn, targetColumn, objectsMap);
          targetColumn.setStructAttributeID (sourceColumn.getStructAttributeID());
          copySourceStamp (sourceColumn, targetColumn);

        }
        else
        {   ColumnComparator comp = (ColumnComparator)comparatorsMap.get(sourceColumn.getObjectID ()+targetColumn.getObjectID());
          if (comp != null) {
            comp.copySelectedProperties();
            targetColumn.moveToIndex(sourceColumn.getIndex());
          }
        }
        targetColumn.setShouldMerge (true);
      } else if (sourceTable.shouldBeMerge()) {
        Column targetColumn = (Column)objectsMap.get(sourceColumn.getObjectID());
        if (targetColumn != null) {
          targetColumn.moveToIndex(sourceColumn.getIndex());
          targetColumn.setShouldMerge (false);
        }
      }
    }

    // Nested columns have no direct mapping. They are matched by parent column and struct
    // attribute, and their merge flag follows the parent column's flag.
    for (Iterator it = sourceTable.getNestedElements().iterator(); it.hasNext();)
    {
      Column sourceNestedCol = (Column)it.next();
      Column targetNestedCol = (Column)getCorrespondingNestedColumn(targetTable, sourceNestedCol);
      if (targetNestedCol != null)
      {
        objectsMap.put(sourceNestedCol.getObjectID(), targetNestedCol);
        boolean shouldMerge = sourceNestedCol.getParentObject().shouldBeMerge();
        // The flag is set on the source nested column, which later passes read.
        sourceNestedCol.setShouldMerge(shouldMerge);
        if (shouldMerge) {
          copyPropertiesFromColumnToColumn(sourceNestedCol, targetNestedCol, objectsMap);
        }
      }
    }
    // Runs after both passes above, so copyDepenDendentColumnDescriptors gets an objectsMap that
    // holds every column of this table.
    for (int i = 0; i < sourceColumns.length; i++)
    {
      Column sourceColumn = (Column)sourceColumns[i];
      if (sourceColumn.shouldBeMerge()) {
        Column targetColumn = (Column)objectsMap.get(sourceColumn.getObjectID());
        if (targetColumn != null && targetTable != null)
          sourceColumn.copyDepenDendentColumnDescriptors (targetColumn, true, objectsMap);
      }
    }
  }
  /**
   * Applies comparators to view columns that already have a target and flags those targets true.
   * Targets for new views were created and mapped by copyPropertiesFromTableViewToTableView before
   * this runs. Columns without a target are skipped.
   */
  private void processViewColumns(TableView sourceTable, TableView targetTable)
  {
    ContainedObject[] sourceColumns = sourceTable.getElements();

    for (int i = 0; i < sourceColumns.length; i++)
    {
      ColumnView sourceColumn = (ColumnView)sourceColumns[i];
      if (sourceColumn.shouldBeMerge()) {
        ColumnView targetColumn = (ColumnView)objectsMap.get(sourceColumn.getObjectID());
        if (targetColumn != null)
        {
          ColumnViewComparator comp = 
            (ColumnViewComparator)comparatorsMap.get(
              sourceColumn.getObjectID()+targetColumn.getObjectID());
          if (comp != null)
            comp.copySelectedProperties();
        }
        if (targetColumn != null)
          targetColumn.setShouldMerge (true);
      } else if (sourceTable.shouldBeMerge()) {
      }
    }
  }

  /**
   * Finds the target nested column for sourceColumn. It maps the parent column and the struct
   * attribute through objectsMap, then scans the target table's nested elements for one with that
   * attribute ID under that parent. Returns null if there is no source parent, if either mapping
   * is missing, or if nothing matches.
   */
  private ContainedObject getCorrespondingNestedColumn(ContainerObject targetTable, ContainedObject sourceColumn)
  {
    ContainedObject sourceParentColumn = sourceColumn.getParentObject();
    if ((sourceParentColumn != null))
    {
      ContainedObject targetParentColumn = (ContainedObject)objectsMap.get(sourceParentColumn.getObjectID());
      if ((targetParentColumn != null))
      {
        TypeElement targetStructAtt = (TypeElement)objectsMap.get(sourceColumn.getStructAttributeID());
        if (targetStructAtt != null) {
          String targetStructAttID = (targetStructAtt).getObjectID();
          String targetParentColumnID = targetParentColumn.getObjectID();

          for (Iterator it = targetTable.getNestedElements().iterator(); it.hasNext();)
          {
            ContainedObject targetCol = (ContainedObject)it.next();

            // Every target nested column must carry a non-null struct attribute ID, since equals
            // is called on it.
            if (targetCol.getStructAttributeID().equals(targetStructAttID))
            {
              ContainedObject parentCol = targetCol.getParentObject();
              if ((parentCol != null) && (parentCol.getObjectID().equals(targetParentColumnID)))
                return targetCol;
            }
          }

        }
      }
    }
    return null;
  }

  /**
   * Maps the columns of a structured-type-based table to target columns by struct attribute ID.
   * For example, if attribute "A1" maps to target attribute "B7", a target column still carrying
   * "A1" is found and moved to "B7". Otherwise a column already carrying "B7" is looked up. When
   * no mapping exists, the source ID is used for both lookups.
   */
  private void processST_Columns(Table sourceTable) {
    Table targetTable = (Table)objectsMap.get(sourceTable.getObjectID());
    if (targetTable != null) {
      for (Iterator it = sourceTable.getElementsCollectionImmutable().iterator(); it.hasNext();)
      {
        Column column = (Column)it.next();
        String te_id = column.getStructAttributeID();
        if (te_id != null) {
          ModelIDObject obj = (ModelIDObject)objectsMap.get (te_id);
          String id = te_id;
          if (obj != null) id = obj.getObjectID();
          if (id != null) {
            Column targetCol = (Column)targetTable.getElementByStructAttributeID (te_id);
            if (targetCol == null) {
              targetCol = (Column)targetTable.getElementByStructAttributeID (id);
            } else {
              targetCol.setStructAttributeID (id);
            }
            if (targetCol != null) {
              objectsMap.put (column.getObjectID(), targetCol);
            }
          }
        }
      }
    }
  }
  /**
   * Copies everything a column carries: domain-backed type data and attributes, then Column-only
   * properties when both sides are Columns. The finally block leaves the target read-only
   * afterwards even if a copy throws, because the two helpers switch the writeable flag on and off
   * themselves.
   */
  public static void copyPropertiesFromColumnToColumn(FKElement sourceColumn, FKElement targetColumn, Map objectsMap)
  {
    // need to allow modification
    try {
      targetColumn.setTemporaryWriteable (true);
      if (sourceColumn.getGeneratorID() != null && !"User generated".equals(sourceColumn.getGeneratorID())) {
        DesignObject dobj = (DesignObject)objectsMap.get (sourceColumn.getGeneratorID());
      }
      copyPropertiesFromCOWD_To_COWD(sourceColumn, targetColumn, objectsMap);
      if (sourceColumn instanceof Column && targetColumn instanceof Column)
        copyColumnSpecificProperties ((Column)sourceColumn, (Column)targetColumn);
    } finally {
      targetColumn.setTemporaryWriteable (false);
    }
  }

  /**
   * Copies type choice, size, precision and scale. Domains are resolved in order: same object ID
   * in the target design if that object is a Domain, then the corresponding domain, then a new
   * copy when createDomain is true, else a logical type of the same name with use switched to 1.
   * Example: if source domain "D1" is unmatched and target ID "D1" belongs to a table, the new
   * domain keeps its own fresh ID.
   */
  public static void copyDataTypeFromCOWD_To_COWD (ContainedObjectWithDomain source, ContainedObjectWithDomain target, boolean createDomain)
  {
    target.setUse (source.getUse());
    target.setSensitiveType (source.getSensitiveType());
    target.setSensitiveTypeDescription (source.getSensitiveTypeDescription());
    // use: 0 domain, 1 logical type, 2 distinct type, 3 structured type, 4 collection type
    if (source.getUse() == 0) {
      if (source.getDomain() != null) {
        Domain sourceDomain = source.getDomain();
        DesignObject dobj = target.getDesign().getDesignObject (sourceDomain.getObjectID());
        boolean idUsed = false;
        Domain targetDomain = null;
        if (dobj != null) {
          idUsed = true;
          if (dobj instanceof Domain)
            targetDomain = (Domain)dobj;
        }
        if (targetDomain == null) {
          targetDomain = (Domain)CompareModelToModel.getCorrespondingObject (target.getDesign().getDomainSet(), sourceDomain);
        }
        if (targetDomain != null) {
          target.setDomain (targetDomain);
        } else if (createDomain) {
          targetDomain = target.getDesign().getDomainSet().createDomain();
          targetDomain.setDesign (target.getDesign());
          targetDomain.setOwnerDesign(target.getDesign());
          sourceDomain.copyTo(targetDomain);
          // The source ID is reused only when no object in the target design already has it, so
          // IDs stay unique.
          if (!idUsed) targetDomain.setObjectID (sourceDomain.getObjectID());
          LogicalDatatype ldt = (LogicalDatatype)CompareModelToModel.getCorrespondingObject (target.getDesign().getLogicalDatatypeSet(), sourceDomain.getLogicalDatatype());
          if (ldt != null) targetDomain.setLogicalDatatype(ldt);
          targetDomain.setFileName (sourceDomain.getFileName());
          targetDomain.setDirty(true);
          target.setDomain (targetDomain);
        } else {
          LogicalDatatype dt = source.getLogicalDatatype();
          if (dt != null) {
            // Logical types are matched by name only; if none has that name, the target's previous
            // type stays.
            LogicalDatatype t_dt = (LogicalDatatype)target.getDesign().getLogicalDatatypeSet().getByName(dt.getName());
            if (t_dt != null) {
              target.setLogicalDatatype(t_dt);
              target.setUse((short) 1);
            }
          }
        }
      }
    } else if (source.getUse() == 1) {
      LogicalDatatype dt = source.getLogicalDatatype();
      if (dt != null) {
        LogicalDatatype t_dt = (LogicalDatatype)target.getDesign().getLogicalDatatypeSet().getByName(dt.getName());
        if (t_dt != null) {
          target.setLogicalDatatype(t_dt);
        }
      }
    } else if (source.getUse() == 3) {
      // Permitted subtypes are rebuilt, keeping only structured types that have a corresponding
      // target; unmatched ones are dropped.
      target.setReference(source.isReference());
      StructuredType source_st =  source.getStructuredType();
      StructuredType target_st = (StructuredType)CompareModelToModel.getCorrespondingObject(target.getDesign().getDataTypesDesign().getStructuredTypeSet(), source_st);
      if (target_st != null) target.setStructuredType(target_st);
      Iterator it = source.getPermittedSubTypes().iterator();
      List list = target.getPermittedSubTypes();
      list.clear();
      for (; it.hasNext();) {
        StructuredType st = (StructuredType)it.next();
        target_st = (StructuredType)CompareModelToModel.getCorrespondingObject(target.getDesign().getDataTypesDesign().getStructuredTypeSet(), st);
        if (target_st != null) list.add(target_st);
      }
    } else if (source.getUse() == 4) {
      CollectionType source_ct =  source.getCollectionType();
      CollectionType target_ct = (CollectionType)CompareModelToModel.getCorrespondingObject(target.getDesign().getDataTypesDesign().getCollectionTypeSet(), source_ct);
      if (target_ct != null) target.setCollectionType(target_ct);
    } else if (source.getUse() == 2) {
      DistinctType source_dt =  source.getDistinctType();
      DistinctType target_dt = (DistinctType)CompareModelToModel.getCorrespondingObject(target.getDesign().getDataTypesDesign().getDistinctTypeSet(), source_dt);
      if (target_dt != null) target.setDistinctType(target_dt);
    }
    // Size, precision and scale are copied for every use value, including those whose type could
    // not be resolved.
    target.setDataTypeParameter ("size", source.getSize());
    target.setDataTypeParameter ("precision", source.getPrecision());
    target.setDataTypeParameter ("scale", source.getScale());
    target.copyParametersFrom (source);
    copySourceStamp (source, target);
  }
  /**
   * Copies a domain-backed element onto its target, always allowing a domain to be created. Scope
   * tables resolve through sourceToTarget, or by correspondence when the scope is a Table, and are
   * otherwise cleared. The element's own check, range and value-list constraints are copied only
   * when it does not use its domain's constraints.
   */
  public static void copyPropertiesFromCOWD_To_COWD(ContainedObjectWithDomain source, ContainedObjectWithDomain target, Map sourceToTarget)
  {
    target.setTemporaryWriteable (true);
    copyDataTypeFromCOWD_To_COWD (source, target, true);
    if (source.getScope() != null) {
      DesignObject sourceTable = (DesignObject)source.getScope();
      DesignObject targetTable = (DesignObject)sourceToTarget.get (sourceTable.getObjectID());
      // The correspondence fallback applies only to Table scopes; any other unmapped scope type
      // clears the scope ID.
      if (targetTable == null && sourceTable instanceof Table) {
        targetTable = CompareModelToModel.getCorrespondingObject (target.getDesign().getRelationalDesign().getTableSet(), sourceTable);
      }
      if (targetTable != null) target.setScopeId (targetTable.getObjectID());
      else target.setScopeId(null);
    } else
      target.setScopeId(null);
    target.setAllowSubtypeSubstitution (source.isAllowSubtypeSubstitution());
    target.setRestrictedTypeSubstitution (source.isRestrictedTypeSubstitution());
    List list = target.getPermittedSubTypes();
    list.clear();
    // Permitted subtypes are mapped to target structured types, as in
    // copyDataTypeFromCOWD_To_COWD.
    for (Iterator it = source.getPermittedSubTypes().iterator(); it.hasNext();) {
      StructuredType st = (StructuredType)it.next();
      StructuredType target_st = (StructuredType)CompareModelToModel.getCorrespondingObject(target.getDesign().getDataTypesDesign().getStructuredTypeSet(), st);
      if (target_st != null) list.add(target_st);
    }
    target.setNullsAllowed(source.getNullsAllowed());
    target.setConstraintName(source.getConstraintName());
    target.setDefaultValue(source.getDefaultValue());
    target.setUsesDefaultValue(source.getUsesDefaultValue());
    target.setCommentInRDBMS(source.getCommentInRDBMS());
    target.setComment(source.getComment());
    target.setNotes(source.getNotes());
    target.setSourceType (source.getSourceType());
    target.setFormulaDesc (source.getFormulaDesc());
    target.setShouldEngineer(source.getShouldEngineer());
    target.setDeprecated (source.isDeprecated());
    source.copyDynamicProperties(target);
    // Writeable access ends here, before the domain constraint flag and the constraint copies
    // below.
    target.setTemporaryWriteable (false);

    target.setUseDomainConstraints (source.getUseDomainConstraints());
    if (!source.getUseDomainConstraints()) {
      COPropertiesComparator.copyCheckConstraint(source, target);
      COPropertiesComparator.copyRangeConstraint(source, target);
      COPropertiesComparator.copyLOVConstraint(source, target);
    }
  }

  /**
   * Copies Column-only attributes: UI defaults, masking, auto-increment and identity settings, and
   * the FK the column depends on. The FK lookup uses the static objectsMap, not the map passed to
   * copyPropertiesFromColumnToColumn, so it needs the map that execute sets.
   */
  private static void copyColumnSpecificProperties (Column source, Column target)
  {
    target.setTemporaryWriteable (true);
    target.setDefaultOnNull (source.isDefaultOnNull());
    target.setAbbreviation (source.getAbbreviation());
    target.setComputed (source.isComputed());
    target.setNotNullConstraintName(source.getNotNullConstraintName());
    target.setGenerateConstraintInDDL(source.getGenerateConstraintInDDL());

    target.setDefaultLabel(source.getDefaultLabel());
    target.setDefaultFormatMask(source.getDefaultFormatMask());
    target.setDefaultFormDisplayWidth(source.getDefaultFormDisplayWidth());
    target.setDefaultFormMaximumWidth(source.getDefaultFormMaximumWidth());
    target.setDefaultFormHeight(source.getDefaultFormHeight());
    target.setDefaultHelpText(source.getDefaultHelpText());
    target.setDefaultReadOnly(source.isDefaultReadOnly());
    target.setDefaultDisplayedOnReports(source.isDefaultDisplayedOnReports());
    target.setDefaultDisplayedOnForms(source.isDefaultDisplayedOnForms());
    target.setDefaultDisplayAs(source.getDefaultDisplayAs());
    target.setOid (source.isOid());
    target.setNameHasQuotes(source.getNameHasQuotes());
    target.setContainsPII(source.isContainsPII());
    target.setContainsSensitiveInformation(source.isContainsSensitiveInformation());
    target.setMaskingType(source.getMaskingType());
    target.setMaskTemplate(source.getMaskTemplate());
    target.setSurrogateColumn(source.isSystemObject());
    target.setDiscriminatorColumn(source.isDiscriminatorColumn());
    target.setAutoIncrementColumn(source.isAutoIncrementColumn());
    target.setIdentityColumn (source.isIdentityColumn());
    target.setAutoIncrementGenerateAlways(source.isAutoIncrementGenerateAlways());
    target.setAutoIncrementStartWith(source.getAutoIncrementStartWith());
    target.setAutoIncrementIncrementBy(source.getAutoIncrementIncrementBy());
    target.setAutoIncrementMinValue(source.getAutoIncrementMinValue());
    target.setAutoIncrementMaxValue(source.getAutoIncrementMaxValue());
    target.setAutoIncrementCycle(source.isAutoIncrementCycle());
    target.setAutoIncrementDisableCache(source.isAutoIncrementDisableCache());
    target.setAutoIncrementCache(source.getAutoIncrementCache());
    target.setAutoIncrementOrder(source.isAutoIncrementOrder());
    target.setAutoIncrementSequenceName(source.getAutoIncrementSequenceName());
    target.setAutoIncrementTriggerName(source.getAutoIncrementTriggerName());
    target.setAutoIncrementGenerateTrigger(source.isAutoIncrementGenerateTrigger());
    source.copyAllRemoteObjectIDsAndPath (target);
    FKIndexAssociation fk = source.getDependOnForeignKey();
    // Reached from processTables, only FKs already in objectsMap can be linked, since processFK
    // adds new ones later. An unmapped FK leaves the target's current link, and a null one clears
    // both the object and the ID.
    if (fk != null) {
      FKIndexAssociation tfk = (FKIndexAssociation)objectsMap.get (fk.getObjectID());
      if (tfk != null)
        target.setDependOnForeignKey(tfk);
    } else {
      target.setDependOnForeignKey(null);
      target.setDependOnForeignKeyID("");
    }
    target.setDependOnFK_AsMandatory (source.isDependOnFK_AsMandatory());
    target.setTemporaryWriteable (false);
  }

  /**
   * Merges the non-FK keys of a table as indexes, using the create-or-compare pattern. FK-backed
   * keys are skipped because processForeignKeys handles them together with their associations.
   */
  private void processIndexes(Table sourceTable)
  {
    Table targetTable = (Table)objectsMap.get(sourceTable.getObjectID());
    if (targetTable != null) {
      KeyObject[] sourceKeys = sourceTable.getKeys();

      for (int i = 0; i < sourceKeys.length; i++)
      {
        KeyObject sourceKey = sourceKeys[i];
        if (!sourceKey.isFK()) {
          Index index = (Index)objectsMap.get(sourceKey.getObjectID());
          if (sourceKey.shouldBeMerge()) {
            if (index == null) {
              index = targetTable.createIndex();
              index.setImportedId (sourceKey.getObjectID());
              SchemaObject sho = sourceKey.getSchemaObject();
              if (sho != null) {
                SchemaObject tsho = (SchemaObject)objectsMap.get(sho.getObjectID());
                if (tsho != null) {
                  index.setSchemaObject(tsho);
                }
              }
              objectsMap.put (sourceKey.getObjectID(), index);
              // Properties, including the column list, are copied before the name is set and the
              // stamp is applied.
              copyPropertiesFromIndexToIndex((Index)sourceKey, index);
              index.setName(sourceKey.getName());
              copySourceStamp (sourceKey, index);
            } else {
              PropertiesComparator comp = (PropertiesComparator)comparatorsMap.get(sourceKey.getObjectID()+index.getObjectID());
              if (comp != null) {
                comp.copySelectedProperties();
              }
            }
            index.setShouldMerge (true);
          } else if (index != null) {
            index.setShouldMerge (false);
          }
        }
      }
    }
  }

  /**
   * Copies an index's attributes and columns. A column is added only if its target exists and
   * belongs to the target index's own container, in source order with its sort order. Example: a
   * source index on (A DESC, B) where B has no target gives a target index on (A DESC).
   */
  private void copyPropertiesFromIndexToIndex(Index sourceIndex, Index targetIndex)
  {
    if ((sourceIndex.getGeneratorID() != null) && (!"User generated".equals(sourceIndex.getGeneratorID()))) {
      DesignObject dobj = (DesignObject)objectsMap.get (sourceIndex.getGeneratorID());
    }

    targetIndex.setNameHasQuotes(sourceIndex.getNameHasQuotes());
    targetIndex.setCommentInRDBMS(sourceIndex.getCommentInRDBMS());
    targetIndex.setComment(sourceIndex.getComment());
    targetIndex.setNotes(sourceIndex.getNotes());
    ContainedObject sourceColumn;
    ContainedObject targetColumn;
    ContainedObject[] sourceColumns = sourceIndex.getElements();
    for (int j = 0; j < sourceColumns.length; j++)
    {
      sourceColumn = sourceColumns[j];
      targetColumn = (Column)objectsMap.get(sourceColumn.getObjectID());
      if ((targetColumn != null) && (targetColumn.getContainer() == targetIndex.getContainerObject()))
      {
        String sorder = sourceIndex.getColumnSortOrder(sourceColumn);
        targetIndex.add(targetColumn);
        targetIndex.setColumnSortOrder(targetColumn, sorder);
      }
    }
    targetIndex.setIndexState(sourceIndex.getIndexState());
    targetIndex.setIndexExpression(sourceIndex.getIndexExpression());
    // spatial index
    targetIndex.setSpatialIndex(sourceIndex.isSpatialIndex());
    targetIndex.setLayerType (sourceIndex.getLayerType());
    targetIndex.setDimensionsNumber (sourceIndex.getDimensionsNumber());
    targetIndex.setGeodetic (sourceIndex.getGeodetic());
    sourceIndex.copyAllRemoteObjectIDsAndPath (targetIndex);

    sourceIndex.copyDynamicProperties (targetIndex);

  }

  /**
   * Makes key hold exactly the targets of index's columns, in index order. Mapped columns are
   * added with their sort order, any others are removed, and each is then moved to its position.
   * Example: index (X, Y) and key (Y, Z): Z is removed, X goes to 0 and Y to 1. Unmapped index
   * columns are dropped.
   */
  public static void synchronizeColumnsFromIndexToKey(KeyObject index, KeyObject key)
  {
    ContainedObject[] columns = index.getElements();
    List list = new ArrayList();
    for (int i = 0; i < columns.length; i++)
    {
      ContainedObject sourcecolumn = columns [i];
      ContainedObject targetcol = getTargetColumn (sourcecolumn);
      if (targetcol != null)
      {
        list.add (targetcol);
        key.add(targetcol);
        String sortOrder = index.getColumnSortOrder(sourcecolumn);
        key.setColumnSortOrder(targetcol, sortOrder);
      }
    }
    ContainedObject[] cols = key.getElements();
    for (int i = 0; i < cols.length; i++) {
      if (!list.contains(cols[i]))
        key.remove(cols[i]);
    }
    for (int i = 0; i < list.size(); i++) {
      key.moveToIndex((ContainedObject)list.get (i), i);
    }
  }

  /**
   * Same create-or-compare merge as processIndexes, applied to the non-FK keys of a view, whose
   * targets are ViewIndex objects.
   */
  private void processViewIndexes(TableView sourceView)
  {
    TableView targetView = (TableView)objectsMap.get(sourceView.getObjectID());
    if (targetView != null) {

      KeyObject[] sourceKeys = sourceView.getKeys();

      for (int i = 0; i < sourceKeys.length; i++)
      {
        KeyObject sourceKey = sourceKeys[i];
        if (!sourceKey.isFK()) {
          ViewIndex index = (ViewIndex)objectsMap.get(sourceKey.getObjectID());
          if (sourceKey.shouldBeMerge()) {
            if (index == null) {
              index = targetView.createIndex();
              index.setImportedId (sourceKey.getObjectID());
              SchemaObject sho = sourceKey.getSchemaObject();
              if (sho != null) {
                SchemaObject tsho = (SchemaObject)objectsMap.get(sho.getObjectID());
                if (tsho != null) {
                  index.setSchemaObject(tsho);
                }
              }
              objectsMap.put (sourceKey.getObjectID(), index);
              copyPropertiesFromViewIndexToViewIndex((ViewIndex)sourceKey, index);
              index.setName(sourceKey.getName());
              copySourceStamp (sourceKey, index);
            } else {
              PropertiesComparator comp = (PropertiesComparator)comparatorsMap.get(sourceKey.getObjectID()+index.getObjectID());
              if (comp != null) {
                comp.copySelectedProperties();
              }
            }
            index.setShouldMerge (true);
          } else if (index != null) {
            index.setShouldMerge (false);
          }
        }
      }
    }
  }

  /**
   * Like copyPropertiesFromIndexToIndex, but without the spatial settings. It has the same rule
   * that each column's target must sit in the target index's container.
   */
  private void copyPropertiesFromViewIndexToViewIndex(ViewIndex sourceIndex, ViewIndex targetIndex)
  {
    if ((sourceIndex.getGeneratorID() != null) && (!"User generated".equals(sourceIndex.getGeneratorID()))) {
      DesignObject dobj = (DesignObject)objectsMap.get (sourceIndex.getGeneratorID());
    }

    targetIndex.setNameHasQuotes(sourceIndex.getNameHasQuotes());
    targetIndex.setCommentInRDBMS(sourceIndex.getCommentInRDBMS());
    targetIndex.setComment(sourceIndex.getComment());
    targetIndex.setNotes(sourceIndex.getNotes());
    ContainedObject sourceColumn;
    ContainedObject targetColumn;
    ContainedObject[] sourceColumns = sourceIndex.getElements();
    for (int j = 0; j < sourceColumns.length; j++)
    {
      sourceColumn = sourceColumns[j];
      targetColumn = (ContainedObject)objectsMap.get(sourceColumn.getObjectID());
      if ((targetColumn != null) && (targetColumn.getContainer() == targetIndex.getContainerObject()))
      {
        String sorder = sourceIndex.getColumnSortOrder(sourceColumn);
        targetIndex.add(targetColumn);
        targetIndex.setColumnSortOrder(targetColumn, sorder);
      }
    }
    targetIndex.setIndexState(sourceIndex.getIndexState());
    targetIndex.setIndexExpression(sourceIndex.getIndexExpression());
    sourceIndex.copyAllRemoteObjectIDsAndPath (targetIndex);
  }

  /**
   * Looks the column up in the static objectsMap; null when it has no target or when execute is
   * not running.
   */
  private static ContainedObject getTargetColumn(ContainedObject column)
  {
    ContainedObject targetcol = null;
    targetcol = (ContainedObject)objectsMap.get(column.getObjectID());
    return targetcol;
  }

  /**
   * Merges a table's check constraints with the create-or-compare pattern. New constraints are
   * created with name and rule, added to the target table and mapped.
   */
  private void processConstraints(Table sourceTable)
  {
    Table targetTable = (Table)objectsMap.get(sourceTable.getObjectID());
    if (targetTable != null) {
      List checkConstraints = sourceTable.getCheckConstraints();
      for (Iterator it = checkConstraints.iterator(); it.hasNext();) {
        TableLevelConstraint sourceConstraint = (TableLevelConstraint)it.next();
        TableLevelConstraint targetConstraint = (TableLevelConstraint)objectsMap.get (sourceConstraint.getObjectID());
        if (sourceConstraint.shouldBeMerge()) {
          if (targetConstraint == null) {
            targetConstraint =  targetTable.createCheckConstraint (sourceConstraint.getName(), sourceConstraint.getRule());
            targetConstraint.setNameHasQuotes (sourceConstraint.getNameHasQuotes());
            targetConstraint.setGenerateInDDL (sourceConstraint.getGenerateInDDL());
            targetConstraint.setImportedId (sourceConstraint.getObjectID());
            targetTable.addCheckConstraint (targetConstraint);

            objectsMap.put (sourceConstraint.getObjectID(), targetConstraint);
            copySourceStamp (sourceConstraint, targetConstraint);
          } else {
            PropertiesComparator comp = 
              (PropertiesComparator)comparatorsMap.get(
                sourceConstraint.getObjectID()+targetConstraint.getObjectID());
            if (comp != null)
              comp.copySelectedProperties();
          }
          targetConstraint.setShouldMerge (true);
        } else if (targetConstraint != null) {
          targetConstraint.setShouldMerge (false);
        }
      }
    }
  }
  /**
   * Merges valid-time dimensions. It relies on processColumns having already run, so start and end
   * columns resolve; an unmapped column is set as null.
   */
  private void processTimeDimensions(Table sourceTable)
  {
    Table targetTable = (Table)objectsMap.get(sourceTable.getObjectID());
    if (targetTable != null) {
      for (ValidTimeDimension sourceTimeDim : sourceTable.getValidTimeDimensions()) {
        ValidTimeDimension targetTimeDim = (ValidTimeDimension)objectsMap.get (sourceTimeDim.getObjectID());
        if (sourceTimeDim.shouldBeMerge()) {
          if (targetTimeDim == null) {
            targetTimeDim =  targetTable.createValidTimeDimension();
            targetTimeDim.setName (sourceTimeDim.getName());
            targetTimeDim.setNameHasQuotes (sourceTimeDim.getNameHasQuotes());
            Column sourceStartColumn = sourceTimeDim.getStartTimeColumn();
            if (sourceStartColumn != null) {
              Column targetStartColumn = (Column)objectsMap.get (sourceStartColumn.getObjectID());
              targetTimeDim.setStartTimeColumn (targetStartColumn);
            }
            Column sourceEndColumn = sourceTimeDim.getEndTimeColumn();
            if (sourceEndColumn != null) {
              Column targetEndColumn = (Column)objectsMap.get (sourceEndColumn.getObjectID());
              targetTimeDim.setEndTimeColumn (targetEndColumn);
            }
            targetTimeDim.setImportedId (sourceTimeDim.getObjectID());
            objectsMap.put (sourceTimeDim.getObjectID(), targetTimeDim);
            copySourceStamp (sourceTimeDim, targetTimeDim);
          } else {
            PropertiesComparator comp = 
              (PropertiesComparator)comparatorsMap.get(
                sourceTimeDim.getObjectID()+targetTimeDim.getObjectID());
            if (comp != null)
              comp.copySelectedProperties();
          }
          targetTimeDim.setShouldMerge (true);
        } else if (targetTimeDim != null) {
          targetTimeDim.setShouldMerge (false);
        }
      }
    }
  }

  /**
   * Walks the FK snapshot. An FK is merged only when it and its owning table are both flagged. New
   * FKs go to processFK. Existing ones are updated only through their comparator and then
   * resynchronized. Otherwise a known target FK and its local index are flagged false.
   */
  private void processForeignKeys() {
    for (int i = 0; i < fkeys.size(); i++) {
      FKIndexAssociation fk = (FKIndexAssociation)fkeys.get(i);

      FKIndexAssociation targetfk = (FKIndexAssociation)objectsMap.get (fk.getObjectID());
      if (fk.shouldBeMerge() && fk.getContainerWithKeyObject().shouldBeMerge()) {
        if (targetfk == null) {
          processFK(fk);
        } else {
          PropertiesComparator comp = (PropertiesComparator)comparatorsMap.get(fk.getObjectID()+targetfk.getObjectID());
          if (comp != null) {
            comp.copySelectedProperties();
            // If the target FK no longer has a resolved key, its ID links are cleared and it keeps
            // the source's name-based description of the referenced table, key and columns.
            if (targetfk.getKeyObject() == null) {
              targetfk.setReferredKeyID (null);
              targetfk.setReferredTableID (null);
              targetfk.setReferredTableLongName (fk.getReferredTableLongName());
              targetfk.setReferredKeyName (fk.getReferredKeyName());
              targetfk.setReferredColumnNames (fk.getReferredColumnNames());
            }
            // Column sync and edge reset happen only when a comparator exists; without one the
            // existing FK is only flagged.
            synchronizeFKColumns(fk, targetfk);
            targetfk.resetEdgeParams();
          }
          targetfk.setShouldMerge (true);
          targetfk.getLocalFKIndex().setShouldMerge (true);
        }
      } else if (targetfk != null) {
        targetfk.setShouldMerge (false);
        targetfk.getLocalFKIndex().setShouldMerge (false);
      }
    }
  }

  /**
   * Creates the target FK for a source FK whose owning table has a target. The referenced key is
   * resolved through objectsMap, then by the same ID in the target design. If it is found, the FK
   * is added against it; if not, an FK that refers only by name is built when the long name is
   * non-empty. With neither, nothing is created.
   */
  public void processFK(FKIndexAssociation sourcefkAssociation) {
    FKContainer targetTable = (FKContainer)sourcefkAssociation.getContainerWithKeyObject();

    FKContainer newtargetTable = (FKContainer)objectsMap.get(targetTable.getObjectID());
    if (newtargetTable != null) {

      KeyObject remoteIndex = sourcefkAssociation.getRemoteIndex();
      KeyObject newRemoteIndex = null;
      if (remoteIndex != null) {
        newRemoteIndex = (KeyObject) objectsMap.get (remoteIndex.getObjectID());
        // Fallback for a referenced key that is not in the map but exists under the same ID in the
        // target design.
        if (newRemoteIndex == null) newRemoteIndex = (KeyObject)newtargetTable.getDesign().getDesignObject (remoteIndex.getObjectID());
      }
      FKIndexAssociation targetfkAssociation = null;
      if (newRemoteIndex != null) {
        targetfkAssociation = newtargetTable.addFK(newRemoteIndex);
      } else {
        String referredTableLongName = sourcefkAssociation.getReferredTableLongName();
        // The referred table long name must be non-null, because isEmpty is called on it.
        if (!referredTableLongName.isEmpty()) {
          targetfkAssociation = (FKIndexAssociation)((RelationalDesign)newtargetTable.getDesignPart()).createForeignKey();
          targetfkAssociation.setContainerWithKeyObject(newtargetTable);
          // The table is marked as fully loaded before addToTable, and the key object is then set
          // to null, so the FK refers only by name.
          newtargetTable.setLoadedCompletely(true);
          targetfkAssociation.addToTable();
          targetfkAssociation.setKeyObject(null);
          targetfkAssociation.setReferredTableLongName (referredTableLongName);
          targetfkAssociation.setReferredKeyName (sourcefkAssociation.getReferredKeyName());
          targetfkAssociation.setReferredColumnNames (sourcefkAssociation.getReferredColumnNames());
          KeyObject sourceFKIndex = sourcefkAssociation.getLocalFKIndex();
          if (sourceFKIndex != null) {
            KeyObject targetFKIndex = targetfkAssociation.getLocalFKIndex();
            // Local FK index columns are added only where a target column exists; with the key
            // unresolved, synchronizeFKColumns adds none.
            ContainedObject[] sourceCols = sourceFKIndex.getElements();
            for (int i = 0; i < sourceCols.length; i++) {
              ContainedObject newSourceCol = (ContainedObject)objectsMap.get(sourceCols[i].getObjectID());
              if (newSourceCol != null)
                targetFKIndex.add(newSourceCol);
            }
          }
        }
      }
      if (targetfkAssociation != null) {
        // Both the FK and its local index are mapped, so later lookups, including the
        // column-dependency links, find them.
        objectsMap.put (sourcefkAssociation.getObjectID(), targetfkAssociation);
        objectsMap.put (sourcefkAssociation.getLocalFKIndex().getObjectID(), targetfkAssociation.getLocalFKIndex());

        if (sourcefkAssociation.getGeneratorID() != null && !"User generated".equals(sourcefkAssociation.getGeneratorID())) {
          DesignObject dobj = (DesignObject)objectsMap.get (sourcefkAssociation.getGeneratorID());
        }
        targetfkAssociation.setImportedId (sourcefkAssociation.getObjectID());
        targetfkAssociation.setName(sourcefkAssociation.getName());
        copySourceStamp (sourcefkAssociation, targetfkAssociation);
        synchronizeFKColumns(sourcefkAssociation, targetfkAssociation);
        targetfkAssociation.setDeleteRule(sourcefkAssociation.getDeleteRule());
        targetfkAssociation.setComment(sourcefkAssociation.getComment());
        targetfkAssociation.setCommentInRDBMS(sourcefkAssociation.getCommentInRDBMS());
        targetfkAssociation.setNotes(sourcefkAssociation.getNotes());
        targetfkAssociation.setMandatory(sourcefkAssociation.isMandatory());
        targetfkAssociation.setTransferable(sourcefkAssociation.isTransferable());
        targetfkAssociation.setRely(sourcefkAssociation.isRely());

        FKArc targetArc = null;
        FKArc sourceArc = sourcefkAssociation.getArc();

        // A source arc maps to its target arc or to null; arcs are processed after this, so a new
        // arc is not yet mapped here.
        if (sourceArc != null) targetArc = (FKArc)objectsMap.get (sourceArc.getObjectID());
        targetfkAssociation.setArc (targetArc);

        sourcefkAssociation.copyAllRemoteObjectIDsAndPath (targetfkAssociation);
        sourcefkAssociation.copyDynamicProperties (targetfkAssociation);
        FKElement col = sourcefkAssociation.getDiscriminatorColumn();
        if (col != null) {
          FKElement tcol = (FKElement)objectsMap.get (col.getObjectID());
          if (tcol != null)
            targetfkAssociation.setDiscriminatorColumn(tcol);
        }
        targetfkAssociation.setDiscriminatorValue (sourcefkAssociation.getDiscriminatorValue());
        targetfkAssociation.getLocalFKIndex().setNameHasQuotes (sourcefkAssociation.getLocalFKIndex().getNameHasQuotes());
        targetfkAssociation.resetEdgeParams();
      }
    }
  }

  /**
   * Merges each flagged view: get or create its target, flag it, apply column comparators, copy
   * the stamp, then merge view indexes. Unlike tables, the target of an unflagged view is left
   * unchanged.
   */
  private void processTableViews() {

    for (Iterator it = sourceDesignPart.getTableViewSet().iterator(); it.hasNext();)
    {
      TableView sourceTableView = (TableView)it.next();

      if (sourceTableView.shouldBeMerge()) {

        TableView targetTableView = processTableView(sourceTableView);
        targetTableView.setShouldMerge (true);

        processViewColumns(sourceTableView, targetTableView);
        copySourceStamp (sourceTableView, targetTableView);
        processViewIndexes(sourceTableView);

      }
    }
  }

  /**
   * Returns the target view. An unmapped one is created, mapped, filled in and laid out. A mapped
   * one gets its comparator's selected properties, or is left unchanged when there is no
   * comparator.
   */
  private TableView processTableView(TableView sourceTableView)
  {
    TableView targetTableView = (TableView)objectsMap.get (sourceTableView.getObjectID());
    if (targetTableView == null)
    {   
      if (targetDesignPart.getTableViewSet().size() > 0 && count == 0) {

        notEmpty = true;
      }
      targetTableView = targetDesignPart.createTableView (sourceTableView.getName());
      targetTableView.setImportedId (sourceTableView.getObjectID());
      // Mapped before its properties are copied, which also creates and maps its columns.
      objectsMap.put (sourceTableView.getObjectID(), targetTableView);
      SchemaObject sho = sourceTableView.getSchemaObject();
      if (sho != null) {
        SchemaObject tsho = (SchemaObject)objectsMap.get(sho.getObjectID());
        if (tsho != null) {
          targetTableView.setSchemaObject(tsho);
        }
      }
      copyPropertiesFromTableViewToTableView(sourceTableView, targetTableView);
      if(notEmpty){
        moveGraphical(sourceDesignPart, targetDesignPart, targetTableView, sourceTableView);
        }else{
         count++;
         setObjectBounds(sourceTableView, targetTableView);
        }
    }
    else
    {
      PropertiesComparator prop = (PropertiesComparator)comparatorsMap.get (sourceTableView.getObjectID()+targetTableView.getObjectID());
      if (prop != null) prop.copySelectedProperties();
    }
    return targetTableView;
  }

  /**
   * Copies view attributes and rebuilds the query parts on the target. Containers resolve only
   * against source tables that have a target. Order-by entries and, unless isBST() is true,
   * element columns are created fresh and mapped. Group-by runs last so its columns resolve to
   * those new copies.
   */
  private void copyPropertiesFromTableViewToTableView(TableView sourceTableView, TableView targetTableView)
  {
    if (sourceTableView.getGeneratorID() != null && !"User generated".equals(sourceTableView.getGeneratorID())) {
      DesignObject dobj = (DesignObject)objectsMap.get (sourceTableView.getGeneratorID());
    }

    targetTableView.setNameHasQuotes(sourceTableView.getNameHasQuotes());
    targetTableView.setComment(sourceTableView.getComment());
    targetTableView.setCommentInRDBMS(sourceTableView.getCommentInRDBMS());
    targetTableView.setNotes(sourceTableView.getNotes());
    targetTableView.setDeprecated (sourceTableView.isDeprecated());
    StructuredType st = sourceTableView.getBasedOnStructuredType();
    if (st != null) {
      StructuredType targetST = (StructuredType)objectsMap.get (st.getObjectID());
      if (targetST != null) targetTableView.setBasedOnStructuredType(targetST);
    } else
      targetTableView.setBasedOnStructuredType(null);
    targetTableView.setIncludeSchemaNameInQuery(sourceTableView.includeSchemaNameInQuery());
    targetTableView.setSyntaxProvider(sourceTableView.getSyntaxProvider());
    targetTableView.setWhere(sourceTableView.getWhere());
    targetTableView.setGroupBy(sourceTableView.getGroupBy());
    targetTableView.setHaving(sourceTableView.getHaving());
    targetTableView.setUserDefined(sourceTableView.getUserDefined());
    targetTableView.setUserDefinedSQL(sourceTableView.getUserDefinedSQL());
    targetTableView.setOptimizerHints(sourceTableView.getOptimizerHints());
    targetTableView.setOidText(sourceTableView.getOidText());
    targetTableView.setAllowTypeSubstitution(sourceTableView.isAllowTypeSubstitution());
    targetTableView.setBeforeDrop(sourceTableView.getBeforeDrop());
    targetTableView.setBeforeCreate(sourceTableView.getBeforeCreate());
    targetTableView.setAfterCreate(sourceTableView.getAfterCreate());
    targetTableView.setEndOfScript(sourceTableView.getEndOfScript());
    targetTableView.setShouldGenerateScript(sourceTableView.getShouldGenerateScript());
    targetTableView.setORDSEnable( sourceTableView.isORDSEnable() );
    targetTableView.setORDSAuth( sourceTableView.isORDSAuth() );
    targetTableView.setORDSAlias( sourceTableView.getORDSAlias() );

    sourceTableView.copyDynamicProperties (targetTableView);


    for (Iterator it = sourceTableView.getContainerMap().keySet().iterator(); it.hasNext();)
    {
      String alias = (String)it.next();

      String cID = sourceTableView.getContainerID(alias);

      // Only Table containers are looked up here; an alias pointing at any other container ID
      // finds nothing and is skipped.
      Table table = (Table)sourceDesignPart.getTableSet().getObjectByID(cID);
      if (table != null)
      {
        Table targetTable = (Table)objectsMap.get(table.getObjectID());
        if (targetTable != null)
          targetTableView.addToContainers(targetTable, alias);
      }
    }
    for (Iterator it = sourceTableView.getOrderByMap().keySet().iterator(); it.hasNext();) {
      String id = (String)it.next();
      ColumnView key = (ColumnView)sourceTableView.getObjectByID(sourceTableView.getOrderByList(), id);
      if (key != null) {
        ColumnView col = new ColumnView(targetTableView.getDesignPart());
        col.setDesign (targetTableView.getDesign());
        copyColumnToColumn (key, col);
        col.setView (targetTableView);
        // Each order-by entry keeps the source's value for its ID.
        targetTableView.addToOrderBy(col, (String)sourceTableView.getOrderByMap().get(id));
        objectsMap.put (key.getObjectID(), col);
      }
    }
    if (!sourceTableView.isBST()) {
      for (int i = 0; i < sourceTableView.getElements().length; i++) {
        ColumnView scol = (ColumnView)sourceTableView.getElements()[i];
        ColumnView col = new ColumnView(targetTableView.getDesignPart());
        col.setDesign (targetTableView.getDesign());
        copyColumnToColumn (scol, col);
        col.setView (targetTableView);
        col.setContainer (targetTableView);
        targetTableView.add(col);
        objectsMap.put (scol.getObjectID(), col);
      }
    }
    // Needs the element loop above: group-by columns resolve through objectsMap, which now holds
    // the new view columns.
    for (int i = 0; i < sourceTableView.getGroupByList().size(); i++) {
      ColumnView col = (ColumnView)sourceTableView.getGroupByList().get(i);
      ColumnView tcol = (ColumnView)objectsMap.get (col.getObjectID());
      if (tcol != null) {
        targetTableView.addGroupByList (tcol);
      }
    }
    sourceTableView.copyAllRemoteObjectIDsAndPath (targetTableView);
  }

  /**
   * Copies a view column's attributes. The referenced column and table are set to their objectsMap
   * targets, or to null when unmapped. The structured type is set to the source's own object, not
   * looked up. It uses the static objectsMap set by execute.
   */
  public static void copyColumnToColumn(ColumnView sourceColumnView, ColumnView targetColumnView)
  {
    if (sourceColumnView.getGeneratorID() != null && !"User generated".equals(sourceColumnView.getGeneratorID())) {
      DesignObject dobj = (DesignObject)objectsMap.get (sourceColumnView.getGeneratorID());
    }
    sourceColumnView.copyDefaults (targetColumnView);
    targetColumnView.setNameHasQuotes(sourceColumnView.getNameHasQuotes());
    targetColumnView.setTableAlias(sourceColumnView.getTableAlias());
    targetColumnView.setAlias(sourceColumnView.getAlias());
    targetColumnView.setHeaderAlias(sourceColumnView.getHeaderAlias());
    targetColumnView.setExpression(sourceColumnView.getExpression());
    targetColumnView.setDataType(sourceColumnView.getDataTypeString());
    if (sourceColumnView.getReferencedColumn() != null) {
      FKElement col = (FKElement)objectsMap.get(sourceColumnView.getReferencedColumn().getObjectID());
      targetColumnView.setReferencedColumn(col);
    }
    if (sourceColumnView.getTable() != null) {
      Table tTable = (Table)objectsMap.get(sourceColumnView.getTable().getObjectID());
      targetColumnView.setTable(tTable);
    }
    targetColumnView.setReference(sourceColumnView.isReference());
    targetColumnView.setStructuredType(sourceColumnView.getStructuredType());
  }

  /**
   * Tells whether two keys hold the same columns in the same order. If both containers report
   * isBST(), names are compared case-sensitively; for view indexes names are compared ignoring
   * case; otherwise the target column must be the mapped source column. Sort order is compared
   * only for keys that are neither PK nor unique. Different sizes, such as 2 and 3, return false
   * at once.
   */
  public static boolean haveIdenticalColumnsAndSortType(KeyObject sourceIndex, KeyObject targetIndex, Map objectsMap, boolean isViewIndex)
  {
    if (sourceIndex.getElementsCollection().size() != targetIndex.getElementsCollection().size()) return false;
    ContainedObject sourceColumn;
    ContainedObject targetColumn;
    ContainedObject[] sourceColumns = sourceIndex.getElements();
    for (int j = 0; j < sourceColumns.length; j++)
    {
      sourceColumn = sourceColumns[j];
      targetColumn = targetIndex.getElement(j);
      if (sourceIndex.getContainerObject().isBST() && targetIndex.getContainerObject().isBST()) {
        if (!targetColumn.getName().equals(sourceColumn.getName()))
          return false;
      } else if (isViewIndex) {
        if (!targetColumn.getName().equalsIgnoreCase(sourceColumn.getName()))
          return false;
      } else if (!isViewIndex) {
        if (!targetColumn.equals (objectsMap.get (sourceColumn.getObjectID()))) 
          return false;
      }
      if (!sourceIndex.isPK() && !sourceIndex.isUnique()
          && !sourceIndex.getColumnSortOrder(sourceColumn).equals(targetIndex.getColumnSortOrder(targetColumn)))
        return false;
    }
    return true;
  }



  public static Map getAllObject() {
    return allObject;
  }
  
  /**
   * Sets the target column's scope to the target of the source column's scope table. Nothing
   * changes when there is no scope or no mapping.
   */
  public static void setColumnScope (Column sourceColumn, Column targetColumn) {
    Table sTable = (Table)sourceColumn.getScope();
    if (sTable != null) {
      Table tTable = (Table)objectsMap.get (sTable.getObjectID());
      if (tTable != null) {
        targetColumn.setScopeId(tTable.getObjectID());
      }
    }
  }

  /**
   * Pairs each column of the FK's referenced key with its FK column. An existing target FK column
   * is linked to the target key column and added to the local index. A missing one is created,
   * copied and mapped. The local index is then ordered like the key, so key (ID, VER) gives FK
   * columns at positions 0 and 1. Does nothing when the source FK has no key object.
   */
  public void synchronizeFKColumns(FKIndexAssociation sourcefkass, FKIndexAssociation targetfkass)
  {
    KeyObject sourceKeyObject = sourcefkass.getKeyObject();
    if (sourceKeyObject != null){
      FKElement[] sourcePKCols = (FKElement[])sourceKeyObject.getElements();
      FKContainer sourceTable = (FKContainer)sourcefkass.getContainerWithKeyObject();
      FKContainer targetTable =  (FKContainer)targetfkass.getContainerWithKeyObject();
      List list = new ArrayList();
      for (int i = 0; i < sourcePKCols.length; i++)
      {
        FKElement sourceFKcol = sourceTable.getFKColumn(sourcefkass, sourcePKCols[i]);

        if (sourceFKcol != null)
        {
          FKElement targetFKcol = (FKElement)objectsMap.get(sourceFKcol.getObjectID());
          FKElement targetPKcol = null;
          if (targetFKcol != null)
          {
            String scid = sourcePKCols[i].getObjectID();
            
            // Target key column: mapped first, then the same ID in the target design, for key
            // columns that exist there unchanged.
            targetPKcol = (FKElement)objectsMap.get(scid);
            
            if (targetPKcol == null)
              targetPKcol = (FKElement)targetTable.getDesign().getDesignObject (scid);
              
            if (targetPKcol != null) {
              targetFKcol.addFKAssociation(targetPKcol, targetfkass);
              targetfkass.getLocalFKIndex().add(targetFKcol);
              list.add(targetFKcol);
            }
          } else {
            // When creating, the key column must be in objectsMap; the fallback by design ID
            // applies only to existing FK columns.
            targetPKcol = (FKElement)objectsMap.get (sourcePKCols[i].getObjectID());
            if (targetPKcol != null) {
              targetFKcol = targetTable.createColumnFK (targetPKcol, targetfkass);
              targetFKcol.setName (sourceFKcol.getName());

              copyPropertiesFromColumnToColumn(sourceFKcol, targetFKcol, objectsMap);
              copySourceStamp (sourceFKcol, targetFKcol);
              targetFKcol.moveToIndex(sourceFKcol.getIndex());
              targetfkass.getLocalFKIndex().add(targetFKcol);
              list.add(targetFKcol);
              objectsMap.put (sourceFKcol.getObjectID(), targetFKcol);
            } 
          }
        }
      }
      for (int i = 0; i < list.size(); i++)
        targetfkass.getLocalFKIndex().moveToIndex ((ContainedObject)list.get (i), i);
    }
  }
  /**
   * Rebuilds a target view from its source. Containers resolve through the source design,
   * accepting any container kind that has a target. Then elements, group-by and order-by are
   * cleared and rebuilt as in copyPropertiesFromTableViewToTableView. It needs the static
   * objectsMap set by execute.
   */
  public static void synchronizeColumnsView(TableView sourceTableView, TableView targetTableView) {

    targetTableView.removeAllFromElements();
    for (Iterator it = sourceTableView.getContainerMap().keySet().iterator(); it.hasNext();)
    {
      String alias = (String)it.next();
      String cID = sourceTableView.getContainerID(alias);
      DesignObject table = (DesignObject)sourceTableView.getDesign().getDesignObject(cID);
      if (table != null)
      {
        DesignObject targetTable = (DesignObject)objectsMap.get(table.getObjectID());
        if (targetTable != null && targetTable instanceof ContainerObject)
          targetTableView.addToContainers( (ContainerObject)targetTable, alias);
      }
    }
    targetTableView.removeAllElements();
    targetTableView.removeAllGroupByList();
    // The target's own order-by entries are cleared before the source's are added.
    targetTableView.removeAllFromOrderBy();
    for (Iterator it = sourceTableView.getOrderByMap().keySet().iterator(); it.hasNext();) {
      String id = (String)it.next();
      ColumnView key = (ColumnView)sourceTableView.getObjectByID(sourceTableView.getOrderByList(), id);
      if (key != null) {
        ColumnView col = new ColumnView(targetTableView.getDesignPart());
        col.setDesign (targetTableView.getDesign());
        copyColumnToColumn (key, col);
        col.setView (targetTableView);
        targetTableView.addToOrderBy(col, (String)sourceTableView.getOrderByMap().get(id));
        objectsMap.put (key.getObjectID(), col);
      }
    }
    if (!sourceTableView.isBST()) {
      for (int i = 0; i < sourceTableView.getElements().length; i++) {
        ColumnView scol = (ColumnView)sourceTableView.getElements()[i];
        ColumnView col = new ColumnView(targetTableView.getDesignPart());
        col.setDesign (targetTableView.getDesign());
        copyColumnToColumn (scol, col);
        col.setView (targetTableView);
        col.setContainer (targetTableView);
        targetTableView.add(col);
        objectsMap.put (scol.getObjectID(), col);
      }
    }
    for (int i = 0; i < sourceTableView.getGroupByList().size(); i++) {
      ColumnView col = (ColumnView)sourceTableView.getGroupByList().get(i);
      ColumnView tcol = (ColumnView)objectsMap.get (col.getObjectID());
      if (tcol != null) {
        targetTableView.addGroupByList (tcol);
      }
    }
  }

  /**
   * Sets notEmpty when the target already has schemas, then merges every source schema, since
   * schemas have no merge flag.
   */
  private void processSchemaObjects() {
    if (targetDesignPart.getSchemaObjectSet().size() > 0 && count == 0) {

      notEmpty = true;
    }
    
    for (Iterator it = sourceDesignPart.getSchemaObjectSet().iterator(); it.hasNext(); ) {
      SchemaObject sourceSchemaObject = (SchemaObject)it.next();
      processSchemaObject (sourceSchemaObject);
    }
  }
  /**
   * An unmapped schema is matched by name or created, and then mapped. Its comments, ORDS settings
   * and dynamic properties are copied unless DDL_ONLY, even onto an existing schema of that name.
   * A schema already in objectsMap is not touched.
   */
  private void processSchemaObject (SchemaObject sourceSchemaObject) {
    SchemaObject targetSchemaObject = (SchemaObject)objectsMap.get (sourceSchemaObject.getObjectID());
    if (targetSchemaObject == null) {
      targetSchemaObject = (SchemaObject)targetDesignPart.getSchemaObjectSet().getByName(sourceSchemaObject.getName());
      if (targetSchemaObject == null) {
        targetSchemaObject = targetDesignPart.createSchemaObject (sourceSchemaObject.getName());
        targetSchemaObject.setNameHasQuotes (sourceSchemaObject.getNameHasQuotes());
      }
      if (!PropertiesComparator.DDL_ONLY) {
        targetSchemaObject.setComment(sourceSchemaObject.getComment());
        targetSchemaObject.setCommentInRDBMS(sourceSchemaObject.getCommentInRDBMS());
        targetSchemaObject.setNotes(sourceSchemaObject.getNotes());
        targetSchemaObject.setORDSDropSchema ( sourceSchemaObject.isORDSDropSchema() ); 
        targetSchemaObject.setORDSEnable( sourceSchemaObject.isORDSEnable() );
        targetSchemaObject.setORDSAuth( sourceSchemaObject.isORDSAuth() );
        targetSchemaObject.setORDSAlias( sourceSchemaObject.getORDSAlias() );
        sourceSchemaObject.copyDynamicProperties (targetSchemaObject);
      }
      targetSchemaObject.setImportedId (sourceSchemaObject.getObjectID());
      objectsMap.put (sourceSchemaObject.getObjectID(), targetSchemaObject);
    }
  }

  /**
   * Tables first, then views; each is handled only if flagged and mapped.
   */
  private void processTypeSubstitutionT() {
    for (Iterator it = sourceDesignPart.getTableSet().iterator(); it.hasNext();) {
      Table sourceTable = (Table)it.next();
      processTableTypeSubstitution (sourceTable);
    }
    for (Iterator it = sourceDesignPart.getTableViewSet().iterator(); it.hasNext();) {
      TableView sourceTableView = (TableView)it.next();
      processTableTypeSubstitution (sourceTableView);
    }
  }

  /**
   * Resolves sourceElem's type in the target design and copies the type parameters. Domains are
   * resolved as in copyDataTypeFromCOWD_To_COWD but are always created when unmatched. Logical
   * types are matched by name and the other kinds by correspondence. An unresolved type sets null
   * on the target, clearing what it had.
   */
  public static void copyDataTypeFromDTO_To_DTO (DataTypeObject sourceElem, DataTypeObject targetElem) {
    Design targetDesign = targetElem.getDesign();
    DesignObject targetDT = null;
    DesignObject sourceDT = sourceElem.getType();
    if (sourceDT instanceof Domain) {
      boolean idUsed = false;
      targetDT = (DesignObject) targetDesign.getDesignObject(sourceDT.getObjectID());
      if (targetDT != null) {
        idUsed = true;
        if (!(targetDT instanceof Domain))
          targetDT = null;
      }
      if (targetDT == null) {
        targetDT = CompareModelToModel.getCorrespondingObject(targetDesign.getDomainSet(), sourceDT);
      }
      if (targetDT == null) {
        Domain sourceDomain = (Domain)sourceDT;
        Domain targetDomain = targetDesign.getDomainSet().createDomain();
        targetDomain.setDesign(targetDesign);
        targetDomain.setOwnerDesign(targetDesign);
        sourceDomain.copyTo(targetDomain);
        if (!idUsed) {
          targetDomain.setObjectID(sourceDomain.getObjectID());
        }
        LogicalDatatype ldt = (LogicalDatatype) CompareModelToModel.getCorrespondingObject(targetDesign.getLogicalDatatypeSet(), sourceDomain.getLogicalDatatype());
        if (ldt != null) {
          targetDomain.setLogicalDatatype(ldt);
        }
        targetDomain.setFileName(sourceDomain.getFileName());
        targetDomain.setDirty(true);
        targetDT = targetDomain;
      }
    } else if (sourceDT instanceof LogicalDatatype) {
      targetDT = targetDesign.getLogicalDatatypeSet().getByName(sourceDT.getName());
    } else if (sourceDT instanceof DistinctType) {
      targetDT = CompareModelToModel.getCorrespondingObject(targetDesign.getDataTypesDesign().getDistinctTypeSet(), sourceDT);
    } else if (sourceDT instanceof CollectionType) {
      targetDT = CompareModelToModel.getCorrespondingObject(targetDesign.getDataTypesDesign().getCollectionTypeSet(), sourceDT);
    } else if (sourceDT instanceof StructuredType) {
      targetDT = CompareModelToModel.getCorrespondingObject(targetDesign.getDataTypesDesign().getStructuredTypeSet(), sourceDT);
    }
    targetElem.setType(targetDT);
    targetElem.setSize(sourceElem.getSize());
    targetElem.setPrecision(sourceElem.getPrecision());
    targetElem.setScale(sourceElem.getScale());
    targetElem.setReference(sourceElem.isReference());
    if (targetElem instanceof TypeElement)
      ((TypeElement)targetElem).updateReferenceNew();
    copySourceStamp( (ModelObject) sourceElem, (ModelObject) targetElem);
  }
  /**
   * For a flagged, mapped container whose source has a type substitution, when the target has none
   * yet and the substitution's parent container is mapped, creates a TypeSubstitution in the
   * target design and maps the source substitution's ID to it.
   */
  private void processTableTypeSubstitution (ContainerObject table) {
    if (table.shouldBeMerge()) {
      TypeSubstitution sourceTS = table.getTypeSubstitution();
      if (sourceTS != null) {
        ContainerObject target = (ContainerObject)objectsMap.get (table.getObjectID());
        if (target != null) {
          ContainerObject tab = table.getTypeSubstitution().getParentContainerObject();
          ContainerObject ent = null;
          if (target.getTypeSubstitution() == null) {
            ent = (ContainerObject)objectsMap.get (tab.getObjectID());
            if (ent != null) {
              TypeSubstitution ts = ((RelationalDesign)target.getDesignPart()).createTypeSubstitution();
              objectsMap.put (sourceTS.getObjectID(), ts);
            }
          }
        }
      }
    }
  }
  
  /**
   * Merges the FK arcs of every source table. Unmapped flagged arcs are created by processFKArc,
   * and mapped ones get their comparator's properties. Unflagged arcs are skipped with no flag
   * change. Each table's arcs are copied into an array before processing.
   */
  public static void processFKArcs(RelationalDesign sourceDesignPart, RelationalDesign targetDesignPart,
      Map objectsMap, Map comparatorsMap) throws IOException{
    for (Iterator it = sourceDesignPart.getTableSet().iterator(); it.hasNext();) {
      Table sourceTable = (Table)it.next();
      Object[] arcs = sourceTable.getArcs().toArray();
      for (int i = 0; i < arcs.length; i++) {
        FKArc sarc = (FKArc)arcs[i];
        FKArc tarc = (FKArc)objectsMap.get(sarc.getObjectID());
        if (sarc.shouldBeMerge()) {
          if (tarc == null) {
            processFKArc (sarc, objectsMap);
          } else {
            PropertiesComparator comp = (PropertiesComparator)comparatorsMap.get(sarc.getObjectID()+tarc.getObjectID());
          if (comp != null)
            comp.copySelectedProperties();
        }
        }
      }
    }

  }

  /**
   * Creates a target arc on the owning table's target, copies the source arc into it using
   * objectsMap, and keeps it only if it ends with at least two FKs. Otherwise it is removed and
   * not mapped, so later lookups find no target. Nothing happens when the owning table has no
   * target.
   */
  private static void processFKArc(FKArc arc, Map objectsMap) throws IOException {

    FKContainer sourceTable = arc.getTable();
    FKContainer targetTable = (FKContainer)objectsMap.get(sourceTable.getObjectID());
    if (targetTable != null) {
      FKArc tarc = targetTable.getRelationalModel().createArc();
      tarc.setTable (targetTable);
      
      arc.copy(tarc, objectsMap);
      arc.copyAllRemoteObjectIDsAndPath (tarc);

      // an arc needs at least two foreign keys
      if(tarc.getFkeys().size() > 1){
		    targetTable.addArc (tarc);
		    // Mapping and imported ID are recorded only for arcs that are kept.
		    objectsMap.put (arc.getObjectID (), tarc);
		    tarc.setImportedId (arc.getObjectID());
      }else{
       tarc.remove();
      }
    }
  }

}
