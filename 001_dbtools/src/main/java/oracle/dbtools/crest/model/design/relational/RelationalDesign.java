/*
 * Holds one relational model. Its object sets are made lazily on first access and registered with
 * the part, and the create methods build an object, register it with the design through add and
 * return it. createObject is the loading path: it maps a stored type name, as listed in
 * getFolderToTypeMap, onto the same sets, except that foreign keys are created outside any set.
 * Physical models come from one lazily made StorageDesignFactory, keyed by database site, and the
 * selected site defaults to Oracle 10g. Import stamps and the index-only place holders are plain
 * collections owned by the model.
 */
package oracle.dbtools.crest.model.design.relational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.model.design.NoteSet;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageDesignFactory;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.util.GUID;

/**
 * A relational model: its tables, views, foreign keys and arcs, with their columns and keys
 * kept in design-wide sets too, and a physical model (storage design) per database site.
 * It is stored under "rel/&lt;model ID&gt;" in the design's folder, an object in the folder of
 * its kind ("table/&lt;ID&gt;.xml", "foreignkey/&lt;ID&gt;.xml", ...).
 */
public class RelationalDesign extends DesignPart {

	/**
	 * Also used as the names under which getGlobalIndexSet and getFKIndexAssociationSet register
	 * their sets.
	 */
	public static final String INDEX_SET_NAME = "Indexes"; //$NON-NLS-1$

	public static final String FK_SET_NAME = "Relations"; //$NON-NLS-1$

	/**
	 * Null until set or first read; getSelectedRDBMSSite then stores the Oracle 10g site here.
	 */
	private RDBMSSite selectedRDBMSSite;

	/**
	 * Each set below starts null and is created and registered through init by its getter on first
	 * access, so code must go through the getters rather than the fields.
	 */
	private TableSet tableSet;

	private ColumnSet columnSet;

	private TableViewSet tableViewSet;

	private ColumnViewSet columnViewSet;

	private FKIndexAssociationSet fkSet;

	private GlobalIndexSet globalIndexSet;

	private SchemaObjectSet schemaObjectSet;

	private FKArcSet arcSet;

	private NoteSet noteSet;

	/**
	 * Created eagerly, unlike the sets above, and never registered through init.
	 */
	private final DesignObjectCollection indexOnlyPlaceHolderSet = new DesignObjectCollection();

	private StorageDesignFactory storageDesignFactory;

	/**
	 * The getters hand out these lists themselves, so callers change the model's own lists in
	 * place.
	 */
	private final List importConnectionStamps = new ArrayList();

	private final List importDDLFileStamps = new ArrayList();

	/**
	 * The create methods pass through here so that the design registers the object in the set,
	 * with the given ID or, for null, one it makes.
	 */
	private DesignObject add(DesignObjectSet set, DesignObject object, String id) {
		return getDesign().addNewObject(set, object, id);
	}

	/** The relational arcs (groups of foreign keys of which one holds at a time). */
	public static class FKArcSet extends DesignObjectSet {

		public FKArcSet(DesignPart part) {
			super(part);
		}

		protected Object[] getProtoTypeArray() {
			return new FKArc[0];
		}

		protected String getDefaultNamePrefix() {
			return "Arc"; //$NON-NLS-1$
		}
	}

	public TableSet getTableSet() {
		if (tableSet == null) {
			// The null check makes the set once per model; later calls return the same instance.
			tableSet = (TableSet) init(new TableSet(this), "Tables"); //$NON-NLS-1$
		}
		return tableSet;
	}

	/** The columns of all tables of the model. */
	public ColumnSet getColumnSet() {
		if (columnSet == null) {
			columnSet = (ColumnSet) init(new ColumnSet(this), "Columns"); //$NON-NLS-1$
		}
		return columnSet;
	}

	public TableViewSet getTableViewSet() {
		if (tableViewSet == null) {
			tableViewSet = (TableViewSet) init(new TableViewSet(this), "Views"); //$NON-NLS-1$
		}
		return tableViewSet;
	}

	/** The columns of all views of the model. */
	public ColumnViewSet getColumnViewSet() {
		if (columnViewSet == null) {
			columnViewSet = (ColumnViewSet) init(new ColumnViewSet(this), "View Columns"); //$NON-NLS-1$
		}
		return columnViewSet;
	}

	public FKIndexAssociationSet getFKIndexAssociationSet() {
		if (fkSet == null) {
			fkSet = (FKIndexAssociationSet) init(new FKIndexAssociationSet(this), FK_SET_NAME);
		}
		return fkSet;
	}

