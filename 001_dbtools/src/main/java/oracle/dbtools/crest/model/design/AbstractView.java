/*
 * Base for relational and logical views. It records what the query reads: alias-to-ID pairs, table
 * and view lists and alias holders. It also holds ORDER BY and GROUP BY columns, clause objects
 * and parse flags. Subclasses fill the sources through addToContainers and own how columns are
 * built; clear(ContainerObject) keeps the shared collections in step when one source goes. The
 * foreign key side of FKContainer answers with empty results.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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

/**
 * A view (relational or logical): its query, the tables and views the query reads (by alias),
 * its columns, and its ORDER BY and GROUP BY columns.
 */
public abstract class AbstractView extends FKContainer implements ContainerObjectListener {

	// alias -> ID of the table or view read under it
	protected final Map containerMap = new LinkedHashMap();
	/**
	 * Source lists; clear removes a source from both together with its alias entry and holder.
	 */
	protected final List tables = new ArrayList();
	protected final List views = new ArrayList();
	// the tables and views with their aliases (container holders)
	protected final List usedContainers = new ArrayList();
	protected final List viewsNotAdded = new ArrayList();
	/**
	 * orderByList keeps the column order and orderByMap each column's sort order by ID;
	 * removeFromOrderBy and removeAllFromOrderBy change both together.
	 */
	protected final List orderByList = new ArrayList();
	// ORDER BY column ID -> sort order
	protected final Map orderByMap = new LinkedHashMap();
	/**
	 * GROUP BY column views; addGroupByList appends without a duplicate check.
	 */
	private final List groupByList = new ArrayList();
	protected final DesignObjectCollection unSet = new DesignObjectCollection();
	protected final DesignObjectCollection phelements = new DesignObjectCollection();
	protected String userDefinedSQL;
	/**
	 * Not final: setOptimizerHints stores the caller's list itself rather than a copy.
	 */
	protected List optimizerHints = new ArrayList();
	/**
	 * getSQLNames returns this list itself, so changes made through it change the view.
	 */
	protected List sqlNames = new ArrayList();
	private String syntaxProvider;
	/**
	 * Starts true while the two parse flags start false, so a fresh view counts as valid but
	 * unparsed.
	 */
	private boolean validSQL = true;
	private boolean parsed;
	private boolean incorrectSQL;
	private boolean includeSchemaNameInQuery;
	/**
	 * Clause objects of the query, typed as Object; this class only stores and returns them
	 * through their accessors.
	 */
	private Object where;
	private Object groupBy;
	private Object having;
	private Object userDefined;

	public AbstractView(DesignPart designPart) {
		super(designPart);
	}

	/** The views the query reads. */
	public List getViews() {
		// Returns the live list, not a copy; the other list and map getters here do the same.
		return views;
	}

	/** The tables and views of the query as recorded by ID, also those not in the model (yet). */
	public List getViewsNotAdded() {
		return viewsNotAdded;
	}

	/** The tables and views the query reads, each with its alias. */
	public List getUsedContainers() {
		return usedContainers;
	}

	public Map getContainerMap() {
		return containerMap;
	}

	/** The ID of the table or view read under the alias. */
	public String getContainerID(String alias) {
		// Null for an unknown alias; the value is an object ID, not the container.
		return (String) containerMap.get(alias);
	}

	/** The holder of the table or view among those the query reads, or null. */
	private Object findHolder(ContainerObject container) {
		for (Object holder : usedContainers) {
			// Matches by identity, not equals, and casts every holder to the relational
			// ContainerHolder, so usedContainers must hold only that type.
			if (((oracle.dbtools.crest.model.design.relational.ContainerHolder) holder).getContainer() == container) {
				return holder;
			}
		}
		return null;
	}

	/** The holder of the entity or logical view among those the logical view reads, or null. */
	public ContainerHolder getContainerHolderFor(ContainerObject container) {
		// Finds the holder by identity and casts it to the logical ContainerHolder; null when the
		// container is not read.
		return (ContainerHolder) findHolder(container);
	}

	/**
	 * Records a table or view that the view's query reads, under its alias.
	 */
	public abstract void addToContainers(ContainerObject container, String alias);

	/**
	 * Records a table or view, found by its ID, that the view's query reads, under its alias.
	 */
	public abstract void addToContainers(String objectID, String alias);

	public abstract void clearContainers();

