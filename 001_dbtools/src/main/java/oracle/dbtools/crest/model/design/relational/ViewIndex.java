/*
 * Models an index defined on a relational view, keeping its member columns with a per-column sort
 * order, an index expression and a state label such as primary, unique, foreign key or plain. The
 * state label is derived from the inherited PK, unique and FK flags, and changing it drives those
 * flags, demoting another primary key when needed. Undo mementos, column-usage maps and copy
 * operations rebuild the column list in order and then reapply sort orders by column ID. Flag
 * changes are reported to the owning set's namespace controller with the flags as they were before
 * the change.
 */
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
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.undo.relational.memento.Memento;
import oracle.dbtools.crest.model.design.undo.relational.memento.ViewIndexMemento;

public class ViewIndex extends KeyObject {

	public static final String TYPE_NAME = "ViewIndex";

	public static final String VALUE_ASCENDING = "ASC";
	public static final String VALUE_DESCENDING = "DESC";
	private static final String SORT_ORDER = "sortOrder";
	private static final String COLUMN_ID = "columnID";
	private static final String COLUMN_NAME = "columnName";

	/**
	 * Sort orders keyed by column object ID rather than by the column object; columns without an
	 * ID are never stored here.
	 */
	private Map sortMap = new TreeMap();
	private ViewIndexMemento memento;
	private String indexExpression = "";
	private String idOfRecoveredIntegrityIndex;
	/**
	 * Stored label, used only when no PK, unique or FK flag overrides it in getIndexState.
	 */
	private String indexState = "Plain Index";
	/**
	 * Shared by all instances and filled lazily on the first checkIndexStateValue call.
	 */
	private static Set indexStateSet = null;
	private String relationGeneratorID = "";