	/** The keys and indexes of all tables of the model. */
	public GlobalIndexSet getGlobalIndexSet() {
		if (globalIndexSet == null) {
			globalIndexSet = (GlobalIndexSet) init(new GlobalIndexSet(this), INDEX_SET_NAME);
		}
		return globalIndexSet;
	}

	public SchemaObjectSet getSchemaObjectSet() {
		if (schemaObjectSet == null) {
			schemaObjectSet = (SchemaObjectSet) init(new SchemaObjectSet(this), "Schemas"); //$NON-NLS-1$
		}
		return schemaObjectSet;
	}

	public FKArcSet getArcSet() {
		if (arcSet == null) {
			arcSet = (FKArcSet) init(new FKArcSet(this), "Arcs"); //$NON-NLS-1$
		}
		return arcSet;
	}

	public NoteSet getNoteSet() {
		if (noteSet == null) {
			noteSet = (NoteSet) init(new NoteSet(this), "Notes"); //$NON-NLS-1$
		}
		return noteSet;
	}

	/** The place holders of the indexes that are shown as indexes only (no constraint). */
	public DesignObjectCollection getIndexOnlyPlaceHolderSet() {
		return indexOnlyPlaceHolderSet;
	}

	public Table createTable() {
		// A null ID lets the design make one.
		return (Table) add(getTableSet(), new Table(this), null);
	}

	public TableView createTableView() {
		return (TableView) add(getTableViewSet(), new TableView(this), null);
	}

	public TableView createTableView(String name) {
		TableView view = createTableView();
		view.setName(name);
		return view;
	}

	/** A new foreign key; its table adds it to the model's set when it takes it. */
	public FKIndexAssociation createForeignKey() {
		FKIndexAssociation fk = new FKIndexAssociation(this);
		// Receives a fresh GUID and the design but skips add, so it belongs to no set yet.
		fk.setObjectID(new GUID().toString());
		fk.setDesign(getDesign());
		return fk;
	}

	public FKArc createArc() {
		return (FKArc) add(getArcSet(), new FKArc(this), null);
	}

	public Note createNote() {
		return (Note) add(getNoteSet(), new Note(this), null);
	}

	public SchemaObject createSchemaObject(String name) {
		// Goes through the schema set's own create method, which registers the schema, and only
		// then names it.
		SchemaObject schema = (SchemaObject) getSchemaObjectSet().createSchemaObject(null);
		schema.setName(name);
		return schema;
	}

	public TypeSubstitution createTypeSubstitution() {
		return null;
	}

	/**
	 * A new object of the stored kind (the type names of the model's folders), with the ID it
	 * is stored under; null for a kind the model does not keep.
	 */
	public synchronized StorableObject createObject(String objectType, String objectID, String name) {
		DesignObject object = null;
		// Type names are compared ignoring case; views match the literal "TableView", the same
		// text getFolderToTypeMap uses.
		if (Table.TYPE_NAME.equalsIgnoreCase(objectType)) {
			object = add(getTableSet(), new Table(this), objectID);
		} else if ("TableView".equalsIgnoreCase(objectType)) { //$NON-NLS-1$
			object = add(getTableViewSet(), new TableView(this), objectID);
		} else if (FKIndexAssociation.TYPE_NAME.equalsIgnoreCase(objectType)) {
			// A loaded foreign key keeps its stored ID but, as in createForeignKey, is added to no
			// set.
			object = new FKIndexAssociation(this);
			object.setObjectID(objectID);
		} else if (FKArc.TYPE_NAME.equalsIgnoreCase(objectType)) {
			object = add(getArcSet(), new FKArc(this), objectID);
		} else if (Note.TYPE_NAME.equalsIgnoreCase(objectType)) {
			object = add(getNoteSet(), new Note(this), objectID);
		}
		// A null or empty name keeps the default name; an unknown type returns null and adds
		// nothing.
		if (object != null && name != null && name.length() > 0) {
			object.setName(name);
		}
		return object;
	}

	/** The folder of each kind of stored object, and its type name. */
	public Map getFolderToTypeMap() {
		if (f2tMap == null) {
			// f2tMap is built only once, and as a LinkedHashMap it returns the folders in the
			// order put here, tables first.
			f2tMap = new LinkedHashMap();
			f2tMap.put("table", Table.TYPE_NAME); //$NON-NLS-1$
			f2tMap.put("view", "TableView"); //$NON-NLS-1$ //$NON-NLS-2$
			f2tMap.put("foreignkey", FKIndexAssociation.TYPE_NAME); //$NON-NLS-1$
			f2tMap.put("arc", FKArc.TYPE_NAME); //$NON-NLS-1$
			f2tMap.put("note", Note.TYPE_NAME); //$NON-NLS-1$
		}
		return f2tMap;
	}

