package oracle.dbtools.crest.model.design.relational;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ErrorDescriptor;
import oracle.dbtools.crest.model.NameSpaceController;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;
import oracle.dbtools.crest.model.design.undo.relational.memento.IndexMemento;
import oracle.dbtools.crest.model.design.undo.relational.memento.Memento;

/**
 * The Class Index.
 */
public class Index extends KeyObject {
	
	/** The Constant VALUE_ASCENDING. */
	public static final String VALUE_ASCENDING = "ASC";
	
	/** The Constant VALUE_DESCENDING. */
	public static final String VALUE_DESCENDING = "DESC";
	
	/** The Constant SORT_ORDER_CHOICES. */
	private final static String[] SORT_ORDER_CHOICES = { VALUE_ASCENDING, VALUE_DESCENDING };
	
	/** The Constant SORT_ORDER. */
	private final static String SORT_ORDER = "sortOrder"; //NOI18N
	
	/** The Constant COLUMN_NAME. */
	private final static String COLUMN_NAME = "columnName"; //NOI18N
	
	/** The Constant COLUMN_ID. */
	private static String COLUMN_ID = "columnID"; //NOI18N

	/** The index state. */
	private String indexState = "Plain Index";

	/** The index state set. */
	private static Set indexStateSet = null;

	/**
	 * mapping from column to sort order.
	 */
	private Map sortMap = new TreeMap();

	/**
	 * expression of index.
	 */
	private String indexExpression = "";

	/**
	 * indicates that index is spatial.
	 */
	private boolean isSpatialIndex = false;

	/**
	 * indicates that index is bitmap.
	 */
	protected boolean isBitmapIndex = false;

	/**
	 * spatial index storage attributes
	 */

	/** The Constant POINT. */
	public final static String POINT = "POINT";
	
	/** The Constant LINE. */
	public final static String LINE = "LINE";
	
	/** The Constant POLYGON. */
	public final static String POLYGON = "POLYGON";
	
	/** The Constant COLLECTION. */
	public final static String COLLECTION = "COLLECTION";
	
	/** The Constant MULTIPOINT. */
	public final static String MULTIPOINT = "MULTIPOINT";
	
	/** The Constant MULTILINE. */
	public final static String MULTILINE = "MULTILINE";
	
	/** The Constant MULTIPOLYGON. */
	public final static String MULTIPOLYGON = "MULTIPOLYGON";

	/** The Constant CONSTRAIN_LAYER_TYPES. */
	private final static String[] CONSTRAIN_LAYER_TYPES = { "", POINT, LINE,
			POLYGON, COLLECTION, MULTIPOINT, MULTILINE, MULTIPOLYGON };

	/** The layer type. */
	private String layerType;
	
	/** The Constant YES_NO_STATES. */
	public final static String[] YES_NO_STATES = { "YES", "NO" };
	
	/** The geodetic. */
	private String geodetic = YES_NO_STATES[0];

	/** The dimensions number. */
	private int dimensionsNumber = 2;

	/** The spatial column definiton. */
	private SpatialColumnDefObject spatialColumnDefiniton = null;

	/** The id of recovered integrity index. */
	private String idOfRecoveredIntegrityIndex;
	
	/** The memento. */
	private IndexMemento memento;
	
	/** The is surrogate key. */
	private boolean isSurrogateKey = false;
	
	/** The relation generator id. */
	private String relationGeneratorID = "";
	
	/** The using index. */
	private Index usingIndex;
	
	/** The supported constraint. */
	private Index supportedConstraint;

	/** The supporting index id. */
	private String supportingIndexID = null;
	
	/** The supported constraint id. */
	private String supportedConstraintID = null;
	
	/** The Constant INDEX_IS_RENAMED_IN_LOADING. */
	public static String INDEX_IS_RENAMED_IN_LOADING = "index_is_renamed_during_loading";
	
	/** The constraint deferrable. */
	private boolean constraintDeferrable = false;
	
	/** The constraint initially imediate. */
	private boolean constraintInitiallyImediate = true;
	
	/** The constraint enable. */
	private boolean constraintEnable = true;
	
	/** The constraint rely. */
	private boolean constraintRely = false;
	
	/** The constraint validate. */
	private boolean constraintValidate = true;
	
	/** The table space. */
	private TableSpaceOracle tableSpace;
	
	/** The logging. */
	private boolean logging = true;
	
	/** The used index name. */
	private String usedIndexName = "";
	
	/** The outside container. */
	private transient boolean outsideContainer = false;

	/** The Constant TYPE_NAME. */
	public static final String TYPE_NAME = "Index";

	
	/**
	 * The Class IndexColumnUsage.
	 */
	public static class IndexColumnUsage {

		/** The column id. */
		String columnID;
		
		/** The sort order. */
		String sortOrder;

		/**
 * Gets the column id.
 *
 * @return the column id
 */
public String getColumnID() {
			return columnID;
		}

		/**
 * Sets the column id.
 *
 * @param columnID the new column id
 */
public void setColumnID(String columnID) {
			this.columnID = columnID;
		}

		/**
 * Gets the sort order.
 *
 * @return the sort order
 */
public String getSortOrder() {
			return sortOrder;
		}

