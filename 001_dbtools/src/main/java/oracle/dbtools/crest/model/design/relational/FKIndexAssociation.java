/*
 * Models one foreign key as a link from a child container, the table or view that holds the FK
 * columns, to a key of a parent container. The FK columns are kept as the elements of a local key
 * object in the child, and each column records which referenced key column it stands for. The
 * object listens to the referenced key so that, when propagation is on, added, removed and
 * reordered key columns are mirrored into the local columns. The child, parent table and
 * referenced key are held both as object references and as stored IDs or long names, and the
 * getters re-resolve them from the design when the reference is missing. For each diagram view it
 * keeps a record of the source view, target view and drawn relation. The mandatory flag and delete
 * rule are kept consistent with column nullability, and the constraint flags with a storage proxy
 * when one exists.
 */
package oracle.dbtools.crest.model.design.relational;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.crest.model.Constants;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ConnectionInterface;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerObjectEvent;
import oracle.dbtools.crest.model.design.ContainerObjectListener;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.swingui.ContainerView;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.swingui.relational.TVFKRelation;
import oracle.dbtools.crest.util.GUID;

public class FKIndexAssociation extends DesignObject implements ContainerObjectListener, ConnectionInterface,
		Constants {
	public static final String DELETE_RULE_CASCADE = "CASCADE"; //$NON-NLS-1$
	public static final String DELETE_RULE_SET_NULL = "SET NULL"; //$NON-NLS-1$
	public static final String DELETE_RULE_RESTRICT = "RESTRICT"; //$NON-NLS-1$
	public static final String DELETE_RULE_NOTHING = "NO ACTION"; //$NON-NLS-1$
	public static final String DELETE_RULE_SET_DEFAULT = "SET DEFAULT"; //$NON-NLS-1$

	/**
	 * Default list of delete rules offered by getDeleteRuleChoices. NO ACTION comes first and is
	 * also the initial value of deleteRule and the fallback of setDeleteRule.
	 */
	public static final String[] DELETE_RULES = { DELETE_RULE_NOTHING,
			DELETE_RULE_CASCADE, DELETE_RULE_SET_NULL,
			DELETE_RULE_RESTRICT };
	/**
	 * Shorter variant without RESTRICT. The variants below are named by the rule they leave out or
	 * add; the _WITHOUT_NULL lists leave out SET NULL, which setMandatory and
	 * resetMandatoryUsingColumns replace with NO ACTION on a mandatory FK.
	 */
	public static final String[] DELETE_RULES_ORACLE = { DELETE_RULE_NOTHING,
			DELETE_RULE_CASCADE, DELETE_RULE_SET_NULL };

	public static final String[] OPTIONAL_CHILD_DELETE_RULES = {
			DELETE_RULE_RESTRICT, DELETE_RULE_NOTHING, DELETE_RULE_SET_NULL };

	public static final String[] DELETE_RULES_WITHOUT_NULL = {
			DELETE_RULE_NOTHING, DELETE_RULE_CASCADE, DELETE_RULE_RESTRICT };

	public static final String[] DELETE_RULES_WITHOUT_NULL_ORACLE = {
		DELETE_RULE_NOTHING, DELETE_RULE_CASCADE };

	public static final String[] DELETE_RULES_WITH_DEFAULT = {
			DELETE_RULE_NOTHING, DELETE_RULE_CASCADE, DELETE_RULE_SET_NULL,
			DELETE_RULE_SET_DEFAULT };
	public static final String[] DELETE_RULES_WITH_DEFAULT_WITHOUT_NULL = {
			DELETE_RULE_NOTHING, DELETE_RULE_CASCADE, DELETE_RULE_SET_DEFAULT };

	public static final String[] DELETE_RULES_RESTRICT_CASCADE = {
			DELETE_RULE_CASCADE, DELETE_RULE_RESTRICT };
	public static final String[] DELETE_RULES_NOACTION_CASCADE = {
			DELETE_RULE_CASCADE, DELETE_RULE_NOTHING };

	/**
	 * Property key under which the association's identifier is published.
	 */
	public static final String PROPERTY_ASSOCIATION_ID = "fkassociation.id"; //$NON-NLS-1$

	/**
	 * Returned by getIDPrefix.
	 */
	public static final String ID_PREFIX = "IDXFK"; //$NON-NLS-1$

	/**
	 * Global switch read by resetMandatoryUsingColumns. When true, the derived flag goes through
	 * setMandatory, which may rewrite column nullability, the delete rule and dependent columns.
	 * When false, only the field is assigned. Being static and public, it affects every instance
	 * at once.
	 */
	public static boolean RESET_COLUMNS_IN_RESETMANDATORY_FROM_COLUMNS = true;

	/**
	 * Local key object in the child container whose elements are the FK columns. Built lazily by
	 * getLocalFKIndex or createLocalFKIndex, and set back to null by the listener when the index
	 * itself is reported removed.
	 */
	private KeyObject fkIndex = null;
	/**
	 * One dpvInfo per DesignPartView, added on demand by getDPVInfoFor and emptied in remove.
	 */
	Collection dpvCol = new ArrayList();

	/**
	 * Referenced key in the parent. setKeyObject keeps the listener registrations and
	 * referredKeyID in step with it, and getKeyObject can reload it from referredKeyID.
	 */
	protected KeyObject keyObject = null;
	protected ContainerWithKeyObject container = null;
	/**
	 * Maps a referenced key element to the local column created or matched for it; filled by
	 * addFKElement, addFKElementToView and doCreateElementFor, and cleared by removeAllFKElements.
	 */
	protected Map elementMap = new HashMap();
	/**
	 * Holds one of the DELETE_RULE_* strings; setDeleteRule never stores null here.
	 */
	protected String deleteRule = DELETE_RULE_NOTHING;
	/**
	 * Starts true, so a new FK counts as mandatory until setMandatory or
	 * resetMandatoryUsingColumns says otherwise.
	 */
	private boolean mandatory = true;
	private boolean transferable = true;
	private FKArc arc = null;
	static public float dashpattern[] = { 8, 8 };
	/**
	 * Non-null only for objects made with the backup constructor; isBackupFK tests it, and backup
	 * objects neither react to key changes nor create or reconnect diagram relations.
	 */
	private FKIndexAssociation originatingFK;
	private boolean silentRemove = false;
	/**
	 * Never null by default; read and written as is by copy and the memento methods.
	 */
	private String discriminatorValue = "";  //$NON-NLS-1$
	/**
	 * The three IDs below are stored references. getRemoteTable, getKeyObject and
	 * getContainerWithKeyObject use them to find the objects again when the direct references are
	 * null.
	 */
	private String referredTableID;
	private String containerID;
	private String referredKeyID;
	/**
	 * Cache filled by getRemoteTable. It is trusted only while it is not removed and its ID still
	 * equals referredTableID.
	 */
	private FKContainer referredTable;
	private boolean rely = false;
	private FKElement discriminatorColumn;
	private boolean columnDependencyConstraintGenerateInDDL = true;
	private String columnDependencyConstraintGenerateName = "";  //$NON-NLS-1$
	/**
	 * Comma-separated column names. getLocalFKColumnNames rebuilds this cache, and
	 * initializeLocalIndex falls back on it when the table reports no columns for this
	 * association.
	 */
	private String localFKColumnNames;
	private String referredColumnNames;
	private String referredKeyName;
	private String referredTableLongName;
	private String containerLongName;
	/**
	 * Fallback values for the constraint properties; when a matching storage proxy exists, its
	 * values take precedence in the getters.
	 */
	private boolean constraintDeferrable = false;
	private boolean constraintInitiallyImediate = true;
	private boolean constraintEnable = true;
	private boolean constraintRely = false;
	private boolean constraintValidate = true;
	public static final String TYPE_NAME = "FKIndexAssociation";

	/**
	 * Creates a new FK for a table. It gets a fresh GUID, is registered as a listener of the
	 * table, and takes over the table's backup flag.
	 */
	public FKIndexAssociation(FKContainer table) {
		super(table.getDesignPart());
		id = (new GUID()).toString();
		setContainerWithKeyObject(table);
		setBackup(table.isBackup());
	}

	/**
	 * Bare instance without id or container, as returned by getTempObject. References are filled
	 * later through setters or by ID resolution.
	 */
	public FKIndexAssociation(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Creates a backup copy bound to the association it was made from; the non-null originatingFK
	 * makes isBackupFK true.
	 */
	public FKIndexAssociation(DesignPart designPart,
			FKIndexAssociation originatingFK) {
		super(designPart);
		this.originatingFK = originatingFK;
	}

	/**
	 * Registers this as a container listener before storing the reference, and caches the
	 * container's ID so getContainerWithKeyObject can find the container again after the reference
	 * is dropped. A null argument clears the reference but leaves containerID unchanged.
	 */
	public void setContainerWithKeyObject(ContainerWithKeyObject container) {
		if (container != null)
			container.addContainerListener(this);
		this.container = container;
		if (container!=null)
			containerID=container.getObjectID();
	}

	public FKContainer getTable() {
		return (FKContainer) getContainerWithKeyObject();
	}

	/**
	 * Returns the table's existing FK column for the referenced element. Only when none exists is
	 * a new one created and appended to the local index, so repeated calls do not add duplicates.
	 */
	public FKElement createElementFor(FKElement fkElement) {
		FKElement column = getTable().getFKColumn(this, fkElement);
		if (column == null) {
			column = getTable().createColumnFK(fkElement, this);
			getLocalFKIndex().add(column);
		}

		return column;
	}

	public String getIDPrefix() {
		return ID_PREFIX;
	}

    public String getObjectTypeName() { return TYPE_NAME; }

    public FKElement[] getColumns() {
		return (FKElement[]) (getLocalFKIndex().getElements());
	}

	public boolean hasLocalFKIndex() {
		return fkIndex != null;
	}

	/**
	 * A null argument simply clears the index. An empty index is first filled through
	 * initializeLocalIndex. If the index is bound to another association, it is rebound to this
	 * one and the global index set is told its status changed.
	 */
	public void setLocalFKIndex(KeyObject index) {
		fkIndex = index;
		if (index != null) {
			if (index.getElementsCollection().size() == 0)
				initializeLocalIndex(fkIndex);
			if (fkIndex.getFKAssociation() != this) {
				fkIndex.setFKAssociation(this);
				((RelationalDesign) getDesignPart()).getGlobalIndexSet()
						.fireObjectStarusChanged(index);
			}
		}
	}

	/**
	 * Lazy resolution. The association's name is looked up in the child's key set, and the key
	 * found is reused only if its index state is "Foreign Key"; otherwise createLocalFKIndex
	 * builds one. Renaming the association before the index exists therefore changes which key is
	 * picked up. A bound index that has lost its container is reattached to the current child
	 * container.
	 */
	public KeyObject getLocalFKIndex() {
		if (fkIndex == null) {
			KeyObject ind = (KeyObject) getTable().getKeySet()
					.getByName(name);
			if (ind != null && "Foreign Key".equalsIgnoreCase(ind.getIndexState()))
				fkIndex = ind;
			else
				fkIndex = createLocalFKIndex();
		} else if (fkIndex.getFKAssociation() == this && fkIndex.getContainerWithKeyObject()==null){
			fkIndex.setContainerObject(getContainerWithKeyObject());
		}

		return fkIndex;
	}

	public KeyObject getRemoteIndex() {
		return getKeyObject();
	}

	/**
	 * Looks in this order: the container of the referenced key, then the cached referredTable if
	 * it is still live and has the stored ID, then a design lookup by referredTableID whose result
	 * is cached. Returns null when the ID is null or names no FKContainer.
	 */
	public FKContainer getRemoteTable() {
		if(keyObject != null){
			return (FKContainer) keyObject.getContainerObject();
		}
		if (referredTableID!=null){
			if (referredTable!=null && !referredTable.isRemoved() && referredTable.getObjectID().equals(referredTableID)){
				return referredTable;
			}
			DesignObject obj=getDesign().getDesignObject(referredTableID);
			if (obj instanceof FKContainer){
				referredTable=(FKContainer)obj;
				return referredTable;
			}
		}
		return null;
	}

	/**
	 * Looks up a key named like the association. If none exists, the table creates a new FK index.
	 * An existing key that already has elements and the "Foreign Key" state is reused as is and
	 * rebound to this association if needed. Any other existing key, whether empty or in a
	 * different state, is passed to initializeLocalIndex, which binds it to this association and
	 * fills it.
	 */
	public KeyObject createLocalFKIndex() {
		fkIndex = (KeyObject) getTable().getKeySet().getByName(getName());
		if (fkIndex == null) {
			fkIndex = getTable().createIndexFK(this);
		} else {
			if (fkIndex.getElementsCollection().size() > 0
					&& "Foreign Key".equalsIgnoreCase(fkIndex.getIndexState())) {
				if (fkIndex.getFKAssociation() != this) {
					fkIndex.setFKAssociation(this);
					((RelationalDesign) getDesignPart())
							.getGlobalIndexSet().fireObjectStarusChanged(
									fkIndex);
				}
				return fkIndex;
			}
		}
		return initializeLocalIndex(fkIndex);
	}

	/**
	 * Binds the index to this association, then adds every column the table reports as belonging
	 * to it. Only when there are none are the stored names used: for "A, B" the split gives "A"
	 * and " B", which are trimmed and looked up by name, and names not found in the table are
	 * skipped.
	 */
	protected KeyObject initializeLocalIndex(KeyObject fkIndex) {
		fkIndex.setFKAssociation(this);
		KeyObject ki = fkIndex;

		FKElement[] columns = getTable().getAllFKColumns(this);

		if (columns.length > 0)
			for (int i = 0; i < columns.length; i++)
				ki.add(columns[i]);
		else
		{
			if(localFKColumnNames != null && !localFKColumnNames.isEmpty())
			{
				String[] parts = localFKColumnNames.split(",");
				for(String p:parts)
				{
					FKElement el = (FKElement) getTable().getElementByName(p.trim());
					if(el != null)
					{
						ki.add(el);
					}
				}
			}
		}

		return ki;
	}

	/**
	 * Listening stops first, so events caused by removing the index do not come back into
	 * changed(). Then the index is removed, the association is dropped from the table's list, and
	 * the FK columns are detached or deleted. The superclass removal and the clearing of view
	 * records come last.
	 */
	public void remove() {
		getTable().removeContainerListener(this);
		
		getLocalFKIndex().remove();

		getTable().removeFKAssociationFromList(this);

		removeAllFKElements();

		super.remove();

		dpvCol.clear();
	}

	/**
	 * Uses the shared OBJECT_REMOVED event instance, so the affected object is set just for this
	 * dispatch and reset to null afterwards; otherwise the shared event would keep a reference to
	 * this FK.
	 */
	public void callRemoveListeners() {
		ObjectChangeEvent event = ObjectChangeEvent.OBJECT_REMOVED;
		event.setAffected(this);
		fireChange(event);
		event.setAffected(null);
	}

	/**
	 * Only when the design-wide drop dependency is on: the FK is dropped indirectly when its child
	 * container is drop-enabled or is itself dropped indirectly.
	 */
	public boolean shouldBeDroppedIndirectly() {
		if (Design.USE_DROP_DEPENDENCY) {
			return getContainerWithKeyObject().isDropEnabled()
					|| getContainerWithKeyObject().shouldBeDroppedIndirectly();
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.crest.model.design.ContainerObjectListener#changed(oracle.dbtools.crest.model.design.ContainerObject,
	 *      oracle.dbtools.crest.model.design.ContainerObjectEvent)
	 */
	public void changed(ContainerObject container, ContainerObjectEvent event) {
		// Backup FKs and a design in cleaning ignore all events. Events from a key object are
		// mirrored only when PK change propagation is on: type 0 adds a local column for the
		// affected element, type 1 removes the local column of an affected Column, and type 7,
		// when not also type 4, moves the matching local column. Separately, a type 4 event whose
		// affected element is the current local index clears fkIndex.
		if (!this.isBackupFK() && !getDesign().isCleaning()) {
			if (container instanceof KeyObject && getDesign().isPropagatePKChahges()) {
				if (event.isType(0)) {
					addFKElement((FKElement) event.getAffectedElement());
				} else if (event.isType(1)) {
					if (event.getAffectedElement() instanceof Column) {
						List<FKElement> cols = new ArrayList<FKElement>();
						cols.add((FKElement) event.getAffectedElement());
						removeFKElement(cols);
					}

				} else if (!event.isType(4) && event.isType(7)) {
					moveLocalColumn(container, (FKElement) event
							.getAffectedElement());
				}

			}
			if (event.isType(4) && hasLocalFKIndex()
					&& getLocalFKIndex().equals(event.getAffectedElement()))
				setLocalFKIndex(null);
		}
	}

	/**
	 * Makes the local columns match the referenced key in content and order. For each key column
	 * the existing FK column is reused; failing that, the table's column for the delegate is
	 * associated, or else a new column is created with the key column's name. The index is then
	 * reordered so position i holds the column for key column i: for key (A,B) and index [B',A'],
	 * A' moves to 0 and B' to 1. The keyObject field is read directly, so a key known only by
	 * referredKeyID is not loaded here.
	 */
	public void synchronizeFKColumns() {
		if (keyObject != null) {
			FKElement[] pkCols = (FKElement[]) (keyObject.getElements());
			FKContainer tab = (FKContainer) (getContainerWithKeyObject());

			List list = new ArrayList();

			for (int i = 0; i < pkCols.length; i++) {
				FKElement fkcol = tab.getFKColumn(this, pkCols[i]);

				if (fkcol == null) {
					fkcol = tab.getColumnForDelegate(this, pkCols[i]);
					if (fkcol != null) {
						fkcol.addFKAssociation(pkCols[i], this);
						getLocalFKIndex().add(fkcol);
					} else {

						fkcol = tab.createColumnFK(pkCols[i], this);
						String name = pkCols[i].getName();
						fkcol.setName(name);
					}
				}
				list.add(fkcol);

				if (!getLocalFKIndex().contains(fkcol))
					getLocalFKIndex().add(fkcol);
			}

			for (int i = 0; i < list.size(); i++)
				getLocalFKIndex().moveToIndex((FKElement) list.get(i), i);
		}
	}

	/**
	 * Linear search of the local index for the column that refers, through this association, to
	 * the given referenced column; returns null if none does.
	 */
	private FKElement getColumnForReferencedColumn(FKElement refcol) {
		for (Iterator it = getLocalFKIndex().getElementsCollection().iterator(); it
				.hasNext();) {
			FKElement col = (FKElement) it.next();

			if (col.isReferingTo(this, refcol))
				return col;
		}

		return null;
	}

	/**
	 * Gives the local column the same position the referenced column has in its own container;
	 * does nothing if no local column refers to it.
	 */
	private void moveLocalColumn(ContainerObject refContainer,
			FKElement refColumn) {
		int ind = refContainer.getIndexOf(refColumn);
		FKElement col = getColumnForReferencedColumn(refColumn);

		if (col != null)
			getLocalFKIndex().moveToIndex(col, ind);

	}

	public void resetViewNumbers() {
		// nothing here
	}

	/**
	 * Returns a new empty list on every call; getAllViews delegates here.
	 */
	public List getAllTVRelations() {
		List list = new ArrayList();

		return list;
	}

	/**
	 * Checks hasLocalFKIndex first so that reading or writing the generator ID never creates the
	 * index; without an index the getter returns an empty string and the setter does nothing.
	 */
	public String getGeneratorID() {
		if (hasLocalFKIndex())
			return getLocalFKIndex().getGeneratorID();
		return ""; //$NON-NLS-1$
	}

	public void setGeneratorID(String value) {
		if (hasLocalFKIndex())
			getLocalFKIndex().setGeneratorID(value);
	}

	/**
	 * The old local columns are read before the key switch, because swapFKColumnsWithAskDelete
	 * needs them to detach and clean up. When the key really changes and the new key is non-null,
	 * the structured-type cases bind columns directly. A BST child with a BST parent binds a ref
	 * column, trying an exact match before a looser one. A BST child with a plain parent binds
	 * each key column only when exactly one compatible column exists. A plain child with a BST
	 * parent adds elements, or creates a ref column when the first key element is an OID. The swap
	 * at the end runs even when the key is unchanged.
	 */
	public void changeKeyObject(KeyObject newKey, FKElement[] fkColumns) {
		KeyObject oldKey = getKeyObject();
		FKElement[] old_cols = (FKElement[]) (getLocalFKIndex()
				.getColumns());

		if (oldKey != newKey) {
			setKeyObject(newKey);
			if (newKey != null)
				if (getContainerWithKeyObject().isBST()) {
					if (getOriginalContainer().isBST()) {
						FKElement col = (FKElement) getContainerWithKeyObject()
								.getExactRefToStructurtedType(
										getOriginalContainer()
												.getBasedOnStructuredType(),
										getOriginalContainer());
						if (col == null)
							col = (FKElement) getContainerWithKeyObject()
									.getRefToStructurtedType(
											getOriginalContainer()
													.getBasedOnStructuredType(),
											getOriginalContainer());
						if (col != null)
							setRefFKColumn(col);
					} else {
						FKElement[] elements = (FKElement[]) (keyObject.getElements());
						for (int i = 0; i < elements.length; i++) {
							FKElement keyColumn = elements[i];
							FKElement[] compatibleColumns = getCompatibleColumns(keyColumn);
							if (compatibleColumns.length == 1) {
								FKElement compatibleColumn = compatibleColumns[0];
								compatibleColumn.addFKAssociation(keyColumn,
										this);
								getLocalFKIndex().add(compatibleColumn);
							}
						}
					}
				} else if (getOriginalContainer().isBST()) {
					FKElement[] elements = (FKElement[]) keyObject
							.getElements();
					if (elements.length > 0 && !elements[0].isOid()) {
						for (int i = 0; i < elements.length; i++) {
							addFKElement(elements[i]);
						}
					} else {
						FKContainer table = (FKContainer) getContainerWithKeyObject();
						table.createRefToStructuredType(getOriginalContainer()
								.getBasedOnStructuredType(), this);
					}
				}

			callRemoveListeners();
			addToAllDPVs();
		}
		swapFKColumnsWithAskDelete(old_cols, fkColumns);
	}

	/**
	 * Does nothing in this class.
	 */
	public void addToAllDPVs() {
	}

	/**
	 * Created once by getFKConnection; the parent and child it holds are captured then and not
	 * refreshed when the key or container changes later.
	 */
	FKConnection fkConnection = null;

	public FKConnection getFKConnection() {
		if (fkConnection == null) {
			fkConnection = new FKConnection();
			fkConnection.setParentTable(getRemoteTable());
			fkConnection
					.setChildTable((FKContainer) getContainerWithKeyObject());
		}
		return fkConnection;
	}

	public void repairSelfReference() {
		if (getContainerWithKeyObject() == getRemoteTable()) {

		}
	}

	/**
	 * Small handle naming the two ends of this FK. Its toString is the association's name, and its
	 * view lookups delegate to the enclosing association.
	 */
	public class FKConnection {

		FKContainer child;

		FKContainer parent;

		public int countAdded = 0;

		public void setChildTable(FKContainer table) {
			this.child = table;
		}

		public FKContainer getChildTable() {
			return child;
		}

		public void setParentTable(FKContainer table) {
			this.parent = table;
		}

		public FKContainer getParentTable() {
			return parent;
		}

		public String toString() {
			return getName();
		}

		public FKIndexAssociation getFKIndexAssociation() {
			return FKIndexAssociation.this;
		}

		public ContainerView getSourceTV(DesignPartView dpv) {
			return FKIndexAssociation.this.getSourceTV(dpv);
		}

		public ContainerView getTargetTV(DesignPartView dpv) {
			return FKIndexAssociation.this.getTargetTV(dpv);
		}
	}

	/**
	 * Per-view record: the parent's view as source, the child's view as target, and the relation
	 * drawn between them once addTVFKRelation has both ends.
	 */
	public class dpvInfo {
		public ContainerView sourceTV;

		public ContainerView targetTV;

		public TopView tv;

		public DesignPartView dpv;

		dpvInfo() {
		}
	}

	/**
	 * Acts only when the target really changes. If a previous target existed, its relation's
	 * connection is removed first; after the new target is stored, the relation is ensured and
	 * reconnected with its edge parameters reset. A first-time target does not reconnect, and
	 * backup FKs only record the view.
	 */
	public void setTargetTVTable(ContainerView target) {
		DesignPartView dpv = target.getDesignPartView();
		dpvInfo dpi = getDPVInfoFor(dpv);
		if (dpi.targetTV != target) {
			boolean reassignConnection = false;
			if (dpi.targetTV != null) {
				// Remove existing connection
				reassignConnection = true;
				if (dpi.tv != null && !this.isBackupFK())
					((TVFKRelation) dpi.tv).removeConnection();
			}

			dpi.targetTV = target;

			if (!this.isBackupFK()) {
				addTVFKRelation(dpi);

				if (reassignConnection && dpi.tv != null) {
					((TVFKRelation) dpi.tv).addConnection(true);
					((TVFKRelation) dpi.tv).resetEdgeParams();
				}
			}

		}
	}

	/**
	 * Mirror of setTargetTVTable for the source (parent) end, with the same remove, ensure and
	 * reconnect order.
	 */
	public void setSourceTVTable(ContainerView source) {
		DesignPartView dpv = source.getDesignPartView();
		dpvInfo dpi = getDPVInfoFor(dpv);
		if (dpi.sourceTV != source) {
			boolean reassignConnection = false;
			if (dpi.sourceTV != null) {
				// Remove existing connection
				reassignConnection = true;
				if (dpi.tv != null && !this.isBackupFK())
					((TVFKRelation) dpi.tv).removeConnection();
			}
			dpi.sourceTV = source;

			if (!this.isBackupFK()) {
				addTVFKRelation(dpi);

				if (reassignConnection && dpi.tv != null) {
					((TVFKRelation) dpi.tv).addConnection(true);
					((TVFKRelation) dpi.tv).resetEdgeParams();
				}
			}
		}
	}

	/**
	 * Goes through getDPVInfoFor, so asking for an unknown view adds an empty record for it.
	 */
	public TopView getViewFor(DesignPartView dpv) {
		dpvInfo dpi = getDPVInfoFor(dpv);
		return dpi.tv;
	}

	/**
	 * The relation view is created at most once per record, and only when both ends and the design
	 * part view are known. It gets this FK as model, a starting size and this object's change
	 * events, and is added to the tree model. Registration as a top view is repeated on every call
	 * where all four parts are present.
	 */
	public void addTVFKRelation(dpvInfo dpi) {
		if (dpi.tv == null && dpi.sourceTV != null && dpi.targetTV != null
				&& dpi.dpv != null) {
			TVFKRelation tvr = (TVFKRelation) dpi.dpv
					.createTopViewFor(FKIndexAssociation.this);
			dpi.tv = tvr;
			tvr.setModel(this);
			tvr.setSize(new Dimension(100, 100));

			addObjectListener(tvr);

			dpi.dpv.registerForTreemodel(tvr);
		}
		if (dpi.tv != null && dpi.sourceTV != null && dpi.targetTV != null
				&& dpi.dpv != null)
			dpi.dpv.registerTopView(dpi.tv);
	}

	/**
	 * Get-or-create lookup comparing views by identity; a miss appends a new record, so every
	 * lookup has a side effect on dpvCol.
	 */
	public dpvInfo getDPVInfoFor(DesignPartView dpv) {
		for (Iterator it = dpvCol.iterator(); it.hasNext();) {
			dpvInfo dpi = (dpvInfo) it.next();

			if (dpi.dpv == dpv)
				return dpi;
		}
		dpvInfo dpi = new dpvInfo();
		dpi.dpv = dpv;
		dpvCol.add(dpi);

		return dpi;
	}

	/**
	 * The source end is the referenced parent table and the target end is the child container;
	 * each returns the first view of that object in the given diagram, or null.
	 */
	public ContainerView getSourceTV(DesignPartView dpv) {
		DesignObject rt = getRemoteTable();
		if (rt != null)
			return (ContainerView) dpv.getFirstViewFor(rt);
		return null;
	}

	public ContainerView getTargetTV(DesignPartView dpv) {
		DesignObject cont = getContainerWithKeyObject();
		if (cont != null)
			return (ContainerView) dpv.getFirstViewFor(cont);
		return null;
	}

	/**
	 * A read-only child container makes the FK read-only as well, whatever the superclass says.
	 */
	public boolean isReadOnly() {
		if (getContainerWithKeyObject() != null
				&& getContainerWithKeyObject().isReadOnly())
			return true;
		return super.isReadOnly();
	}

	/**
	 * Replaces fkColumn by compatibleColumn at the same index position. Nothing happens when they
	 * are the same column, when they are in different containers or not in this FK's child, or
	 * when their types are not compatible. The old column is deleted only if no association still
	 * uses it and it is not a previous column.
	 */
	public void swapAndRemoveFKColumn(FKElement fkColumn,
			FKElement compatibleColumn, FKElement delegateColumn) {
		if (fkColumn == compatibleColumn)
			return;

		if (fkColumn.getContainerWithKeyObject() != compatibleColumn
				.getContainerWithKeyObject()
				|| fkColumn.getContainerWithKeyObject() != getContainerWithKeyObject())
			return;

		if (compatibleColumns(fkColumn, compatibleColumn)) {

			int posInIndex = getLocalFKIndex().getIndexOf(fkColumn);

			// remove from fk data array
			fkColumn.removeFKAssociation(getObjectID());
			getLocalFKIndex().remove(fkColumn);

			compatibleColumn.addFKAssociation(delegateColumn, this);
			getLocalFKIndex().add(compatibleColumn);

			getLocalFKIndex().moveToIndex(compatibleColumn, posInIndex);

			if (fkColumn.getAssociationsCount() == 0
					&& !fkColumn.isPreviousColumn())
				fkColumn.remove();

		}
	}

	/**
	 * An OID column of a container based on a structured type matches only a ref to that type;
	 * this rule is checked on col1 alone, so the argument order matters. Otherwise data type names
	 * are compared ignoring case: "NUMBER" and "number" match, "NUMBER" and "DATE" do not. A view
	 * element whose type is "UNKNOWN" matches anything.
	 */
	public static boolean compatibleColumns(FKElement col1, FKElement col2) {
		if (col1.isOid() && col1.getContainerWithKeyObject().getBasedOnStructuredType() != null) {
			return col2.isRefToStructuredType(col1.getContainerWithKeyObject().getBasedOnStructuredType());
		}
		String c1name=col1.getDataType().getName();
		if (col1 instanceof AbstractViewElement && "UNKNOWN".equalsIgnoreCase(c1name)) {
			return true;
		}
		String c2name=col2.getDataType().getName();
		if (col2 instanceof AbstractViewElement && "UNKNOWN".equalsIgnoreCase(c2name)) {
			return true;
		}
		return c1name.equalsIgnoreCase(c2name);
	}

	/**
	 * Pairs fkColumns[i] with key column i for i below the smaller length: with 3 key columns and
	 * 2 given, the third key column stays unmapped, and null entries are skipped. All old columns
	 * are detached before the new ones are attached, so a column present in both sets ends up
	 * associated again and survives the final step. That step deletes old columns left with no
	 * association that are not previous columns.
	 */
	public void swapFKColumnsWith(FKElement[] fkColumns) {
		FKElement[] oldCols = (FKElement[]) (getLocalFKIndex()
				.getElements());
		FKElement[] pkCols = (FKElement[]) (getKeyObject()
				.getElements());

		int colnum = pkCols.length;
		if (fkColumns.length < colnum)
			colnum = fkColumns.length;

		changeMapping(oldCols, pkCols, fkColumns);

		for (int i = 0; i < oldCols.length; i++) {
			FKElement col = oldCols[i];
			col.removeFKAssociation(getObjectID());
			getLocalFKIndex().remove(col);
		}

		for (int i = 0; i < colnum; i++) {
			if (fkColumns[i] != null) {
				fkColumns[i].addFKAssociation(pkCols[i], this);
				getLocalFKIndex().add(fkColumns[i]);
			}
		}

		for (int i = 0; i < oldCols.length; i++) {
			FKElement col = oldCols[i];

			if (col.getAssociationsCount() == 0 && !col.isPreviousColumn())
				col.remove();
		}
	}

	/**
	 * Same pairing as swapFKColumnsWith, but the old columns come from the caller; changeKeyObject
	 * reads them before switching keys. Old columns left with no association that are not previous
	 * columns are collected and deleted through removeColumns on either branch below.
	 */
	public void swapFKColumnsWithAskDelete(FKElement[] oldCols,
			FKElement[] fkColumns) {

		int deleteFKcolumns = 0;
		FKElement[] pkCols = (FKElement[]) (getKeyObject()
				.getElements());

		int colnum = pkCols.length;
		if (fkColumns.length < colnum)
			colnum = fkColumns.length;

		changeMapping(oldCols, pkCols, fkColumns);

		for (int i = 0; i < oldCols.length; i++) {
			FKElement col = oldCols[i];
			col.removeFKAssociation(getObjectID());
			getLocalFKIndex().remove(col);
		}

		for (int i = 0; i < colnum; i++) {
			if (fkColumns[i] != null) {
				fkColumns[i].addFKAssociation(pkCols[i], this);
				getLocalFKIndex().add(fkColumns[i]);
			}
		}

		String colNames = ""; //$NON-NLS-1$
		List<FKElement> colList = new ArrayList<FKElement>();

		for (int i = 0; i < oldCols.length; i++) {
			FKElement col = oldCols[i];

			if (col.getAssociationsCount() == 0 && !col.isPreviousColumn()) {
				if (colNames.equals("")) {    //$NON-NLS-1$
					colNames = col.getName();
				} else {
					colNames = colNames + ", " + col.getName();    //$NON-NLS-1$
				}
				colList.add(col);
			}
		}
		if (colList.size() > 0) {
			if (!getDesign().isClosing() && !isSilentRemove()) {
				if (deleteFKcolumns == 0) {
					removeColumns(colList);
				}
			} else {
				// no questions asked, we close the design
				removeColumns(colList);
			}
		}
	}

	private void changeMapping(FKElement[] oldCols, FKElement[] pkCols,
			FKElement[] fkColumns) {
		// nothing here
	}

	/**
	 * Deletes each column from the model and drops the elementMap entry keyed by that column.
	 */
	private void removeColumns(List<FKElement> colList) {
		for (Iterator it = colList.iterator(); it.hasNext();) {
			FKElement col = (FKElement) it.next();
			col.remove();
			elementMap.remove(col);
		}
	}

	/**
	 * Compatible candidates are searched in the child container of this FK.
	 */
	public FKElement[] getCompatibleColumns(FKElement column) {
		return getCompatibleColumns((FKContainer) getContainerWithKeyObject(),
				column);
	}

	/**
	 * Returns the first local column that refers to the delegate through this association, or
	 * null.
	 */
	public FKElement getColumnForDelegate(FKElement delegate) {
		FKElement[] cols = getColumns();
		for (int i = 0; i < cols.length; i++)
			if (cols[i].isReferingTo(this, delegate))
				return cols[i];
		return null;
	}

	/**
	 * Nested elements are added to a new list, so the container's own collection is never
	 * modified; without nested elements the container's collection is passed through as is.
	 */
	public static FKElement[] getCompatibleColumns(FKContainer container,
			FKElement column) {
		Collection columns = container.getElementsCollection();
		List nestedColumns = container.getNestedElements();

		if (nestedColumns.size() > 0) {
			columns = new ArrayList(columns);
			columns.addAll(nestedColumns);
		}

		return getCompatibleColumns(columns, column);
	}

	/**
	 * Keeps the order of the input collection and calls compatibleColumns with the target column
	 * first, so the OID rule applies to that column.
	 */
	public static FKElement[] getCompatibleColumns(Collection<FKElement> columns,
			FKElement column) {
		List<FKElement> col = new ArrayList<FKElement>();
		for (FKElement currentColumn : columns) {
			if (compatibleColumns(column, currentColumn))
				col.add(currentColumn);
		}

		return col.toArray(new FKElement[0]);
	}

	public String getSubstitudeCaption() {
		return "Substitute FK Columns"; //$NON-NLS-1$
	}

	public boolean hasAliveGenerator() {
		return false;
	}

	@Override
	public void showPropertyDialog() {
		// nothing here
	}

	/**
	 * Binds a view column found by name to the referenced element and makes it nullable exactly
	 * when the FK is optional; does nothing if no column has that name.
	 */
	public void addFKElementToView(String colName, FKElement fkElement,
			TableView view) {
		FKElement columnView = view.getColumnViewByName(colName);

		if (columnView != null) {
			getLocalFKIndex().add(columnView);
			columnView.addFKAssociation(fkElement, this);

			elementMap.put(fkElement, columnView);
			columnView.setNullsAllowed(!isMandatory());
		}
	}

	public void addFKElement(FKElement fkElement) {
		addFKElement(fkElement, false);
	}

	/**
	 * Skipped entirely for a BST child or when the key has no container. The table's column for
	 * the delegate is tried first. With searchExisting, an equivalent column under the generated
	 * FK name is tried, and in a view also under the referenced column's own name; finding one
	 * counts as a match. An existing column is reused only if matched or already associated with
	 * this FK for that delegate; otherwise a new one is created. Matched columns keep their own
	 * nullability.
	 */
	public void addFKElement(FKElement fkElement, boolean searchExisting) {
		ContainerObject originalContainer = getOriginalContainer();

		if (!getContainerWithKeyObject().isBST() && originalContainer != null) {
			FKContainer table = (FKContainer) getContainerWithKeyObject();
			FKElement columnFK = null;
			columnFK = table.getColumnForDelegate(this, fkElement);

			boolean matched = false;

			if (columnFK == null && searchExisting) {
				String fkColName = table.createFKColumnName(fkElement);
				columnFK = table
						.getEquivelentColumn(fkElement, fkColName, true);

				if (columnFK == null && table instanceof AbstractView)
					// in view we can ignore existing table names
					columnFK = table.getEquivelentColumn(fkElement, fkElement
							.getName(), true);

				if (columnFK != null)
					matched = true;
			}

			if (columnFK != null
					&& (matched || columnFK.getFKAssociationsForDelegate(
							fkElement.getObjectID()).contains(this))) {
				getLocalFKIndex().add(columnFK);
				columnFK.addFKAssociation(fkElement, this);
			} else
				columnFK = doCreateElementFor(fkElement);
			if (!matched)
				columnFK.setNullsAllowed(!isMandatory());
			elementMap.put(fkElement, columnFK);
		}
	}

	/**
	 * A column whose name is fixed keeps it; otherwise it takes the referenced element's name.
	 */
	protected FKElement doCreateElementFor(FKElement fkElement) {
		FKElement element = createElementFor(fkElement);

		if (!element.isNameFixed())
			element.setName(fkElement.getName());

		elementMap.put(fkElement, element);

		return element;
	}

	/**
	 * Reads the keyObject field without lazy loading. A key with elements has every matching local
	 * column removed through removeFKElement. An empty key only detaches this association from the
	 * index columns, deleting none. elementMap is cleared in every case.
	 */
	public void removeAllFKElements() {
		if (keyObject != null) {
			List<FKElement> col = new ArrayList<FKElement>();
			FKElement[] elements = (FKElement[]) (keyObject.getElements());
			for (int i = 0; i < elements.length; i++) {
				col.add(elements[i]);
			}
			if (keyObject.getElementsCollection().size() > 0) {
				removeFKElement(col);
			} else {
				removeAssociationFromColumns();
			}
		}
		elementMap.clear();
	}

	/**
	 * Detaches this association from each column and then empties the index's element collection
	 * directly, leaving the columns themselves in the table.
	 */
	private void removeAssociationFromColumns() {
		for (Iterator it = getLocalFKIndex().getElementsCollection().iterator(); it
				.hasNext();) {
			FKElement col = (FKElement) it.next();
			col.removeFKAssociation(getObjectID());
		}
		getLocalFKIndex().getElementsCollection().clear();
	}

	/**
	 * The list holds referenced key elements, each mapped to its local column through the table. A
	 * column is detached and taken out of the index. It is deleted only when no other PK, unique
	 * or FK key of the table uses it, no association remains on it, and it is not a previous
	 * column.
	 */
	public void removeFKElement(List<FKElement> fkColumns) {
		int deleteFKcolumns = 0;
		String tableName = null;
		String colNames = ""; //$NON-NLS-1$
		List<FKElement> colList = new ArrayList<FKElement>();

		for (Iterator it = fkColumns.iterator(); it.hasNext();) {
			FKElement col = ((FKContainer) getContainerWithKeyObject())
					.getFKColumn(this, (FKElement) it.next());

			if (col != null) {
				tableName = col.getContainer().getName();
				
				getLocalFKIndex().remove(col);
				// remove from fk data array
				col.removeFKAssociation(getObjectID());

				if (!isColumnUsedInConstraints(col)
						&& col.getAssociationsCount() == 0
						&& !col.isPreviousColumn()) {
					if (colNames.equals("")) {    //$NON-NLS-1$
						colNames = col.getName();
					} else {
						colNames = colNames + ", " + col.getName();    //$NON-NLS-1$
					}
					colList.add(col);
				}

			}
		}
		if (colList.size() > 0) {
			if (!getDesign().isClosing() && !isSilentRemove()) {
				if (deleteFKcolumns == 0) {
					removeColumns(colList);
				}
			} else {
				// no questions asked, we close the design
				removeColumns(colList);
			}

		}
	}

	/**
	 * Switching keys moves both registrations: this object as container listener, which feeds
	 * changed(), and the child container as object listener of the key. referredKeyID follows the
	 * key, so lazy reloading finds the same key; a null key clears the ID.
	 */
	public void setKeyObject(KeyObject keyObject) {
		if (this.keyObject != keyObject) {
			if (this.keyObject != null) {
				this.keyObject.removeContainerListener(this);
				this.keyObject.removeObjectListener(getContainerWithKeyObject());
			}
			this.keyObject = keyObject;
			if (this.keyObject != null) {
				keyObject.addContainerListener(this);
				keyObject.addObjectListener(getContainerWithKeyObject());
				referredKeyID = keyObject.getObjectID();
			} else
				referredKeyID = null;
		}
	}

	/**
	 * Reloads the key from referredKeyID only when the remote table exists and is fully loaded.
	 * Otherwise null is returned without caching, so later calls try again.
	 */
	public KeyObject getKeyObject() {
		if (keyObject == null && referredKeyID != null) {
			FKContainer rem = getRemoteTable();
			if (rem != null && rem.isLoadedCompletely())
				keyObject = rem.getKeyObject(referredKeyID);
		}
		return keyObject;
	}

	public String[] getDeleteRuleChoices() {
		return DELETE_RULES;
	}

	/**
	 * Any non-null string is stored as is, without checking it against the rule lists; null resets
	 * to NO ACTION.
	 */
	public void setDeleteRule(String rule) {
		if (rule != null)
			deleteRule = rule;
		 else {
			deleteRule = DELETE_RULE_NOTHING;
		}

	}

	public String getDeleteRule() {
		return deleteRule;
	}

	/**
	 * Asks the storage design to map the rule to one it accepts; without a storage design the
	 * stored rule is returned unchanged.
	 */
	public String getValidDeleteRule() {
		StorageDesign sd = ((RelationalDesign) getDesignPart())
				.getStorageDesign();
		if (sd != null)
			return sd.getValidFKRule(deleteRule);
		return deleteRule;
	}

	public boolean isDesignLevelAccessibleObject() {
		return true;
	}

	/**
	 * keyObject must already be set, since its elements are read directly. The branches mirror
	 * changeKeyObject, except that when neither side is BST every key element is added through
	 * addFKElement.
	 */
	public void addAllFKElements() {
		FKElement[] elements = (FKElement[]) keyObject.getElements();

		if (!getContainerWithKeyObject().isBST()
				&& !getOriginalContainer().isBST()) {
			for (int i = 0; i < elements.length; i++)
				addFKElement(elements[i]);
		} else if (getContainerWithKeyObject().isBST()) {
			if (getOriginalContainer().isBST()) {
				FKElement col = (FKElement) getContainerWithKeyObject()
						.getExactRefToStructurtedType(
								getOriginalContainer()
										.getBasedOnStructuredType(),
								getOriginalContainer());
				if (col == null)
					col = (FKElement) getContainerWithKeyObject()
							.getRefToStructurtedType(
									getOriginalContainer()
											.getBasedOnStructuredType(),
									getOriginalContainer());
				if (col != null)
					setRefFKColumn(col);
			} else {
				for (int i = 0; i < elements.length; i++) {
					FKElement keyColumn = elements[i];
					FKElement[] compatibleColumns = getCompatibleColumns(keyColumn);
					if (compatibleColumns.length == 1) {
						FKElement compatibleColumn = compatibleColumns[0];
						compatibleColumn.addFKAssociation(keyColumn, this);
						getLocalFKIndex().add(compatibleColumn);
					}
				}
			}
		} else {
			if (elements.length > 0 && !elements[0].isOid())
				for (int i = 0; i < elements.length; i++)
					addFKElement(elements[i]);
			else {
				FKContainer table = (FKContainer) getContainerWithKeyObject();
				table.createRefToStructuredType(getOriginalContainer()
						.getBasedOnStructuredType(), this);
			}
		}
	}

	/**
	 * Associates the ref column with the parent's OID element when it has one. The scope is set to
	 * the parent's ID and the column is added to the local index either way.
	 */
	private void setRefFKColumn(FKElement column) {
		FKElement col = (FKElement) getOriginalContainer().getOidElement();
		if (col != null) {
			column.addFKAssociation(col, this);
		}

		column.setScopeId(getOriginalContainer().getObjectID());
		getLocalFKIndex().add(column);
	}

	/**
	 * Delimiters are returned as tokens, so each dot becomes an underscore and everything else is
	 * copied: "S.T" gives "S_T", and "S..T" gives "S__T".
	 */
	protected String longNameToName(String longName) {
		final StringBuffer buf = new StringBuffer();
		final StringTokenizer stok = new StringTokenizer(longName, ".",true);
		while (stok.hasMoreTokens()) {
			final String tok = stok.nextToken();
			if (tok.equals(".")) {
				buf.append('_');
			} 
			else
				buf.append(tok);
		}

		return buf.toString();
	}

	/**
	 * The parent container is reached through the referenced key, so it is null while no key is
	 * known.
	 */
	public ContainerObject getOriginalContainer() {
		if (getKeyObject() == null)
			return null;
		return getKeyObject().getContainerObject();
	}

	/**
	 * Resolution order: the cached reference, then a design lookup by containerID, then a table
	 * with containerLongName, then a view with that name; a match is cached in the field. Unlike
	 * setContainerWithKeyObject, this path does not register the association as a container
	 * listener.
	 */
	public ContainerWithKeyObject getContainerWithKeyObject() {
		if (container == null && containerID!=null) {
			container=(FKContainer)getDesign().getDesignObject(containerID);
		}
		if (container == null) {
			if (containerLongName!=null)
				container = (ContainerWithKeyObject)((RelationalDesign)getDesignPart()).getTableSet().getByLongName(containerLongName);
		}
		if (container == null) {
			if (containerLongName!=null)
				container = (ContainerWithKeyObject)((RelationalDesign)getDesignPart()).getTableViewSet().getByLongName(containerLongName);
		}
		return container;
	}

	/**
	 * Prefixes the name with the schema's long name when the table has a schema: schema "S" and FK
	 * "FK1" give "S.FK1".
	 */
	public String getLongName() {
		if (getTable()!=null){
			SchemaObject so=getTable().getSchemaObject();
			if (so!=null){
					return new StringBuffer(so.getLongName()).append('.').append(getName()).toString();
			} 
			else {
					return getName();
			}
		} 
		return getName();
	}
	
	/**
	 * Reads the container field directly, without lazy resolution. The result is schema.table.fk,
	 * table.fk or just the name, depending on what is known; toString returns this.
	 */
	public String getVeryLongName() {
		if (container!=null){
			SchemaObject so=container.getSchemaObject();
			if (so!=null){
					StringBuffer buffer=new StringBuffer(so.getName());
					buffer.append(".").append(container.getName()).append(".").append(getName());
					return buffer.toString();
			} 
			else {
					StringBuffer buffer=new StringBuffer(container.getName());
					buffer.append(".").append(getName());
					return buffer.toString();
			}
		} 
		
		return getName();
	}

	/**
	 * Copies the settings onto another association. The arc reference is shared, not duplicated.
	 * The discriminator column is looked up in the copy's remote table: by remote object ID for
	 * remote tables, then by ID, then by name. It stays unset when none matches or the copy has no
	 * remote table.
	 */
	public void copy(DesignObject desObject) throws IOException {
		super.copy(desObject);

		FKIndexAssociation newAssociation = (FKIndexAssociation) desObject;
		newAssociation.setDeleteRule(getDeleteRule());
		newAssociation.setMandatory(isMandatory());
		newAssociation.setTransferable(isTransferable());
		newAssociation.setArc(getArc());
		FKContainer nt = newAssociation.getRemoteTable();
		FKElement col = getDiscriminatorColumn();

		if (col != null && nt != null) {
			FKElement dcol = null;
			if (nt.isRemoteObject())
				dcol = (FKElement) nt.getElementByRemoteObjectID(col
						.getObjectID());
			if (dcol == null)
				dcol = (FKElement) nt.getElementByID(col.getObjectID());
			if (dcol == null)
				dcol = (FKElement) nt.getElementByName(col.getName());

			if (dcol != null)
				newAssociation.setDiscriminatorColumn(dcol);
		}
		newAssociation.setReferredColumnNames(getReferredColumnNames());
		newAssociation.setReferredTableLongName(getReferredTableLongName());
		newAssociation.setDiscriminatorValue(getDiscriminatorValue());
		newAssociation.setColumnDependencyConstraintGenerateName(getColumnDependencyConstraintGenerateName());
		newAssociation.setColumnDependencyConstraintGenerateInDDL(isColumnDependencyConstraintGenerateInDDL());
		newAssociation.setRely(isRely());

		newAssociation.setConstraintDeferrable(isConstraintDeferrable());
		newAssociation.setConstraintInitiallyImediate(isConstraintInitiallyImediate());
		newAssociation.setConstraintEnable(isConstraintEnable());
		newAssociation.setConstraintValidate(isConstraintValidate());
	}

	public DesignObject getSourceObject() {
		return getRemoteTable();
	}

	public DesignObject getTargetObject() {
		return getContainerWithKeyObject();
	}

	/**
	 * True as soon as one FK column allows nulls; false for an empty index.
	 */
	public boolean hasColumnWithAllowNulls() {
		FKElement[] columns = getColumns();
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getNullsAllowed())
				return true;
		return false;
	}

	/**
	 * A successful rename is also applied to the local index, creating it if needed, so the index
	 * stays findable by the association's name; in the design's temp-var mode it is not.
	 */
	public boolean setName(String name) {
		boolean result = super.setName(name);

		if(getDesign().isTempVar())
			return result;
		
		if (result) {
			KeyObject localFKIndex = getLocalFKIndex();
			if (localFKIndex != null)
				localFKIndex.setName(getName());
		}
		return result;
	}

	/**
	 * The generate flag is pushed to the local index as well; synchronizeMarkedGenerate below sets
	 * only this object's flag and does not touch the index.
	 */
	public void setMarkedGenerate(boolean markedGenerate) {
		super.setMarkedGenerate(markedGenerate);

		if (getLocalFKIndex() != null)
			getLocalFKIndex().synchronizeMarkedGenerate(markedGenerate);
	}

	public void synchronizeMarkedGenerate(boolean markedGenerate) {
		super.setMarkedGenerate(markedGenerate);
	}

	public boolean isMandatory() {
		return mandatory;
	}

	

	
	/**
	 * While loading only the field is set. Otherwise the columns are scanned for nullable and NOT
	 * NULL ones, and a real change marks the FK dirty. Going optional with no nullable column
	 * makes each column nullable that is outside the child's PK and not in another mandatory FK:
	 * for FK (A,B) with A in the PK, only B changes. Going mandatory with some nullable column
	 * makes all nullable index columns NOT NULL. Other combinations leave the columns alone. A
	 * mandatory FK then loses SET NULL, and dependent columns follow.
	 */
	public void setMandatory(boolean mandatory) {
		if (getDesign().isLoading()){
			this.mandatory=mandatory;
			return;
		}
		
		boolean hasMandatory = false;
		boolean hasOptional = false;
		FKElement cols[] = getColumns();
		for (FKElement co : cols) {
			boolean optional = co.getNullsAllowed();
			if (optional) {
				hasOptional = true;
			} else {
				hasMandatory = true;
			}
		}
		if (this.mandatory != mandatory) {
			this.mandatory = mandatory;
			//set dirty
			setDirty(true);
		}
		KeyObject pk = getContainerWithKeyObject().getPK();
		if (!mandatory && !hasOptional) {
			for (int i = cols.length - 1; i >= 0; i--) {
				FKElement co = cols[i];
				if ((pk == null || !pk.contains(co))
						&& !co.isInMandatoryFK() && ! co.getNullsAllowed()) {
					co.setNullsAllowed(true);
					//set dirty
					co.setDirty(true);
				}
			}
		} else if (mandatory && hasOptional) {
			for (Iterator it = getLocalFKIndex().getElementsCollection()
					.iterator(); it.hasNext();) {
				FKElement co = (FKElement) it.next();
				boolean optional = co.getNullsAllowed();

				if (optional) {
					co.setNullsAllowed(false);
					//set dirty
					co.setDirty(true);
				}
			}
		}
		if (mandatory && DELETE_RULE_SET_NULL.equals(getDeleteRule())) {
			setDeleteRule(DELETE_RULE_NOTHING);
			resetEdgeParams();
		}

		resetDependentColumns(mandatory);
	}

	/**
	 * Going optional, each mandatory dependent column records that it was mandatory and becomes
	 * optional. Going mandatory, each optional one gets back the recorded value. So a mandatory
	 * column comes back mandatory after an optional-then-mandatory round trip, while a column that
	 * was optional before stays optional.
	 */
	private void resetDependentColumns(boolean mandatory) {
		List list = getTable().getColumnsDependinOn(this);

		for (Iterator it = list.iterator(); it.hasNext();) {
			FKElement col = (FKElement) it.next();

			if (mandatory) {
				if (!col.isMandatory())
					col
							.setMandatory(col
									.isDependOnFK_AsMandatory());
			}

			else {
				if (col.isMandatory()) {
					col.setDependOnFK_AsMandatory(true);
					col.setMandatory(false);
				}
			}
		}
	}

	/**
	 * An FK that shares any column with the child's primary key cannot be optional; without a PK
	 * it always can.
	 */
	public boolean canBeOptional() {
		KeyObject pk = getTable().getPK();

		if (pk != null) {
			for (Iterator it = getLocalFKIndex().getElementsCollection()
					.iterator(); it.hasNext();) {
				FKElement co = (FKElement) it.next();
				if (pk.contains(co))
					return false;
			}
		}
		return true;
	}

	public boolean isTransferable() {
		return transferable;
	}

	public void setTransferable(boolean transferable) {
		this.transferable = transferable;
	}

	public FKArc getArc() {
		return arc;
	}

	public void setArc(FKArc arc) {
		this.arc = arc;
	}

	public boolean isInArc() {
		return arc != null;
	}

	public void resetEdgeParams() {
		// not here
	}

	public void createDefaultSelfReferencePoints() {
		// not here
	}

	/**
	 * Derives the flag from the index columns: all NOT NULL gives mandatory, any nullable column
	 * gives optional, and an empty index gives optional too. So [NN,NN] gives true and [NN,NULL]
	 * gives false. A SET NULL rule is then replaced for a mandatory result and the edge is reset.
	 */
	public void resetMandatoryUsingColumns() {
		if (getLocalFKIndex() != null) {
			boolean hasNulls = false;
			boolean hasNotNulls = false;
			boolean pkelem = false;
			boolean mand;

			for (Iterator it = getLocalFKIndex().getElementsCollection()
					.iterator(); it.hasNext();) {
				FKElement co = (FKElement) it.next();

				if (co.isPKElement())
					pkelem = true;

				if (co.getNullsAllowed())
					hasNulls = true;
				else
					hasNotNulls = true;
			}

			mand = false;

			if (hasNulls && hasNotNulls)
				mand = false;
			else if (hasNotNulls)
				mand = true;

			if (RESET_COLUMNS_IN_RESETMANDATORY_FROM_COLUMNS)
				setMandatory(mand);
			else
				mandatory = mand;

			if (mandatory && DELETE_RULE_SET_NULL.equals(getDeleteRule()))
				setDeleteRule(DELETE_RULE_NOTHING);

			resetEdgeParams();
		}
	}

	public List getAllViews() {
		return getAllTVRelations();
	}

	/**
	 * A column can go with the FK only if it belongs to this FK's child, is not a previous column,
	 * and is not part of another PK, unique or FK key of the table; the local index itself is
	 * skipped in that check.
	 */
	public boolean canRemoveColumnAutomaticaly(FKElement column) {
		FKContainer table = (FKContainer) column
				.getContainerWithKeyObject();
		KeyObject index = getLocalFKIndex();

		if (table != getContainerWithKeyObject())
			return false;

		if (column.isPreviousColumn())
			return false;
		int deleteFKcolumns = 0;
		if (deleteFKcolumns == 1)
			return false;

		KeyObject[] keys = table.getKeys();

		for (int i = 0; i < keys.length; i++) {
			KeyObject key = keys[i];

			if (key == index)
				continue;

			if ((key.isFK() || key.isPK() || key.isUnique())
					&& key.contains(column))
				return false;
		}

		return true;
	}

	/**
	 * The index columns that would be deleted together with this FK, as judged by
	 * canRemoveColumnAutomaticaly.
	 */
	public List getAutomaticallyRemovedcolumns() {
		List list = new ArrayList();

		for (Iterator it = getLocalFKIndex().getElementsCollection()
				.iterator(); it.hasNext();) {
			FKElement column = (FKElement) it.next();
			if (canRemoveColumnAutomaticaly(column))
				list.add(column);
		}

		return list;
	}

	/**
	 * True when any PK, unique or FK key of the child other than the local index contains the
	 * column; removeFKElement keeps such columns.
	 */
	private boolean isColumnUsedInConstraints(FKElement column) {
		FKContainer table = (FKContainer) getContainerWithKeyObject();
		KeyObject index = getLocalFKIndex();

		KeyObject[] keys = table.getKeys();

		for (int i = 0; i < keys.length; i++) {
			KeyObject key = keys[i];

			if (key == index)
				continue;

			if ((key.isFK() || key.isPK() || key.isUnique())
					&& key.contains(column))
				return true;
		}

		return false;
	}

	public DesignObject getObject() {
		return this;
	}

	public boolean isBackupFK() {
		return originatingFK != null;
	}

	public FKIndexAssociation getOriginatingFK() {
		return originatingFK;
	}

	/**
	 * Snapshot of the FK's settings used by resetFromMemento. columns holds column IDs, which
	 * getFKColumnsFromTable turns back into columns. copyTo appends to the target's column list
	 * instead of replacing it, and does not copy fk, so each memento stays tied to its own
	 * association.
	 */
	public class FKMemento {
		public FKIndexAssociation fk;
		public String comments = ""; //$NON-NLS-1$
		public String notes = ""; //$NON-NLS-1$
		public String name;
		public String id;
		public String index_id;

		public boolean mandatory;
		public boolean transferable;
		public boolean generate_in_DDL;
		public boolean name_fixed;

		public FKContainer table;
		public FKContainer remoteTable;
		public String remoteKeyID;
		public KeyObject remoteKey;
		public List<String> columns = new ArrayList<String>();

		public String deleteRule = ""; //$NON-NLS-1$

		public FKArc arc;
		public FKElement discrColumn;
		public String discrValue = ""; //$NON-NLS-1$

		public String cdcName = ""; //$NON-NLS-1$
		public boolean cdcGenerateInDDL;
		public boolean cdcDeprecated;

		public boolean rely;


		public FKMemento(FKIndexAssociation fk) {
			this.fk = fk;
		}

		public void copyTo(FKMemento mem) {
			mem.comments = comments;
			mem.notes = notes;
			mem.name = name;
			mem.id = id;
			mem.index_id = index_id;
			mem.mandatory = mandatory;
			mem.transferable = transferable;
			mem.generate_in_DDL = generate_in_DDL;
			mem.table = table;
			mem.remoteTable = remoteTable;
			mem.remoteKeyID = remoteKeyID;
			mem.remoteKey = remoteKey;
			mem.columns.addAll(columns);
			mem.deleteRule = deleteRule;
			mem.arc = arc;
			mem.discrColumn = discrColumn;
			mem.discrValue = discrValue;
			mem.name_fixed = name_fixed;
			mem.cdcName = cdcName;
			mem.cdcGenerateInDDL = cdcGenerateInDDL;
			mem.cdcDeprecated=cdcDeprecated;
			mem.rely=rely;
		}
	}

	/**
	 * Refuses a memento taken from a different association. Names and flags are restored first,
	 * then the key is switched with the saved columns, and the mandatory state comes after that,
	 * so nullability applies to the restored column set. Because setMandatory runs after
	 * setDeleteRule, a saved SET NULL rule on a mandatory FK ends as NO ACTION. The cdcDeprecated
	 * value is restored as the object's deprecated flag.
	 */
	public void resetFromMemento(FKMemento mem) {
		if (mem.fk != this)
			throw new RuntimeException("FKMemento object is for another "
					+ "Foreign key");

		setNameFixed(mem.name_fixed);
		setName(mem.name);
		setComment(mem.comments);
		setNotes(mem.notes);
		setMarkedGenerate(mem.generate_in_DDL);
		setDeprecated(mem.cdcDeprecated);			
		getLocalFKIndex().setMarkedGenerate(mem.generate_in_DDL);
		setDeleteRule(mem.deleteRule);
		setTransferable(mem.transferable);

		FKElement[] fkColumns = getFKColumnsFromTable(mem,
				(FKContainer) getContainerWithKeyObject());
		changeKeyObject(mem.remoteKey, fkColumns);

		setMandatory(mem.mandatory);
		setDiscriminatorColumn(mem.discrColumn);
		setDiscriminatorValue(mem.discrValue);

		setColumnDependencyConstraintGenerateName(mem.cdcName);
		setColumnDependencyConstraintGenerateInDDL(mem.cdcGenerateInDDL);
		setRely(mem.rely);
		
		getTable().setDirty(true);
		
		resetEdgeParams();
	}

	/**
	 * Looks each saved ID up in the given table, keeping the saved order; null IDs and IDs no
	 * longer present are skipped, so the result can be shorter than the saved list.
	 */
	public static FKElement[] getFKColumnsFromTable(FKMemento fkMemento,
			FKContainer table) {
		List<FKElement> list = new ArrayList<FKElement>();

		for (int i = 0; i < fkMemento.columns.size(); i++) {
			String columnID = fkMemento.columns.get(i);
			FKElement column = null;

			if (columnID != null) {
				column = (FKElement) table.getElementByID(columnID);

				if (column != null)
					list.add(column);
			}
		}

		return list.toArray(new FKElement[0]);
	}

	/**
	 * Takes over the settings of another FK by reading its fields directly. setMandatory comes
	 * after setDeleteRule, so a SET NULL rule is replaced when the FK is mandatory.
	 */
	public void setNewFK(FKIndexAssociation fk) {
		setName(fk.name);
		setComment(fk.getComment());
		setNotes(fk.getNotes());
		setMarkedGenerate(fk.isMarkedGenerate());
		setDeleteRule(fk.deleteRule);
		setTransferable(fk.transferable);
		setMandatory(fk.mandatory);

		setColumnDependencyConstraintGenerateName(fk.columnDependencyConstraintGenerateName);
		setColumnDependencyConstraintGenerateInDDL(fk.columnDependencyConstraintGenerateInDDL);

		getTable().setDirty(true);
		resetEdgeParams();
	}

	/**
	 * Computed once and cached: "foreignkey/<objectID>.xml" under the design part's storage path,
	 * made canonical, which may throw IOException.
	 */
	public String getStorageName() throws IOException {
		if (storageName == null)
			storageName = (new File(getDesignPart().getStoragePath(),
					"foreignkey/" + getObjectID() + ".xml"))
					.getCanonicalPath();

		return storageName;
	}

	public boolean isSilentRemove() {
		return silentRemove;
	}

	public void setSilentRemove(boolean silentRemove) {
		this.silentRemove = silentRemove;
	}

	/**
	 * True when some PK, unique key or "Unique Plain Index" of the child has exactly as many
	 * columns as the FK and contains all of them: FK (A) with unique (A) gives true, and with
	 * unique (A,B) it gives false because the sizes differ.
	 */
	public boolean isOneToOne() {
		FKElement[] cols = (FKElement[]) getLocalFKIndex()
				.getElements();
		for (Iterator it = getTable().getKeySet().iterator(); it.hasNext();) {
			KeyObject key = (KeyObject) it.next();
			if ((key.isPK() || key.isUnique() || "Unique Plain Index".equalsIgnoreCase(key.getIndexState()))
					&& key.getElementsCollection().size() == cols.length) {
				boolean hasit = true;
				for (int i = 0; i < cols.length; i++) {
					if (!key.contains(cols[i])) {
						hasit = false;
						break;
					}
				}
				if (hasit)
					return true;
			}
		}
		return false;
	}

	/**
	 * The PK may be wider than the FK but must contain all its columns: PK (A,B) with FK (A) gives
	 * true. An empty FK gives true whenever a PK exists.
	 */
	public boolean isIdentifyingForPK() { // Is Column also a column of the pk?
		FKElement[] cols = (FKElement[]) getLocalFKIndex()
				.getElements();
		for (Iterator it = getTable().getKeySet().iterator(); it.hasNext();) {
			KeyObject key = (KeyObject) it.next();
			if (key.isPK()
					&& key.getElementsCollection().size() >= cols.length) {
				boolean hasit = true;
				for (int i = 0; i < cols.length; i++) {
					if (!key.contains(cols[i])) {
						hasit = false;
						break;
					}
				}
				if (hasit)
					return true;
			}
		}
		return false;
	}

	/**
	 * Works only for a fully loaded table that does not list this FK yet. PK propagation is
	 * switched off during the re-add so no key changes are pushed into columns, and the directory
	 * segment name read before the call is set again afterwards. Exceptions are swallowed, and the
	 * finally block always restores the propagation flag.
	 */
	public void addToTable() {
		FKContainer table = (FKContainer) getContainerWithKeyObject();

		if (table != null && table.isLoadedCompletely()
				&& !table.getFKAssociationsList().contains(this)) {
			boolean pk_prop = getDesign().isPropagatePKChahges();
			try {
				String segm_name = getDirectorySegmentName();

				getDesign().setPropagatePKChahges(false);
				table.addRecreateFKAssociation(this);
				setDirectorySegmentName(segm_name, true);
			} catch (Exception e) {
			} finally {
				getDesign().setPropagatePKChahges(pk_prop);
			}
		}
	}

	public String toString() {
		return getVeryLongName();
	}

	public Collection getAffectedDPVs() {
		List list = new ArrayList();
		return list;
	}

	public String getDiscriminatorValue() {
		return discriminatorValue;
	}

	public void setDiscriminatorValue(String discriminatorValue) {
		this.discriminatorValue = discriminatorValue;
	}

	/**
	 * A discriminator column set on the arc takes precedence over this FK's own;
	 * getDiscriminatorColumnToStore returns null in that case, so only a column owned by this FK
	 * is stored.
	 */
	public FKElement getDiscriminatorColumn() {
		if (arc != null) {
			FKElement col = arc.getDiscriminatorColumn();
			if (col != null)
				return col;
		}
		return discriminatorColumn;
	}

	public FKElement getDiscriminatorColumnToStore() {
		if (arc != null && arc.getDiscriminatorColumn() != null)
			return null;
		return discriminatorColumn;
	}

	public void setDiscriminatorColumn(FKElement discriminatorColumn) {
		this.discriminatorColumn = discriminatorColumn;
	}

	public DesignObject getTempObject() {
		return new FKIndexAssociation(getDesignPart());
	}
	
	/**
	 * Tries, in order: the design by ID, then the design's correspondence map. For FKs with a
	 * remote object ID, it then tries tables by remote ID for "containerWithKeyObject" and keys by
	 * remote ID for "localFKIndex". Last, for "localFKIndex", the id is used as a key name.
	 * Returns null when there is no design.
	 */
	public Object translateIdToObject(String propertyName,String id) {
		Design design = getDesign();
		if (design!=null){
			Object result=design.getDesignObject(id);
			if (result==null){
				Map map=design.getCorrespondenceMap();
				if (map!=null){
					result=map.get(id);
				}
				
					if (result == null && getRemoteObjectID() != null
							&& "containerWithKeyObject".equals(propertyName)) {
						result = ((RelationalDesign) getDesignPart())
								.getTableSet().getObjectByRemoteObjectID(id);
					}
					if (result == null && getRemoteObjectID() != null
							&& "localFKIndex".equals(propertyName)) {
						result = getTable().getKeySet()
								.getObjectByRemoteObjectID(id);
					}
					if (result == null
							&& "localFKIndex".equals(propertyName)) {
						result = getTable().getKeySet()
								.getByName(id);
					}
					return result;
			}
			return result;
		}  
		return null;
	}

	public boolean isColumnDependencyConstraintGenerateInDDL() {
		return columnDependencyConstraintGenerateInDDL;
	}

	public void setColumnDependencyConstraintGenerateInDDL(
			boolean columnDependencyConstraintGenerateInDDL) {
		this.columnDependencyConstraintGenerateInDDL = columnDependencyConstraintGenerateInDDL;
	}

	public String getColumnDependencyConstraintGenerateName() {
		return columnDependencyConstraintGenerateName;
	}

	public void setColumnDependencyConstraintGenerateName(
			String columnDependencyConstraintGenerateName) {
		this.columnDependencyConstraintGenerateName = columnDependencyConstraintGenerateName;
	}

	/**
	 * Refreshes the stored ID from the referenced key's container when one is reachable; otherwise
	 * the stored value, possibly null, is returned.
	 */
	public String getReferredTableID() {
		KeyObject key = getKeyObject();
		if (key != null && key.getContainerWithKeyObject() != null)
			referredTableID = key.getContainerWithKeyObject().getObjectID();
		return referredTableID;
	}

	public void setReferredTableID(String referredTableID) {
		this.referredTableID = referredTableID;
	}

	/**
	 * Refreshes from the live container, except when that container is removed and an ID is
	 * already stored; in that case the stored ID is kept.
	 */
	public String getContainerID() {
		FKContainer co=(FKContainer)getContainerWithKeyObject();
		if (co!=null && (!co.isRemoved()||containerID==null)){
			containerID=co.getObjectID();
		}
		return containerID;
	}

	public void setContainerID(String containerID) {
		this.containerID = containerID;
	}

	/**
	 * Refreshes the stored ID from the key when it can be resolved; otherwise returns the stored
	 * value.
	 */
	public String getReferredKeyID() {
		KeyObject key=getKeyObject();
		if (key!=null){
			referredKeyID=key.getObjectID();
		}
		return referredKeyID;
	}

	public void setReferredKeyID(String referredKeyID) {
		this.referredKeyID = referredKeyID;
	}

	/**
	 * Prefers the live container's long name, then the stored one, and returns an empty string
	 * rather than null.
	 */
	public String getContainerLongName() {
		ContainerWithKeyObject container=getContainerWithKeyObject();
		if (container!=null){
			return container.getLongName();
		}
		return containerLongName!=null?containerLongName:"";
	}

	public void setContainerLongName(String name) {
		containerLongName=name;
	}

	/**
	 * Prefers the live remote table's long name, then the stored one, and never returns null.
	 */
	public String getReferredTableLongName() {
		FKContainer remoteContainer=getRemoteTable();
		if (remoteContainer!=null){
			return remoteContainer.getLongName();
		}
		if (referredTableLongName==null){
			return "";
		}
		return referredTableLongName;
	}

	public void setReferredTableLongName(String name) {
		this.referredTableLongName=name;
	}

	/**
	 * With a live remote table the storage design formats it. Otherwise the stored name is used,
	 * with the schema prefix cut off when DDL leaves schemas out: "S.T" becomes "T". A name
	 * without a dot is kept whole, since indexOf gives -1 and substring(0) is the full string.
	 */
	public String getFormattedReferredTableLongName() {
		StorageDesign sd = ((RelationalDesign) getDesignPart())
		.getStorageDesign();
		FKContainer remoteContainer=getRemoteTable();
		if (remoteContainer!=null){
			return sd.getFormatedLongNameDDL(remoteContainer);
		}
		if (referredTableLongName==null){
			return "";
		}
		String name=referredTableLongName;
		// strip the schema prefix
		if (!getDesign().getSettings().isIncludeSchemaInDDL())
			name = name.substring(name.indexOf('.') + 1);
		return sd.getFormatedName(name);
	}

	/**
	 * Prefers the live key's name, then the stored name, and never returns null.
	 */
	public String getReferredKeyName() {
		KeyObject remoteKey=getKeyObject();
		if (remoteKey!= null) {
			return remoteKey.getName();
		}
		if (referredKeyName==null){
			return "";
		}
		return referredKeyName;
	}

	public void setReferredKeyName(String name) {
		referredKeyName=name;
	}

	public boolean isRely() {
		return rely;
	}

	public void setRely(boolean rely) {
		this.rely = rely;
	}

	/**
	 * Calls getLocalFKIndex, which may create the index, so this does not simply read stored
	 * state.
	 */
	public int getNumberOfColumns() {
		if (getLocalFKIndex() == null)
			return 0;
		return getLocalFKIndex().getElementsCollection().size();
	}

	/**
	 * False as soon as one FK column is a previous column; true for an empty index.
	 */
	public boolean isAllColumnGenerated() {
		FKElement[] cols = (FKElement[]) getLocalFKIndex()
				.getElements();

		for (int i = 0; i < cols.length; i++) {
			FKElement col = cols[i];
			if (col.isPreviousColumn())
				return false;
		}
		return true;
	}

	/**
	 * When the index has columns, the cache is rebuilt from their names formatted for the storage
	 * design and joined with commas without spaces, so A and B give "A,B". With an empty index the
	 * last stored value is kept, which lets initializeLocalIndex work from names set at load time.
	 */
	public String getLocalFKColumnNames() {
		KeyObject fki = getLocalFKIndex();
		if (fki != null && fki.getElementsCollection().size() > 0) {
			localFKColumnNames = ""; //$NON-NLS-1$
			boolean first = true;
			RelationalDesign rd = (RelationalDesign) getDesignPart();
			for (Iterator it = fki.getElementsCollection().iterator(); it
					.hasNext();) {
				DesignObject dob = (DesignObject) it.next();
				String name = dob.getFormatedName(rd.getStorageDesign());
				if (!first) {
					localFKColumnNames += ","; //$NON-NLS-1$
				} else {
					first = false;
				}
				localFKColumnNames += name;
			}
		}
		if (localFKColumnNames == null)
			return ""; //$NON-NLS-1$
		return localFKColumnNames;
	}

	public void setLocalFKColumnNames(String localFKColumnNames) {
		this.localFKColumnNames = localFKColumnNames;
	}

	/**
	 * Same caching as getLocalFKColumnNames, built from the referenced key's columns; a missing or
	 * empty key keeps the stored names.
	 */
	public String getReferredColumnNames() {
		KeyObject remoteKey=getKeyObject();
		if (remoteKey!=null && remoteKey.getElementsCollection().size()>0) {
			referredColumnNames = ""; //$NON-NLS-1$
			boolean first = true;
			RelationalDesign rd = (RelationalDesign) getDesignPart();
			for (Iterator it = remoteKey.getElementsCollection().iterator(); it.hasNext();) {
				DesignObject dob = (DesignObject)it.next();
				String name = dob.getFormatedName(rd.getStorageDesign());
				if (!first) {
					referredColumnNames += ","; //$NON-NLS-1$
				} else {
					first = false;					
				}
				referredColumnNames += name;
			}
		}
		if (referredColumnNames==null){
			return ""; //$NON-NLS-1$
		}
		return referredColumnNames;
	}

	public void setReferredColumnNames(String referredColumnNames) {
		this.referredColumnNames=referredColumnNames;
	}

	/**
	 * These adapters map the generic top-view interface onto the container-view methods; the
	 * setters cast, so they need ContainerView arguments.
	 */
	public TopView getSourceTopView(DesignPartView dpv) {
		return getSourceTV(dpv);
	}

	public TopView getTargetTopView(DesignPartView dpv) {
		return getTargetTV(dpv);
	}

	public void setSourceTopView(TopView source) {
		setSourceTVTable((ContainerView) source);
	}

	public void setTargetTopView(TopView target) {
		setTargetTVTable((ContainerView) target);
	}

	public void removeTopView(TopView view) {
		//nothing here
	}

	public void restoreTopView(TopView tv, TopView sourceTV, TopView targetTV) {
		//nothing here
	}

	/**
	 * Compares parent and child by identity, so a self reference needs the very same container
	 * object on both ends.
	 */
	public boolean isSelfReference() {
		return getSourceObject()==getTargetObject();
	}
	/**
	 * False when there is no local index or it lacks the element.
	 */
	public boolean containsElement(FKElement element) {
		KeyObject key=getLocalFKIndex();
		if (key!=null&&key.contains(element)){
			return true;
		}
		return false;
	}

	/**
	 * A storage proxy of the FK proxy type checked here overrides the field: only "YES", in any
	 * case, counts as true. Each setter below writes the field and, when such a proxy exists, the
	 * proxy too.
	 */
	public boolean isConstraintDeferrable() {
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			return "YES".equalsIgnoreCase(cp.getDeferrable());
		}
		return constraintDeferrable;
	}

	public void setConstraintDeferrable(boolean constraintDeferrable) {
		this.constraintDeferrable = constraintDeferrable;
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			cp.setDeferrable(constraintDeferrable?"YES":"NO");
		}
	}

	/**
	 * With the proxy, only "IMMEDIATE", in any case, counts as true; the setter writes "IMMEDIATE"
	 * or "DEFERRED".
	 */
	public boolean isConstraintInitiallyImediate() {
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			return "IMMEDIATE".equalsIgnoreCase(cp.getInitially());
		}
		return constraintInitiallyImediate;
	}

	public void setConstraintInitiallyImediate(boolean constraintInitiallyImediate) {
		this.constraintInitiallyImediate = constraintInitiallyImediate;
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;			
			cp.setInitially(constraintInitiallyImediate?"IMMEDIATE":"DEFERRED");
		}
	}

	/**
	 * Proxy value "YES" means enabled; anything else reads as disabled.
	 */
	public boolean isConstraintEnable() {
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			return "YES".equalsIgnoreCase(cp.getEnable());
		}
		return constraintEnable;
	}

	public void setConstraintEnable(boolean constraintEnable) {
		this.constraintEnable = constraintEnable;
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;			
			cp.setEnable(constraintEnable?"YES":"NO");
		}
	}

	/**
	 * Proxy value "YES" means validated; anything else reads as not validated.
	 */
	public boolean isConstraintValidate() {
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			return "YES".equalsIgnoreCase(cp.getValidate());
		}
		return constraintValidate;
	}

	public void setConstraintValidate(boolean constraintValidate) {
		this.constraintValidate = constraintValidate;
		RelationalObjectProxy pr =(RelationalObjectProxy) getProxyObject();
		if (pr!=null && pr instanceof FKProxyOracle){
			FKProxyOracle cp=(FKProxyOracle)pr;
			cp.setValidate(constraintValidate?"YES":"NO");
		}
	}

	/**
	 * Own physical properties come first, then the local index's proxy. The fkIndex field is read
	 * directly, so no index is created here.
	 */
	public StorageObject getProxyObject() {
		if (physicalProperties != null)
			return physicalProperties;
		if(fkIndex!=null) {
			return fkIndex.getProxyObject();
		}
		return null;
	}

	/**
	 * Builds "local - referenced" from long names: local columns "S.C.A" and "S.C.B" with key
	 * columns "S.P.X" and "S.P.Y" give "S.C.A,S.C.B - S.P.X,S.P.Y". Without a referenced key,
	 * stored names "X,Y" are prefixed with the referred table's long name. An FK with no local
	 * columns gives an empty string.
	 */
	public String getJoinedColumns(){
		String res="";
		KeyObject fki = getLocalFKIndex();
		if (fki != null && fki.getElementsCollection().size() > 0) {
			boolean first = true;
			for (Iterator it = fki.getElementsCollection().iterator(); it.hasNext();) {
				DesignObject dob = (DesignObject)it.next();
				if (!first) {
					res += ",";
				} else {
					first = false;					
				}
				res += dob.getLongName();
			}
			res+=" - ";
			if (getRemoteIndex()!=null){
				first = true;
				for (Iterator it = getRemoteIndex().getElementsCollection().iterator(); it.hasNext();) {
					DesignObject dob = (DesignObject)it.next();
					if (!first) {
						res += ",";
					} else {
						first = false;					
					}
					res += dob.getLongName();
				}
			} else if (!getReferredColumnNames().isEmpty()){
				String[] parts = getReferredColumnNames().split(",");
				String t = "";
				for (String part : parts) {
					if (!t.isEmpty())
						t+=",";
					t+=getReferredTableLongName()+"."+part;
				}
				res+=t;
			}
		}
		return res;
	}
}