	public ViewIndex(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Builds an index backing the given foreign key association, taking its name and starting in
	 * the "Foreign Key" state.
	 */
	public ViewIndex(DesignPart designPart, FKIndexAssociation fk) {
		this(designPart);
		indexState = "Foreign Key";
		name = fk.getName();
		setFKAssociation(fk);
	}

	@Override
	public DesignObjectSet getContainedSet() {
		return ((RelationalDesign) getDesignPart()).getColumnViewSet();
	}

	@Override
	protected void clearStructure() {
	}

	@Override
	protected void updateStructure() {
	}

	@Override
	public String getObjectTypeName() {
		return TYPE_NAME;
	}

	@Override
	public void setColumnSortOrder(Object column, String sortOrder) {
		if (((ContainedObject) column).getObjectID() != null) {
			sortMap.put(((ContainedObject) column).getObjectID(), sortOrder);
		}
	}

	@Override
	public String getColumnSortOrder(Object column) {
		if (column instanceof AbstractViewElement) {
			if (((ContainedObject) column).getObjectID() == null)
				return VALUE_ASCENDING;
			String sortOrder = (String) sortMap.get(((ContainedObject) column).getObjectID());
			if (sortOrder != null) {
				// a blank sort order counts as ascending
				if ("".equals(sortOrder.trim())) {
					return VALUE_ASCENDING;
				} else
					return sortOrder;
			} else
				sortOrder = VALUE_ASCENDING;
			return " ";
		}
		return " ";
	}

	@Override
	public String getIndexExpression() {
		return indexExpression;
	}

	@Override
	public void setIndexExpression(String indexExpression) {
		this.indexExpression = indexExpression;
	}

	public String getRelationGeneratorID() {
		return relationGeneratorID;
	}

	public void setRelationGeneratorID(String relationGeneratorID) {
		this.relationGeneratorID = relationGeneratorID;
	}

	@Override
	public Memento getIndexMemento() {
		return getIndexMemento(false);
	}

	/**
	 * Caches one memento; passing true replaces the cached snapshot with one of the current state.
	 */
	public Memento getIndexMemento(boolean recreate) {
		if (recreate || memento == null) {
			memento = new ViewIndexMemento(this);
		}
		return memento;
	}

	public TableView getView() {
		return (TableView) getContainerWithKeyObject();
	}

	public void restoreFromMemento(ViewIndexMemento mem) {
		setSchemaObject(mem.schemaObject);
		setName(mem.name);
		setObjectID(mem.id);
		setComment(mem.comments);
		setCommentInRDBMS(mem.comments_in_rdbms);
		setNotes(mem.notes);
		setMarkedGenerate(mem.generate_in_DDL);
		setShouldEngineer(mem.engineer);
		setDeprecated(mem.deprecated);
		setIndexExpression(mem.expression);
		setOidKey(mem.isOidKey);
		// Snapshot of current members, taken before any removal so the loop below can safely
		// remove from the live collection.
		ContainedObject[] cos = getElements();

		List list = new ArrayList();

		TableView view = (TableView) getContainerWithKeyObject();

		// Resolves memento column IDs against the view in saved order; IDs no longer present in
		// the view are dropped.
		for (Iterator it = mem.columns.iterator(); it.hasNext();) {
			ViewIndexMemento.ColWr wr = (ViewIndexMemento.ColWr) it.next();
			AbstractViewElement column = (AbstractViewElement) view.getElementByID(wr.col_id);
			if (column != null) {
				list.add(column);
			}
		}
		for (int i = 0; i < cos.length; i++) {
			AbstractViewElement col = (AbstractViewElement) cos[i];
			if (!list.contains(col)) {
				remove(col);
			}
		}
		List elems = (List) getElementsCollection();
		int ind;
		int k = 0;

		// Adds missing columns and moves each to position k. Example: saved [C, A], current [A,
		// B]: B was removed above, C is added and moved to 0, A is moved to 1.
		for (Iterator it = list.iterator(); it.hasNext();) {
			AbstractViewElement col = (AbstractViewElement) it.next();
			ind = elems.indexOf(col);
			if (ind < 0) {
				add(col);
				moveToIndex(col, k);
			} else {
				moveToIndex(col, k);
			}
			k++;
		}

		// Sort orders are applied after membership is rebuilt so that each resolved column gets
		// its saved order.
		for (Iterator it = mem.columns.iterator(); it.hasNext();) {
			ViewIndexMemento.ColWr wr = (ViewIndexMemento.ColWr) it.next();
			AbstractViewElement column = (AbstractViewElement) view.getElementByID(wr.col_id);
			if (column != null) {
				setColumnSortOrder(column, wr.sort_order);
			}
		}
		// State is restored last, so PK or unique handling sees the restored column list.
		setIndexState(mem.index_state);
	}

	public String getIdOfRecoveredIntegrityIndex() {
		return idOfRecoveredIntegrityIndex;
	}

	public void setIdOfRecoveredIntegrityIndex(String idOfRecoveredIntegrityIndex) {
		this.idOfRecoveredIntegrityIndex = idOfRecoveredIntegrityIndex;
	}

	@Override
	public String getIndexState() {
		if (isPK()) {
			return "Primary Constraint";
		} else if (isUnique()) {
			return "Unique Constraint";
		} else if (isFK()) {
			return "Foreign Key";
		} else if (!isPK() && "Primary Constraint".equalsIgnoreCase(indexState)) {
			return "Plain Index";
		}
		return indexState;
	}

	@Override
	public void setIndexState(String indexState) {
		if (checkIndexStateValue(indexState)) {
			String oldState = getIndexState();
			this.indexState = indexState;
			if ("Primary Constraint".equalsIgnoreCase(indexState)) {
				// the previous primary key becomes a unique constraint
				if (!isPK()) {
					KeyObject oldPK = getContainerWithKeyObject().getPK();
					if (oldPK != null) {
						oldPK.setIndexState("Unique Constraint");
					}
				}
				setPK(true);
				this.makeValidPKIfNotEmpty();
				return;
			} else if ("Unique Constraint".equalsIgnoreCase(indexState)) {
				if (isPK()) {
					setPK(false);
				}
				if (!isUnique()) {
					setUnique(true);
				}
				return;
			} else if (!isPK() && !isUnique() || !hasFKAssociations()) {
				// an index referenced by foreign key associations
				// may not be converted to a different state
				if (isPK()) {
					setPK(false);
				}
				if (isUnique()) {
					setUnique(false);
				}
			} else {
				// restore old state, if it's not possible to convert
				this.indexState = oldState;
			}
		}
	}

	/**
	 * Membership is checked by exact string match, unlike the case-insensitive comparisons in
	 * setIndexState.
	 */
	private boolean checkIndexStateValue(String value) {
		if (indexStateSet == null) {
			indexStateSet = new HashSet();
			indexStateSet.addAll(Arrays.asList(INDEX_STATES));
		}
		return indexStateSet.contains(value);
	}

	/**
	 * Scans every FK index association in the design and matches its remote index by object ID;
	 * cost grows with the number of associations.
	 */
	public boolean hasFKAssociations() {
		FKIndexAssociation fk;
		for (Iterator it = ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().iterator(); it.hasNext();) {
			fk = (FKIndexAssociation) it.next();
			if (fk.getRemoteIndex().getObjectID().equals(getObjectID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list the caller may modify, or the shared immutable empty list when there are
	 * no columns.
	 */
	public List getUsedColumns() {
		if (getElementsCollection().size() > 0) {
			return new ArrayList(getElementsCollection());
		} else
			return Collections.EMPTY_LIST;
	}

	/**
	 * Produces one map per column holding its name, with sortOrder present only when descending;
	 * applyIndexColumnUsageList reads this format back.
	 */
	public List getIndexColumnUsageList() {
		List list = new ArrayList();
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			AbstractViewElement col = (AbstractViewElement) it.next();
			Map map = new TreeMap();
			map.put(COLUMN_NAME, col.getName());
			String sort = getColumnSortOrder(col);
			if (VALUE_DESCENDING.equals(sort)) {
				map.put(SORT_ORDER, sort);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Resolves each map by columnName, falling back to columnID when no name is given; entries
	 * that resolve to no view element, or that are not maps, are skipped. Any sortOrder other than
	 * exactly DESC becomes ASC.
	 */
	public void applyIndexColumnUsageList(List list) {
		List tempCols = new ArrayList();
		List tempSorts = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof Map) {
				Map map = (Map) obj;
				String colName;
				AbstractViewElement col = null;
				colName = (String) map.get(COLUMN_NAME);
				if (colName != null)
					col = (AbstractViewElement) getView().getElementByName(colName);
				else {
					// try to get by ID
					String colID = (String) map.get(COLUMN_ID);
					col = (AbstractViewElement) getView().getElementByID(colID);
				}
				if (col != null) {
					tempCols.add(col);
					String sort = (String) map.get(SORT_ORDER);
					if (sort != null && VALUE_DESCENDING.equals(sort)) {
						tempSorts.add(VALUE_DESCENDING);
					} else
						tempSorts.add(VALUE_ASCENDING);
				}
			}
		}

		// Removes current members that are absent from the new list, then adds and reorders so the
		// final order matches the input. Example: input [X desc, Y] gives X at 0 with DESC and Y
		// at 1 with ASC.
		ContainedObject[] cols = getElements();
		for (int i = 0; i < cols.length; i++) {
			if (!tempCols.contains(cols[i])) {
				remove(cols[i]);
			}
		}
		for (int i = 0; i < tempCols.size(); i++) {
			AbstractViewElement col = (AbstractViewElement) tempCols.get(i);
			if (!contains(col)) {
				add(col);
			}
			moveToIndex(col, i);
			setColumnSortOrder(col, (String) tempSorts.get(i));
		}
	}

	@Override
	public boolean isSurrogateKey() {
		return false;
	}

	@Override
	public ContainedObject[] getColumns() {
		return (ContainedObject[]) getElementsCollection().toArray(new FKElement[0]);
	}

	@Override
	public void synchronizeMarkedGenerate(boolean markedGenerate) {
	}

	@Override
	public void copy(DesignObject desObject) throws IOException {
		// first, copy super object
		super.copy(desObject);
		ViewIndex index = (ViewIndex) desObject;
		index.setIndexState(getIndexState());
		index.setIndexExpression(getIndexExpression());
		TableView table = (TableView) index.getContainerWithKeyObject();
		for (Iterator it = getElementsCollection().iterator(); it.hasNext();) {
			ColumnView column = (ColumnView) it.next();

			String sorder = getColumnSortOrder(column);
			ColumnView newColumn = (ColumnView) table.getElementByID(column.getObjectID());
			if (newColumn == null) {
				newColumn = (ColumnView) table.getElementByName(column.getName());
			}
			if (newColumn != null) {
				index.setColumnSortOrder(newColumn, sorder);
			}
		}
		// The name is set after the state and columns have been copied.
		index.setName(getName());
	}

	@Override
	public String getLongName() {
		if (isPK() || isUnique()) {
			if (getContainerObject() != null) {
				SchemaObject so = getContainerObject().getSchemaObject();
				if (so != null) {
					return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
				}
			}
		} else {
			SchemaObject so = getSchemaObject();
			if (so != null && !"".equals(so.getLongName())) {
				return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
			}
		}
		return getName();
	}

	@Override
	public String toString() {
		// Reuses the inherited nameBuffer, so it is cleared first to avoid appending to a previous
		// result.
		nameBuffer.setLength(0);
		if (getContainerObject() != null) {
			nameBuffer.append(getContainerObject().getName());
			nameBuffer.append('.');
		}
		nameBuffer.append(getName());
		return nameBuffer.toString();
	}

	@Override
	public boolean setName(String name) {
		boolean res = super.setName(name);
		// When the stored name still differs from the requested one after super.setName while the
		// design is loading, an error entry records the requested name.
		if (this.name != null && !this.name.equals(name) && getDesign().isLoading()) {
			ErrorDescriptor err = new ErrorDescriptor();
			err.error = Index.INDEX_IS_RENAMED_IN_LOADING;
			err.object = this;
			err.newName = name;
			getDesignPart().getErrorDescriptionList().add(err);
		}
		return res;
	}

	@Override
	public void setPK(boolean value) {
		// The old PK and unique flags are snapshotted before super.setPK so the controller
		// receives the prior status after the change.
		if (this.getDesignObjectSet() != null && this.getDesignObjectSet().getNameSpaceController() != null) {
			NameSpaceController nsc = this.getDesignObjectSet().getNameSpaceController();
			Map status = new HashMap();
			status.put("Primary Constraint", Boolean.valueOf(isPK()));
			status.put("Unique Constraint", Boolean.valueOf(isUnique()));
			super.setPK(value);
			nsc.objectStatusChanged(status, this);
		} else {
			super.setPK(value);
		}
	}

	@Override
	public void setUnique(boolean value) {
		// Same snapshot-then-notify order as setPK, applied to the unique flag.
		if (this.getDesignObjectSet() != null && this.getDesignObjectSet().getNameSpaceController() != null) {
			NameSpaceController nsc = this.getDesignObjectSet().getNameSpaceController();
			Map status = new HashMap();
			status.put("Primary Constraint", Boolean.valueOf(isPK()));
			status.put("Unique Constraint", Boolean.valueOf(isUnique()));
			super.setUnique(value);
			nsc.objectStatusChanged(status, this);
		} else {
			super.setUnique(value);
		}
	}

	@Override
	public String getIDPrefix() {
		return getPreference("index id prefix");
	}
}