		/**
 * Sets the sort order.
 *
 * @param sortOrder the new sort order
 */
public void setSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
		}
	}

	/**
	 * Instantiates a new index.
	 *
	 * @param designPart the design part
	 */
	public Index(DesignPart designPart) {
		super(designPart);
	}
	
	/**
	 * Instantiates a new index.
	 *
	 * @param designPart the design part
	 * @param fk the fk
	 */
	public Index(DesignPart designPart, FKIndexAssociation fk) {
		this(designPart);
		// The name and the FK link come from the association. The state is set to "Foreign Key"
		// both here and in setFKAssociation.
		indexState = "Foreign Key";
		name = fk.getName();
		setFKAssociation(fk);
	}


	/**
	 * Returns name of object type.
	 * @return name of object type
	 */
	public String getObjectTypeName() {
		return TYPE_NAME;
	}
	
	/**
	 * Gets the ID prefix.
	 *
	 * @return the ID prefix
	 */
	public String getIDPrefix() {
		return getPreference("index id prefix");
	}

	/**
	 * Returns size in bytes used by this object.
	 * @return size in bytes used by this object
	 */
	public int getByteSize(String rdbmsName) {
		return super.getByteSize(rdbmsName);
	}
	
	/**
	 * Returns column set.
	 * @return column set
	 */
	public ColumnSet getColumnSet() {
		return ((RelationalDesign)getDesignPart()).getColumnSet();
	}
	
	/**
	 * Returns contained set.
	 * @return contained set
	 */
	public DesignObjectSet getContainedSet() {
		return getColumnSet();
	}
	
	/**
	 * Adds by given object.
	 * @param object contained object
	 */
	public void add(ContainedObject object) {
		super.add(object);
		if ( object.getObjectID() != null ) {
			// Each added column starts ascending. Columns without an ID have no entry in the map
			// and read as ASC.
			sortMap.put(object.getObjectID(), VALUE_ASCENDING);
		}
	}

	/**
	 * Removes by given object.
	 * @param object contained object
	 */
	public void remove(ContainedObject object) {
		super.remove(object);
		if ( object.getObjectID() != null ) {
			sortMap.remove(object.getObjectID());
		}
	}

	/**
	 * Sets the column sort order.
	 *
	 * @param column the column
	 * @param sortOrder the sort order
	 */
	public void setColumnSortOrder(Object column, String sortOrder) {
		// Columns without an ID are ignored. A non-ContainedObject argument throws
		// ClassCastException.
		if (((ContainedObject) column).getObjectID() != null) {
			sortMap.put(((ContainedObject) column).getObjectID(), sortOrder);
		}
	}

	/**
	 * Gets the column sort order.
	 *
	 * @param column the column
	 * @return the column sort order
	 */
	public String getColumnSortOrder(Object column) {
		// A Column or ColumnProxy with a null ID, no entry in the map, or a blank entry reads as
		// ASC. Any other object returns a single space, never null.
		String sortOrder = null;
		if (column instanceof Column) {
			if (((ContainedObject) column).getObjectID() == null){
				return VALUE_ASCENDING;
			}
			sortOrder = (String) sortMap.get(((ContainedObject) column)
					.getObjectID());
			if (sortOrder != null) {
				if ("".equals(sortOrder.trim())) {
					return VALUE_ASCENDING;
				}
				return sortOrder;
			}
			else{
				sortOrder = VALUE_ASCENDING;
			}
		} else if (column instanceof ColumnProxy) {
			if (((ColumnProxy) column).getObjectID() == null){
				return VALUE_ASCENDING;
			}
			sortOrder = (String) sortMap.get(((ColumnProxy) column).getObjectID());
			if (sortOrder != null) {
				if ("".equals(sortOrder.trim())) {
					return VALUE_ASCENDING;
				}
				return sortOrder;
			}
			else{
				sortOrder = VALUE_ASCENDING;
			}
		}
		return " ";
	}

	/**
	 * Respond to a change in an object in which this instance is registered as a listener.
	 * @param object The object (already in it's new state) that has changed.
	 * @param event The change event
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
		super.changed(object, event);
		if (event.isType(ObjectChangeEvent.NAME_CHANGED)) {
			if (isOidKey() && object == getContainerObject()) {
				if (object instanceof Table) {
				}
			}
			// Every name change is passed on to this index's listeners as a change event of type
			// 8.
			sharedEvent.setElement(object);	
			sharedEvent.setType(8);
			fireChange(sharedEvent);
		}
	}
	
	/**
	 * Checks if is sort order columns ascending.
	 *
	 * @return true, if is sort order columns ascending
	 */
	public boolean isSortOrderColumnsAscending() {
		return getSortOrderColumnsString().equalsIgnoreCase(VALUE_ASCENDING);
	}

	/**
	 * Checks if is should be dropped indirectly.
	 *
	 * @return true, if is should be dropped indirectly
	 */
	public boolean shouldBeDroppedIndirectly() {
		if (Design.USE_DROP_DEPENDENCY) {
			return ((getContainerWithKeyObject().isDropEnabled() || getContainerWithKeyObject()
					.shouldBeDroppedIndirectly()));
		}
		return false;
	}

	/**
	 * Gets the sort order columns choices.
	 *
	 * @return the sort order columns choices
	 */
	public final static String[] getSortOrderColumnsChoices() {
		return SORT_ORDER_CHOICES;
	}

	/**
	 * Gets the sort order columns string.
	 *
	 * @return the sort order columns string
	 */
	public String getSortOrderColumnsString() {
		return "Edit";
	}

	/**
	 * Returns maximum allowed name length.
	 * @return maximum allowed name length
	 */
	public int getMaxNameLength() {
		return super.getMaxNameLength();
	}

	/**
	 * Check index state value.
	 *
	 * @param value the value
	 * @return true, if successful
	 */
	private boolean checkIndexStateValue(String value) {
		// The valid-state set is created lazily on first use and shared by all instances.
		if (indexStateSet == null) {
			indexStateSet = new HashSet();
			indexStateSet.addAll(Arrays.asList(INDEX_STATES));
		}
		return indexStateSet.contains(value);
	}

	/**
	 * Checks for fk associations.
	 *
	 * @return true, if successful
	 */
	public boolean hasFKAssociations() {
		Iterator it = ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().iterator();
		while(it.hasNext()) {
			FKIndexAssociation fk = (FKIndexAssociation)it.next();
			// Only associations whose remote index has this index's ID count. A remote index with
			// a null ID throws here.
			if (fk.getRemoteIndex().getObjectID().equals(getObjectID())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the index state.
	 *
	 * @param indexState the new index state
	 */
	public void setIndexState(String indexState) {
		// Values outside INDEX_STATES are ignored silently, leaving the current state unchanged.
		if (checkIndexStateValue(indexState)) {
			String oldState = getIndexState();
			this.indexState = indexState;
			if ("Primary Constraint".equalsIgnoreCase(indexState)) { //PK
				// A table keeps at most one primary constraint: the current PK is demoted to a
				// unique constraint before this index becomes PK. The check on isPK() stops an
				// index from demoting itself.
				if (!isPK()){
					Index oldPK = (Index) getContainerWithKeyObject().getPK();
					if (oldPK != null)
						oldPK.setIndexState("Unique Constraint");
				}
				setPK(true);
				// setPK(true) has to run first, because the PK flag must already be set when the
				// PK is validated against its columns.
				makeValidPKIfNotEmpty();
			}
			else {
				if ("Unique Constraint".equalsIgnoreCase(indexState)) { //UK
					if (isPK())
						setPK(false);
					if (!isUnique())
						setUnique(true);
				}
				else {//PI,UPI,FK
					// A PK or unique key that a foreign key association still references cannot be
					// downgraded. In that case the previous state is restored and both flags stay
					// as they were.
					if ((isPK() || isUnique()) && hasFKAssociations()) {
						this.indexState = oldState;
					}
					else {
						if (isPK())
							setPK(false);
						if (isUnique())
							setUnique(false);
					}
				}
			}
		}
	}

	/**
	 * Sets the pK.
	 *
	 * @param value the new pK
	 */
	public void setPK(boolean value) {
		if (getDesignObjectSet() != null && getDesignObjectSet().getNameSpaceController() != null) {
			NameSpaceController nsc = getDesignObjectSet().getNameSpaceController();
			Map status = new HashMap();
			// A backup is reported as "was not PK" so that the name-space controller does not
			// treat a backup copy as having held the primary-key slot.
			boolean wasPK = isBackup() ? false : isPK();
			status.put("Primary Constraint", wasPK);
			status.put("Unique Constraint", isUnique());
			// The previous PK/unique status is captured before the superclass changes it, so the
			// controller receives the old values and can compare them with the object's new state.
			super.setPK(value);
			nsc.objectStatusChanged(status, this);
		}
		else
			super.setPK(value);
	}

	/**
	 * Sets the unique.
	 *
	 * @param value the new unique
	 */
	public void setUnique(boolean value) {
		if (getDesignObjectSet() != null && getDesignObjectSet().getNameSpaceController() != null) {
			NameSpaceController nsc = getDesignObjectSet().getNameSpaceController();
			Map status = new HashMap();
			boolean wasPK = isBackup() ? false : isPK();
			status.put("Primary Constraint", wasPK);
			status.put("Unique Constraint", isUnique());
			super.setUnique(value);
			nsc.objectStatusChanged(status, this);
		}
		else
			super.setUnique(value);
	}
	
	/**
	 * Sets the marked generate.
	 *
	 * @param markedGenerate the new marked generate
	 */
	public void setMarkedGenerate(boolean markedGenerate) {
		super.setMarkedGenerate(markedGenerate);
		// The generate flag is passed on to the FK association. synchronizeMarkedGenerate skips
		// that step so the association can call back without looping.
		if (getFKAssociation() != null)
			getFKAssociation().synchronizeMarkedGenerate(markedGenerate);
	}

	/**
	 * Sets the drop enabled.
	 *
	 * @param dropEnabled the new drop enabled
	 */
	public void setDropEnabled(boolean dropEnabled) {
		super.setDropEnabled(dropEnabled);
		if (getFKAssociation() != null)
			getFKAssociation().setDropEnabled(dropEnabled);
	}
	
	/**
	 * Gets the index state.
	 *
	 * @return the index state
	 */
	public String getIndexState() {
		// The PK, unique and FK flags take precedence over the stored string. A string that still
		// says "Primary Constraint" without the PK flag is reported as "Plain Index", so an
		// out-of-date state never shows up as PK.
		if (isPK())
			return "Primary Constraint";
		if (isUnique())
			return "Unique Constraint";
		if (isFK())
			return "Foreign Key";
		if (!isPK() && "Primary Constraint".equalsIgnoreCase(indexState)) //PK
			return "Plain Index";
		return indexState;
	}
	
	/**
	 * Checks for alive generator.
	 *
	 * @return true, if successful
	 */
	public boolean hasAliveGenerator() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.crest.model.design.DesignObject#showPropertyDialog()
	 */
	public void showPropertyDialog() {
	}
	
	/**
	 * Checks if is drop enabled.
	 *
	 * @return true, if is drop enabled
	 */
	public boolean isDropEnabled() {
		// An FK index reports the drop flag of its association, which setDropEnabled keeps in
		// step.
		if (isFK())
			return getFKAssociation().isDropEnabled();
		else
			return super.isDropEnabled();
	}

	/**
	 * Clear structure.
	 */
	protected void clearStructure() {
	}

	/**
	 * Update structure.
	 */
	protected void updateStructure() {
	}
	
	/**
	 * Gets the index expression.
	 * 
	 * @return String
	 */
	public String getIndexExpression() {
		return indexExpression;
	}

	/**
	 * Sets the index expression.
	 * 
	 * @param indexExpression
	 *            The index expression to set
	 */
	public void setIndexExpression(String indexExpression) {
		this.indexExpression = indexExpression;
	}

	/**
	 * Checks for index expression.
	 *
	 * @return true, if successful
	 */
	public boolean hasIndexExpression() {
		return !(getIndexExpression().equals(""));
	}

	/**
	 * Checks if is spatial index.
	 * 
	 * @return boolean
	 */
	public boolean isSpatialIndex() {
		return isSpatialIndex;
	}

	/**
	 * Sets the spatial index.
	 * 
	 * @param isSpatialIndex
	 *            The is spatial index to set
	 */
	public void setSpatialIndex(boolean isSpatialIndex) {
		this.isSpatialIndex = isSpatialIndex;
	}

	/**
	 * Used for generating editor specific to type.
	 * @return array with possible layer types.
	 */
	public final static String[] getConstrainLayerTypeChoices() {
		return CONSTRAIN_LAYER_TYPES;
	}

	/**
	 * Gets the dimensions number.
	 * 
	 * @return Returns the dimensionsNumber.
	 */
	public int getDimensionsNumber() {
		return dimensionsNumber;
	}

	/**
	 * Updates dimensions number.
	 * 
	 * @param dimensionsNumber
	 *            The dimensionsNumber to set.
	 */
	public void setDimensionsNumber(int dimensionsNumber) {
			this.dimensionsNumber = dimensionsNumber;
	}

	/**
	 * Gets the geodetic.
	 * 
	 * @return Returns the geodetic.
	 */
	public String getGeodetic() {
		return geodetic;
	}

	/**
	 * Sets the geodetic.
	 * 
	 * @param geodetic
	 *            The geodetic to set.
	 */
	public void setGeodetic(String geodetic) {
		// Values outside YES/NO are ignored.
		if (Arrays.asList(YES_NO_STATES).contains(geodetic)) {
			this.geodetic = geodetic;
		}
	}

	/**
	 * Gets the layer type.
	 * 
	 * @return Returns the layer type.
	 */
	public String getLayerType() {
		return layerType;
	}

	/**
	 * Sets layer type.
	 * 
	 * @param layerType
	 *            The layer type to set.
	 */
	public void setLayerType(String layerType) {
		// Values outside the layer-type list are ignored. The empty entry allows an index with no
		// layer type.
		if (Arrays.asList(Index.CONSTRAIN_LAYER_TYPES).contains(layerType)) {
			this.layerType = layerType;
		}
	}

	/**
	 * Used for generating editor specific to type.
	 * @return array with possible geodetic states.
	 */
	public static String[] getGeodeticChoices() {
		return Index.YES_NO_STATES;
	}

	/**
	 * Gets the spatial column definition object.
	 * 
	 * @return Returns the SpatialColumnDefObject.
	 */
	public SpatialColumnDefObject getSpatialColumnDefiniton() {
		return spatialColumnDefiniton;
	}

	/**
	 * Sets the spatial column definition object.
	 * 
	 * @param spatialColumnDefiniton
	 *            The SpatialColumnDefObject to set.
	 */
	public void setSpatialColumnDefiniton(
			SpatialColumnDefObject spatialColumnDefiniton) {
		this.spatialColumnDefiniton = spatialColumnDefiniton;
	}
	
	/**
	 * Gets the table.
	 *
	 * @return the table
	 */
	public Table getTable() {
		return ((Table)getContainerWithKeyObject());
	}
	
	/**
	 * Sets the marked generate flag without passing it on to the FK association.
	 * 
	 * @param markedGenerate the new marked generate
	 */
	public void synchronizeMarkedGenerate(boolean markedGenerate) {
		super.setMarkedGenerate(markedGenerate);
	}
	
	/**
	 * Checks for column in optional fk.
	 *
	 * @return true, if successful
	 */
	public boolean hasColumnInOptionalFK() {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			Column column = (Column)it.next();
			if (column.isInOptionalFK())
				return true;
		}
		return false;
	}
	
	/**
	 * Checks for column in fk in arc.
	 *
	 * @return true, if successful
	 */
	public boolean hasColumnInFKinArc() {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			Column column = (Column)it.next();
			if (column.isInFKinArc())
				return true;
		}
		return false;
	}

	/**
	 * Copy.
	 *
	 * @param desObject the des object
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void copy(DesignObject desObject) throws IOException {
		super.copy(desObject);
		Index index = (Index)desObject;
		index.setIndexState(getIndexState());
		index.setIndexExpression(getIndexExpression());
		index.setSpatialIndex(isSpatialIndex());
		index.setLayerType(getLayerType());
		index.setSupportedConstraintID(getSupportedConstraintID());
		index.setSupportingIndexID(getSupportingIndexID());
		index.setDimensionsNumber(getDimensionsNumber());
		index.setGeodetic(getGeodetic());
		index.setSurrogateKey(isSurrogateKey());
		Table table = (Table)index.getContainerWithKeyObject();
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			Column column = (Column)it.next();
			String sorder = getColumnSortOrder(column);
			// A column is matched by ID first and by name second. Columns not found in the target
			// table keep their default ASC order.
			Column newColumn = (Column)table.getElementByID(column.getObjectID());
			if (newColumn == null)
				newColumn = (Column)table.getElementByName(column.getName());
			if (newColumn != null)
				index.setColumnSortOrder(newColumn, sorder);
		}
		index.setName(getName());
		index.setTableSpace(getTableSpace());
		index.setLogging(isLogging());
		index.setBitmapIndex(isBitmapIndex());
		
		// Constraint options are copied only when the target ended up PK or unique after
		// setIndexState. A state change that gets blocked skips them.
		if (index.isPK() || index.isUnique()) {
			index.setUsedIndexName(getUsedIndexName());
			index.setConstraintDeferrable(isConstraintDeferrable());
			index.setConstraintInitiallyImediate(isConstraintInitiallyImediate());
			index.setConstraintEnable(isConstraintEnable());
			index.setConstraintRely(isConstraintRely());
			index.setConstraintValidate(isConstraintValidate());
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.crest.model.design.KeyObject#getIndexMemento()
	 */
	public Memento getIndexMemento() {
		return getIndexMemento(false);
	}
	
	/**
	 * Gets the index memento.
	 *
	 * @param recreate the recreate
	 * @return the index memento
	 */
	public Memento getIndexMemento(boolean recreate) {
		// The memento is cached and rebuilt only when a recreate is requested or none exists yet.
		if (recreate || memento == null)
			memento = new IndexMemento(this);
		return memento;
	}
	
	/**
	 * Restore from memento.
	 *
	 * @param mem the mem
	 */
	public void restoreFromMemento(IndexMemento mem) {
		// The state is applied here and again at the end. The second call reapplies PK/unique once
		// the columns are restored, because making a PK valid depends on the index's columns.
		setSchemaObject(mem.schemaObject);
		setIndexState(mem.index_state);
		setName(mem.name);
		setObjectID(mem.id);
		setComment(mem.comments);
		setCommentInRDBMS(mem.comments_in_rdbms);
		setNotes(mem.notes);
		setMarkedGenerate(mem.generate_in_DDL);
		setShouldEngineer(mem.engineer);
		setDeprecated(mem.deprecated);
		setIndexExpression(mem.expression);
		setSpatialIndex(mem.spatial);
		setGeodetic(mem.is_geodetic);
		setLayerType(mem.layer_type);
		setSupportingIndexID(mem.supportingIndexID);
		setSupportedConstraintID(mem.supportedConstraintID);
		setDimensionsNumber(mem.dimensionsNumber);
		setOidKey(mem.isOidKey);
		setSurrogateKey(mem.isSurrogateKey);
		ContainedObject[] cos = getElements();
		List list = new ArrayList();
		Table table = (Table)getContainerWithKeyObject();
		Iterator it = mem.columns.iterator();
		while (it.hasNext()) {
			IndexMemento.ColWr wr = (IndexMemento.ColWr)it.next();
			Column column = (Column)table.getElementByID(wr.col_id);
			if (column != null) {
				list.add(column);
			} else if ( table.isBST() ) {
				Column col = (Column)table.getOidElement();
				if ( col != null )  list.add(col);
			}
		}
		// Columns missing from the memento are removed first, then the remaining ones are added or
		// moved so that position k matches the memento order.
		for (int i=0; i < cos.length; i++) {
			Column col = (Column)cos[i];
			if (!list.contains(col))
				remove(col);
		}
		List elems = (List)getElementsCollection();
		int k = 0;
		it = list.iterator();
		while (it.hasNext()) {
			Column col = (Column)it.next();
			int ind = elems.indexOf(col);
			if (ind < 0) {
				add(col);
				moveToIndex(col, k);
			} else {
				moveToIndex(col, k);
			}
			k++;
		}
		// Sort orders are set only after the columns are in place, because add() resets every
		// newly added column to ASC.
		it = mem.columns.iterator();
		while (it.hasNext()) {
			IndexMemento.ColWr wr = (IndexMemento.ColWr)it.next();
			Column column = (Column)table.getElementByID(wr.col_id);
			if (column != null)
				setColumnSortOrder(column, wr.sort_order);
		}
		setIndexState(mem.index_state);
	}

	/**
	 * Gets the id of recovered integrity index.
	 *
	 * @return the idOfRecoveredIntegrityIndex
	 */
	public String getIdOfRecoveredIntegrityIndex() {
		return this.idOfRecoveredIntegrityIndex;
	}

	/**
	 * Sets the id of recovered integrity index.
	 *
	 * @param idOfRecoveredIntegrityIndex the idOfRecoveredIntegrityIndex to set
	 */
	public void setIdOfRecoveredIntegrityIndex(
			String idOfRecoveredIntegrityIndex) {
		this.idOfRecoveredIntegrityIndex = idOfRecoveredIntegrityIndex;
	}
	
	/**
	 * Creates the index column usage.
	 *
	 * @return the index column usage
	 */
	public IndexColumnUsage createIndexColumnUsage() {
		return new IndexColumnUsage();
	}

	/**
	 * Gets the index column usage list.
	 *
	 * @return the index column usage list
	 */
	public List getIndexColumnUsageList() {
		List list = new ArrayList();
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			Column col = (Column) it.next();
			Map map = new TreeMap();
			map.put(COLUMN_NAME, col.getName());
			String sort = getColumnSortOrder(col);
			map.put(SORT_ORDER, sort);
			list.add(map);
		}
		return list;
	}

	/**
	 * Apply index column usage list.
	 *
	 * @param list the list
	 */
	public void applyIndexColumnUsageList(List list) {
		List tempCols = new ArrayList();
		List tempSorts = new ArrayList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			Column col = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				String colName = (String) map.get(COLUMN_NAME);
				if (colName != null)
					col = (Column) getTable().getElementByName(colName);
				else {
					// A map with no column name falls back to looking the column up by its ID.
					colName = (String) map.get(COLUMN_ID);//NOI18N
					col = (Column) getTable().getElementByID(colName);
				}
				if (col != null) {
					tempCols.add(col);
					String sort = (String) map.get(SORT_ORDER);
					if (sort != null && VALUE_DESCENDING.equals(sort))
						tempSorts.add(VALUE_DESCENDING);
					else
						tempSorts.add(VALUE_ASCENDING);
				}
			} 
		}
		ContainedObject[] cols = getElements();
		for (int i=0; i < cols.length; i++) {
			// Columns absent from the list are removed, and the listed ones are then placed in
			// list order. Any sort value other than exactly "DESC" becomes ASC.
			if (!tempCols.contains(cols[i]))
				remove(cols[i]);
		}
		for (int i=0; i < tempCols.size(); i++) {
			Column col = (Column) tempCols.get(i);
			if (!contains(col))
				add(col);
			moveToIndex(col, i);
			setColumnSortOrder(col, (String)tempSorts.get(i));
		}
	}
	
	/**
	 * Sets the fK association.
	 *
	 * @param fkassociation the new fK association
	 */
	public void setFKAssociation(FKIndexAssociation fkassociation) {
		super.setFKAssociation(fkassociation);
		indexState = "Foreign Key";
	}
	
	/**
	 * Adds the index column usage.
	 *
	 * @param usage the usage
	 */
	public void addIndexColumnUsage(IndexColumnUsage usage) {
		if (usage.getColumnID() != null) {
			Column col = (Column) getTable().getElementByID(usage.getColumnID());
			if (col != null) {
				if (!contains(col))
					add(col);
				if ((usage.getSortOrder() != null) && VALUE_DESCENDING.equals(usage.getSortOrder()))
					setColumnSortOrder(col, VALUE_DESCENDING);					
				else
					setColumnSortOrder(col, VALUE_ASCENDING);					
			}
		}
	}

	/**
	 * Checks if is index for columns.
	 *
	 * @param cols the cols
	 * @return true, if is index for columns
	 */
	public boolean isIndexForColumns(Column[] cols) {
		ContainedObject[] icols = getElements();
		if (cols.length != icols.length)
			return false;
		for (int i = 0; i < icols.length; i++) {
			// Columns are compared by identity and position, so the same columns in a different
			// order do not match.
			if (icols[i] != cols[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Checks if is unique plain index.
	 *
	 * @return true, if is unique plain index
	 */
	public boolean isUniquePlainIndex(){
		return "Unique Plain Index".equalsIgnoreCase(getIndexState());
	}

	/**
	 * Gets the columns.
	 *
	 * @return the columns
	 */
	public ContainedObject[] getColumns() {
		return (ContainedObject[])getElementsCollection().toArray(new Column[0]);
	}
	
	/**
	 * Gets the very long name.
	 *
	 * @return the very long name
	 */
	public String getVeryLongName() {
		ContainerObject container = getContainerWithKeyObject();
		if (container != null) {
			SchemaObject so = container.getSchemaObject();
			if (so != null) {
				StringBuffer buffer = new StringBuffer(so.getName());
				buffer.append(".").append(container.getName()).append(".").append(getName());
				return buffer.toString();
			}
			else {
				StringBuffer buffer = new StringBuffer(container.getName());
				buffer.append(".").append(getName());
				return buffer.toString();
			}
		}
		return getName();
	}
	
	/**
	 * Checks if is surrogate key.
	 *
	 * @return true, if is surrogate key
	 */
	public boolean isSurrogateKey() {
		return isSurrogateKey;
	}

	/**
	 * Sets the surrogate key.
	 *
	 * @param isSurrogateKey the new surrogate key
	 */
	public void setSurrogateKey(boolean isSurrogateKey) {
		this.isSurrogateKey = isSurrogateKey;
	}

	/**
	 * Gets the relation generator id.
	 *
	 * @return the relation generator id
	 */
	public String getRelationGeneratorID() {
		return relationGeneratorID;
	}

	/**
	 * Sets the relation generator id.
	 *
	 * @param relationGeneratorID the new relation generator id
	 */
	public void setRelationGeneratorID(String relationGeneratorID) {
		this.relationGeneratorID = relationGeneratorID;
	}
	
	/**
	 * Returns true if is primary.
	 * @return true if is primary
	 */
	public boolean isPK() {
		// While a backup copy is in use, the stored state string decides PK status, so a backup
		// taken of a primary constraint still reports itself as PK even if the superclass flag is
		// off.
		if (isBackup() && "Primary Constraint".equals(indexState))
			return true;
		else
			return super.isPK();
	}
	
	/**
	 * Gets the used columns.
	 *
	 * @return the used columns
	 */
	public List getUsedColumns() {
		// An empty index returns the shared immutable empty list, while a non-empty index returns
		// a modifiable copy.
		if (getElementsCollection().size() > 0)
			return new ArrayList(getElementsCollection());
		else
			return Collections.EMPTY_LIST;
	}
	
	/**
	 * Checks for surrogate delegate column.
	 *
	 * @return true, if successful
	 */
	public boolean hasSurrogateDelegateColumn() {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			Column col = (Column)it.next();
			FKElement cref = col.getReferencedColumn(); 
			if (cref != null && cref.isSurrogateColumn())
				return true;
		}
		return false;
	}

	/**
	 * Gets the using index.
	 *
	 * @return the using index
	 */
	public Index getUsingIndex() {
		// References cached here are resolved again by ID once the referenced index has been
		// removed, so a stale object is not returned. The result is null when the ID no longer
		// resolves.
		if (usingIndex == null || usingIndex.isRemoved()) {
			usingIndex = (Index)getTable().getKeySet().getObjectByID(supportingIndexID);
		}
		return usingIndex;
	}

	/**
	 * Sets the using index.
	 *
	 * @param supportingIndex the new using index
	 */
	public void setUsingIndex(Index supportingIndex) {
		this.usingIndex = supportingIndex;
		if (supportingIndex != null)
			supportingIndexID = supportingIndex.getObjectID();
	}

	/**
	 * Gets the supporting index ID.
	 *
	 * @return the supporting index ID
	 */
	public String getSupportingIndexID() {
		return supportingIndexID;
	}

	/**
	 * Sets the supporting index ID.
	 *
	 * @param supportingIndexID the new supporting index ID
	 */
	public void setSupportingIndexID(String supportingIndexID) {
		this.supportingIndexID = supportingIndexID;
	}
	
	/**
	 * Gets the supported constraint.
	 *
	 * @return the supported constraint
	 */
	public Index getSupportedConstraint() {
		if (supportedConstraint == null || supportedConstraint.isRemoved()) {
			supportedConstraint = (Index)getTable().getKeySet().getObjectByID(supportedConstraintID);
		}
		return supportedConstraint;
	}

	/**
	 * Sets the supported constraint.
	 *
	 * @param supportedConstraint the new supported constraint
	 */
	public void setSupportedConstraint(Index supportedConstraint) {
		this.supportedConstraint = supportedConstraint;
		if (supportedConstraint != null)
			supportedConstraintID = supportedConstraint.getObjectID();
	}
	
	/**
	 * Gets the supported constraint ID.
	 *
	 * @return the supported constraint ID
	 */
	public String getSupportedConstraintID() {
		return supportedConstraintID;
	}

	/**
	 * Sets the supported constraint ID.
	 *
	 * @param supportedConstraintID the new supported constraint ID
	 */
	public void setSupportedConstraintID(String supportedConstraintID) {
		this.supportedConstraintID = supportedConstraintID;
	}

	/**
	 * Gets the long name.
	 *
	 * @return the long name
	 */
	public String getLongName() {
	   SchemaObject so = getSchemaObject();
	   // PKs, unique keys and indexes without their own schema are qualified with the table's
	   // schema. Any other index is qualified with its own schema only when that schema's long
	   // name is non-empty.
	   if (isPK() || isUnique() || so == null) {
		   if (getTable() != null) {
			   so = getTable().getSchemaObject(); 
			   if (so != null)
				   return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
		   }
	   }
	   else if (so != null && !"".equals(so.getLongName()))
		   return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
	   return getName();
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 * @return true, if successful
	 */
	public boolean setName(String name) {
		boolean res = super.setName(name);
		// super.setName may adjust the requested name. If the result differs while a design is
		// loading, the rename is recorded in the design part's error list so it can be reported.
		if (this.name != null && !this.name.equals(name)) {
			if(getDesign().isLoading()) {
				ErrorDescriptor err = new ErrorDescriptor(); 
				err.error = INDEX_IS_RENAMED_IN_LOADING;
				err.object = this;
				err.newName = name;
				getDesignPart().getErrorDescriptionList().add(err);
			}
		}
		return res;
	}
	
	/**
	 * Returns string representation of object.
	 * @return string representation of object
	 */
	public String toString() {
		// The shared nameBuffer is reused, so this method is not safe to call concurrently on the
		// same object.
		nameBuffer.setLength(0);
		if ( getContainerObject() != null ) {
		nameBuffer.append(getContainerObject().getName());
		nameBuffer.append('.');
		}
		nameBuffer.append(getName());
		return nameBuffer.toString();
	}

	/**
	 * Checks if is supported constraint.
	 *
	 * @param constr the constr
	 * @param ascending the ascending
	 * @return true, if is supported constraint
	 */
	public boolean canSupportConstraint(Index constr, boolean ascending) {
		// The ascending argument is ignored and true is always passed on, so a DESC column on a
		// matched column always disqualifies the index.
		return canSupportConstraint(this, constr, true); 
	}

	/**
	 * Checks if is supported constraint.
	 *
	 * @param ind the ind
	 * @param constr the constr
	 * @param ascending the ascending
	 * @return true, if is supported constraint
	 */
	public boolean canSupportConstraint(Index ind, Index constr, boolean ascending) {
		if (ind.getTable() != constr.getTable())
			return false;
		ContainedObject[] cols = constr.getElements();
		ContainedObject[] icols = ind.getElements();
		if (cols.length > icols.length)
			return false;
		boolean brflag = false;
		// Every constraint column has to appear among this index's columns. The inner loop only
		// scans the first cols.length index columns, so the constraint columns must lie in the
		// index prefix, in any order. Example: constraint (B,A) matches index (A,B,C), but
		// constraint (C) does not.
		for (int j = 0; j < cols.length; j++) {
			ContainedObject col = null;
			for (int k = 0; k < cols.length; k++) {
				if (cols[j] == icols[k]) {
					col = icols[k];
					break;
				}
			}
			if (col == null) {
				brflag = true;
				break;
			}
			if (ascending) {
				String so = ind.getColumnSortOrder(col);
				if (so != null)
					so = so.trim();
				// A blank sort order counts as ascending. Any other non-ASC value fails the check.
				if(!VALUE_ASCENDING.equalsIgnoreCase(so) && !"".equalsIgnoreCase(so)) {
					brflag = true;
					break;
				}
			}
		}
		return !brflag;
	}

	/**
	 * Getssupported constraint.
	 *
	 * @param constraints the constraints
	 * @return the supported constraint
	 */
	public Index getsupportedConstraint(List constraints) {
		Index sc = getSupportedConstraint();
		// A supported constraint already linked is kept when it is in the list. Otherwise the
		// first PK or unique index in the list on the same table whose columns this index can
		// support is returned.
		if (sc != null && constraints.contains(sc))
			return sc;
		Iterator it = constraints.iterator();
		while (it.hasNext()) {
			Index constr = (Index)it.next();
			if (constr != this && (constr.isPK() || constr.isUnique()) && getTable() == constr.getTable() ) {
				if (canSupportConstraint(constr, true)) {
					return constr;
				}
			}
		}
		return null;
	}

	/**
	 * Checks if is checks for same columns.
	 *
	 * @param constr the constr
	 * @return true, if is checks for same columns
	 */
	public boolean isHasSameColumns(Index constr) {
		ContainedObject[] cols = constr.getElements();
		ContainedObject[] icols = getElements();
		if (cols.length != icols.length)
			return false;
		for (int j = 0; j < cols.length; j++) {
			if (cols[j] != icols[j])
				return false;
		} 
		return true;
	}

	/**
	 * Gets the supporting index for constraint.
	 *
	 * @return the supporting index for constraint
	 */
	public Index getSupportingIndexForConstraint() {
		// Supporting indexes are searched in priority order: the explicit using index, then a
		// plain index that names this constraint as the one it supports, then a plain index with
		// the same columns in the same order, then any plain index whose column prefix covers this
		// constraint. PK, unique and FK indexes are never chosen.
		if (isPK() || isUnique()) {
			Index ind = getUsingIndex();
			if (ind != null)
				return ind;
			Iterator it = getTable().getKeySet().iterator();
			while (it.hasNext()) {
				ind = (Index)it.next();
				if (!ind.isPK() && !ind.isUnique() && !ind.isFK() && ind.getSupportedConstraint() == this ) {
					return ind;
				}
			}
			it = getTable().getKeySet().iterator();
			while (it.hasNext()) {
				ind = (Index)it.next();
				if (!ind.isPK() && !ind.isUnique() && !ind.isFK() && ind.isHasSameColumns(this) ) {
					return ind;
				}
			}
			it = getTable().getKeySet().iterator();
			while (it.hasNext()) {
				ind = (Index)it.next();
				if (!ind.isPK() && !ind.isUnique() && !ind.isFK() && ind.canSupportConstraint(this, true) ) {
					return ind;
				}
			}

		}
		return null;
	}

	/**
	 * Checks if is bitmap index.
	 *
	 * @return true, if is bitmap index
	 */
	public boolean isBitmapIndex() {
		// The local bitmap flag decides only for plain indexes. In every other case an Oracle
		// index proxy, when one is present, overrides it.
		if (isBitmapIndex && getIndexState().equalsIgnoreCase("Plain Index")) {
			return true;
		}
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			IndexProxyOracle cp = (IndexProxyOracle) pr;
			return cp.getBitmapIndex();
		}
		return isBitmapIndex;
	}

	/**
	 * Sets the bitmap index.
	 *
	 * @param isBitmapIndex the new bitmap index
	 */
	public void setBitmapIndex(boolean isBitmapIndex) {
		this.isBitmapIndex = isBitmapIndex;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			IndexProxyOracle cp = (IndexProxyOracle) pr;
			cp.setBitmapIndex(isBitmapIndex);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.crest.model.design.KeyObject#getExtendedObjectTypeName()
	 */
	public String getExtendedObjectTypeName() {
		String suffix = "";
		if ( isPK() ) {
			suffix = "PK";
		} else if ( isUnique() ) {
			suffix = "UK";
		}
		return getObjectTypeName() + suffix;
	}
	
	/**
	 * Checks if is constraint deferrable.
	 *
	 * @return true, if is constraint deferrable
	 */
	public boolean isConstraintDeferrable() {
		// In this getter and in the other constraint getters, an Oracle unique or PK proxy holds
		// the authoritative value as "YES"/"NO" or "IMMEDIATE"/"DEFERRED" text. The field is used
		// only when no such proxy exists.
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return "YES".equalsIgnoreCase(cp.getDeferrable());
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return "YES".equalsIgnoreCase(cp.getDeferrable());
		}
		return constraintDeferrable;
	}

	/**
	 * Sets the constraint deferrable.
	 *
	 * @param constraintDeferrable the new constraint deferrable
	 */
	public void setConstraintDeferrable(boolean constraintDeferrable) {
		// Each setter keeps both the field and the proxy up to date, so the value survives whether
		// or not a proxy is attached later.
		this.constraintDeferrable = constraintDeferrable;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setDeferrable(constraintDeferrable ? "YES" : "NO");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setDeferrable(constraintDeferrable ? "YES" : "NO");
		}
	}

	/**
	 * Checks if is constraint initially imediate.
	 *
	 * @return true, if is constraint initially imediate
	 */
	public boolean isConstraintInitiallyImediate() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return "IMMEDIATE".equalsIgnoreCase(cp.getInitially());
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return "IMMEDIATE".equalsIgnoreCase(cp.getInitially());
		}
		return constraintInitiallyImediate;
	}

	/**
	 * Sets the constraint initially imediate.
	 *
	 * @param constraintInitiallyImediate the new constraint initially imediate
	 */
	public void setConstraintInitiallyImediate(boolean constraintInitiallyImediate) {
		this.constraintInitiallyImediate = constraintInitiallyImediate;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setInitially(constraintInitiallyImediate ? "IMMEDIATE" : "DEFERRED");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setInitially(constraintInitiallyImediate ? "IMMEDIATE" : "DEFERRED");
		}
	}

	/**
	 * Checks if is constraint enable.
	 *
	 * @return true, if is constraint enable
	 */
	public boolean isConstraintEnable() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return "YES".equalsIgnoreCase(cp.getEnable());
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return "YES".equalsIgnoreCase(cp.getEnable());
		}
		return constraintEnable;
	}

	/**
	 * Sets the constraint enable.
	 *
	 * @param constraintEnable the new constraint enable
	 */
	public void setConstraintEnable(boolean constraintEnable) {
		this.constraintEnable = constraintEnable;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setEnable(constraintEnable ? "YES" : "NO");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setEnable(constraintEnable ? "YES" : "NO");
		}
	}

	/**
	 * Checks if is constraint rely.
	 *
	 * @return true, if is constraint rely
	 */
	public boolean isConstraintRely() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return "YES".equalsIgnoreCase(cp.getRely());
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return "YES".equalsIgnoreCase(cp.getRely());
		}
		return constraintRely;
	}

	/**
	 * Sets the constraint rely.
	 *
	 * @param constraintRely the new constraint rely
	 */
	public void setConstraintRely(boolean constraintRely) {
		this.constraintRely = constraintRely;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setRely(constraintRely ? "YES" : "NO");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setRely(constraintRely ? "YES" : "NO");
		}
	}

	/**
	 * Checks if is constraint validate.
	 *
	 * @return true, if is constraint validate
	 */
	public boolean isConstraintValidate() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return "YES".equalsIgnoreCase(cp.getValidate());
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return "YES".equalsIgnoreCase(cp.getValidate());
		}
		return constraintValidate;
	}

	/**
	 * Sets the constraint validate.
	 *
	 * @param constraintValidate the new constraint validate
	 */
	public void setConstraintValidate(boolean constraintValidate) {
		this.constraintValidate = constraintValidate;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setValidate(constraintValidate ? "YES" : "NO");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setValidate(constraintValidate ? "YES" : "NO");
		}
	}

	/**
	 * Gets the table space.
	 *
	 * @return the table space
	 */
	public TableSpaceOracle getTableSpace() {
		// A PK or unique constraint that uses a named existing index has no tablespace of its own,
		// so null is returned.
		if (isPK() || isUnique()) {
			String index = getUsedIndexName();
			if (index != null && !index.isEmpty())
				return null;
		}
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			return ((IndexProxyOracle)pr).getTableSpace();
		}
		return tableSpace;
	}

	/**
	 * Sets the table space.
	 *
	 * @param tableSpace the new table space
	 */
	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			((IndexProxyOracle)pr).setTableSpace(tableSpace);
		}
	}

	/**
	 * Checks if is logging.
	 *
	 * @return true, if is logging
	 */
	public boolean isLogging() {
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			return "YES".equalsIgnoreCase(((IndexProxyOracle)pr).getLogging());
		}
		return logging;
	}

	/**
	 * Sets the logging.
	 *
	 * @param logging the new logging
	 */
	public void setLogging(boolean logging) {
		this.logging = logging;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof IndexProxyOracle) {
			((IndexProxyOracle)pr).setLogging(logging ? "YES" : "NO");
		}
	}

	/**
	 * Gets the used index name.
	 *
	 * @return the used index name
	 */
	public String getUsedIndexName() {
		// A linked supporting index takes precedence over both the proxy value and the stored
		// name.
		if (usingIndex != null)
			return usingIndex.getName();
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			return cp.getExistingIndexName();
		}
		if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			return cp.getExistingIndexName();
		}
		return usedIndexName;
	}

	/**
	 * Sets the used index name.
	 *
	 * @param usedIndexName the new used index name
	 */
	public void setUsedIndexName(String usedIndexName) {
		this.usedIndexName = usedIndexName;
		RelationalObjectProxy pr = (RelationalObjectProxy) getProxyObject();
		if (pr != null && pr instanceof UniqueOracle) {
			UniqueOracle cp = (UniqueOracle) pr;
			cp.setExistingIndexName(usedIndexName);
			// Setting a name also switches the proxy's using-index mode to by-name, even when the
			// name is empty.
			cp.setUsingIndex("BY INDEX NAME");
		} else if (pr != null && pr instanceof PKProxyOracle) {
			PKProxyOracle cp = (PKProxyOracle) pr;
			cp.setExistingIndexName(usedIndexName);
			cp.setUsingIndex("BY INDEX NAME");
		}
	}

	/**
	 * Checks if is outside container.
	 *
	 * @return true, if is outside container
	 */
	public boolean isOutsideContainer() {
		return outsideContainer;
	}

	/**
	 * Sets the outside container.
	 *
	 * @param outsideContainer the new outside container
	 */
	public void setOutsideContainer(boolean outsideContainer) {
		this.outsideContainer = outsideContainer;
	}

	/**
	 * Checks if is compatable with pk.
	 *
	 * @return true, if is compatable with pk
	 */
	public boolean canSupportOraclePK_UK() {
		// Bitmap indexes and indexes with any DESC column are reported as unable to back an Oracle
		// PK or unique constraint.
		if ( isBitmapIndex())
			return false;
		if (hasDescSortOrder())
			return false;
		return true;

	}
	
	/**
	 * Checks for desc sort order.
	 *
	 * @return true, if successful
	 */
	public boolean hasDescSortOrder() {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			ContainedObject co = (ContainedObject)it.next();
		String sort = getColumnSortOrder(co);
		if (sort != null && VALUE_DESCENDING.equalsIgnoreCase(sort)) {
				return true;
			}
		}
		return false;
	}
}