	/** The sets whose objects are stored in files of their own, tables first. */
	public List getStorableSets() {
		List list = new ArrayList();
		list.add(getTableSet());
		list.add(getTableViewSet());
		// Foreign keys are listed here although getAllTopLevelObjects leaves them out.
		list.add(getFKIndexAssociationSet());
		list.add(getArcSet());
		list.add(getNoteSet());
		return list;
	}

	public Collection getAllTopLevelObjects() {
		List list = new ArrayList();
		// Foreign keys and schemas are not gathered, so only tables, views, arcs and notes count
		// as top level, in that order.
		getTableSet().addAllElementsTo(list);
		getTableViewSet().addAllElementsTo(list);
		getArcSet().addAllElementsTo(list);
		getNoteSet().addAllElementsTo(list);
		return list;
	}

	public String getStoragePath() throws IOException {
		// For a model ID of M1 the part path asked for is "rel", the platform separator, then
		// "M1".
		return getPartStoragePath("rel" + File.separatorChar + getObjectID()); //$NON-NLS-1$
	}

	public String getStorageName() throws IOException {
		String path = getStoragePath();
		// A null storage path gives a null name; otherwise the canonical path of the file named by
		// the ID plus OBJECT_FILE_EXT inside that folder, which may throw IOException.
		return path == null ? null : new File(path, getObjectID() + OBJECT_FILE_EXT).getCanonicalPath();
	}

	/** The site the model's DDL is made for; Oracle Database 10g unless one is chosen. */
	public RDBMSSite getSelectedRDBMSSite() {
		if (selectedRDBMSSite == null) {
			// Assigned on the first read, so from then on the default is the stored choice.
			selectedRDBMSSite = StorageDesignOraclev10g.RDBMS_SITE;
		}
		return selectedRDBMSSite;
	}

	public void setSelectedRDBMSSite(RDBMSSite selectedRDBMSSite) {
		this.selectedRDBMSSite = selectedRDBMSSite;
	}

	public StorageDesignFactory getStorageDesignFactory() {
		if (storageDesignFactory == null) {
			// One factory per model, created on first use.
			storageDesignFactory = new StorageDesignFactory(this);
		}
		return storageDesignFactory;
	}

	/** The physical model of the model for the site, made when first asked for. */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		return getStorageDesignFactory().getStorageDesign(site);
	}

	/** The physical model for the selected site. */
	public StorageDesign getStorageDesign() {
		return getStorageDesign(getSelectedRDBMSSite());
	}

	public List getImportConnectionStamps() {
		return importConnectionStamps;
	}

	public DBConnectionStamp getImportConnectionStamp(int index) {
		// A negative index gives null, as for the -1 from findImportConnectionStamp; an index past
		// the end throws IndexOutOfBoundsException.
		return index < 0 ? null : (DBConnectionStamp) importConnectionStamps.get(index);
	}

	/** The index of the stamp of the named connection; the stamps hold no names yet, so -1. */
	public int findImportConnectionStamp(String name) {
		return -1;
	}

	public void addImportConnectionStamp(DBConnectionStamp stamp) {
		// Null stamps and stamps already present are skipped; presence is decided by the stamp's
		// equals.
		if (stamp != null && !importConnectionStamps.contains(stamp)) {
			importConnectionStamps.add(stamp);
		}
	}

	public List getImportDDLFileStamps() {
		return importDDLFileStamps;
	}

	/** The objects of the model that came from a database or a DDL file. */
	public List getAllImportedObjects() {
		List list = new ArrayList();
		for (Object o : getAllTopLevelObjects()) {
			// An object counts as imported when either source name differs from empty text; a null
			// source name counts too, since "".equals(null) is false.
			if (!"".equals(((DesignObject) o).getSourceConnName()) || !"".equals(((DesignObject) o).getSourceDDLFile())) { //$NON-NLS-1$ //$NON-NLS-2$
				list.add(o);
			}
		}
		return list;
	}

	protected DesignPartView createDesignPartSubView(String name) {
		return null;
	}

	/** The model's main diagram, made on first use as the logical model makes its own. */
	public DesignPartView getMainView() {
		if (mainView == null) {
			// Made once and given an ID from the part's ID generator.
			mainView = new DesignPartView();
			mainView.setDPVId(getIDGenerator().createNewID());
		}
		return mainView;
	}

	public String getIDPrefix() {
		return getPreference("relational id prefix"); //$NON-NLS-1$
	}

	public String getObjectTypeName() {
		return "RelationalDesign"; //$NON-NLS-1$
	}

	/**
	 * Empty body, so set changes cause no action in the model.
	 */
	public void changed(DesignObjectSet designObjectSet, SetEvent setEvent) {
	}
}