	/** Forgets a table or view the query read, with the columns taken from it. */
	public void clear(ContainerObject container) {
		// Both lists are tried, since the source may be a table or a view; each remove drops only
		// the first equal entry.
		tables.remove(container);
		views.remove(container);
		// Removing through the values view drops one alias entry whose value equals the ID. A
		// source read under two aliases keeps its other entry.
		containerMap.values().remove(container.getObjectID());
		// The subclass hooks run after the alias entry is gone, so they cannot find the alias in
		// containerMap.
		clearElements(container);
		clearOrderByElements(container);
		// When findHolder returns null, the remove changes nothing unless the list holds a null.
		usedContainers.remove(findHolder(container));
	}

	public abstract void clearElements(ContainerObject container);

	public abstract void clearOrderByElements(ContainerObject container);

	public abstract void addToOrderBy(ContainedObject object, String sortOrder);

	/** Brings the columns in line with the attributes of the structured type the view is of. */
	public abstract void updateElements(List typeElements);

	public abstract String getFCObjectType();

	/** A new column of the kind the view holds. */
	public abstract AbstractViewElement createViewElement(DesignPart designPart);

	/** The set of the tables (or entities) the query may read. */
	public abstract DesignObjectSet getTableSet();

	public Map getOrderByMap() {
		return orderByMap;
	}

	public List getOrderByList() {
		return orderByList;
	}

	public void removeFromOrderBy(ContainedObject object) {
		// The map entry is dropped only when the column was in the list, keyed by its object ID.
		if (orderByList.remove(object)) {
			orderByMap.remove(object.getObjectID());
		}
	}

	public void removeAllFromOrderBy() {
		orderByList.clear();
		orderByMap.clear();
	}

	public List getGroupByList() {
		return groupByList;
	}

	public void addGroupByList(ColumnView column) {
		groupByList.add(column);
	}

	public void removeAllGroupByList() {
		groupByList.clear();
	}

	/** The column with the object ID in the list, or null. */
	public Object getObjectByID(List list, String id) {
		for (Object o : list) {
			// A null id never matches, and every element is cast to DesignObject, so the list must
			// hold only design objects.
			if (id != null && id.equals(((DesignObject) o).getObjectID())) {
				return o;
			}
		}
		return null;
	}

	/** Forgets the tables and views the query reads. */
	public void removeAllFromElements() {
		clearContainers();
	}

	/** Drops all columns of the view. */
	public void removeAllElements() {
		// Each column goes through the inherited remove, in getElements order.
		for (ContainedObject co : getElements()) {
			remove(co);
		}
	}

	// The view's query: its text, its clauses, and what parsing it found.

	public String getUserDefinedSQL() {
		return userDefinedSQL;
	}

	/** The query as it is written for a view of the name: the query text itself. */
	public String getUserDefinedSQL(String name) {
		// The name argument is ignored; the stored text comes back for any name.
		return userDefinedSQL;
	}

	public void setUserDefinedSQL(String userDefinedSQL) {
		this.userDefinedSQL = userDefinedSQL;
	}

	/**
	 * The query as it is laid out for the diagram and the DDL: the query text itself.
	 */
	public String getLayoutSQL() {
		// Returns the stored text unchanged; no layout is applied here.
		return userDefinedSQL;
	}

	public List getOptimizerHints() {
		return optimizerHints;
	}

	public void setOptimizerHints(List optimizerHints) {
		this.optimizerHints = optimizerHints;
	}

	public Object getWhere() {
		return where;
	}

	public void setWhere(Object where) {
		this.where = where;
	}

	public Object getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(Object groupBy) {
		this.groupBy = groupBy;
	}

	public Object getHaving() {
		return having;
	}

	public void setHaving(Object having) {
		this.having = having;
	}

	public Object getUserDefined() {
		return userDefined;
	}

	public void setUserDefined(Object userDefined) {
		this.userDefined = userDefined;
	}

	public boolean includeSchemaNameInQuery() {
		return includeSchemaNameInQuery;
	}

	public void setIncludeSchemaNameInQuery(boolean includeSchemaNameInQuery) {
		this.includeSchemaNameInQuery = includeSchemaNameInQuery;
	}

	public String getSyntaxProvider() {
		return syntaxProvider;
	}

	public void setSyntaxProvider(String syntaxProvider) {
		this.syntaxProvider = syntaxProvider;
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
		// Foreign key answers are empty: lookups give null, and lists and arrays are new and empty
		// on each call, so callers can change them without affecting the view; adders do nothing.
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
	 * A view holds no foreign keys of its own, so there is none to recreate.
	 */
	public FKIndexAssociation recreateFK(FKIndexAssociation fk, KeyObject remoteKey, String localKeyId, String deletePolicy) {
		return null;
	}

	/**
	 * A view's type name is its class's name, as each kind of object is stored under its own.
	 */
	public String getObjectTypeName() {
		// Uses the runtime class, so each concrete subclass reports its own simple class name
		// without the package.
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
