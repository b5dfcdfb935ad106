package oracle.dbtools.crest.model.design;

import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.logical.ContainerHolder;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKContainer;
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
	public List phelements;
	private boolean shouldMerge;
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

	public void addToContainers(ContainerObject containerObject, String name) {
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
}
