package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.logical.ContainerHolder;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.TableView;

public abstract class AbstractView extends FKContainer implements ContainerObjectListener {

	public Map containerMap;
	public List tables;
	public List usedContainers;
	public List views;
	public List orderByList;
	public Map orderByMap;
	public DesignObjectCollection unSet;
	public String userDefinedSQL;
	public List optimizerHints;
	public List sqlNames;
	public DesignObjectCollection phelements;
	private boolean shouldMerge;
	private String syntaxProvider;
	private boolean validSQL;
	private boolean parsed;
	private boolean incorrectSQL;
	private Object where;
	private Object groupBy;
	private Object having;
	private Object userDefined;
	private Object includeSchemaNameInQuery;

	public AbstractView(DesignPart designPart) {
		super(designPart);
	}

	public List getViews() {
		return null;
	}

	public KeyObjectSet getKeySet() {
		return null;
	}

	public KeyObject[] getKeys() {
		return null;
	}

	public List getViewsNotAdded() {
		return null;
	}

	public void removeFromOrderBy(ContainedObject containedObject) {
	}

	public List getUsedContainers() {
		return null;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public Object includeSchemaNameInQuery() {
		return null;
	}

	public Object getWhere() {
		return where;
	}

	public Object getGroupBy() {
		return groupBy;
	}

	public Object getHaving() {
		return having;
	}

	public Object getUserDefined() {
		return userDefined;
	}

	public Object getOptimizerHints() {
		return null;
	}

	public void copyDynamicProperties(TableView tableView) {
	}

	public Map getContainerMap() {
		return null;
	}

	public String getContainerID(String id) {
		return null;
	}

	public Map getOrderByMap() {
		return null;
	}

	public Object getOrderByList() {
		return null;
	}

	public List getGroupByList() {
		return null;
	}

	public void addGroupByList(ColumnView columnView) {
	}

	public void copyAllRemoteObjectIDsAndPath(TableView tableView) {
	}

	public void removeAllFromElements() {
	}

	public void removeAllElements() {
	}

	public void removeAllGroupByList() {
	}

	public void removeAllFromOrderBy() {
	}

	public void addToOrderBy(ContainedObject containedObject, String name) {
	}

	/**
	 * Records a table or view that the view's query reads, under its alias.
	 */
	public abstract void addToContainers(ContainerObject container, String alias);

	/**
	 * Records a table or view, found by its ID, that the view's query reads, under its alias.
	 */
	public abstract void addToContainers(String objectID, String alias);

	/**
	 * A view holds no foreign keys of its own, so there is none to recreate.
	 */
	public FKIndexAssociation recreateFK(FKIndexAssociation fk, KeyObject remoteKey, String localKeyId, String deletePolicy) {
		return null;
	}

	public void clearContainers() {
	}

	public void clear(ContainerObject containerObject) {
	}

	public ContainerHolder getContainerHolderFor(ContainerObject containerObject) {
		return null;
	}

	public void clearElements(ContainerObject containerObject) {
	}

	public void clearOrderByElements(ContainerObject containerObject) {
	}

	public String getUserDefinedSQL(String name) {
		return null;
	}

	public void updateElements(List list) {
	}

	public AbstractViewElement createViewElement(DesignPart designPart) {
		return null;
	}

	public DesignObjectSet getTableSet() {
		return null;
	}

	public String getFCObjectType() {
		return null;
	}

	protected KeyObjectSet createKeySet() {
		return null;
	}

	public KeyObject[] getKeyArrayPrototype() {
		return null;
	}

	public KeyObject createKeyObject(String name) {
		return null;
	}

	public void setWhere(Object where) {
		this.where = where;
	}

	public void setGroupBy(Object groupBy) {
		this.groupBy = groupBy;
	}

	public void setHaving(Object having) {
		this.having = having;
	}

	public void setUserDefined(Object userDefined) {
		this.userDefined = userDefined;
	}

	public Object getObjectByID(Object object, String id) {
		return null;
	}

	public void setIncludeSchemaNameInQuery(Object includeSchemaNameInQuery) {
		this.includeSchemaNameInQuery = includeSchemaNameInQuery;
	}

	public void setOptimizerHints(Object optimizerHints) {
	}

	public String getSyntaxProvider() {
		return syntaxProvider;
	}

	public void setSyntaxProvider(String syntaxProvider) {
		this.syntaxProvider = syntaxProvider;
	}

	// The view's query: its text, and what parsing it found.

	public String getUserDefinedSQL() {
		return userDefinedSQL;
	}

	public void setUserDefinedSQL(String userDefinedSQL) {
		this.userDefinedSQL = userDefinedSQL;
	}

	/**
	 * The query as it is laid out for the diagram and the DDL: the query text itself.
	 */
	public String getLayoutSQL() {
		return userDefinedSQL;
	}

	public List getSQLNames() {
		return sqlNames;
	}

	public boolean isValidSQL() {
		return validSQL;
	}

	public void setValidSQL(boolean validSQL) {
		this.validSQL = validSQL;
	}

	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public boolean isIncorrectSQL() {
		return incorrectSQL;
	}

	public void setIncorrectSQL(boolean incorrectSQL) {
		this.incorrectSQL = incorrectSQL;
	}

	// A view takes part in no foreign key of its own: the foreign key side of FKContainer is empty.

	public String getAbbreviation() {
		return null;
	}

	public FKElement getFKColumn(FKIndexAssociation fkey, FKElement column) {
		return null;
	}

	public FKElement getColumnForDelegate(FKIndexAssociation fkey, FKElement column) {
		return null;
	}

	public FKElement createColumnFK(FKElement column, FKIndexAssociation fkey) {
		return null;
	}

	public Column createRefToStructuredType(StructuredType type, FKIndexAssociation fkey) {
		return null;
	}

	public List<FKIndexAssociation> getFKAssociationsList() {
		return new ArrayList<FKIndexAssociation>();
	}

	public void addRecreateFKAssociation(FKIndexAssociation fk) {
	}

	public FKIndexAssociation[] getFKAssociations() {
		return new FKIndexAssociation[0];
	}

	public KeyObject createIndexFK(FKIndexAssociation fkey) {
		return null;
	}

	public FKElement[] getAllFKColumns(FKIndexAssociation fkey) {
		return new FKElement[0];
	}

	public void removeFKAssociationFromList(FKIndexAssociation fkey) {
	}

	public List getColumnsDependinOn(FKIndexAssociation fkey) {
		return new ArrayList();
	}

	public List getPK_UKList() {
		return new ArrayList();
	}

	public FKIndexAssociation addFK(KeyObject remoteKey) {
		return null;
	}

	/**
	 * A view's type name is its class's name, as each kind of object is stored under its own.
	 */
	public String getObjectTypeName() {
		return getClass().getSimpleName();
	}

	/**
	 * A view takes its columns from its query, not from a structured type: nothing to update.
	 */
	protected void updateStructure() {
	}

	protected void clearStructure() {
	}

	/**
	 * Told when a table or view that the query reads changes; the view keeps its columns as they
	 * are until its query is parsed again.
	 */
	public void changed(ContainerObject container, ContainerObjectEvent event) {
	}
}
