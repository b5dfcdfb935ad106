package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.storage.StorageDesignFactory;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.model.design.logical.ArcSet;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.swingui.DesignPartView;

public class RelationalDesign extends DesignPart {

	public static final String INDEX_SET_NAME = "INDEX_SET_NAME";

	public static final String FK_SET_NAME = "FK_SET_NAME";

	// the site the model is made physical for; the latest Oracle site the physical model knows
	private RDBMSSite selectedRDBMSSite = StorageDesignOraclev10g.RDBMS_SITE;

	private StorageDesignFactory storageDesignFactory;

	/**
	 * The physical model of the selected site.
	 */
	public StorageDesign getStorageDesign() {
		return getStorageDesign(getSelectedRDBMSSite());
	}

	public TableSet getTableSet() {
		return null;
	}

	public RDBMSSite getSelectedRDBMSSite() {
		return selectedRDBMSSite;
	}

	public DesignPartView createDesignPartSubView(String name) {
		return null;
	}

	public ArcSet getArcSet() {
		return null;
	}

	public StorageDesignFactory getStorageDesignFactory() {
		if (storageDesignFactory == null) {
			storageDesignFactory = new StorageDesignFactory(this);
		}
		return storageDesignFactory;
	}

	public List getAllImportedObjects() {
		return null;
	}

	public int findImportConnectionStamp(String name) {
		return 0;
	}

	public FKIndexAssociationSet getFKIndexAssociationSet() {
		return null;
	}

	public SchemaObjectSet getSchemaObjectSet() {
		return null;
	}

	public GlobalIndexSet getGlobalIndexSet() {
		return null;
	}

	public TableViewSet getTableViewSet() {
		return null;
	}

	public ColumnViewSet getColumnViewSet() {
		return null;
	}

	public TableView createTableView() {
		return null;
	}

	public FKIndexAssociation createForeignKey() {
		return null;
	}

	public RDBMSType getSelectedRDBMSType() {
		return null;
	}

	public DesignObjectCollection getIndexOnlyPlaceHolderSet() {
		return null;
	}

	public ColumnSet getColumnSet() {
		return null;
	}

	public Table createTable() {
		return null;
	}

	public List getImportConnectionStamps() {
		return null;
	}

	public DBConnectionStamp getImportConnectionStamp(int index) {
		return null;
	}

	public List getImportDDLFileStamps() {
		return null;
	}

	public TableView createTableView(String name) {
		return null;
	}

	public TypeSubstitution createTypeSubstitution() {
		return null;
	}

	public FKArc createArc() {
		return null;
	}

	/**
	 * The physical model of the site, made on the first call.
	 */
	public StorageDesign getStorageDesign(RDBMSSite site) {
		return getStorageDesignFactory().getStorageDesign(site);
	}

	public void addImportConnectionStamp(Object object) {
	}

	public Collection getAllTopLevelObjects() {
		return null;
	}

	public SchemaObject createSchemaObject(String name) {
		return null;
	}

	public void setSelectedRDBMSSite(RDBMSSite selectedRDBMSSite) {
		this.selectedRDBMSSite = selectedRDBMSSite;
	}

	public StorableObject createObject(String name, String value, String text) {
		return null;
	}

	public Note createNote() {
		return null;
	}

	public DesignPartView getMainView() {
		return null;
	}

	public List getStorableSets() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}

	public void changed(DesignObjectSet designObjectSet, SetEvent setEvent) {
	}
}
